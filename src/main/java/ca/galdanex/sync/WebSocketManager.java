/*
 * Holds one shared websocket client and the static state around it: the login mode, the Context
 * and Activity last given, the message templates and the reconnect backoff. connect builds a TLS
 * socket and then, according to loginMode, a SyncSocketClient or a VcrSocketClient with login
 * headers. send writes through that client; on an exception it drops the client and posts failure
 * and restart runnables. reconnect is the retry loop: with no network it posts a toast and a
 * delayed ReconnectRunnable. Otherwise it posts LoginTaskRunner and then BackoffRunnable, which
 * calls reconnect again along retryDelays until isConnected is true. All of this retry work is
 * posted through Handlers on the main looper.
 */
package ca.galdanex.sync;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.ContactMessageActivity2;
import ca.galdanex.camera.NetworkState;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.drafts.Draft_17;

public class WebSocketManager {
	/**
	 * Created lazily by getInstance.
	 */
	static WebSocketManager instance = null;
	/**
	 * When true, reconnect returns at once without scheduling anything.
	 */
	public static boolean disabled = false;

	/**
	 * Current client; it stays null until connect creates one and is cleared by disconnect or by a
	 * failed send.
	 */
	BaseSocketClient socket = null;

	boolean active = false;

	static TimerTask reconnectTask = null;
	static long retryCount = 1;
	/**
	 * Delay in milliseconds before BackoffRunnable checks the connection after reconnect posts a
	 * login attempt.
	 */
	public static  long noNetworkRetryDelay = 10000;
	// time between reconnect attempts in milliseconds. note the last
	// number will be used as a constant delay after the initial attempts.
	public static Long[] retryDelays = { (long) 5 * 1000,
		(long) 10 * 1000, 
		(long) 60 * 1000,
		(long) 10 * 60 * 1000 };
	/**
	 * Position in retryDelays shared by reconnect and BackoffRunnable. Both advance it up to 3,
	 * and BackoffRunnable resets it to 0 once connected. For example, three failed checks in a row
	 * wait 5 s, 10 s and then 60 s.
	 */
	static int retryIndex = 0;

	public static long heartbeatInterval = 60000;
	public static long shortDelay = 5000;

	public static String pingMessage = "ping";

	static Boolean reconnecting = false;

	static SyncThread watchdog = null;

	public static Boolean connecting = false;

	public static ContactMessageActivity2 contactActivity = null;

	public static ParseTreeTemplateKeyList contentTemplate = null;
	public static ParseTreeTemplateKeyList viewRecordTemplate = null;
	public static ParseTreeTemplateKeyList fileTemplate = null;
	public static ParseTreeTemplateKeyList recipientTemplate = null;
	public static ParseTreeTemplateKeyList downloadTemplate = null;
	public static ParseTreeTemplateKeyList jobStatusTemplate = null;

	public static Activity activity = null;
	public static Context context = null;

	// 0: ticket login, 1: password login
	public static int loginMode = 0;
	/**
	 * Compared with loginMode in isConnected, so a socket opened under the other mode counts as
	 * disconnected.
	 */
	public static int connectedMode = 0;

	WebSocketManager() {
		socket = null;
		active = false;
	}

	/**
	 * Replaces the static context on every call, so reconnect, send and the posted runnables use
	 * the most recent caller's context.
	 */
	public static WebSocketManager getInstance(Context context) {
		if (instance == null) {
			instance = new WebSocketManager();
		}
		WebSocketManager.context = context;
		return instance;
	}

	/**
	 * Builds the semicolon-separated key-list templates. A ParseTreeErrorException is swallowed,
	 * which leaves any template not yet built as null.
	 */
	public static void initTemplates() {
		try {
			contentTemplate = new ParseTreeTemplateKeyList(
					"header;[RECIPIENT;];DATACENTERID;DATACLUSTERID;VFNAME;OWNER;"
							+ "QCONTENTNAME;CONTENTOWNER;QSETTINGS;QSHARETIME;{QLOCALID};{QSOURCEMEMO};QCONTENTTYPE;QCONTENTAUTOID;macaddress;[QREPLYLOCALID;QREPLYSOURCE;];",
					";");
			viewRecordTemplate = new ParseTreeTemplateKeyList(
					"header;[RECIPIENT;];{QLOCALID};{QSOURCEMEMO};OWNER;RECIPIENT;QVIEWRECORD;",
					";");
			downloadTemplate = new ParseTreeTemplateKeyList(
					"header;[RECIPIENT;];DATACENTERID;DATACLUSTERID;VFNAME;OWNER;"
							+ "QCONTENTNAME;CONTENTOWNER;QSETTINGS;QSHARETIME;{QLOCALID};{QSOURCEMEMO};QCONTENTTYPE;QDOWNLOADLINK;QDLDCINDEX;QCONTENTAUTOID;[QREPLYLOCALID;QREPLYSOURCE;];",
					";");
			fileTemplate = new ParseTreeTemplateKeyList("header;[RECIPIENT;];macaddress;filetype;", ";");
			recipientTemplate = new ParseTreeTemplateKeyList("header;[RECIPIENT;];", ";");
			jobStatusTemplate = new ParseTreeTemplateKeyList("header;[RECIPIENT;];macaddress;VCRJOBID;VCRSTATUS;", ";");
		} catch (ParseTreeErrorException e) {

		}
	}

	public static void stopWatchdog(){
		if (watchdog != null) watchdog.running = false;
	}

	public static void reconnect() {
		if(context == null || disabled){
			return;
		}else if(getInstance(context).isConnected()){
			return;
		}
		final int NONE_NETWORK = 0;
		final int WIFI_NETWORK = 1;
		int networkType = WIFI_NETWORK;

		// Only NetworkState.NONE counts as no network; every other state takes the login path, not
		// just Wi-Fi.
		if (NetworkState.getState(context)
				== NetworkState.NONE) {

			networkType = NONE_NETWORK;
		}	

		if (networkType == NONE_NETWORK) {
			// without connectivity, notify the user and retry after the current backoff delay
			new Handler(Looper.getMainLooper()).post(new NoNetworkToast());

			// Calls reconnect again later, so while the network stays down the retries wait 5 s,
			// 10 s, 60 s and then 10 min each.
			new Handler(Looper.getMainLooper()).postDelayed(new ReconnectRunnable(),
					retryDelays[retryIndex]);

			if (retryIndex < retryDelays.length - 1)
				retryIndex++;

		} else {
			// network available: log in again and check the connection after a delay
			if (context!=null && !getInstance(context).isConnected()) {
				// BackoffRunnable checks isConnected after noNetworkRetryDelay (10 s). If the
				// login has not connected by then, it schedules the next retry with the current
				// backoff delay.
				new Handler(Looper.getMainLooper()).post(new LoginTaskRunner());
				new Handler(Looper.getMainLooper()).postDelayed(
						new BackoffRunnable(), noNetworkRetryDelay);
			}
		}

	}

	//Send message via websocket
	public void send(String str) {

		// messages are dropped if there is no network connectivity
		if (NetworkState.getState(context)
				== NetworkState.NONE)
			return;

		try {
			if (socket != null){
				if(str != null){
					socket.send(str);
				}
			}
		} catch (Exception e) {
			// On any send error the client is dropped, and the failure notice and then the restart
			// run on the main looper in the order they were posted.
			new Handler(Looper.getMainLooper()).post(new ConnectFailNotifier(this));
			socket = null;
			new Handler(Looper.getMainLooper()).post(new ClientRestartRunnable(this));
		}

	}

	//Connect websocket with login information
	public void connect(String ipaddress, String ticket, String dataClusterId, String password) {
		// In password mode a null ticket is allowed. A malformed URI returns early and leaves the
		// current client untouched.
		URI uri;
		//in ticket login mode, the websocket cannot be connected without a ticket
		if (loginMode == 0 && ticket == null) return;

		try {
			uri = new URI(ipaddress);
		} catch (URISyntaxException e) {
			return;
		}

		AppState appSession = null;
		appSession = AppState.getInstance();

		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// Null managers select the platform's default key and trust managers.
			sslContext.init(null, null, null);
		} catch (NoSuchAlgorithmException e) {

		} catch (KeyManagementException e) {

		}
		SSLSocketFactory factory = sslContext.getSocketFactory();
		Socket socket = null;
		try {
			// Creates an unconnected TLS socket, which is handed to the client through setSocket
			// below.
			socket = factory.createSocket();
		} catch (IOException e) {

		}

		Draft_17 d = new Draft_17();
		Map<String, String> httpHeaders = new HashMap<String, String>();
		//get username and macaddress from appsession
		httpHeaders.put("username",appSession.getEmailId());
		httpHeaders.put("macaddress", appSession.buildKey());
		httpHeaders.put("dataclusterid",dataClusterId);

		// A loginMode other than 0 or 1 creates no client, so this.socket keeps its previous
		// value.
		if (loginMode == 0) {
			httpHeaders.put("ticket", ticket);
			//Create WebSocketClient's template
			this.socket = new SyncSocketClient(this, uri, d, httpHeaders, 0);
		}
		//password signin mode
		else if (loginMode == 1) {
			httpHeaders.put("password", password);
			//Create WebSocketClient's template
			this.socket = new VcrSocketClient(this, uri, d, httpHeaders, 0);
			httpHeaders.put("password", password);
		}
		//set Socket
		this.socket.setSocket(socket);

		// Starts the connection. isConnected turns true only once the client reports connected and
		// loginMode still equals connectedMode.
		this.socket.connect();
	}


	/**
	 * Needs a client, an open connection and matching modes; for example, loginMode 1 with
	 * connectedMode 0 reads as disconnected even while the socket is open.
	 */
	public boolean isConnected() {
		return (this.socket != null) && this.socket.isConnected() && (loginMode == connectedMode);
	}

	//close WebSocketClient
	public void disconnect() {

		// Nulling the field makes isConnected false and makes send skip writing until connect
		// creates a new client.
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

}
