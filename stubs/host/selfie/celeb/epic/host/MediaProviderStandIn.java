/*
 * Stands in for the phone's media provider (authority "media"): the pictures of the phone's gallery
 * (added with addPicture, as the camera app or a download would), answered to a query in the columns
 * asked for: all of them for the collection's address, the one with that id for an address that ends
 * in an id. MediaStore.scanFile, the media scanner's call, adds a picture file to the gallery and
 * answers its media address. Android makes that call too when an app of an old target starts the
 * system camera with a file to write, on the empty file: that scan answers with the file's own
 * address, so the camera's picture lands in that file as on a phone.
 */
package selfie.celeb.epic.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaProviderStandIn extends ContentProvider {
    private static final List<File> pictures = new ArrayList<>();

    /** The phone's gallery starts empty (Phone.prepare). */
    static void clear() {
        pictures.clear();
    }

    public static void addPicture(File picture) {
        synchronized (pictures) {
            pictures.add(picture);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        File file = new File(arg);
        Uri uri = Uri.fromFile(file);
        if (file.length() > 0 && arg.matches("(?i).*\\.(jpe?g|png)")) {
            synchronized (pictures) {
                if (!pictures.contains(file)) {
                    pictures.add(file);
                }
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.indexOf(file) + 1);
            }
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uri);
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        long id = last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
        List<File> gallery;
        synchronized (pictures) {
            gallery = new ArrayList<>(pictures);
        }
        for (int i = 0; i < gallery.size(); i++) {
            if (id >= 0 && id != i + 1) {
                continue;
            }
            File picture = gallery.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Images.Media._ID:
                        row[c] = i + 1;
                        break;
                    case MediaStore.Images.Media.DATA:
                        row[c] = picture.getPath();
                        break;
                    case MediaStore.Images.Media.DISPLAY_NAME:
                    case MediaStore.Images.Media.TITLE:
                        row[c] = picture.getName();
                        break;
                    case MediaStore.Images.Media.MIME_TYPE:
                        row[c] = picture.getName().endsWith(".png") ? "image/png" : "image/jpeg";
                        break;
                    case MediaStore.Images.Media.DATE_TAKEN:
                        row[c] = picture.lastModified();
                        break;
                    default:
                        row[c] = 0;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * No MIME type is given for any address, whereas Android's media provider answers the image
     * type of a picture's address.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Nothing is added and null is answered, unlike Android's media provider, which stores the row
     * and answers its new address; pictures get in only through addPicture or call.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Nothing is ever deleted or changed here; both calls always answer 0 rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
