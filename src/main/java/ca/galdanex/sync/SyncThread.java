/*
 * Heartbeat loop for the web socket: each round pings, waits shortDelay, and goes on only if the
 * reconnecting flag was set to true by then, resending the share of each folder that has one
 * before sleeping heartbeatInterval. When the socket is down or no signal arrives, the loop ends
 * and hands recovery to runnables posted on the main thread.
 */
package ca.galdanex.sync;

import android.os.Handler;
import android.os.Looper;

import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.Syntax;

import java.util.ArrayList;

public class SyncThread extends Thread{
	/**
	 * Volatile so another thread can clear it; the loop exits after its current sleep.
	 */
	public volatile boolean running = true;

	@Override
	public void run() {
		while(running)
		{
			if(WebSocketManager.getInstance(WebSocketManager.context).isConnected() == false)
			{
				running = false;

                new Handler(Looper.getMainLooper()).post(new SyncFailureNotifier(this));
			}
			else
			{
				// Cleared before the ping so that only a signal arriving during the wait counts.
				synchronized(WebSocketManager.reconnecting) {WebSocketManager.reconnecting = false;}
				
				WebSocketManager.getInstance(WebSocketManager.context).send(WebSocketManager.pingMessage);
				
				try
				{
					Thread.sleep(WebSocketManager.shortDelay);
				}
				catch(Exception e){}
				
				boolean reconnect = false;
				synchronized(WebSocketManager.reconnecting) { reconnect = WebSocketManager.reconnecting;}
				
				if(reconnect)
				{
					DatabaseHelper db = DatabaseHelper.getInstance(WebSocketManager.context);
					ArrayList<ParseTreeHash> contentTables = new ArrayList<ParseTreeHash>();
					
					try 
					{
						// Shares are built under the database lock but sent after it is released.
						synchronized(db)
						{
							ArrayList<PendingItem> vfList = db.getAllVfs();
							for(PendingItem vf:vfList)
							{
								ParseTreeHash contentTable = MessageBuilder.createShare(db, vf.vfName, vf.owner);
								if(contentTable != null) contentTables.add(contentTable);
							}
						}
					} 
					catch (Exception e1){}
					
					for(ParseTreeHash share:contentTables)
					{
						WebSocketManager.getInstance(WebSocketManager.context).send(Syntax.serializeArrayList(share.toList(WebSocketManager.contentTemplate), ";"));
					}

					try
					{
						Thread.sleep(WebSocketManager.heartbeatInterval);
					}
					catch(Exception e){}
				}
				else
				{
					running = false;
					
					WebSocketManager.getInstance(WebSocketManager.context).disconnect();

                    new Handler(Looper.getMainLooper()).post(new ReconnectNotifier(this));

                    new Handler(Looper.getMainLooper()).post(new SyncStopper(this));
				}
			}
		}
	}
}
