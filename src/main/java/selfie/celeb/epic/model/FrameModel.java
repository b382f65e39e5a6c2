/*
 * Describes one frame template, parsed by Gson from server JSON through the SerializedName keys.
 * Transient fields, which Gson skips, hold local download state, face detection results and the
 * user's seven face-shaping values. parseParam turns the FrameParameter JSON string into a float
 * array, and resetCustomizeParam then copies that array into the shaping values or sets each value
 * to 1. setJawGroup and setFaceActPoint take values from a result float array, and the jaw values
 * are rounded and clamped to 0..2. Equality and hashing use only the id, so two frames with the
 * same id collapse into one entry in sets and maps.
 */
package selfie.celeb.epic.model;

import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import selfie.celeb.epic.AppConfig;

public class FrameModel implements Serializable {
    @SerializedName("ID")
    private int id;

    @SerializedName("Picture")
    private String picture;

    @SerializedName("Thumbnail")
    private String thumbnail;

    @SerializedName("Name")
    private String name;

    @SerializedName("Name_EN")
    private String nameEN;

    @SerializedName("Source")
    private String source;

    @SerializedName("Caption")
    private String caption;

    @SerializedName("Caption_EN")
    private String captionEN;

    @SerializedName("Description")
    private String description;

    @SerializedName("Description_EN")
    private String descriptionEN;

    @SerializedName("Mask")
    private String mask;

    @SerializedName("RegionFrames")
    private String regionFrames;

    @SerializedName("EyePoints")
    private String eyePoints;

    @SerializedName("Gender")
    private int gender;

    @SerializedName("IsLock")
    private boolean isLock;

    @SerializedName("IsDeleted")
    private boolean isDeleted;

    @SerializedName("FrameParameter")
    private String params;

    @SerializedName("NumberOfUses")
    private int numberOfUses;

    @SerializedName("Title")
    private String title;

    @SerializedName("Title_EN")
    private String titleEN;

    /**
     * Stays null when the JSON has no Category_Frames key.
     */
    @SerializedName("Category_Frames")
    private List<CategoryFrameModel> categoryFrames;

    /**
     * From here on, transient fields are ignored by Gson both when parsing and in toString. Gson
     * builds the object through the implicit no-argument constructor, so these initializers still
     * apply to parsed frames.
     */
    private transient boolean isDownloaded = false;
    private transient int categoryId;
    private transient int sortOrder;
    private transient String manualPath;
    private transient boolean manual = false;
    private transient int faceRectPos = 0;
    private transient List<Rect> faceRects;
    private transient int imageW = 0;
    private transient int imageH = 0;
    /**
     * The seven shaping values default to 1, the same neutral value that resetCustomizeParam
     * restores when no parameter array is available.
     */
    private transient float saturation = 1;
    private transient float light = 1;
    private transient float faceScale = 1;
    private transient float faceArea = 1;
    private transient float jawWidth = 1;
    private transient float jawAngle = 1;
    private transient float chinLen = 1;
    private transient boolean flipHorizontal = false;

    private transient boolean hasDoneAutoShape = false;
    /**
     * Filled by setFaceActPoint and combined in getFaceActPoint. Both stay 0 until a result array
     * arrives.
     */
    private transient float fittingPoint = 0;
    private transient float actingPoint = 0;
    /**
     * Both percentages start at 100. calculateTotalPercentage uses a percentage only while its
     * matching shouldDownload flag is set.
     */
    private transient int downloadPicturePercentage = 100;
    private transient int downloadMaskPercentage = 100;
    private transient boolean shouldDownloadPicture = false;
    private transient boolean shouldDownloadMask = false;

    /**
     * Parsed form of params. It stays null until parseParam runs with a non-null params string.
     */
    private transient float[] paramArray;
    /**
     * Cache for getEyePoint. It is not transient, so Gson includes it in toString output under its
     * field name.
     */
    private EyePoint eyePointObj = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Chooses the English or local name from the AppConfig language flag. There is no fallback, so
     * a missing field in the chosen language returns null.
     */
    public String getNameByLanguage() {
        return AppConfig.getInstance().isLanguageEN() ? nameEN : name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public void setTitleEN(String titleEN) {
        this.titleEN = titleEN;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionEN() {
        return descriptionEN;
    }

    public void setDescriptionEN(String descriptionEN) {
        this.descriptionEN = descriptionEN;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getEyePoints() {
        return eyePoints;
    }

    public void setEyePoints(String eyePoints) {
        this.eyePoints = eyePoints;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public List<CategoryFrameModel> getCategoryFrames() {
        return categoryFrames;
    }

    public void setCategoryFrames(List<CategoryFrameModel> categoryFrames) {
        this.categoryFrames = categoryFrames;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getManualPath() {
        return manualPath;
    }

    public void setManualPath(String manualPath) {
        this.manualPath = manualPath;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public List<Rect> getFaceRects() {
        return faceRects;
    }

    public void setFaceRects(List<Rect> faceRects) {
        this.faceRects = faceRects;
    }

    public int getFaceRectPos() {
        return faceRectPos;
    }

    public void setFaceRectPos(int faceRectPos) {
        this.faceRectPos = faceRectPos;
    }

    public int getImageW() {
        return imageW;
    }

    public void setImageW(int imageW) {
        this.imageW = imageW;
    }

    public int getImageH() {
        return imageH;
    }

    public void setImageH(int imageH) {
        this.imageH = imageH;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getLight() {
        return light;
    }

    public void setLight(float light) {
        this.light = light;
    }

    public float getFaceScale() {
        return faceScale;
    }

    public void setFaceScale(float faceScale) {
        this.faceScale = faceScale;
    }

    public float getFaceArea() {
        return faceArea;
    }

    public void setFaceArea(float faceArea) {
        this.faceArea = faceArea;
    }

    public float getJawWidth() {
        return jawWidth;
    }

    public void setJawWidth(float jawWidth) {
        this.jawWidth = jawWidth;
    }

    public float getJawAngle() {
        return jawAngle;
    }

    public void setJawAngle(float jawAngle) {
        this.jawAngle = jawAngle;
    }

    public float getChinLen() {
        return chinLen;
    }

    public void setChinLen(float chinLen) {
        this.chinLen = chinLen;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public boolean isHasDoneAutoShape() {
        return hasDoneAutoShape;
    }

    public void setHasDoneAutoShape(boolean hasDoneAutoShape) {
        this.hasDoneAutoShape = hasDoneAutoShape;
    }

    public int getDownloadPicturePercentage() {
        return downloadPicturePercentage;
    }

    public void setDownloadPicturePercentage(int downloadPicturePercentage) {
        this.downloadPicturePercentage = downloadPicturePercentage;
    }

    public int getDownloadMaskPercentage() {
        return downloadMaskPercentage;
    }

    public void setDownloadMaskPercentage(int downloadMaskPercentage) {
        this.downloadMaskPercentage = downloadMaskPercentage;
    }

    public boolean isShouldDownloadPicture() {
        return shouldDownloadPicture;
    }

    public void setShouldDownloadPicture(boolean shouldDownloadPicture) {
        this.shouldDownloadPicture = shouldDownloadPicture;
    }

    public boolean isShouldDownloadMask() {
        return shouldDownloadMask;
    }

    public void setShouldDownloadMask(boolean shouldDownloadMask) {
        this.shouldDownloadMask = shouldDownloadMask;
    }

    public String getRegionFrames() {
        return regionFrames;
    }

    public void setRegionFrames(String regionFrames) {
        this.regionFrames = regionFrames;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaptionEN() {
        return captionEN;
    }

    public void setCaptionEN(String captionEN) {
        this.captionEN = captionEN;
    }

    /**
     * Same language switch as getNameByLanguage, with the same null result when the chosen caption
     * is absent.
     */
    public String getCaptionByLanguage() {
        return AppConfig.getInstance().isLanguageEN() ? captionEN : caption;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getNumberOfUses() {
        return numberOfUses;
    }

    public void setNumberOfUses(int numberOfUses) {
        this.numberOfUses = numberOfUses;
    }

    /**
     * With both downloads active, the mask weighs 1/20 and the picture 19/20, and each term uses
     * integer division separately. For example, mask 100 and picture 50 give 100/20=5 plus
     * 950/20=47, so 52; both at 100 give 5+95=100. With neither flag set the result is 0.
     */
    public int calculateTotalPercentage() {
        if (shouldDownloadPicture && shouldDownloadMask) {
            return downloadMaskPercentage / 20 + downloadPicturePercentage * 19 / 20;
        } else if (shouldDownloadPicture) {
            return downloadPicturePercentage;
        } else if (shouldDownloadMask) {
            return downloadMaskPercentage;
        } else {
            return 0;
        }
    }

    /**
     * Reads params as a JSON array of floats. A null params string leaves paramArray as it was.
     * This must run before resetCustomizeParam for the server-supplied defaults to take effect.
     */
    public void parseParam(Gson gson) {
        if (params != null) {
            paramArray = gson.fromJson(params, float[].class);
        }
    }

    /**
     * Needs at least seven entries, in the order saturation, light, faceScale, faceArea, jawWidth,
     * jawAngle, chinLen. A shorter or missing array sets all seven to 1. flipHorizontal is left
     * untouched, and hasDoneAutoShape is cleared in both branches.
     */
    public void resetCustomizeParam() {
        if (paramArray != null && paramArray.length > 6) {
            saturation = paramArray[0];
            light = paramArray[1];
            faceScale = paramArray[2];
            faceArea = paramArray[3];
            jawWidth = paramArray[4];
            jawAngle = paramArray[5];
            chinLen = paramArray[6];
        } else {
            this.saturation = 1;
            this.light = 1;
            this.faceScale = 1;
            this.faceArea = 1;
            this.jawWidth = 1;
            this.jawAngle = 1;
            this.chinLen = 1;
        }
        hasDoneAutoShape = false;
    }

    public void setCustomizeParam(float saturation, float light, float faceScale, float faceArea, float jawWidth, float jawAngle, float chinLen, boolean flipHorizontal) {
        this.saturation = saturation;
        this.light = light;
        this.faceScale = faceScale;
        this.faceArea = faceArea;
        this.jawWidth = jawWidth;
        this.jawAngle = jawAngle;
        this.chinLen = chinLen;
        this.flipHorizontal = flipHorizontal;
    }

    /**
     * Compares each float exactly with !=, so any tiny difference counts as a change. The XOR is
     * true only when the flip flags differ.
     */
    public boolean isCustomizeChanged(float saturation, float light, float faceScale, float faceArea, float jawWidth, float jawAngle, float chinLen, boolean flipHorizontal) {
        return this.saturation != saturation || this.light != light || this.faceScale != faceScale || this.faceArea != faceArea || this.jawWidth != jawWidth || this.jawAngle != jawAngle || this.chinLen != chinLen || this.flipHorizontal ^ flipHorizontal;
    }

    /**
     * Needs at least three entries. Each value is rounded to one decimal and clamped to [0,2]; for
     * example 1.234 becomes 1.2, and 2.37 rounds to 2.4 and is then clamped to 2. A shorter array
     * changes nothing.
     */
    public void setJawGroup(float[] result) {
        if (result.length > 2) {
            jawWidth = roundForFace(result[0], 1);
            jawAngle = roundForFace(result[1], 1);
            chinLen = roundForFace(result[2], 1);
        }
    }

    /**
     * Needs at least five entries and reads only indexes 3 and 4. A shorter array keeps the
     * previous points.
     */
    public void setFaceActPoint(float[] result) {
        if (result.length > 4) {
            fittingPoint = result[3];
            actingPoint = result[4];
        }
    }

    /**
     * Weights the fitting point 70 and the acting point 10, then truncates toward zero. For
     * example, 0.5 and 0.8 give 35+8=43, and the defaults give 0.
     */
    public int getFaceActPoint() {
        return (int) (fittingPoint * 70 + actingPoint * 10);
    }

    /**
     * Scales by 10^places, rounds half up with Math.round, divides back, then clamps to [0,2].
     * With places 1, 0.86 becomes 8.6, then 9, then 0.9, while -0.3 becomes -0.3 and is clamped to
     * 0.
     */
    private static float roundForFace(float value, int places) {
        int p = (int) Math.pow(10, places);
        float temp = p * value;
        temp = Math.round(temp);
        value = temp / p;

        if (value > 2)
            value = 2;
        else if (value < 0)
            value = 0;

        return value;
    }

    @Override
    public String toString() {
        // A fresh Gson writes the non-transient fields under their SerializedName keys.
        Gson gson = new Gson();
        return "FrameModel" + gson.toJson(this);
    }

    /**
     * Matches frames on id alone, consistent with hashCode returning the id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FrameModel) {
            FrameModel that = (FrameModel) o;
            return this.id == that.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Lazily parses a comma-separated list: the first four parts are left eye x,y and right eye
     * x,y, and parts five and six are chin x,y, otherwise chin is 0,0. For example "10,20,30,40"
     * gives a chin of 0,0. Once cached, the result is returned even if eyePoints later changes. An
     * empty string or fewer than four parts returns null without caching. A part that
     * Integer.parseInt rejects, such as " 20" with a space, is caught and clears the cache.
     */
    public EyePoint getEyePoint() {
        try {
            if (this.eyePointObj != null) return this.eyePointObj;
            if (TextUtils.isEmpty(eyePoints)) return null;
            String[] arrStrEyePoints = eyePoints.split(",");
            if (arrStrEyePoints.length >= 4) {
                this.eyePointObj = new EyePoint();
                this.eyePointObj.leftEyeX = Integer.parseInt(arrStrEyePoints[0]);
                this.eyePointObj.leftEyeY = Integer.parseInt(arrStrEyePoints[1]);
                this.eyePointObj.rightEyeX = Integer.parseInt(arrStrEyePoints[2]);
                this.eyePointObj.rightEyeY = Integer.parseInt(arrStrEyePoints[3]);
                this.eyePointObj.chinX = 0;
                this.eyePointObj.chinY = 0;
                if (arrStrEyePoints.length >= 6) {
                    this.eyePointObj.chinX = Integer.parseInt(arrStrEyePoints[4]);
                    this.eyePointObj.chinY = Integer.parseInt(arrStrEyePoints[5]);
                }
                return this.eyePointObj;
            }
        } catch (Exception ex) {
            this.eyePointObj = null;
        }
        return null;
    }

    /**
     * Replaces the cache. Passing null makes the next getEyePoint parse eyePoints again.
     */
    public void setEyePoint(EyePoint eyePoint) {
        this.eyePointObj = eyePoint;
    }

    /**
     * Plain holder of integer coordinates. It is Serializable so that a FrameModel holding one can
     * still be serialized.
     */
    public static class EyePoint implements Serializable {
        public int leftEyeX;
        public int leftEyeY;
        public int rightEyeX;
        public int rightEyeY;
        public int chinX, chinY;
    }
}
