package selfie.celeb.epic.model;

import com.google.gson.annotations.SerializedName;

public class SearchSuggestionModel {
    @SerializedName("Text")
    private String text;

    public String getText() {
        return text;
    }
}
