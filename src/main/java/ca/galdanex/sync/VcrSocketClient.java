package ca.galdanex.sync;

import android.os.Handler;
import android.os.Looper;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.NetworkState;
import ca.galdanex.receiver.ConnectionChangeReceiver;

import java.net.URI;
import java.util.Map;

import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Client for the job status channel. Only pings and type "9" messages are handled; all others are
 * ignored.
 */
class VcrSocketClient extends BaseSocketClient {

    final WebSocketManager owner;

    VcrSocketClient(WebSocketManager owner, URI serverUri, Draft draft, Map<String, String> headers, int connecttimeout) {
        super(serverUri, draft, headers, connecttimeout);
        this.owner = owner;

    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // Mode 1 marks this channel; SyncSocketClient uses 0.
        owner.connectedMode = 1;
        (new Handler(Looper.getMainLooper())).post(new VcrOpenNotifier(this));
        setConnected(true);

        // The watchdog is replaced as in the sync client, and a failed start is ignored.
        owner.stopWatchdog();
        owner.watchdog = new SyncThread();
        try {
            owner.watchdog.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onMessage(String msg) {
        VcrDatabase dbhelper = VcrDatabase.getInstance(owner.context);
        // Limit -1 keeps trailing empty fields so positions match jobStatusTemplate.
        String[] msgFields = msg.split("[;]", -1);

        // The ping is checked before the type field, so a ping is never parsed as a job message.
        if (msg.equals(owner.pingMessage)) {
            synchronized (owner.reconnecting) {
                owner.reconnecting = true;

            }
        }
        else if (msgFields[0].equals("9")) { // job status message

            ParseTreeHash parsedJobMsg = null;
            try {
                parsedJobMsg = new ParseTreeHash(msgFields, new Integer[] { 0 }, owner.jobStatusTemplate);
            } catch (ParseTreeErrorException e) {
            }

            if (parsedJobMsg == null)
                return;

            try {
                // The result is discarded; the status is parsed again for the update below.
                Integer.valueOf(parsedJobMsg.get("VCRSTATUS").get());
            } catch (NumberFormatException e) {
            } catch (ParseTreeErrorException e) {
            }

            // jobId stays -1 when the field is missing or not numeric, and that value is still
            // passed to updateJobStatus.
            long jobId = -1;
            try {
                jobId = Long.valueOf(parsedJobMsg.get("VCRJOBID").get());
            } catch (NumberFormatException e) {
            } catch (ParseTreeErrorException e) {
            }

            boolean updatedJob = false;
            synchronized (dbhelper) {
                // A failed status parse leaves updatedJob false.
                try {
                    updatedJob = dbhelper.updateJobStatus(jobId,
                            Integer.valueOf(parsedJobMsg.get("VCRSTATUS").get()));
                } catch (NumberFormatException e) {
                } catch (ParseTreeErrorException e) {
                }
            }

            if (jobId > 0 && updatedJob) {
            }
            // Posted whether or not the update succeeded.
            new Handler(Looper.getMainLooper()).post(new VcrStatusNotifier(this));
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        setConnected(false);
        // Same rule as the sync client: a pending sync is flagged only while the network is up.
        if (owner.context != null) {
            if (NetworkState.getState(owner.context) != NetworkState.NONE) {
                if (owner.contactActivity != null) {
                    owner.contactActivity.setViewNamesColor(false);
                }
                ConnectionChangeReceiver.syncPending = true;
            }
        }

    }

    @Override
    public void onError(Exception ex) {
        setConnected(false);
    }

}
