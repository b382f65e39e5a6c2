/*
 * Represents one gallery entry, which is an image, a video or a folder. Entries come either from
 * the constructor or from static factories that read Android Cursor rows. The image and video
 * factories read columns at MediaLoader's index constants, while folders use fixed positions.
 * createItem picks a factory from the IMAGE/VIDEO type codes, and each entry also carries a chosen
 * flag, a chosen-count counter and up to four thumbnail child entries.
 */
package selfie.celeb.epic.model;

import android.database.Cursor;

import java.io.Serializable;

import selfie.celeb.epic.utils.MediaLoader;

public class MediaSelection implements Serializable {
    private String displayName = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private String path = "";

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private long id;
    private boolean isChosen = false;
    private String date = "";

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean image) {
        this.isImage = image;
    }

    private boolean isImage = true;
    private String thumbPath = "";
    private int itemCount = 0;
    private int itemChosenCount = 0;
    private float duration;

    /**
     * Every instance starts with four null slots, so readers must null-check each element.
     */
    private MediaSelection[] thumbImages = new MediaSelection[MAX_THUMBNAIL_CNT];

    public static final int MAX_THUMBNAIL_CNT = 4;

    public MediaSelection()
    {

    }

    /**
     * Images get MediaLoader.PAGE_LENGTH_IN_VIDEO_SEC as their duration, while videos keep 0
     * unless setDuration is called. displayName stays empty here.
     */
    public MediaSelection(String path, String date, long id, boolean isImage, String thumbPath, boolean isChosen )
    {
        this.path = path;
        this.date = date;
        this.id = id;
        this.isImage = isImage;
        this.thumbPath = thumbPath;
        this.isChosen = isChosen;
        if (isImage) {
            this.duration = MediaLoader.PAGE_LENGTH_IN_VIDEO_SEC;
        }
    }

    /**
     * Reads cursor columns 0, 1 and 2 as id, path and display name, so the query projection must
     * list them in that order. Date, thumbPath and isImage keep their defaults, so a folder
     * reports isImage true.
     */
    public static MediaSelection createFolder(Cursor cursor){
        MediaSelection item = new MediaSelection();
        item.id = cursor.getLong(0);
        item.path = cursor.getString(1);
        item.displayName = cursor.getString(2);

        return item;
    }

    /**
     * FOLDER or any other code returns null, so callers must handle a null result.
     */
    public static MediaSelection createItem(Cursor cursor, int mediaType) {
        if (mediaType == IMAGE) {
            return createImage(cursor);
        } else if (mediaType == VIDEO) {
            return createVideo(cursor);
        }
        return null;
    }

    /**
     * Unlike the constructor, this leaves duration at 0 for images.
     */
    public static MediaSelection createImage(Cursor cursor){
        MediaSelection item = new MediaSelection();
        item.id = cursor.getLong(MediaLoader.COL_ID);
        item.displayName = cursor.getString(MediaLoader.COL_DISPLAY_NAME);
        item.path = cursor.getString(MediaLoader.COL_DATA);
        item.date = cursor.getString(MediaLoader.COL_DATE_TAKEN);
        item.isImage = true;
        return item;
    }

    public static MediaSelection createVideo(Cursor cursor){
        MediaSelection item = new MediaSelection();
        item.id = cursor.getLong(MediaLoader.COL_ID);
        item.displayName = cursor.getString(MediaLoader.COL_DISPLAY_NAME);
        item.path = cursor.getString(MediaLoader.COL_DATA);
        item.date = cursor.getString(MediaLoader.COL_DATE_TAKEN);
        // The duration column is read as an int and stored as a float, in whatever unit the column
        // holds.
        item.duration = cursor.getInt(MediaLoader.COL_DURATION);
        item.isImage = false;
        return item;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }



    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public MediaSelection[] getThumbImages() {
        return thumbImages;
    }

    public void setThumbImages(MediaSelection[] thumbImages) {
        this.thumbImages = thumbImages;
    }

    public int getItemChosenCount() {
        return itemChosenCount;
    }

    public void setItemChosenCount(int itemChosenCount) {
        this.itemChosenCount = itemChosenCount;
    }

    /**
     * No bounds are checked, so decreaseItemChosenCount can drive the count below zero.
     */
    public void increaseItemChosenCount()
    {
        itemChosenCount ++;
    }

    public void decreaseItemChosenCount()
    {
        itemChosenCount--;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Type codes matched by createItem. FOLDER has no branch there.
     */
    public final static int  IMAGE = 0,VIDEO=1, FOLDER=2;
}
