/*
 * Shows a short no-network toast using the context last stored in WebSocketManager.
 */
package ca.galdanex.sync;

import android.widget.Toast;

import ca.galdanex.camera.R;

class NoNetworkToast implements Runnable{
	@Override
	public void run() {
		String text = WebSocketManager.context.getResources().getString(R.string.Nonetwork);
		Toast.makeText(WebSocketManager.context, text, Toast.LENGTH_SHORT).show();
	}

}
