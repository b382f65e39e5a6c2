/*
 * Keeps the category list in the SQLite table category and opens a new DBHelper on every call.
 * insert upserts a batch of CategoryModel rows in one transaction. getAll reads the rows whose
 * deleted flag is 0, ordered by sort_order, and turns each into a model through parse. deleteAll
 * soft-deletes every row by setting that flag. Each method closes the database before it returns.
 */
package selfie.celeb.epic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.model.CategoryModel;

public class CategoryDB {
    /**
     * Column list used by getAll; parse finds each value by column name, so every column it reads
     * must be listed here.
     */
    static String[] projection = {
            CategoryEntry.COL_ID,
            CategoryEntry.COL_NAME,
            CategoryEntry.COL_THUMBNAIL,
            CategoryEntry.COL_DESCRIPTION_VN,
            CategoryEntry.COL_DESCRIPTION_EN,
            CategoryEntry.COL_SORT_ORDER,
            CategoryEntry.COL_DELETED,
            CategoryEntry.COL_LOCKED,
            CategoryEntry.COL_FREE_OPTION
    };

    /**
     * Returns false for a null or empty list without opening the database. Otherwise it returns
     * true once the loop finishes, because rowNum counts models handled rather than rows changed.
     */
    public static boolean insert(Context context, List<CategoryModel> categoryModels) {
        boolean result = false;
        if (categoryModels != null && categoryModels.size() != 0) {
            ContentValues values;
            DBHelper mDbHelper = new DBHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            int rowNum = 0;
            // One transaction covers the whole batch. If any statement throws, endTransaction runs
            // without setTransactionSuccessful, every row is rolled back and the exception reaches
            // the caller.
            db.beginTransaction();
            try {
                for (int i = 0; i < categoryModels.size(); i++) {
                    values = new ContentValues();
                    CategoryModel category = categoryModels.get(i);

                    values.put(CategoryEntry.COL_ID, category.getId());
                    values.put(CategoryEntry.COL_NAME, category.getName());
                    values.put(CategoryEntry.COL_THUMBNAIL, category.getThumbnail());
                    values.put(CategoryEntry.COL_DESCRIPTION_VN, category.getDescriptionVN());
                    values.put(CategoryEntry.COL_DESCRIPTION_EN, category.getDescriptionEN());
                    values.put(CategoryEntry.COL_SORT_ORDER, category.getSortOrder());
                    // Booleans are stored as 1 or 0, and parse reads only 1 back as true.
                    values.put(CategoryEntry.COL_DELETED, category.isDeleted() ? 1 : 0);
                    values.put(CategoryEntry.COL_LOCKED, category.isLocked() ? 1 : 0);
                    values.put(CategoryEntry.COL_FREE_OPTION, category.isHasFreeOption() ? 1 : 0);

                    // Update by id comes first, so an existing row, even one soft-deleted by
                    // deleteAll, takes the model's values including its deleted flag. A new row is
                    // inserted only when no row has that id.
                    long updatedRows = db.update(CategoryEntry.TABLE_NAME, values, CategoryEntry.COL_ID + "=?", new String[]{String.valueOf(category.getId())});
                    if (updatedRows == 0) {
                        db.insertWithOnConflict(CategoryEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    rowNum++;
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }

            result = rowNum > 0;
        }

        return result;
    }

    public static List<CategoryModel> getAll(Context context) {
        List<CategoryModel> categoryModels = new ArrayList<>();
        DBHelper mDbHelper = new DBHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Rows hidden by deleteAll are left out.
        String whereClause = CategoryEntry.COL_DELETED + " = 0";
        Cursor cursor = db.query(CategoryEntry.TABLE_NAME, projection, whereClause, null, null, null, CategoryEntry.COL_SORT_ORDER + " ASC");
        try {
            // An empty table or a null cursor yields an empty list, never null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    CategoryModel categoryModel = parse(cursor);
                    categoryModels.add(categoryModel);
                    cursor.moveToNext();
                }
            }
        } finally {
            // Closing in finally also runs when parse throws.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return categoryModels;
    }

    private static CategoryModel parse(Cursor cursor) {
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.setId(cursor.getInt(cursor.getColumnIndex(CategoryEntry.COL_ID)));
        categoryModel.setName(cursor.getString(cursor.getColumnIndex(CategoryEntry.COL_NAME)));
        categoryModel.setThumbnail(cursor.getString(cursor.getColumnIndex(CategoryEntry.COL_THUMBNAIL)));
        categoryModel.setDescriptionVN(cursor.getString(cursor.getColumnIndex(CategoryEntry.COL_DESCRIPTION_VN)));
        categoryModel.setDescriptionEN(cursor.getString(cursor.getColumnIndex(CategoryEntry.COL_DESCRIPTION_EN)));
        categoryModel.setSortOrder(cursor.getInt(cursor.getColumnIndex(CategoryEntry.COL_SORT_ORDER)));
        categoryModel.setDeleted(cursor.getInt(cursor.getColumnIndex(CategoryEntry.COL_DELETED)) == 1);
        categoryModel.setLocked(cursor.getInt(cursor.getColumnIndex(CategoryEntry.COL_LOCKED)) == 1);
        categoryModel.setHasFreeOption(cursor.getInt(cursor.getColumnIndex(CategoryEntry.COL_FREE_OPTION)) == 1);

        return categoryModel;
    }

    /**
     * Marks every row deleted instead of removing it and returns how many rows changed. A later
     * insert overwrites the flag for each id it receives.
     */
    public static int deleteAll(Context context) {
        DBHelper mDbHelper = new DBHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CategoryEntry.COL_DELETED, 1);
        try {
            return db.update(CategoryEntry.TABLE_NAME, values, null, null);
        } finally {
            db.close();
        }
    }

    /**
     * These names must match the columns created in DBHelper.createDB.
     */
    static abstract class CategoryEntry implements BaseColumns {
        static final String TABLE_NAME = "category";
        static final String COL_ID = "id";
        static final String COL_NAME = "name";
        static final String COL_THUMBNAIL = "thumbnail";
        static final String COL_DESCRIPTION_VN = "description_vn";
        static final String COL_DESCRIPTION_EN = "description_en";
        static final String COL_SORT_ORDER = "sort_order";
        static final String COL_DELETED = "deleted";
        static final String COL_LOCKED = "locked";
        static final String COL_FREE_OPTION = "free_option";
    }
}
