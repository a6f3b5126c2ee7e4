/*
 * Describes each syncable content kind by extension, default remote folder prefix and tag, with an
 * optional custom folder.
 */
package ca.galdanex.sync;

import ca.galdanex.camera.AppState;

public enum FileType {
    TEXT(".txt", "QNote/", "qnote"),
    PHOTO(".bdq", "QPhoto/", "qphoto");

    protected String extension;
    protected String folderName;
    protected String tag;
    /**
     * Each constant is one shared instance, so a custom path set here applies app-wide until it is
     * set back to empty.
     */
    protected String customPath = "";

    FileType(String extension, String folderName, String tag) {
        this.extension = extension;
        this.folderName = folderName;
        this.tag = tag;
    }

    public static FileType fromTag(String label) {
        FileType result = null;

        if (label.equals(TEXT.getTag())) result = TEXT;
        else if (label.equals(PHOTO.getTag())) result = PHOTO;

        return result;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getCustomPath() {
        return this.customPath;
    }

    public void setCustomPath(String path) {
        this.customPath = path;
    }

    public String getRemoteFolder() {
        // E.g. TEXT for user id "u1" with no custom path gives "QNote/u1/"; a custom path is
        // returned unchanged.
        return this.customPath.isEmpty() ? this.folderName + AppState.getInstance().getEmailId() + "/" : this.customPath;
    }

    public String getTag() {
        return this.tag;
    }
}
