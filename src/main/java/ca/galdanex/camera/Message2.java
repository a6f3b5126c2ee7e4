/*
 * Holds one chat message and its view accounting: sender key, content, type, sequence, a progress
 * pair, a base count and counts per peer id. The full constructor sets isOutgoing to true when the
 * key differs from the app's own id. The count methods compare that own id's entry with the base
 * count and progress. Objects made with the empty constructor have no count map or base count, so
 * the count methods need the full constructor.
 */
package ca.galdanex.camera;

import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.CountSizeTotal;

import java.util.ArrayList;
import java.util.HashMap;

public class Message2 {
	/**
	 * Display number, 0 until setIndex is called; rows and reply labels show it beside the sender.
	 */
	private Integer index = 0;
	private Boolean starred = false;
	private ArrayList children = new ArrayList();
	private boolean outgoing = true;
	private boolean deleted = false;
	private String key;
	private String timestamp;
	private String content;
	private String peerId;
	private String filePath;
	private Integer type;
	private Integer sequence;
	private CountSizePair progress;
	private CountSizeTotal baseCount;
	private HashMap countsByPeer;
	private Long messageId;
	private Long sentTime;
	private Long chatId;
	private String groupKey;
	private Integer unread;
	private String body;
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Adds in place to the base count object given to the constructor, so its holder sees the
	 * change.
	 */
	public void addToBaseCount(CountSizeTotal count) {
		baseCount.count += count.count;
		baseCount.bytes += count.bytes;
	}
	
	public Message2() {
		
	}

	public Message2(String key, String timestamp, String content, String peerId, String filePath,
			Long sentTime, Long messageId, Long chatId,
			String groupKey, Integer sequence,
			Integer type, CountSizePair progress, CountSizeTotal baseCount, HashMap countsByPeer, Integer unread) {
		
		this.key = key;
		this.timestamp = timestamp;
		this.content = content;
		this.peerId = peerId;
		this.filePath = filePath;
		this.type = type;
		this.sequence = sequence;
		this.progress = progress;
		this.baseCount = baseCount;
		this.countsByPeer = countsByPeer;
		this.messageId = messageId;
		this.sentTime = sentTime;
		this.chatId = chatId;
		this.groupKey = groupKey;
		deleted = false;
		// key must be non-null; a key equal to the app's own id gives false.
		outgoing = !key.equals(AppState.getInstance().getEmailId());
		this.unread = unread;
	}
	
	public void addChild(Message2 child) {
		children.add(child);
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void putCount(String key2, CountSizeTotal count) {
		countsByPeer.put(key2, count);
	}
	
	/**
	 * Returns true as soon as any peer other than the user has a count of 0 or more, else whether
	 * unread is nonzero: counts {own: 5, other: -1} with unread 0 give false. unread must be set,
	 * since a null value fails on unboxing.
	 */
	public boolean hasUnread() {
		boolean hasUnread = unread != 0;
		for(Object obj : countsByPeer.keySet()) {
			String peer = (String)obj;
			if(!peer.equals(AppState.getInstance().getEmailId())) {
				CountSizeTotal count = (CountSizeTotal)countsByPeer.get(peer);
				if(count.count >= 0) {
					return true;
				}
			}
		}
		return hasUnread;
	}
	
	public CountSizeTotal getCount(String key) {
		return (CountSizeTotal)countsByPeer.get(key);
	}

	public String getBody() {
		return body;
	}

	/**
	 * The label a reply shows for this message, as on the reply buttons: the sender without its
	 * domain, a dash, and the message's index.
	 */
	public String getDisplayText() {
		return ContactMessageAdapter.stripDomain(key) + "-" + index;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	/**
	 * A negative stored count is reset to 0 before adding, but bytes are not: stored -1/4 plus
	 * 2/10 becomes 2/14. A new key stores the given object itself.
	 */
	public void mergeCount(String key2, CountSizeTotal value) {
		CountSizeTotal sizeTotal = (CountSizeTotal)countsByPeer.get(key2);
		if(sizeTotal != null) {
			if(sizeTotal.count < 0) {
				sizeTotal.count = 0;
			}
			sizeTotal.count += value.count;
			sizeTotal.bytes += value.bytes;
			countsByPeer.put(key2, sizeTotal);
		} else {
			countsByPeer.put(key2, value);
		}
	}
	
	public String getKey() {
		return key;
	}

	public Integer getIndex() {
		return index;
	}

	public Long getMessageId() {
		return messageId;
	}

	public Long getChatId() {
		return chatId;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public ArrayList getChildren() {
		return children;
	}

	public Integer getSequence() {
		return sequence;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getContent() {
		return content;
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	public Integer getType() {
		return type;
	}

	public String getPeerId() {
		return peerId;
	}

	/**
	 * Progress count minus combined count: progress 5 and combined 2 leave 3.
	 */
	public int getUnreadCount() {
		return progress.count - getCombinedCount().count;
	}
	
	/**
	 * Substitutes and keeps a (-1, -1) pair when none was given, so later calls return the same
	 * object.
	 */
	public CountSizePair getProgress() {
		if(progress == null) {
			progress = new CountSizePair(-1, (long) -1);
		}
		return progress;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Returns a new object on each call, with count and bytes each the larger of the user's own
	 * entry and the base count: own 3/100 with base 5/40 gives 5/100, and with no own entry the
	 * base is copied.
	 */
	public CountSizeTotal getCombinedCount() {
		CountSizeTotal combinedCount = new CountSizeTotal(0, 0L);
		CountSizeTotal myCount = (CountSizeTotal)countsByPeer.get(AppState.getInstance().getEmailId());
		if(myCount == null) {
			combinedCount.count = baseCount.count;
			combinedCount.bytes = baseCount.bytes;
		} else {
			combinedCount.count = myCount.count > baseCount.count ? myCount.count : baseCount.count;
			combinedCount.bytes = myCount.bytes > baseCount.bytes ? myCount.bytes : baseCount.bytes;
		}
		return combinedCount;
	}

}
