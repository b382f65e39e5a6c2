/*
 * Stores frame records in a local SQLite table "frame" and reads them back joined with a
 * category_frame table, either as a list for one category or as a single frame. Every public
 * method opens its own helper-backed database and closes it before returning, so calls share no
 * connection or state. insert upserts rows inside one transaction and passes the nested category
 * links back through a list the caller supplies. get and getFrameByID build the same join and hand
 * each row to parse. download and deleteAll each set one flag column; deleteAll only marks rows
 * and does not remove them.
 */
package selfie.celeb.epic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.model.CategoryFrameModel;
import selfie.celeb.epic.model.FrameModel;

public class FrameDB {

    /**
     * Column names of the frame table. parse reads columns back from the cursor by these same bare
     * names.
     */
    abstract static class FrameEntry implements BaseColumns {
        static final String TABLE_NAME = "frame";
        static final String COL_ID = "id";
        static final String COL_THUMBNAIL = "thumbnail";
        static final String COL_NAME = "name";
        static final String COL_NAME_EN = "name_en";
        static final String COL_TITLE = "title";
        static final String COL_TITLE_EN = "title_en";
        static final String COL_SOURCE = "source";
        static final String COL_DESCRIPTION = "description";
        static final String COL_DESCRIPTION_EN = "description_en";
        static final String COL_PICTURE = "picture";
        static final String COL_MASK = "mask";
        static final String COL_EYE_POINTS = "eye_points";
        static final String COL_GENDER = "gender";
        static final String COL_LOCKED = "locked";
        static final String COL_DOWNLOADED = "downloaded";
        static final String COL_DELETED = "deleted";
        static final String COL_REGIONFRAMES = "regionframes";
        static final String COL_CAPTION = "caption";
        static final String COL_CAPTION_EN = "caption_en";
        static final String COL_PARAMS = "params";
    }

    /**
     * Columns selected by both queries. Each frame column is qualified with the table name because
     * category_frame is joined in. The link row's category_id and sort_order are added, and parse
     * stores them on the model.
     */
    static String[] joinProjection = {
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_ID,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_THUMBNAIL,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_NAME,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_NAME_EN,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_TITLE,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_TITLE_EN,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_SOURCE,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_DESCRIPTION,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_DESCRIPTION_EN,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_PICTURE,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_MASK,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_EYE_POINTS,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_GENDER,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_LOCKED,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_DELETED,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_DOWNLOADED,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_REGIONFRAMES,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_CAPTION,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_CAPTION_EN,
            FrameEntry.TABLE_NAME + "." + FrameEntry.COL_PARAMS,

            "category_frame.category_id",
            "category_frame.sort_order"
    };

    /**
     * Upserts each frame and collects its category links into categoryFrameModels. That list is
     * cleared first, so it must be non-null whenever frames is non-empty. Returns false for a null
     * or empty list without touching the database. Otherwise it returns true once the loop
     * finishes, because rowNum counts frames processed, not rows changed. If any write throws,
     * endTransaction rolls back the whole batch and the exception propagates.
     */
    public static boolean insert(Context context, List<FrameModel> frames, List<CategoryFrameModel> categoryFrameModels) {
        boolean result = false;

        if (frames == null || frames.size() == 0) {
            return result;
        }

        // Cleared only after the empty check, so an early return leaves the caller's list
        // untouched.
        categoryFrameModels.clear();

        DBHelper mDbHelper = new DBHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        db.beginTransaction();
        int rowNum = 0;
        try {
            FrameModel frame;
            for (int i = 0; i < frames.size(); i++) {
                ContentValues values = new ContentValues();

                frame = frames.get(i);

                // A frame without links adds nothing. Links are only gathered here; this method
                // does not write them.
                if (frame.getCategoryFrames() != null) {
                    categoryFrameModels.addAll(frame.getCategoryFrames());
                }

                // downloaded is never put, so an update keeps the frame's existing downloaded flag
                // when a frame is refreshed.
                values.put(FrameEntry.COL_ID, frame.getId());
                values.put(FrameEntry.COL_THUMBNAIL, frame.getThumbnail());
                values.put(FrameEntry.COL_NAME, frame.getName());
                values.put(FrameEntry.COL_NAME_EN, frame.getNameEN());
                values.put(FrameEntry.COL_TITLE, frame.getTitle());
                values.put(FrameEntry.COL_TITLE_EN, frame.getTitleEN());
                values.put(FrameEntry.COL_SOURCE, frame.getSource());
                values.put(FrameEntry.COL_DESCRIPTION, frame.getDescription());
                values.put(FrameEntry.COL_DESCRIPTION_EN, frame.getDescriptionEN());
                values.put(FrameEntry.COL_PICTURE, frame.getPicture());
                values.put(FrameEntry.COL_MASK, frame.getMask());
                values.put(FrameEntry.COL_EYE_POINTS, frame.getEyePoints());
                values.put(FrameEntry.COL_GENDER, frame.getGender());
                values.put(FrameEntry.COL_DELETED, frame.isDeleted() ? 1 : 0);
                values.put(FrameEntry.COL_LOCKED, frame.isLock() ? 1 : 0);
                values.put(FrameEntry.COL_REGIONFRAMES, frame.getRegionFrames());
                values.put(FrameEntry.COL_CAPTION, frame.getCaption());
                values.put(FrameEntry.COL_CAPTION_EN, frame.getCaptionEN());
                values.put(FrameEntry.COL_PARAMS, frame.getParams());

                // Updates first and inserts only when no row has that id. For example, a stored id
                // 7 updates one row and skips the insert, while a new id 8 updates 0 rows and is
                // then inserted.
                long updatedRows = db.update(FrameEntry.TABLE_NAME,
                        values, FrameEntry.COL_ID + "=?",
                        new String[]{String.valueOf(frame.getId())}
                );
                if (updatedRows == 0) {
                    db.insertWithOnConflict(FrameEntry.TABLE_NAME, null,
                            values, SQLiteDatabase.CONFLICT_REPLACE);
                }

                rowNum++;
            }
            // Without this mark, endTransaction would roll back every write in the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

        result = rowNum > 0;
        return result;
    }

    /**
     * Returns the non-deleted frames that have an active category_frame row for categoryId, in
     * display order, or an empty list when none match. The WHERE clause tests category_frame
     * columns, so despite the LEFT OUTER JOIN only frames with such a link row are kept.
     */
    public static List<FrameModel> get(final Context context, int categoryId) {
        List<FrameModel> result = new ArrayList<>();
        DBHelper mDbHelper = new DBHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(FrameEntry.TABLE_NAME + " LEFT OUTER JOIN category_frame" +
                " ON (" + FrameEntry.TABLE_NAME + "." + FrameEntry.COL_ID + " = category_frame.frame_id)");

        // DISTINCT collapses identical joined rows, for example a duplicated link with the same
        // category and sort_order.
        qb.setDistinct(true);

        String whereClause = FrameEntry.TABLE_NAME + "." + FrameEntry.COL_DELETED + " = 0 AND " +
                "category_frame.category_id = " + categoryId + " AND " +
                "category_frame.active = 1";

        String sort = "category_frame.sort_order ASC";

        // The "gender" preference defaults to true; when set, gender sorts ascending, otherwise
        // descending.
        if (AppPref.getInstance().getBoolean("gender", true)) {
            sort = FrameEntry.TABLE_NAME + "." + FrameEntry.COL_GENDER + " ASC, " + sort;
        } else {
            sort = FrameEntry.TABLE_NAME + "." + FrameEntry.COL_GENDER + " DESC, " + sort;
        }

        // Prepended last, so locked becomes the primary sort key: unlocked frames (0) come before
        // locked ones (1), then gender, then sort_order. For example, an unlocked frame with
        // sort_order 9 comes before a locked one with sort_order 1.
        sort = FrameEntry.TABLE_NAME + "." + FrameEntry.COL_LOCKED + " ASC, " + sort;

        FrameModel frame;
        Cursor c = qb.query(
                db,
                joinProjection,
                whereClause,
                null,
                null, null,
                sort
        );
        try {
            // The cursor is closed in the inner finally before the database is closed in the outer
            // one, even if parse throws.
            if (c != null) {
                try {
                    // One Gson instance is shared by parse for every row.
                    Gson gson = new Gson();
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            frame = parse(c, gson);
                            result.add(frame);
                            c.moveToNext();
                        }
                    }
                } finally {
                    c.close();
                }
            }
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Returns the frame with frameId if it is not deleted and has at least one active category
     * link, else null. A frame in several categories yields one row per link, and only the first
     * row is parsed. With a single gender value per frame, the link with the lowest sort_order
     * decides the categoryId and sortOrder on the result. Unlike get, locked status plays no part
     * in the ordering.
     */
    public static FrameModel getFrameByID(final Context context, int frameId) {
        FrameModel result = null;
        DBHelper mDbHelper = new DBHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(FrameEntry.TABLE_NAME + " LEFT OUTER JOIN category_frame" +
                " ON (" + FrameEntry.TABLE_NAME + "." + FrameEntry.COL_ID + " = category_frame.frame_id)");

        qb.setDistinct(true);

        String whereClause = FrameEntry.TABLE_NAME + "." + FrameEntry.COL_DELETED + " = 0 AND " +
                "category_frame.frame_id = " + frameId + " AND " +
                "category_frame.active = 1";

        String sort = "category_frame.sort_order ASC";

        if (AppPref.getInstance().getBoolean("gender", true)) {
            sort = FrameEntry.TABLE_NAME + "." + FrameEntry.COL_GENDER + " ASC, " + sort;
        } else {
            sort = FrameEntry.TABLE_NAME + "." + FrameEntry.COL_GENDER + " DESC, " + sort;
        }

        Cursor c = qb.query(
                db,
                joinProjection,
                whereClause,
                null,
                null, null,
                sort
        );
        try {
            if (c != null) {
                try {
                    Gson gson = new Gson();
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        result = parse(c, gson);
                    }
                } finally {
                    c.close();
                }
            }
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Maps the current cursor row onto a new FrameModel, looking up each column by its bare name.
     * Flags stored as 0/1 integers become booleans by comparison with 1.
     */
    private static FrameModel parse(Cursor c, Gson gson) {
        FrameModel frame = new FrameModel();

        frame.setId(c.getInt(c.getColumnIndex(FrameEntry.COL_ID)));
        frame.setThumbnail(c.getString(c.getColumnIndex(FrameEntry.COL_THUMBNAIL)));
        frame.setName(c.getString(c.getColumnIndex(FrameEntry.COL_NAME)));
        frame.setNameEN(c.getString(c.getColumnIndex(FrameEntry.COL_NAME_EN)));
        frame.setTitle(c.getString(c.getColumnIndex(FrameEntry.COL_TITLE)));
        frame.setTitleEN(c.getString(c.getColumnIndex(FrameEntry.COL_TITLE_EN)));
        frame.setSource(c.getString(c.getColumnIndex(FrameEntry.COL_SOURCE)));
        frame.setDescription(c.getString(c.getColumnIndex(FrameEntry.COL_DESCRIPTION)));
        frame.setDescriptionEN(c.getString(c.getColumnIndex(FrameEntry.COL_DESCRIPTION_EN)));
        frame.setPicture(c.getString(c.getColumnIndex(FrameEntry.COL_PICTURE)));
        frame.setMask(c.getString(c.getColumnIndex(FrameEntry.COL_MASK)));
        frame.setEyePoints(c.getString(c.getColumnIndex(FrameEntry.COL_EYE_POINTS)));
        frame.setGender(c.getInt(c.getColumnIndex(FrameEntry.COL_GENDER)));
        frame.setDeleted(c.getInt(c.getColumnIndex(FrameEntry.COL_DELETED)) == 1);
        frame.setLock(c.getInt(c.getColumnIndex(FrameEntry.COL_LOCKED)) == 1);
        frame.setDownloaded(c.getInt(c.getColumnIndex(FrameEntry.COL_DOWNLOADED)) == 1);
        frame.setRegionFrames(c.getString(c.getColumnIndex(FrameEntry.COL_REGIONFRAMES)));
        frame.setCaption(c.getString(c.getColumnIndex(FrameEntry.COL_CAPTION)));
        frame.setCaptionEN(c.getString(c.getColumnIndex(FrameEntry.COL_CAPTION_EN)));
        frame.setParams(c.getString(c.getColumnIndex(FrameEntry.COL_PARAMS)));
        // If params is not valid JSON, the error is logged and the frame is still returned with
        // its raw params string. resetCustomizeParam is skipped in that case.
        try {
            frame.parseParam(gson);
            frame.resetCustomizeParam();
        } catch (JsonSyntaxException ex) {
            AppLog.e("Parse frame param error: " + ex.toString());
        }

        // These two values come from the joined link row, not from the frame table.
        frame.setCategoryId(c.getInt(c.getColumnIndex("category_id")));
        frame.setSortOrder(c.getInt(c.getColumnIndex("sort_order")));

        return frame;
    }

    /**
     * Marks one frame as downloaded and returns the number of rows changed: 1 for a stored id, 0
     * for an unknown id.
     */
    public static int download(Context context, int frameId) {
        DBHelper mDbHelper = new DBHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String whereClause = FrameDB.FrameEntry.COL_ID + " = " + frameId;

        ContentValues values = new ContentValues();
        values.put(FrameDB.FrameEntry.COL_DOWNLOADED, 1);

        try {
            return db.update(FrameEntry.TABLE_NAME, values, whereClause, null);
        } finally {
            db.close();
        }
    }

    /**
     * Soft-deletes every frame. A null where clause makes update apply to all rows, setting
     * deleted to 1. get and getFrameByID then return nothing until insert writes each model's
     * deleted value back. Returns the number of rows marked.
     */
    public static int deleteAll(Context context) {
        DBHelper mDbHelper = new DBHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String whereClause = null;

        ContentValues values = new ContentValues();
        values.put(FrameEntry.COL_DELETED, 1);

        try {
            return db.update(FrameEntry.TABLE_NAME, values, whereClause, null);
        } finally {
            db.close();
        }
    }

}
