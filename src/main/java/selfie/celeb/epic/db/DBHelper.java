/*
 * Opens the SQLite file faceart.db at schema version 6 for the DB classes, which build a new
 * helper per call. Creation and every upgrade run createDB, which drops and rebuilds the category,
 * frame and category_frame tables, so raising DATABASE_VERSION erases all stored rows. Downgrades
 * do nothing, in place of SQLiteOpenHelper's default of throwing, so the file is opened as it is.
 */
package selfie.celeb.epic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "faceart.db";
    /**
     * Raising this number makes the next open run onUpgrade and wipe all three tables.
     */
    private static final int DATABASE_VERSION = 6;
    private Context context;

    DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Opening runs onCreate or onUpgrade when the stored version differs. Calls on other threads
     * each open their own helper, so the helpers open one at a time and a new database is created
     * once.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (DBHelper.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Shares the class lock with getWritableDatabase, so a read open never overlaps a create
        // or upgrade started by another helper.
        synchronized (DBHelper.class) {
            return super.getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: whatever the old version, the data is discarded and the tables
        // are rebuilt.
        createDB(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createDB(SQLiteDatabase db) {
        // Dropping first lets the same steps serve both a fresh file and an upgrade over existing
        // tables.
        db.execSQL("DROP TABLE IF EXISTS category");
        // UNIQUE (id) ON CONFLICT REPLACE makes a plain insert with an existing id replace that
        // row.
        db.execSQL("CREATE TABLE category(" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "thumbnail TEXT," +
                "description_vn TEXT," +
                "description_en TEXT," +
                "sort_order INTEGER," +
                "deleted INTEGER DEFAULT 0," +
                "locked INTEGER DEFAULT 0," +
                "free_option INTEGER DEFAULT 0," +
                "UNIQUE (id) ON CONFLICT REPLACE);");

        db.execSQL("DROP TABLE IF EXISTS frame");
        db.execSQL("CREATE TABLE frame(" +
                "id INTEGER PRIMARY KEY," +
                "thumbnail TEXT," +
                "name TEXT," +
                "name_en TEXT," +
                "title TEXT," +
                "title_en TEXT," +
                "source TEXT," +
                "description TEXT," +
                "description_en TEXT," +
                "picture TEXT," +
                "mask TEXT," +
                "eye_points TEXT," +
                "gender INTEGER," +
                "deleted INTEGER DEFAULT 0," +
                "locked INTEGER DEFAULT 0," +
                "downloaded INTEGER DEFAULT 0," +
                "regionframes TEXT," +
                "caption TEXT," +
                "caption_en TEXT," +
                "params TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE);");

        db.execSQL("DROP TABLE IF EXISTS category_frame");
        // The unique key spans id, frame_id and category_id, while id alone is also the primary
        // key.
        db.execSQL("CREATE TABLE category_frame(" +
                "id INTEGER PRIMARY KEY," +
                "frame_id INTEGER," +
                "category_id INTEGER," +
                "sort_order INTEGER," +
                "active INTEGER," +
                "UNIQUE (id,frame_id,category_id) ON CONFLICT REPLACE);");
    }
}
