/*
 * Builds the UpdateTagInfo intent with photo IDs, tag text, location and event name.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import java.util.ArrayList;

public class UpdateTagInfoRequest extends DBServiceRequest {

    ArrayList photoIds;
    String tagInfo;
    String photoLocation;
    String eventName;

    public UpdateTagInfoRequest(Context context, ArrayList photoIds, String tagInfo, String photoLocation, String eventName) {
        super(context);
        this.photoIds = photoIds;
        this.tagInfo = tagInfo;
        this.photoLocation = photoLocation;
        this.eventName = eventName;
        intent.setAction("UpdateTagInfo");
    }

    @Override
    protected boolean isValid() {
        // Sending needs a non-empty ID list and non-empty tag text. Location and event are not
        // checked and may be null; for example, the tag "beach" with no event still sends.
        return ((this.photoIds != null && !this.photoIds.isEmpty()) && (this.tagInfo != null && !this.tagInfo.isEmpty()));
    }

    @Override
    protected void addExtras() {
        intent.putExtra("ca.galdanex.camera.IDList", this.photoIds);
        intent.putExtra("ca.galdanex.camera.TagInfo", this.tagInfo);
        intent.putExtra("ca.galdanex.camera.PhotoLocation", this.photoLocation);
        intent.putExtra("ca.galdanex.camera.EventName", this.eventName);
    }
}
