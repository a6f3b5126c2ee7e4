/*
 * Writes straight into the activity's lastLocation field, so the activity reads whichever fix was
 * accepted last; provider status and on/off callbacks do nothing.
 */
package ca.galdanex.camera;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the camera's last location, taking a new fix only when isBetterLocation prefers it.
 */
class LocationUpdateListener implements LocationListener {
    final AndroidCameraActivity activity;

    LocationUpdateListener(AndroidCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The stored fix is what the new one is compared against, so each accepted fix becomes the
        // baseline for the next.
        if (activity.isBetterLocation(location, activity.lastLocation)) {
            activity.lastLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
