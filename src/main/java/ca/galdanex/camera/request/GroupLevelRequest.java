/*
 * Resolves a page record at construction. On send it writes the subclass's level-specific extras,
 * then the record index, the record's album items and its breadcrumb as the search condition list.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.DBService;
import ca.galdanex.camera.PageItem;

/**
 * Base for requests tied to one entry of AppState.pageByIndex. The constructor's level is that
 * entry's index.
 */
public abstract class GroupLevelRequest extends DBServiceRequest {

    PageItem group;
    int level;

    public GroupLevelRequest(Context context, int level) {
        super(context);
        this.level = level;
        this.group = (PageItem) AppState.pageByIndex.get(this.level);
    }

    @Override
    protected boolean isValid() {
        return (this.group != null);
    }

    @Override
    protected void addExtras() {
        // group is non-null here because send calls addExtras only after isValid has passed.
        addLevelExtras();
        intent.putExtra("ca.galdanex.camera.ListRecordIndex", this.level);
        DBService.putAlbumItems(intent, group.albumItems);
        intent.putStringArrayListExtra("ca.galdanex.camera.SearchConditionList", this.group.breadcrumb);
    }

    protected abstract void addLevelExtras();
}
