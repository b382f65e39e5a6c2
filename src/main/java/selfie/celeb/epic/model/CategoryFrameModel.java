package selfie.celeb.epic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One link of a frame to a category, with the frame's place in that category.
 */
public class CategoryFrameModel implements Serializable {
    @SerializedName("ID")
    private int id;

    @SerializedName("FrameID")
    private int frameID;

    @SerializedName("CategoryID")
    private int categoryID;

    @SerializedName("SortOrder")
    private int sortOrder;

    @SerializedName("IsActive")
    private boolean active;

    public int getId() {
        return id;
    }

    public int getFrameID() {
        return frameID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isActive() {
        return active;
    }
}
