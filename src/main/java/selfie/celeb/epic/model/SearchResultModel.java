package selfie.celeb.epic.model;

import com.google.gson.annotations.SerializedName;

/**
 * One picture found by the search: its thumbnail and the full picture.
 */
public class SearchResultModel {
    @SerializedName("Thumbnail")
    private String thumbnail;

    @SerializedName("Picture")
    private String picture;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPicture() {
        return picture;
    }
}
