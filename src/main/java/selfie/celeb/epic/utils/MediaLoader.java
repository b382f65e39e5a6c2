/*
 * Looks up folders (buckets) and media items in the Android MediaStore through a ContentResolver.
 * getFolderItems collects image buckets and, when video is true, adds video buckets; each new
 * bucket gets an item count from the same per-bucket cursors that getMediaItems reads. Folder
 * lists are sorted by name with COMPARE_FOLDER_NAME. Item lists are sorted by date with
 * COMPARE_DATE. Every cursor opened here is closed before its method returns, except those
 * returned directly to the caller.
 */
package selfie.celeb.epic.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.webkit.MimeTypeMap;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import selfie.celeb.epic.model.MediaSelection;

public class MediaLoader {
    /**
     * Indices into IMAGE_COLUMNS and VIDEO_COLUMNS. Index 8 is shared because it holds ORIENTATION
     * in the image projection and DURATION in the video one. COL_RESOLUTION (9) exists only in the
     * video projection.
     */
    public static final int COL_ID = 0, COL_DATA = 1, COL_DISPLAY_NAME = 2,
            COL_DATE_TAKEN = 3, COL_LATITUDE = 4, COL_LONGITUDE = 5,
            COL_TITLE = 6, COL_MIME_TYPE = 7, COL_ORIENTATION = 8,
            COL_DURATION = 8, COL_RESOLUTION = 9;
    public static float PAGE_LENGTH_IN_VIDEO_SEC = .5f;
    /**
     * Orders folders by display name using the default-locale Collator. Null elements, and then
     * null names, sort after non-null ones, and two nulls compare equal.
     */
    static final Comparator<MediaSelection> COMPARE_FOLDER_NAME = new Comparator<MediaSelection>() {
        @Override
        public int compare(MediaSelection lhs, MediaSelection rhs) {
            int diff = 0;
            Collator c = Collator.getInstance();
            if (lhs != null || rhs != null) {
                if (lhs == null) {
                    diff = 1;
                } else if (rhs == null) {
                    diff = -1;
                } else {
                    try {
                        if (lhs.getDisplayName() == null
                                && rhs.getDisplayName() == null)
                            return diff;
                        if (lhs.getDisplayName() == null)
                            return 1;
                        if (rhs.getDisplayName() == null)
                            return -1;
                    } catch (Exception e) {
                    }
                    diff = c.compare(lhs.getDisplayName(), rhs.getDisplayName());
                }
            }
            return diff;
        }
    };
    /**
     * Orders items by comparing their date values as text with rhs before lhs, so the
     * Collator-greater date comes first. Null dates go last. Equal dates fall back to folder-name
     * order, also reversed. Any exception during the comparison makes the result -1.
     */
    static final Comparator<MediaSelection> COMPARE_DATE = new Comparator<MediaSelection>() {
        @Override
        public int compare(MediaSelection lhs, MediaSelection rhs) {
            int diff = 0;
            try {
                if (lhs.getDate() == null && rhs.getDate() == null)
                    return diff;
                else if (lhs.getDate() == null)
                    diff = 1;
                else if (rhs.getDate() == null)
                    diff = -1;
                else {
                    Collator c = Collator.getInstance();
                    diff = c.compare(rhs.getDate(), lhs.getDate());
                    if (diff == 0) {
                        diff = COMPARE_FOLDER_NAME.compare(rhs, lhs);
                    }
                }
            } catch (Exception e) {
                diff = -1;
            }
            return diff;
        }
    };

    /**
     * Column 0 of both bucket projections must be the bucket id, because getIncludeMediaFolder
     * reads it with getLong(0) as its map key.
     */
    public static final String[] BUCKET_IMAGE_COLUMNS = {
            Media.BUCKET_ID,
            Media.DATA, Media.BUCKET_DISPLAY_NAME,
    };
    public static final String[] BUCKET_VIDEO_COLUMNS = {
            Video.Media.BUCKET_ID,
            Video.Media.DATA, Video.Media.BUCKET_DISPLAY_NAME,
    };
    public static final String[] IMAGE_COLUMNS = new String[]{
            Media._ID, Media.DATA, Media.DISPLAY_NAME,
            Media.DATE_TAKEN, Media.LATITUDE,
            Media.LONGITUDE, Media.TITLE,
            Media.MIME_TYPE, Media.ORIENTATION
    };
    public static final String[] VIDEO_COLUMNS = new String[]{Video.Media._ID,
            Video.Media.DATA, Video.Media.DISPLAY_NAME,
            Video.Media.DATE_TAKEN, Video.Media.LATITUDE,
            Video.Media.LONGITUDE, Video.Media.TITLE, Video.Media.MIME_TYPE
            , Video.Media.DURATION, Video.VideoColumns.RESOLUTION
    };

    /**
     * Returns one entry per image bucket, plus video-only buckets when video is true, sorted by
     * folder name.
     */
    public static ArrayList<MediaSelection> getFolderItems(ContentResolver cr,
                                                           boolean video) {
        return runFolderItemCompare(new ArrayList<MediaSelection>(getAllMediaIncludeFolder(cr, video).values()));
    }

    /**
     * Image buckets are loaded first, and a video bucket is added only when its id is not already
     * present. A folder holding both kinds keeps the image entry, and its count already includes
     * the videos because getItemCount receives the same flag.
     */
    private static Map<Long, MediaSelection> getAllMediaIncludeFolder(ContentResolver cr, boolean video) {
        MediaSelection selection;
        Map<Long, MediaSelection> map = getIncludeMediaFolder(
                MediaSelection.IMAGE, cr, video);
        if (video) {
            Map<Long, MediaSelection> vmap = getIncludeMediaFolder(
                    MediaSelection.VIDEO, cr, video);

            for (MediaSelection m : vmap.values()) {
                selection = map.get(m.getId());
                if (selection == null)
                    map.put(m.getId(), m);

            }
        }
        return map;
    }

    public static Map<Long, MediaSelection> getIncludeMediaFolder(int media,
                                                                  ContentResolver cr, boolean video) {
        Map<Long, MediaSelection> map = new HashMap<Long, MediaSelection>();

        // The query has no selection and no sort order. It returns one row per media file, so a
        // bucket repeats across rows and only its first row creates a folder.
        Cursor c = cr.query(getContentUri(media), getBucketColumns(media), "",
                null, "");
        if (c != null) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                MediaSelection m = map.get(id);
                if (m == null) {
                    MediaSelection ms = MediaSelection.createFolder(c);
                    //get item count as well
                    ms.setItemCount(getItemCount(ms.getId(), cr, video));
                    map.put(id, ms);
                }
            }
            c.close();
        }
        return map;
    }

    /**
     * Counts the bucket's jpg, png and gif images and, when video is true, its mp4 videos. The
     * video query runs only if the image cursor was non-null, so a null image cursor gives 0.
     */
    public static int getItemCount(long bucketId, ContentResolver cr, boolean video) {
        int count = 0;
        Cursor c = getFolderImageCursor(bucketId, cr);
        if (c != null) {
            count = count + c.getCount();
            c.close();
            if (video) {
                c = getFolderVideoCursor(bucketId, cr);
                if (c != null) {
                    count = count + c.getCount();
                    c.close();
                }
            }
        }
        return count;
    }

    @SuppressLint("InlinedApi")
    public static Cursor getFolderVideoCursor(long bucketId, ContentResolver cr) {
        // Only the MIME type that MimeTypeMap returns for the mp4 extension is matched.
        String WHERE_CLAUSE = Video.Media.BUCKET_ID + "= ? AND " + Video.Media.MIME_TYPE + "= ?";
        String[] value = new String[]{String.valueOf(bucketId), MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4")};
        return cr.query(Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, WHERE_CLAUSE
                , value, "");
    }

    public static Cursor getFolderImageCursor(long bucketId, ContentResolver cr) {
        String mime = Media.MIME_TYPE;
        // The parentheses keep the bucket test applied to all three MIME alternatives, because AND
        // binds tighter than OR in SQL. Without them, png and gif images from any bucket would
        // match.
        String WHERE_CLAUSE = Media.BUCKET_ID + "= ? AND (" + mime + "= ? OR " + mime + " = ? OR " + mime + " = ?)";
        String[] value = new String[]{String.valueOf(bucketId), MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")
                , MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")
                , MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")};
        return cr.query(Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, WHERE_CLAUSE
                , value, "");
    }

    public static ArrayList<MediaSelection> runFolderItemCompare(ArrayList<MediaSelection> result) {
        Collections.sort(result, COMPARE_FOLDER_NAME);
        return result;
    }

    /**
     * Images are read first, then videos. The combined list is sorted by COMPARE_DATE, so the two
     * kinds interleave by date.
     */
    public static ArrayList<MediaSelection> getMediaItems(long bucketId, ContentResolver cr, boolean video) {
        ArrayList<MediaSelection> items = new ArrayList<MediaSelection>();
        Cursor c = getFolderImageCursor(bucketId, cr);
        if (c != null) {
            while (c.moveToNext()) {
                items.add(MediaSelection.createItem(c, MediaSelection.IMAGE));
            }
            c.close();
        }
        if (video) {
            c = getFolderVideoCursor(bucketId, cr);
            if (c != null) {
                while (c.moveToNext()) {
                    MediaSelection m = MediaSelection.createItem(c, MediaSelection.VIDEO);
                    items.add(m);
                }
                c.close();
            }
        }
        return runMediaItemCompare(items);
    }

    public static ArrayList<MediaSelection> getOnlyImageMediaItemsLimit(ContentResolver cr, int limit) {
        ArrayList<MediaSelection> items = new ArrayList<MediaSelection>();
        Cursor c = getFolderImageCursor(cr, limit);
        if (c != null) {
            while (c.moveToNext()) {
                items.add(MediaSelection.createItem(c, MediaSelection.IMAGE));
            }
            c.close();
        }
        return runMediaItemCompare(items);
    }

    /**
     * Unlike the bucket overload, this matches jpg, png and gif images from all buckets. The limit
     * rides inside the sort-order string: limit 20 gives "_id DESC LIMIT 20", so the 20 highest
     * ids are fetched and then re-sorted by date in getOnlyImageMediaItemsLimit.
     */
    public static Cursor getFolderImageCursor(ContentResolver cr, int limit) {
        String mime = Media.MIME_TYPE;
        String WHERE_CLAUSE = "" + mime + "= ? OR " + mime + " = ? OR " + mime + " = ?";
        String[] value = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")
                , MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")
                , MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")};
        return cr.query(Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, WHERE_CLAUSE
                , value, IMAGE_COLUMNS[COL_ID] + " DESC " + "LIMIT " + limit);
    }

    /**
     * Sorts in place and returns the same list instance.
     */
    public static ArrayList<MediaSelection> runMediaItemCompare(ArrayList<MediaSelection> items) {
        Collections.sort(items, COMPARE_DATE);
        return items;
    }

    /**
     * Any media value other than MediaSelection.IMAGE selects the video columns. getContentUri
     * follows the same rule, so a query built from both stays consistent for a given value.
     */
    public static String[] getBucketColumns(int media) {
        return media == MediaSelection.IMAGE ? BUCKET_IMAGE_COLUMNS
                : BUCKET_VIDEO_COLUMNS;
    }

    public static Uri getContentUri(int media) {
        return media == MediaSelection.IMAGE ? Media.EXTERNAL_CONTENT_URI
                : Video.Media.EXTERNAL_CONTENT_URI;
    }

}
