package selfie.celeb.epic.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to an upload: the server's id of the upload and the public link to it.
 */
public class PhotoUploadModel {
    @SerializedName("ID")
    private String id;

    @SerializedName("ShareUrl")
    private String shareUrl;

    public String getId() {
        return id;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
