package selfie.celeb.epic.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to joining the event with an upload: the link to share.
 */
public class EventModel {
    @SerializedName("ShareUrl")
    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }
}
