/*
 * Groups a peer with several untyped lists; only the peer and the messages and pending-messages
 * lists have getters, which return the stored list objects themselves.
 */
package ca.galdanex.camera;

import java.util.ArrayList;

public class ChatSession {
	private Peer peer;
	private ArrayList items = new ArrayList();
	private ArrayList messages = new ArrayList();
	private ArrayList pendingMessages = new ArrayList();
	private ArrayList history = new ArrayList();
	private ArrayList drafts = new ArrayList();
	
	public Peer getPeer() {
		return peer;
	}
	
	public ArrayList getMessages() {
		return messages;
	}
	
	public ArrayList getPendingMessages() {
		return pendingMessages;
	}
}
