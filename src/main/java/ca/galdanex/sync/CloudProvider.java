/*
 * Lists the cloud backends with the label stored for each, and maps a stored label back to its
 * constant.
 */
package ca.galdanex.sync;

public enum CloudProvider {
    NONE("NONE"),
    Dropbox("Dropbox"),
    GoogleDrive("GoogleDrive"),
    OneDrive("OneDrive"),
    /**
     * KuaiPan and KuPan have labels that differ from their constant names; fromLabel compares
     * against the labels.
     */
    KuaiPan("\u91d1\u5c71\u5feb\u76d8"),
    KuPan("\u9177\u76d8"),
    NOTSET("NOTSET");

    String label = "";

    private CloudProvider(String label) {
        this.label = label;
    }

    /**
     * Exact, case-sensitive match; an unknown label gives NONE and a null label throws
     * NullPointerException.
     */
    public static CloudProvider fromLabel(String label) {
        CloudProvider result = NONE;

        if (label.equals(NONE.getLabel()))
            result = NONE;
        else if (label.equals(Dropbox.getLabel()))
            result = Dropbox;
        else if (label.equals(GoogleDrive.getLabel()))
            result = GoogleDrive;
        else if (label.equals(OneDrive.getLabel()))
            result = OneDrive;
        else if (label.equals(KuaiPan.getLabel()))
            result = KuaiPan;
        else if (label.equals(KuPan.getLabel()))
            result = KuPan;
        else if (label.equals(NOTSET.getLabel()))
            result = NOTSET;

        return result;
    }

    public String getLabel() {
        return label;
    }
}
