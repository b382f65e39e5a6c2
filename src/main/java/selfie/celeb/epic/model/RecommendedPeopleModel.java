package selfie.celeb.epic.model;

import com.google.gson.annotations.SerializedName;

public class RecommendedPeopleModel {
    @SerializedName("Thumbnail")
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }
}
