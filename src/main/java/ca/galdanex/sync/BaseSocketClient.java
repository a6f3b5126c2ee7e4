package ca.galdanex.sync;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;

/**
 * Adds a connected flag that subclasses update in their open, close and error callbacks.
 */
public abstract class BaseSocketClient extends WebSocketClient {

    /**
     * Stays false until a subclass's onOpen sets it.
     */
    protected boolean connected = false;

    public BaseSocketClient(URI serverUri, Draft draft, Map<String, String> headers,
            int connecttimeout) {
        super(serverUri, draft, headers, connecttimeout);
    }

    public void setConnected(boolean newvalue) {

        this.connected = newvalue;
    }

    public boolean isConnected() {
        return this.connected;
    }

}
