/*
 * Tracks the save and upload state of a result made from one frame. It copies the frame's id and
 * name, then records a saved path, an upload link and an upload id. Equality and hashing use only
 * the copied id, so collections keep at most one entry per frame id.
 */
package selfie.celeb.epic.model;

import android.support.annotation.NonNull;

public class SavedModel {
    private int id;
    private String frameName;
    private String savedPath = "";
    private String uploadedLink = "";
    private String uploadedId = "";
    private boolean isUploaded = false;
    private boolean isSaved = false;

    /**
     * Copies only the id and name, so later changes to the FrameModel do not reach this object.
     * uploadedId keeps its empty-string initializer.
     */
    public SavedModel(@NonNull FrameModel model) {
        id = model.getId();
        frameName = model.getName();
        savedPath = "";
        uploadedLink = "";
        isUploaded = false;
        isSaved = false;
    }

    /**
     * Points at another frame without resetting the saved or uploaded flags, paths or links.
     * Callers must clear those themselves if the state should not carry over.
     */
    public void setFrame(@NonNull FrameModel model) {
        id = model.getId();
        frameName = model.getName();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    public String getUploadedLink() {
        return uploadedLink;
    }

    public void setUploadedLink(String uploadedLink) {
        this.uploadedLink = uploadedLink;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }
    public String getUploadedId() {
        return uploadedId;
    }

    public void setUploadedId(String uploadedId) {
        this.uploadedId = uploadedId;
    }
    /**
     * Two saves of the same frame id are equal regardless of their paths or upload state.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SavedModel) {
            SavedModel that = (SavedModel) o;
            return this.id == that.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
