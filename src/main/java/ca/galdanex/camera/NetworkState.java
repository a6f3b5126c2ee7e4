package ca.galdanex.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports the device's active connection: NONE without a connected network, otherwise the
 * ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE or another type).
 */
public class NetworkState {

	public static final int NONE = -1;
	public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
	public static final int TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;

	public static int getState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		return info.getType();
	}
}
