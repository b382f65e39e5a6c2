/*
 * Holds one feed entry as Gson fills it from JSON, with each field bound to the key in its
 * SerializedName annotation and the nested FrameObject parsed into a FrameModel. Serializable lets
 * an entry be stored or handed on whole. Two entries count as equal when their FeedID matches. The
 * caption shown is chosen at read time from the language flag in AppConfig.
 */
package selfie.celeb.epic.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import selfie.celeb.epic.AppConfig;

public class TimelineModel implements Serializable
{
    /**
     * Entry identity: equals compares this value alone.
     */
    @SerializedName("FeedID")
    private int id;
    @SerializedName("Width")
    private int width;
    @SerializedName("Height")
    private int height;
    @SerializedName("SourceImage")
    private String sourceImage;
    @SerializedName("DestinationImage")
    private String destinationImage;
    @SerializedName("FrameID")
    private int frameID;

    @SerializedName("CaptionVN")
    private String captionVN;
    @SerializedName("CaptionEN")
    private String captionEN;

    @SerializedName("Likes")
    private int likes;
    @SerializedName("Share")
    private int share;
    @SerializedName("IsManualFrame")
    private boolean isManualFrame;

    /**
     * Nested JSON object; stays null when the key is absent from the JSON.
     */
    @SerializedName("FrameObject")
    private FrameModel frameModel;

    /**
     * Prints the class name followed by the whole entry as JSON, including the nested frame
     * object, which helps when logging feed data.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return "TimelineModel" + gson.toJson(this);
    }

    /**
     * Only FeedID is compared, so two entries with the same id but different captions, sizes or
     * counts are equal, and a list lookup finds the first one with a matching id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TimelineModel) {
            TimelineModel that = (TimelineModel) o;
            return id == that.getId();
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFrameID() {
        return frameID;
    }

    public void setFrameID(int frameID) {
        this.frameID = frameID;
    }

    public String getSourceImage() {
        return sourceImage;
    }

    public void setSourceImage(String sourceImage) {
        this.sourceImage = sourceImage;
    }

    public String getDestinationImage() {
        return destinationImage;
    }

    public void setDestinationImage(String destinationImage) {
        this.destinationImage = destinationImage;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public FrameModel getFrameModel() {
        return frameModel;
    }

    public void setFrameModel(FrameModel frameModel) {
        this.frameModel = frameModel;
    }

    public String getCaptionVN() {
        return captionVN;
    }

    public void setCaptionVN(String captionVN) {
        this.captionVN = captionVN;
    }

    public String getCaptionEN() {
        return captionEN;
    }

    public void setCaptionEN(String captionEN) {
        this.captionEN = captionEN;
    }

    /**
     * Reads the global language setting on every call, so a language switch affects the next read
     * without reloading the entry. Returns captionEN when that setting is English and captionVN
     * otherwise; either may be null when its key was missing from the JSON.
     */
    public String getCaptionByLanguage()
    {
        if (AppConfig.getInstance().isLanguageEN()) return captionEN;
        return captionVN;
    }

    public boolean isManualFrame() {
        return isManualFrame;
    }

    public void setManualFrame(boolean manualFrame) {
        isManualFrame = manualFrame;
    }

}
