/*
 * Stores the links between frames and categories in the table category_frame and opens a new
 * DBHelper per call. insert upserts a batch of CategoryFrameModel rows in one transaction,
 * matching rows on id. deleteAll deactivates every link by setting active to 0 instead of removing
 * rows. No method in this class reads rows back.
 */
package selfie.celeb.epic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.List;

import selfie.celeb.epic.model.CategoryFrameModel;

public class CategoryFrameDB {
    static String[] projection = {
            CategoryFrameEntry.COL_ID,
            CategoryFrameEntry.COL_FRAME_ID,
            CategoryFrameEntry.COL_CATEGORY_ID,
            CategoryFrameEntry.COL_SORT_ORDER,
            CategoryFrameEntry.COL_ACTIVE
    };

    public static boolean insert(Context context, List<CategoryFrameModel> categoryFrameModels) {
        boolean result = false;
        // A null or empty list returns false without opening the database.
        if (categoryFrameModels != null && categoryFrameModels.size() != 0) {
            ContentValues values;
            DBHelper mDbHelper = new DBHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            int rowNum = 0;
            // If any statement throws, endTransaction rolls back the whole batch and the exception
            // reaches the caller.
            db.beginTransaction();
            try {
                for (int i = 0; i < categoryFrameModels.size(); i++) {
                    values = new ContentValues();
                    CategoryFrameModel categoryFrame = categoryFrameModels.get(i);

                    values.put(CategoryFrameEntry.COL_ID, categoryFrame.getId());
                    values.put(CategoryFrameEntry.COL_FRAME_ID, categoryFrame.getFrameID());
                    values.put(CategoryFrameEntry.COL_CATEGORY_ID, categoryFrame.getCategoryID());
                    values.put(CategoryFrameEntry.COL_SORT_ORDER, categoryFrame.getSortOrder());
                    values.put(CategoryFrameEntry.COL_ACTIVE, categoryFrame.isActive() ? 1 : 0);

                    // Update by id comes first. When no row has that id, the row is inserted, and
                    // the table's unique key on id, frame_id and category_id replaces any clashing
                    // row.
                    long updatedRows = db.update(CategoryFrameEntry.TABLE_NAME, values, CategoryFrameEntry.COL_ID + "=?", new String[]{String.valueOf(categoryFrame.getId())});
                    if (updatedRows == 0) {
                        db.insertWithOnConflict(CategoryFrameEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    // Counts models handled rather than rows changed, so a non-empty list that
                    // finishes returns true.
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


    /**
     * Returns the number of rows set inactive; a later insert with the same id sets active again
     * from the model.
     */
    public static int deleteAll(Context context) {
        DBHelper mDbHelper = new DBHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CategoryFrameEntry.COL_ACTIVE, 0);
        try {
            return db.update(CategoryFrameEntry.TABLE_NAME, values, null, null);
        } finally {
            db.close();
        }
    }

    static abstract class CategoryFrameEntry implements BaseColumns {
        static final String TABLE_NAME = "category_frame";
        static final String COL_ID = "id";
        static final String COL_FRAME_ID = "frame_id";
        static final String COL_CATEGORY_ID = "category_id";
        static final String COL_SORT_ORDER = "sort_order";
        static final String COL_ACTIVE = "active";
    }
}
