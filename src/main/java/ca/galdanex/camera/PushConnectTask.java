/*
 * Opens the push-notification WebSocket in three stages. onPreExecute, on the main thread,
 * computes the salted password hash. doInBackground, through fetchCredentials, resolves the data
 * cluster ID and asks the default data center for the push server URL. onPostExecute, through
 * connectSocket, builds a TLS socket and a PushSocket carrying the credential headers. If any of
 * the three values is missing, a RetryConnectRunnable is posted to run ten seconds later instead.
 * The client lives in the static PushService.pushConnection.
 */
package ca.galdanex.camera;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.sync.GetPushServerUrlRequest2;
import ca.galdanex.sync.SyncException;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.drafts.Draft_17;

class PushConnectTask extends AsyncTask<Void, Void, Void> {
	//parameters
	String serverUrl = null;
	String password = null;
	String dataClusterId = null;
    String username = null;
    String rawPassword = null;
	String loginHash = null;
	String macAddress = null;
	final PushService service;
	
	/**
	 * The fields do not match the parameter names: hashCred is stored as rawPassword and loginCred
	 * as loginHash. RetryConnectRunnable passes them back in this same order.
	 */
	public PushConnectTask(PushService pushService, String email,
			String hashCred, String loginCred, String deviceId) {
		this.service = pushService;
		this.loginHash = loginCred;
		this.rawPassword = hashCred;
	    this.username = email;
	    this.macAddress = deviceId;
	}

	protected Void fetchCredentials(Void... v) {
		int defaultCenterId = LoginService.getDataCenterId(PushService.appContext);
		// The resolved ID is only used in the socket headers; the URL request below still goes to
		// defaultCenterId.
		dataClusterId = String.valueOf(LoginService.ensureCredentialInCenter(
				defaultCenterId, username, loginHash, rawPassword, PushService.appContext));
    	//request the push server address
	    HashMap headers = new HashMap();
	    headers.put("EmailID", username);
		headers.put("NormalHashedpwd0", rawPassword);
		headers.put("loginhashed1pwd", loginHash);
		headers.put("ClientUniqueID", macAddress);
		try {
			// When the request throws, serverUrl stays null, which makes connectSocket schedule a
			// retry instead of connecting.
			serverUrl = new GetPushServerUrlRequest2(
					defaultCenterId, new ParseTreeHash(headers), PushService.appContext).execute().get();
		} catch (SyncException e) {
    		//log error message
			e.printStackTrace();
        } catch (ParseTreeErrorException e) {
    	    //log error message
			e.printStackTrace();
		}
		return null;
	}

    @Override
	// called before doInBackground()
	protected void onPreExecute() {
    	//compute the password hash
    	password = LoginActivity.hashCredentialsSalted(rawPassword, loginHash);
	}
	
	protected void connectSocket(final Void v) {
		String password = this.password;
		final String serverUrl = this.serverUrl;
		final String dataClusterId = this.dataClusterId;
	    // A missing value posts one retry on the main looper after 10000 ms. The retry builds a
	    // new task from this one's fields.
	    if (password == null || serverUrl == null || dataClusterId == null) {
	    	// try to connect again later
			new Handler(Looper.getMainLooper()).postDelayed(
                    new RetryConnectRunnable(this, this), 
                    10000);
	        return;
	    }
	    URI url;
	    try {
		    url = new URI(serverUrl);
	    } catch (URISyntaxException ex) {
	    	// An unparsable URL ends the attempt without scheduling a retry.
	    	return;
		}
	    AppState.getInstance();
	    // prepare for customized SSL socket
	    SSLSocketFactory factory = null; 
        SSLContext sslContext = null;
        try {
            // Passing null managers to init selects the platform's default key and trust managers.
            sslContext = SSLContext.getInstance("TLS");
            // default key and trust managers
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyManagementException e) {
		}
        factory = sslContext.getSocketFactory();
	    Socket tempSocket = null;
	    try {
	    	tempSocket = factory.createSocket();
	    } catch (IOException e) {
	    	tempSocket = null;
		}
		Draft_17 protocol = new Draft_17();
		Map headers = new HashMap();
		headers.put("username", username);
		// The device ID gets a fixed suffix, e.g. "id1" becomes "id1ForNotification".
		headers.put("macaddress", macAddress + "ForNotification");
		headers.put("dataclusterid", dataClusterId);
		headers.put("password", password);
	    // Each call replaces the shared static client, closing the earlier one first.
	    if (PushService.pushConnection != null) {
	    	PushService.pushConnection.close();
	    }
	    PushService.pushConnection = new PushSocket(this, url, protocol, headers, 0);
	    PushService.pushConnection.setSocket(tempSocket);
		PushService.pushConnection.connect();
	}

	@Override
	protected Void doInBackground(Void... v) {
		return fetchCredentials(v);
	}

	@Override
	protected void onPostExecute(Void v) {
		connectSocket(v);
	}

}
