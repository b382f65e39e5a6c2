package selfie.celeb.epic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import selfie.celeb.epic.AppConfig;

public class CategoryModel implements Serializable {
    @SerializedName("ID")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Thumbnail")
    private String thumbnail;

    @SerializedName("Description")
    private String descriptionVN;

    @SerializedName("Description_EN")
    private String descriptionEN;

    @SerializedName("SortOrder")
    private int sortOrder;

    @SerializedName("IsDeleted")
    private boolean deleted;

    @SerializedName("IsLock")
    private boolean locked;

    @SerializedName("HasFreeOption")
    private boolean hasFreeOption;

    /**
     * Filled from the frame table when the category is opened; not part of the server data.
     */
    private transient List<FrameModel> frames;

    public CategoryModel() {
    }

    public CategoryModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDescriptionVN() {
        return descriptionVN;
    }

    public void setDescriptionVN(String descriptionVN) {
        this.descriptionVN = descriptionVN;
    }

    public String getDescriptionEN() {
        return descriptionEN;
    }

    public void setDescriptionEN(String descriptionEN) {
        this.descriptionEN = descriptionEN;
    }

    /**
     * The EN description when the app language is EN, else the VN one, with no fallback.
     */
    public String getDescriptionByLanguage() {
        return AppConfig.getInstance().isLanguageEN() ? descriptionEN : descriptionVN;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isHasFreeOption() {
        return hasFreeOption;
    }

    public void setHasFreeOption(boolean hasFreeOption) {
        this.hasFreeOption = hasFreeOption;
    }

    public List<FrameModel> getFrames() {
        return frames;
    }

    public void setFrames(List<FrameModel> frames) {
        this.frames = frames;
    }

    /**
     * Categories are equal when their ids match, so new CategoryModel(id) finds one in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CategoryModel) {
            CategoryModel that = (CategoryModel) o;
            return this.id == that.getId();
        }
        return false;
    }
}
