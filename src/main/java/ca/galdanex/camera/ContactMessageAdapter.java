/*
 * Backs a chat list view. For each row, bindMessage fills a ChatViewHolder from the message type,
 * activity.isEncryptEnabled() and the read counts: type 0 shows the image view, 1 a voice drawable
 * with the body, 2 decrypted text, and 4 a file path or hint. bindListeners then attaches click
 * handlers and hands the two action arrays to the content click. Across rebinds the adapter keeps
 * voiceDurations (message id to seconds shown), showFullText (per-message expand flag),
 * sequenceById (message id to sequence, read by evictStaleEntries) and a locked bitmap cache.
 * markRead records a view in the activity and the database, and sends it over the websocket when
 * isOutgoing is true.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.sync.CountSizeTotal;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.MessageBuilder;
import ca.galdanex.sync.ServerAckTask;
import ca.galdanex.sync.WebSocketManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ContactMessageAdapter extends BaseAdapter {

	ContactMessageActivity2 activity = null;
	boolean editMode = false;
	/**
	 * Message id to the seconds shown after the L: label; values are a message's progress bytes,
	 * written by markRead and TimerListener, and evictStaleEntries drops negative ones outside the
	 * visible window.
	 */
	ConcurrentHashMap voiceDurations = new ConcurrentHashMap();
	/**
	 * Message id to sequence, filled from every list given to the constructor or setMessages and
	 * never cleared, so ids from earlier lists stay.
	 */
	private ConcurrentHashMap sequenceById = new ConcurrentHashMap();
	Context context;
	private List messages;
	private String[] peerIds;
	private String[] peerColors;
	private LayoutInflater inflater;
	private AudioRecorder exporter;
	/**
	 * Message id to whether a type 2 row is expanded; an absent entry counts as collapsed.
	 */
	private ConcurrentHashMap showFullText = new ConcurrentHashMap();
	/**
	 * Peer id to color string, handed to Color.parseColor unchanged.
	 */
	private HashMap colorByPeer;
	private LruCache<String, Bitmap> bitmapCache;

	private ChatItemAction timerListener = new TimerListener(this);
	private ChatItemAction tapListener = new DisplayTextUpdater(this);
	ChatItemAction newMessageListener = new FullScreenOpener(this);
	private ChatItemAction newFileListener = new PhotoStatusBinder(this);
	private ChatItemAction longPressListener = new RetryClickHandler(this);
	private ChatItemAction unreadListener = new VoicePlayingBinder(this);
	private ChatItemAction exportListener = new OpenFileHintBinder(this);
	private ChatItemAction deleteListener = new FileOpenAction(this);
	/**
	 * Both arrays leave position 3 null and are passed unchanged to every content
	 * CountClickListener.
	 */
	private ChatItemAction[] listenersByType = new ChatItemAction[] { newMessageListener, longPressListener, timerListener, null, deleteListener };
	private ChatItemAction[] listenersAlt = new ChatItemAction[] { newFileListener, unreadListener, tapListener, null, exportListener };
	
	public static String stripDomain(String key) {
		int idx = key.indexOf('@');
		if(idx > 0) {
			return key.substring(0, idx);
		}
		return key;
	}
	
	public ContactMessageAdapter(Context context, final ContactMessageActivity2 activity, List messages, String[] members, String[] colors) {
		this.context = context;
		this.activity = activity;
		this.messages = messages;
		this.peerIds = members;
		this.peerColors = colors;
		inflater = LayoutInflater.from(context);
		exporter = new AudioRecorder(this.context);
		
		colorByPeer = new HashMap();
		// colors must be at least as long as members, matched index for index, or this loop
		// throws.
		for(int i = 0; i < members.length; ++i) {
			colorByPeer.put(members[i], colors[i]);
		}
		
		// Seeds sequenceById so evictStaleEntries can map a voiceDurations key back to its
		// sequence.
		for(Object obj : this.messages) {
			Message2 message = (Message2)obj;
			sequenceById.put(message.getMessageId(), message.getSequence());
		}
		
		// maxMemory is taken in kilobytes; a 256 MB heap gives 262144, so the cache gets 32768.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		bitmapCache = new ThumbnailCache(this, cacheSize);
	}

	/**
	 * Flips the stored expand flag of a type 2 message and redraws its text; an absent flag counts
	 * as false, so the first call expands. The key comes from the first three fields
	 * parseNameFields finds in the content, and the decoded text's length is passed to the expand
	 * and collapse helpers, staying 8 when the fields are missing or decryption returns null. Any
	 * other type only shows a can't-open toast.
	 */
	private void bindEncryptedText(View view, Message2 msg) {
		if(msg.getType() == 2) {
			Boolean isFullText = (Boolean)showFullText.get(msg.getMessageId());
			if(isFullText == null) {
				isFullText = false;
			}
			isFullText = !isFullText;
			String content = msg.getContent();
			ArrayList parts = FileHelper.parseNameFields(content);
			byte[] data = null;
			if(parts != null) {
				data = QSystem.decryptSecondaryKeyFromStore(context, (String)parts.get(0), (String)parts.get(1), Long.valueOf((String)parts.get(2)));
			}
			int totalLength = 8;
			if (data != null) {
				totalLength = FileHelper.decodeVerifiedName(data, content).length();
			}
			if(isFullText) {
				((TextView)view).setText(FileHelper.getExpandedText(msg.getContent(), totalLength));
			} else {
				((TextView)view).setText(FileHelper.getCollapsedText(msg.getContent(), totalLength));
			}
			showFullText.put(msg.getMessageId(), isFullText);
		} else {
			Toast.makeText(context, R.string.can_not_open, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebinds every view of a possibly recycled holder, so each branch resets what the others may
	 * have set, such as visibilities, texts and the compound drawable.
	 */
	private void bindMessage(ChatViewHolder holder, Message2 message, int position) {
		boolean outgoing = message.isOutgoing();
		if(!outgoing) {
			if(!message.hasUnread()) {
				holder.sendProgress.setVisibility(View.GONE);
			} else {
				holder.sendProgress.setVisibility(View.GONE);
			}
		}
		Long displaySeconds = (Long)voiceDurations.get(message.getMessageId());
		// The L: label shows getUnreadCount plus "-Ns" once voiceDurations has seconds: progress
		// count 5, combined count 2 and 7 stored give "L:3-7s".
		if(outgoing && message.getProgress().count > 0) {
			holder.remainingTime.setVisibility(View.VISIBLE);
			if(displaySeconds == null) {
				holder.remainingTime.setText("L:" + String.valueOf(message.getUnreadCount()));
			} else {
				holder.remainingTime.setText("L:" + String.valueOf(message.getUnreadCount()) + "-" +
						displaySeconds + "s");
			}
		} else {
			holder.remainingTime.setVisibility(View.INVISIBLE);
		}
		// timestamp must have at least 16 characters, or substring throws.
		holder.sendTime.setText(message.getTimestamp().substring(0, 16));
		ArrayList children = message.getChildren();
		// Only the first child is labelled: its stripped key, a dash and its index, with its
		// sequence kept in the button hint.
		if(children.size() > 0) {
			holder.replyButton.setVisibility(View.VISIBLE);
			holder.replyImage.setVisibility(View.VISIBLE);
			if(outgoing) {
				holder.replyButton.setText(stripDomain(((Message2)children.get(0)).getKey()) + "-" + String.valueOf(((Message2)children.get(0)).getIndex()));
			} else {
				holder.replyButton.setText(stripDomain(((Message2)children.get(0)).getKey()) + "-" + String.valueOf(((Message2)children.get(0)).getIndex()));
			}
			holder.replyButton.setHint(String.valueOf(((Message2)children.get(0)).getSequence()));
		} else {
			holder.replyButton.setText("");
			holder.replyButton.setHint("");
			holder.replyButton.setVisibility(View.GONE);
			holder.replyImage.setVisibility(View.GONE);
		}
		
		String userId = AppState.getInstance().getEmailId();
		// Status text is computed only when isOutgoing is false and outgoing rows hide it;
		// getItemViewType keeps the two kinds in separate recycled layouts, so a hidden status
		// never reaches the other kind.
		if(!outgoing) {
			// With other than two members, every other peer that has a count adds to D and a
			// positive count also adds to R, while negative counts add nothing: counts 0, 3 and -1
			// give "D:2 R:1".
			if(peerIds.length != 2) {
				Integer dCount = 0;
				Integer rCount = 0;
				for(String peer : peerIds) {
					if(!peer.equals(userId)) {
						CountSizeTotal count = message.getCount(peer);
						if(count != null) {
							if(count.count == 0) {
								dCount = dCount + 1;
							} else if(count.count > 0){
								dCount = dCount + 1;
								rCount = rCount + 1;
							}
						}
					}
				}
				holder.status.setText("D:" + dCount + " R:" + rCount);
			} else {
				// With two members the other member's count decides: 0 gives "D", a positive n
				// gives "R:n", and a negative or missing count clears the text.
				int idx = 1;
				if(peerIds[0].equals(userId)) {
					idx = 1;
				} else {
					idx = 0;
				}
				CountSizeTotal count = message.getCount(peerIds[idx]);
				if(count != null) {
					if(count.count == 0) {
						holder.status.setText("D");
					} else if(count.count > 0){
						holder.status.setText("R:" + count.count);
					} else if(count.count < 0) {
						holder.status.setText("");
					}
				} else {
					holder.status.setText("");
				}
			}
		} else {
			holder.status.setVisibility(View.GONE);
		}
		
		// Senders without a stored color fall back to the first palette entry with '#' prefixed;
		// stored colors go to parseColor as is, so they must already be valid color strings.
		String color = (String)colorByPeer.get(message.getKey());
		if(color == null) {
			color = "#" + ContactSettingsActivity.colors[0];
		}
		int tempColor = Color.parseColor(color);
		holder.background1.setBackgroundColor(tempColor);
		holder.background2.setBackgroundColor(tempColor);
		holder.messageId.setBackgroundColor(tempColor);
		if(editMode) {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		// The checkbox shows only on the row whose id equals the first selected message's id.
		if(activity.getSelectedMessages().isEmpty() || !((Message2)activity.getSelectedMessages().get(0)).getMessageId().equals(message.getMessageId())) {
			holder.checkBox.setVisibility(View.INVISIBLE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		// Cleared first because a recycled view may still carry the voice drawable.
		holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if(message.getType() == 0) {
			holder.time.setText("");
			// The image is tagged with its row position before the thumbnail load starts.
			holder.image.setTag(Integer.valueOf(position));
			if(activity.isEncryptEnabled()) {
				// Decoding runs off the main thread on AsyncTask's shared thread pool.
				new ThumbnailLoadTask(this, holder.image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
			}
			// Outgoing rows show a text prompt in place of the image while the combined count is
			// 0, or while progress is positive and unread views remain; otherwise the image view
			// shows.
			if(activity.isEncryptEnabled() && outgoing && (message.getCombinedCount().count == 0 ||
					(message.getProgress().count > 0 && message.getUnreadCount() > 0))) {
				holder.image.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				if(message.getCombinedCount().count == 0) {
					holder.content.setText(R.string.New_Photo_Message);
				} else if(message.getUnreadCount() > 0) {
					holder.content.setText(R.string.Click_to_Open_Photo);
				}
				holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				holder.content.setText("");
				holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			if (!activity.isEncryptEnabled()) {
				holder.image.setImageBitmap(null);
				holder.image.setImageResource(R.drawable.picture_icon);
				float scale = context.getResources().getDisplayMetrics().density;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
				// Converts dp to px with rounding: at density 2.0, 140 dp becomes 280 px and 150
				// dp becomes 300 px.
				lp.height = (int)(140 * scale + 0.5f);
				lp.width = (int)(150 * scale + 0.5f);
				holder.image.setLayoutParams(lp);
			}
		} else if(message.getType() == 1) {
			holder.image.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			if(activity.isEncryptEnabled() && outgoing && message.getCombinedCount().count == 0) {
				holder.content.setText(R.string.New_Voice_Message);
				holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				holder.content.setText("");
				holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
			}
			holder.time.setText(message.getBody());
		} else if(message.getType() == 2) {
			holder.image.setVisibility(View.GONE);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float px = (float)dm.widthPixels;
			// Width left for text is the screen width in dp minus 110, converted back to px: a
			// 1080 px screen at density 3 gives 360 - 110 = 250 dp, so 750 px.
			float scaledWidth = px/dm.density - 110;
			
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setMaxWidth((int)(scaledWidth * dm.density));
			
			String textContent = "";
			String content = message.getContent();
			ArrayList parts = FileHelper.parseNameFields(content);
			int totalLength = 8;
			// The text stays empty and the length stays 8 when the name fields or the key cannot
			// be recovered.
			if(parts != null) {
				byte[] data = QSystem.decryptSecondaryKeyFromStore(context, (String)parts.get(0), (String)parts.get(1), Long.valueOf((String)parts.get(2)));
				if (data != null) {
					textContent = FileHelper.decodeVerifiedName(data, content);
					totalLength = textContent.length();
				}
			}
			if(activity.isEncryptEnabled()) {
				// The first matching branch wins: a zero combined count shows the new-message
				// prompt and missing seconds show the click-to-open prompt, both before the
				// decrypted text.
				if(outgoing && message.getCombinedCount().count == 0) {
					holder.content.setText(R.string.New_Message);
				} else if(outgoing && displaySeconds==null) {
					holder.content.setText(R.string.Click_to_Open_Text);
				} else if(outgoing && message.getProgress().count > 0 && message.getUnreadCount() <= 0 && displaySeconds == null) {
					holder.content.setText("");
				} else {
					holder.content.setText(textContent);
				}
				holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.time.setText("");
			} else {
				// Unlike bindEncryptedText, this reads the expand flag without flipping it and
				// stores false for a message seen for the first time.
				Boolean isFullText = (Boolean)showFullText.get(message.getMessageId());
				if(isFullText == null) {
					isFullText = false;
				}
				if(isFullText) {
					holder.content.setText(FileHelper.getExpandedText(content, totalLength));
				} else {
					holder.content.setText(FileHelper.getCollapsedText(content, totalLength));
				}
				showFullText.put(message.getMessageId(), isFullText);
			}	
			
		} else if(message.getType() == 4) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float px = (float)dm.widthPixels;
			float scaledWidth = px/dm.density - 110;
			
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setMaxWidth((int)(scaledWidth * dm.density));
			
			String fileName = message.getFilePath();
			// filePath must be non-null for type 4, because File rejects a null path.
			File file = new File(fileName);
			
			if(activity.isEncryptEnabled()) {
				holder.image.setVisibility(View.GONE);
				// A progress count of -2, or isOutgoing false, falls through to the path checks:
				// an existing file shows its path, anything else the export hint.
				if ((message.getProgress().count != -2) && message.isOutgoing()) {
					
					if(message.getCombinedCount().count == 0) {
						holder.content.setText(R.string.new_file);
					} else {
						holder.content.setText(R.string.click_to_open_file);
					}
				}
				else if (!fileName.isEmpty() && file.exists()) {
					holder.content.setText(fileName);
				}
				else {
					holder.content.setText(R.string.file_click_to_export);
				}
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				holder.image.setImageBitmap(null);
				holder.image.setImageResource(R.drawable.file_icon);
				float scale = context.getResources().getDisplayMetrics().density;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
				lp.height = (int)(140 * scale + 0.5f);
				lp.width = (int)(150 * scale + 0.5f);
				holder.image.setLayoutParams(lp);
			}
			
			holder.time.setText("");
			
		}
		
		holder.userName.setText(stripDomain(message.getKey()));
		holder.messageId.setText(String.valueOf(message.getIndex()));		
	}

	/**
	 * Reattaches every listener on each bind so that a recycled holder acts for its new message;
	 * the reply button sends both click kinds to the activity.
	 */
	private void bindListeners(final ChatViewHolder holder, final Message2 message,
			final ChatItemAction[] listenersByType,
			final ChatItemAction[] listenersAlt) {
		
		holder.replyButton.setOnClickListener(activity);
		holder.replyButton.setOnLongClickListener(activity);
		holder.userHead.setOnClickListener(new ToggleDetailsListener(this, holder, message));
		
		// The head stays unclickable for contacts named by either of two string resources.
		if(activity != null && (activity.getContactName().equals(context.getResources().getString(R.string.Bicdroid_News)) || 
				activity.getContactName().equals(context.getResources().getString(R.string.Bicdroid_Team)))) {
			holder.userHead.setClickable(false);
		} else {
			holder.userHead.setClickable(true);
		}
		
		if(!activity.isEncryptEnabled()) {
			holder.image.setOnClickListener(new CannotOpenListener(this));
		}
		// Content clicks go to a CountClickListener built with this row's message, holder and both
		// action arrays.
		holder.content.setOnClickListener(new CountClickListener(this, message, holder,
				listenersByType, listenersAlt));
		
	}

	/**
	 * Records a view as a CountSizeTotal of count 1 and 0 bytes. For ordinary contacts it is saved
	 * in the database and pushed to the activity, sent over the websocket when isOutgoing is true,
	 * and followed by a ServerAckTask. For the two resource-named contacts, the message's progress
	 * bytes go into voiceDurations and the database gets channel view status 1 instead.
	 */
	private void markRead(Message2 message) {
		if(activity != null && (!activity.getContactName().equals(context.getResources().getString(R.string.Bicdroid_News)) &&
				!activity.getContactName().equals(context.getResources().getString(R.string.Bicdroid_Team)))) {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			try {
				// Database writes hold the helper's monitor, and exceptions are swallowed so that
				// the activity update and send below still run.
				synchronized(dbHelper) {
					dbHelper.saveViewRecord(message.getMessageId(), new CountSizeTotal(1, 0L));
				}
			} catch(Exception e) {
				
			}
			activity.updateViewRecord(message.getChatId(), message.getGroupKey(), new CountSizeTotal(1, 0L));
			if(message.isOutgoing()) {
				// Built from the owner, the user's own id, the view count as text, chat id, group
				// key and recipients; a null result skips the send.
				ParseTreeHash msg = MessageBuilder.buildRecipientMessage(activity.getOwner(),
						AppState.getInstance().getEmailId(), new CountSizeTotal(1, 0L).toString(),
						message.getChatId(), message.getGroupKey(), activity.getRecipients());
				if(msg != null) {
					// Fields are taken in viewRecordTemplate order and joined with ';'.
					WebSocketManager.getInstance(context).send(
							Syntax.serializeArrayList(msg.toList(WebSocketManager.viewRecordTemplate), ";"));
				}
			}
			ServerAckTask sendTask = new ServerAckTask();
			sendTask.execute();
		} else if(activity != null) {
			
			voiceDurations.put(message.getMessageId(), message.getProgress().bytes);
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			try {
				synchronized(dbHelper) {
					dbHelper.updateChannelViewStatus(message.getMessageId(), 1);
				}
			} catch(Exception e) {
				
			}
			activity.updateViewRecord(message.getChatId(), message.getGroupKey(), new CountSizeTotal(1, 0L));
		}
	}

	/**
	 * Static bridges that let other classes in the package reach the private bindEncryptedText,
	 * markRead and cacheBitmap through an adapter reference.
	 */
	static void bindEncryptedText(
			ContactMessageAdapter outer, View view, Message2 msg) {
		outer.bindEncryptedText(view, msg);
	}

	static void markRead(
			ContactMessageAdapter outer, Message2 message) {
		outer.markRead(message);
	}

	static void cacheBitmap(
			ContactMessageAdapter outer, String k, Bitmap b) {
		outer.cacheBitmap(k, b);
	}
	
	/**
	 * Puts and gets both lock bitmapCache, so access to the cache from different threads is
	 * serialized.
	 */
	private void cacheBitmap(String key, Bitmap bitmap) {
		synchronized (bitmapCache) {
			bitmapCache.put(key, bitmap);
		}
	}

	/**
	 * Decrypts an image message into a mutable RGB_565 bitmap, or returns null when the header
	 * fields or the key cannot be recovered. Unlike the text path, the key's third argument comes
	 * from header field 3. With targetWidth 1, inSampleSize is 2^ceil(log2 1) = 2^0 = 1, so the
	 * image decodes at full size.
	 */
	final Bitmap decodeImage(String content) {
		ArrayList parts = FileHelper.parseHeaderFields(content);
		byte[] data = null;
		if(parts != null) {
			data = QSystem.decryptSecondaryKeyFromStore(context, (String)parts.get(0), (String)parts.get(1), Long.valueOf((String)parts.get(3)));	
		}
		Bitmap bitmap = null;
		if (data != null) {
			byte[] decoded = FileHelper.decryptFile(data, content);

			int targetWidth = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only fills options with the image bounds.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);

			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = (int)Math.pow(2, Math.ceil(Math.log(targetWidth)/Math.log(2)));

			options.inMutable = true;
			bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
		}
		return bitmap;
	}
	
	final Bitmap getCachedBitmap(String key) {
		synchronized (bitmapCache) {
			return bitmapCache.get(key);	
		}
	}

	final void openVoiceFile(String photoId) {
		// The voice file name is the given id with ".amr" appended.
		String fileName = photoId + "." + "amr";
		exporter.playRecording(fileName);
	}

	/**
	 * Holds the holder last created or bound by getView or createItemView; each call overwrites
	 * it.
	 */
	public ChatViewHolder viewHolder;
	
	/**
	 * Builds a fresh row for a position without recycling, using the same layout choice and
	 * binding steps as getView.
	 */
	public View createItemView(int position) {
		Message2 message = (Message2)messages.get(position);
		boolean outgoing = message.isOutgoing();
		View view;
		if (outgoing) {
			view = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
		} else {
			view = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
		}
		viewHolder = new ChatViewHolder(view, outgoing);
		view.setTag(viewHolder);
		bindMessage(viewHolder, message, position);
		bindListeners(viewHolder, message, listenersByType, listenersAlt);
		return view;
	}
	
	/**
	 * Drops voiceDurations entries whose value is negative and whose message sequence lies outside
	 * [offset, offset + limit): with offset 20 and limit 10, sequence 35 goes and 25 stays. Each
	 * such key needs an entry in sequenceById, or unboxing the missing sequence throws. Removing
	 * during iteration works because the map is a ConcurrentHashMap.
	 */
	public void evictStaleEntries(int offset, int limit) {
		for(Object sequenceId : voiceDurations.keySet()) {
			Integer index  = -1;
			Integer sequence = (Integer)sequenceById.get((Long)sequenceId);
			if((Long)voiceDurations.get(sequenceId) < 0) {
				if(sequence < offset || sequence >= (offset + limit)) {
					voiceDurations.remove((Long)sequenceId);
				}
			}
		}
	}
	
	/**
	 * Replaces the backing list and adds its ids to sequenceById; this method does not call
	 * notifyDataSetChanged.
	 */
	public void setMessages(List messages) {
		this.messages = messages;
		for(Object obj : this.messages) {
			Message2 message = (Message2)obj;
			sequenceById.put(message.getMessageId(), message.getSequence());
		}
	}
	
	public void setEditMode(boolean mode) {
		editMode = mode;
	}
	
	/**
	 * Rebuilds the color map against the member ids given at construction; colors must cover each
	 * of them.
	 */
	public void setPeerColors(String[] colors) {
		this.colorByPeer = new HashMap();
		for(int i = 0; i < peerIds.length; ++i) {
			colorByPeer.put(peerIds[i], colors[i]);
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids shift when the list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Message2 message = (Message2)messages.get(position);
		boolean outgoing = message.isOutgoing();
		// Outgoing rows (type 0) recycle only the left layout and others (type 1) only the right,
		// matching getViewTypeCount, which lets getView reuse a convertView's holder without
		// checking its kind.
		return outgoing ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message2 message = (Message2)messages.get(position);
		boolean outgoing = message.isOutgoing();
		viewHolder = null;
		View view = null;
		if (convertView == null) {
			if (outgoing) {
				view = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				view = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ChatViewHolder(view, outgoing);
			view.setTag(viewHolder);
			
		} else {
			// A recycled view keeps the holder that was put in its tag when it was first inflated.
			viewHolder = (ChatViewHolder) convertView.getTag();
			view = convertView;
		}
		bindMessage(viewHolder, message, position);
		bindListeners(viewHolder, message, listenersByType, listenersAlt);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
