/*
 * Base for handlers of intents exchanged with the database service. handle checks isValid, then
 * calls runQuery when the intent's queryStatus extra is true and runCommand otherwise. All
 * operations share one static GalleryActivity for UI refreshes, so setGallery has to run before
 * any refresh can take effect.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.GalleryActivity;

public abstract class DBOperation {

    Context context;
    Intent intent;
    protected static GalleryActivity gallery;

    public DBOperation(Context context, Intent intent) {
        this.intent = intent;
        this.context = context;
    }

    public static void setGallery(GalleryActivity gallery) {
        DBOperation.gallery = gallery;
    }

    protected static void refreshPhotos() {
        // Any exception is swallowed, including the one raised while no gallery is set, so a
        // refresh never stops the caller.
        try {
            gallery.reopenCurrent();
        } catch (Exception ignored) {
        }
    }

    protected static void refreshList() {
        try {
            gallery.refreshGrid();
        } catch (Exception ignored) {
        }
    }

    protected static void refreshTopAdapter() {
        try {
            gallery.refreshTopAdapter();
        } catch (Exception ignored) {
        }
    }

    protected abstract boolean isValid();

    protected abstract void runQuery();

    protected abstract void runCommand();

    public void handle() {
        if (isValid()) {
            // Intents flagged as query results are handled locally; others are forwarded as requests.
            boolean isQuery = intent.getBooleanExtra("ca.galdanex.camera.queryStatus", false);
            if (isQuery) {
                runQuery();
            } else {
                runCommand();
            }
        }
    }
}
