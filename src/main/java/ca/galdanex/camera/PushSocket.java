/*
 * Push channel client that tracks its connected flag and turns server messages into work on the
 * main thread. A ping message sets PushService.isConnecting, the server greeting is ignored, and
 * every other message posts a PushRefreshRunnable. On open it posts a CredentialsSyncRunnable,
 * resets the PushService listener and starts a new SyncThread as PushService.pushClient.
 */
package ca.galdanex.camera;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.util.Map;

import ca.galdanex.sync.BaseSocketClient;
import ca.galdanex.sync.SyncThread;
import ca.galdanex.sync.WebSocketManager;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

class PushSocket extends BaseSocketClient {
	
	final PushConnectTask owner;

	PushSocket(PushConnectTask owner, URI serverUri, Draft protocolDraft,
			Map<String, String> httpHeaders, int connectTimeout) {
		super(serverUri, protocolDraft, httpHeaders, connectTimeout);
		this.owner = owner;
	}

	@Override
	public void onClose(int arg0, String arg1, boolean arg2) 
	{
		// Close and error both only clear connected here.
		this.connected = false;	
	}

	@Override
	public void onError(Exception arg0) 
	{				
		this.connected = false;
	}

	@Override
	public void onMessage(String message) 
	{
		Log.i("PushService", message);
		// Every message is logged first, then compared with the ping text before the greeting.
		if (message.equals(WebSocketManager.pingMessage)) {
			synchronized (PushService.isConnecting) {
				PushService.isConnecting = true;
			}
		}
		else if (message.equals("welcome to ruby websocket server!")) {
			//welcome message: nothing to do
		}
		else {
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new PushRefreshRunnable(this));
		}		
	}

	@Override
	public void onOpen(ServerHandshake arg0) 
	{
		Handler h = new Handler(Looper.getMainLooper());
		this.connected = true;
		
		//first sync credentials right away:
		h.post(new CredentialsSyncRunnable(this));		
		
		PushService.resetListener();
		PushService.pushClient = new SyncThread();
		// An exception from start is ignored, and pushClient stays set to the new object.
		try {
			PushService.pushClient.start();
		} catch (Exception ex) {
			
		}
	}
	
}
