/*
 * Runs the chat screen for one conversation, named by contactName and ownerName. It lists the
 * messages, composes text, pictures, files and speech-to-text input, encrypts and stores each new
 * item through DatabaseHelper, and appends an UploadRecord locally. Stored records live in
 * messageRecords. addMessages deduplicates and sorts them, then rebuilds the displayed messages
 * list and hands it to the adapter. Sync callbacks (updateShareStatuses, updateViewRecords and the
 * others) find entries in both lists by local id and source memo. The screen registers itself in
 * static fields of SyncUtils, WebSocketManager and ConnectionChangeReceiver on create and resume,
 * and clears them on pause and stop.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.sync.CacheEntry;
import ca.galdanex.sync.ContentUploadTask;
import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.CountSizeTotal;
import ca.galdanex.sync.DataFormatException;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.MessageBuilder;
import ca.galdanex.sync.MessageCheckTask;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.UploadRecord;
import ca.galdanex.sync.WebSocketManager;
import ca.galdanex.receiver.ConnectionChangeReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click, long-click, touch, spinner-selection and speech-recognition listener for
 * its own views. It is also the RenderCallback whose stop() pages in older messages; of the
 * RenderCallback methods shown, only stop() has a body.
 */
public class ContactMessageActivity2 extends KeyAwareActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, RecognitionListener, View.OnLongClickListener, View.OnTouchListener,
		RenderCallback {
	/**
	 * ownerName and contactName pick the key store entry, the folder path and the database rows
	 * for this conversation; onCreate fills them from the intent on first launch or from the saved
	 * state when the screen is recreated.
	 */
	String ownerName;
	String contactName;
	private String displayName;
	/**
	 * recipients and recipientColors are handed together to ContactMessageAdapter,
	 * MemberColorAdapter and the settings screen; only the colors are replaced when the settings
	 * screen returns.
	 */
	private String[] recipients;
	private String[] recipientColors;

	OverScrollableListView messageList;
	private Button viewNamesButton;
	ContactMessageAdapter adapter;

	private TextView recordButtonText;
	private ImageButton cameraButton;
	private ImageButton settingsButton;
	AudioRecorder messageSender;
	private EditText messageInput;

	private RelativeLayout voicePanel;
	private ProgressBar voiceProgress;
	private TextView voiceProgressText;
	private Spinner languageSelector;
	private ImageButton voiceRecordButton;
	private TextView voiceIndication;

	Button sendButton;
	ProgressBar chatProgress;
	private Switch encryptSwitch;

	float density;

	/**
	 * A bare ">> " means no message is picked as a reply target; selectMessage appends the picked
	 * message's text, and the label in recordButtonText shows either this prefix or the "New"
	 * string.
	 */
	String replyPrefix = ">> ";
	private Button startRecordingButton;
	private ImageView popUpButton;
	private ImageView keyboardButton;

	// hiding options panel
	private LinearLayout optionsPanel;
	private RelativeLayout bottomPanel;
	ImageButton bringUpOptionButton;
	ImageButton bringDownOptionButton;
	private Button goBackButton;

	private View replyToView;
	View previousReplyView;

	/**
	 * messages is what the adapter shows and is rebuilt from messageRecords by addMessages, so a
	 * change made only to messages is lost at the next rebuild; both lists are searched with their
	 * own key fields by indexOfMessage and indexOfReply.
	 */
	List messages = new ArrayList();
	ArrayList messageRecords = new ArrayList();
	/**
	 * Holds at most one entry when filled by selectMessage, which clears before adding;
	 * getMessageIds and getReplyIds turn it into the reply links stored with new content.
	 */
	private ArrayList selectedMessages = new ArrayList();
	private int previousMessageCount;
	/**
	 * onResume resets this to 0 before the first page load, and stop() starts another load only
	 * while it is above zero.
	 */
	Integer pageOffset = Integer.valueOf(0);
	private boolean encryptEnabled = true;

	Comparator chatOrderComparator = new ContactComparator(this);

	Comparator shareStatusComparator = new MessageDateComparator(this);

	long lastSyncTime;
	long lastSendTime;
	boolean loading = false;
	public PopupWindow replyPopup = null;

	/**
	 * These are static, so the language list fetched by one instance is reused by later instances;
	 * null means the list has not been requested yet and an empty list means the recognizer
	 * reported no languages.
	 */
	static List supportedLanguages = null;
	static List languageNames = null;
	/**
	 * Count and size limits applied to new content; built from the DEFAULTSETTING string and left
	 * at (-1, -1L) whenever that string is missing or fails to parse.
	 */
	CountSizePair defaultSettings;
	/**
	 * Index into supportedLanguages that startVoiceRecognition sends as the recognition language;
	 * -1 means nothing is picked.
	 */
	static int selectedLanguage = -1;
	static String[] defaultLanguageNames = new String[] { "English (US)" };
	static public double disabledAlpha = 0.1;

	/**
	 * Filled in setupAdapter with the display size in pixels, and used by showReplyPopup for popup
	 * width and placement.
	 */
	Point screenSize = new Point();

	/**
	 * When true, file imports store (-1, -1L) limits instead of defaultSettings; photo and text
	 * sends ignore it.
	 */
	boolean ignoreDefaultSettings = false;
	SpeechRecognizer speechRecognizer = null;
	boolean listening = false;

	/**
	 * Called after each send and after a camera result, so a reply target picked for one message
	 * is never carried over to the next one.
	 */
	private void resetSelection() {
		selectedMessages.clear();
		adapter.setEditMode(true);
		adapter.notifyDataSetChanged();
		recordButtonText.setText(R.string.New);
		replyPrefix = ">> ";
	}

	/**
	 * Linear scan returning the first message whose chat id and group key both match, or -1; for
	 * example, local id 42 with memo "m" matches only an entry whose getChatId() equals 42L and
	 * whose getGroupKey() equals "m".
	 */
	private Integer indexOfMessage(Long localId, String sourceMemo) {
		Integer index = -1;
		for (int i = 0; i < messages.size(); i++) {
			if (((Message2) messages.get(i)).getChatId()
					.equals(localId) && ((Message2) messages.get(i)).getGroupKey()
							.equals(sourceMemo)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * The prefix comes from the type code used by the callers here: 0 for pictures, 4 for imported
	 * files; 1 maps to "Audio_" and any other value to "Unknown_". The suffix is the current time
	 * down to the millisecond, so two calls in the same millisecond with the same type produce the
	 * same name.
	 */
	public static String createFileName(int type) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		String fn = formatter.format(new Date());
		String name = "Unknown_";
		if (type == 0) {
			name = "Image_";
		} else if (type == 1) {
			name = "Audio_";
		} else if (type == 4) {
			name = "File_";
		}
		return name + fn;
	}

	/**
	 * Prepends zeros until the string reaches length n, e.g. ("7", 2) gives "07" and ("45", 3)
	 * gives "045"; strings already n long or longer come back unchanged.
	 */
	private static String padLeft(String s, int n) {
		while (s.length() < n) {
			s = '0' + s;
		}
		return s;
	}

	/**
	 * Shows the member list with each member's color in a centered popup; setFocusable(true) lets
	 * the popup take key input, so the back key closes it.
	 */
	private void showNamesPopup(Activity context) {
		LinearLayout layout = (LinearLayout) context.findViewById(R.id.chat_popup);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.chat_names_popup, layout);
		ListView namesListView = (ListView) view.findViewById(R.id.chat_popup_names);
		MemberColorAdapter colorAdapter = new MemberColorAdapter(this, R.layout.listitem_mainactivity,
				recipients, recipientColors, ownerName);
		namesListView.setAdapter(colorAdapter);
		PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setContentView(view);
		popupWindow.setWidth(-2);
		// 250 is the preferred height in dip
		if (recipients.length >= 8) {
			popupWindow.setHeight((int) (250 * density + 0.5f));
		} else {
			popupWindow.setHeight(-2);
		}
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Receives the recognizer's language tags, builds display names for the spinner and picks a
	 * default. Each tag is split on "-", with the first part taken as the language and the last as
	 * the country; tags with fewer than two parts get no display name.
	 */
	void onLanguagesLoaded(List languages) {
		supportedLanguages = languages;
		languageNames = new ArrayList();
		Locale current = getResources().getConfiguration().locale;
		int usIndex = -1;
		for (int i = 0; i < languages.size(); i++) {
			String[] parts = ((String) languages.get(i)).split("-");
			if (parts.length >= 2) {
				// Mandarin is reported as "cmn", Locale expects "zh"
				if (parts[0].equals("cmn")) {
					parts[0] = "zh";
				}
				// Example: "cmn-Hans-CN" splits into three parts, the first becomes "zh", and
				// Locale("zh", "CN") is built, skipping the middle part.
				Locale locale = new Locale(parts[0], parts[parts.length - 1]);
				// A tag matching the device's language and country becomes the selection; with
				// several matches the last one wins.
				if (current.getCountry().equals(locale.getCountry())
						&& current.getLanguage().equals(locale.getLanguage())) {
					selectedLanguage = i;
				}
				if (Locale.US.getCountry().equals(locale.getCountry())
						&& Locale.US.getLanguage().equals(locale.getLanguage())) {
					usIndex = i;
				}
				languageNames.add(locale.getDisplayLanguage() + " ("
						+ locale.getDisplayCountry() + ")");
			}
		}
		// Fallback order when no tag matched the device locale: the US English entry, then the
		// first entry.
		if (selectedLanguage < 0) {
			if (usIndex > 0) {
				selectedLanguage = usIndex;
			} else {
				selectedLanguage = 0;
			}
		}
		// With no languages the voice panel is hidden again and the user is told; otherwise the
		// spinner is filled and listening starts at once.
		if (languages.isEmpty()) {
			showVoicePanel(false);
			Toast.makeText(this, R.string.vr_error_no_available_language,
					Toast.LENGTH_SHORT).show();
		} else {
			ArrayAdapter languageAdapter = new ArrayAdapter(this,
					R.layout.spinner_item, languageNames);
			languageSelector.setAdapter(languageAdapter);
			languageAdapter.notifyDataSetChanged();
			languageSelector.setSelection(selectedLanguage);
			startVoiceRecognition();
		}
		setVoiceListening(true);
	}

	/**
	 * Dispatches on the request code given to startActivityForResult in this class: 0 camera, 16
	 * settings, 20 file picker, 18 and 19 image pickers, 1 image editor. The camera branch runs
	 * for any result code as long as data is present; the settings branch does not check the
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera screen's result carries the local id of content it already stored, so this
		// branch only updates that row's limits and adds the record to the list.
		if (requestCode == 0 && data != null) {
			if (resultCode == Activity.RESULT_OK) {
				Long localId = data.getLongExtra("QLOCALID", -1);
				// A missing QLOCALID extra yields -1, and then no record is added; the reply
				// selection is still cleared.
				if (localId > 0) {
					DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
					try {
						// Every database write in this class locks the shared helper instance; a
						// failed update is swallowed, and the record is still added and uploaded.
						synchronized (helper) {
							helper.updateContentSettings(localId, AppState.getInstance()
									.buildKey(), defaultSettings.count.intValue(),
									defaultSettings.bytes.longValue());
						}
					} catch (Exception e) {
					}
					Long contentId = data.getLongExtra("QCONTENTID", -1);
					String contentName = data.getStringExtra("QCONTENTNAME");
					String path = data.getStringExtra("QPATH");
					String shareTimeString = data.getStringExtra("QSHARETIME");
					ArrayList messages = new ArrayList();
					messages.add(new UploadRecord(contentId,
							Long.valueOf(-1L), localId, AppState.getInstance()
									.buildKey(), Integer.valueOf(0),
							contentName, shareTimeString,
							AppState.getInstance()
									.getEmailId(), path, "",
							defaultSettings,
							new HashMap(),
							new CountSizeTotal(0, 0L), getMessageIds(),
							Integer.valueOf(0)));
					addMessages(messages);
					new ContentUploadTask().execute(new Void[0]);
				}
				resetSelection();
			} else if (data.hasExtra("camera error")) {
				Toast.makeText(this, data.getExtras()
						.getString("camera error"), 0).show();
			}
		} else if (requestCode == 16 && data != null) {
			displayName = data.getStringExtra("DISPLAYNAME");
			recipientColors = data.getStringArrayExtra("RECIPIENTCOLOR");
			viewNamesButton.setText(displayName);
			adapter.setPeerColors(recipientColors);
			String defaultSettingString = data.getStringExtra("DEFAULTSETTING");
			// Reset before parsing, so a missing or malformed DEFAULTSETTING extra leaves the
			// limits at (-1, -1L) rather than the previous value.
			defaultSettings = new CountSizePair(-1, -1L);
			try {
				defaultSettings = new CountSizePair(defaultSettingString);
			} catch (Exception ex) {
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 20) {
			if (resultCode == Activity.RESULT_OK && (data != null)) {
				Uri uri = data.getData();
				String filename = getFileName(uri);
				// getFileName gives an empty name when the provider has no row or the URI scheme
				// is neither content nor file, and such imports stop here with an error message.
				if (filename.isEmpty()) {
					Toast.makeText(this, R.string.file_import_error,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						InputStream in = getContentResolver().openInputStream(uri);
						// A ContactMessageException thrown by any step in this try block is
						// reported as the file being too large; any other exception gets the
						// generic import error.
						byte[] bytes = FileHelper.readAllBytes(in);
						long processTime = AppState.generateUniqueId();
						String folderPath = SyncUtils.getFolderFilePath(contactName,
								ownerName,
								createFileName(4) + "_"
										+ filename);
						// Imported files carry a one-byte placeholder in place of a picture
						// thumbnail.
						byte[] thumbnail = new byte[] { 0x00 };
						Integer cipherType = Integer.valueOf(0);
						// Key choice repeated in each write path here: if the contact has its own
						// AES key, its key and the MD5 of the owner name are used; otherwise the
						// key stored for the secret hash and the user's email id is used, and
						// cipherType becomes 5.
						if (DatabaseHelper.hasAesKey(getApplicationContext(),
								contactName, ownerName)) {
							FileHelper
									.writeEncryptedFile(
											QSystem.decryptKeyFromStore(
													getApplicationContext(),
													contactName, ownerName,
													processTime),
											processTime,
											contactName,
											SyncUtils.md5(ownerName),
											SyncUtils.md5(filename), thumbnail,
											bytes, folderPath
													+ "."
													+ "bdf");
						} else {
							FileHelper
									.writeEncryptedFile(
											QSystem.decryptKeyFromStore(
													getApplicationContext(),
													SyncUtils.getSecretHash(),
													AppState.getInstance()
															.getEmailId(),
													processTime),
											processTime,
											SyncUtils.getSecretHash(),
											SyncUtils.md5(AppState.getInstance()
													.getEmailId()),
											SyncUtils.md5(filename), thumbnail,
											bytes, folderPath
													+ "."
													+ "bdf");
							cipherType = Integer.valueOf(5);
						}
						DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
						String timestamp = formatTimestamp();
						Long localId = new Long(-1);
						Long contentId = new Long(-1);
						CountSizePair defaultSettingToSave = defaultSettings;
						if (ignoreDefaultSettings) {
							defaultSettingToSave = new CountSizePair(-1, -1L);
						}
						try {
							synchronized (helper) {
								// The new local id is reserved and the content row inserted under
								// the same lock, so another writer cannot take the id in between;
								// the inserted entry's timestamp becomes the content id.
								localId = helper.nextLocalId((SQLiteDatabase) null);
								contentId = helper.insertContent(
										Integer.valueOf(-1), contactName,
										ownerName, filename, folderPath, "",
										4, timestamp, AppState.getInstance()
												.getEmailId(), cipherType.intValue(),
										defaultSettingToSave, cipherType.intValue(),
										AppState.getInstance().buildKey(), localId,
										helper.getContentSources(getReplyIds())).timestamp;
							}
						} catch (Exception ex) {
						}
						// Both ids stay -1 if the database step threw, in which case no record is
						// added and no upload starts.
						if (localId > 0 && contentId > 0) {
							ArrayList messages = new ArrayList();
							messages.add(new UploadRecord(contentId, Long.valueOf(-1L),
									localId, AppState.getInstance().buildKey(),
									Integer.valueOf(4), filename, timestamp, AppState
											.getInstance().getEmailId(), folderPath,
									"", new CountSizePair(-1, -1L), new HashMap(),
									new CountSizeTotal(0, 0L), getMessageIds(),
									cipherType));
							addMessages(messages);
							// Only content written with the contact's own key (cipherType 0)
							// triggers an upload task here.
							if (cipherType.intValue() == 0) {
								new ContentUploadTask().execute(new Void[0]);
							}
						}
					} catch (ContactMessageException ex) {
						Toast.makeText(this, R.string.file_import_error_too_large,
								Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
						Toast.makeText(this, R.string.file_import_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (requestCode == 18) {
			// Path-based picker result, used before API 19. The MediaStore path is read and the
			// bytes are decoded only to check that they form an image; the bitmap is recycled at
			// once because only the check is needed. An encrypted temporary copy is then handed to
			// ImageEditActivity, whose result comes back under request code 1.
			if (resultCode == Activity.RESULT_OK && (data != null)) {
				String filename = createFileName(0);
				String tmpPath = SyncUtils.getTempDirectory() + "/" + filename + "." + "bdq";
				Uri resultData = data.getData();
				String path = getPathFromUri(resultData);
				// A null path ends the branch without any message to the user.
				if (path != null) {
					byte[] imageBytes = FileHelper.readFileBytes(path);
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					if (bitmap != null) {
						bitmap.recycle();
						FileHelper.saveEncryptedCopy(imageBytes, filename, tmpPath);
						Intent intent = new Intent(getApplicationContext(),
								ImageEditActivity.class);
						intent.putExtra("QPATH", tmpPath);
						intent.putExtra("ActionCodeKey", 1);
						// An imported picture has no detected face, so no region from an earlier
						// photo places the tag.
						AppState.getInstance().setRect(-1, -1, -1, -1);
						startActivityForResult(intent, 1);
					}
					else {
						Toast.makeText(this, R.string.picture_import_decode_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (requestCode == 19) {
			// Same flow as request 18, but the bytes are read through the content resolver stream
			// instead of a file path.
			if (resultCode == Activity.RESULT_OK && (data != null)) {
				String filename = createFileName(0);
				String tmpPath = SyncUtils.getTempDirectory() + "/" + filename + "." + "bdq";
				Uri uri = data.getData();
				try {
					InputStream in = getContentResolver().openInputStream(uri);
					byte[] imageBytes = FileHelper.readAllBytes(in);
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					if (bitmap != null) {
						bitmap.recycle();
						FileHelper.saveEncryptedCopy(imageBytes, filename, tmpPath);
						Intent intent = new Intent(getApplicationContext(),
								ImageEditActivity.class);
						intent.putExtra("QPATH", tmpPath);
						intent.putExtra("ActionCodeKey", 1);
						AppState.getInstance().setRect(-1, -1, -1, -1);
						startActivityForResult(intent, 1);
					} else {
						Toast.makeText(this, R.string.picture_import_decode_error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (FileNotFoundException e) {
					// A missing source file is only logged; the user sees no message.
					e.printStackTrace();
				} catch (ContactMessageException ex) {
					Toast.makeText(this, R.string.photo_import_error_too_large,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == 1) {
			// Editor result: the temporary copy is read and deleted before the final encrypted
			// file is written under the conversation's folder with a thumbnail. The picture is
			// then stored as type 0 using defaultSettings, which ignoreDefaultSettings does not
			// affect here.
			if (resultCode == Activity.RESULT_OK && (data != null)) {
				String tmpPath = data.getStringExtra("QPATH");
				if (tmpPath != null) {
					byte[] fileBytes = FileHelper.readFileBytes(tmpPath);
					new File(tmpPath).delete();
					long processTime = AppState.generateUniqueId();
					String filename = createFileName(0);
					String encryptedPath = SyncUtils.getFolderFilePath(contactName,
							ownerName, filename);
					byte[] thumbnailData = AndroidCameraActivity
							.createScaledThumbnail(fileBytes);
					// A thumbnail that could not be made is stored as one zero byte so the write
					// still has data.
					if (thumbnailData == null) {
						thumbnailData = new byte[1];
					}
					Integer cipherType = Integer.valueOf(0);
					if (DatabaseHelper.hasAesKey(getApplicationContext(),
							contactName, ownerName)) {
						FileHelper.writeEncryptedFile(
								QSystem.decryptKeyFromStore(getApplicationContext(),
										contactName, ownerName, processTime),
								processTime,
								contactName,
								SyncUtils.md5(ownerName),
								SyncUtils.md5(filename),
								thumbnailData,
								fileBytes, encryptedPath
										+ "."
										+ "bdq");
					} else {
						FileHelper.writeEncryptedFile(QSystem.decryptKeyFromStore(
								getApplicationContext(),
								SyncUtils.getSecretHash(), AppState.getInstance()
										.getEmailId(), processTime),
								processTime,
								SyncUtils.getSecretHash(),
								SyncUtils.md5(AppState.getInstance().getEmailId()),
								SyncUtils.md5(filename), thumbnailData,
								fileBytes, encryptedPath
										+ "."
										+ "bdq");
						cipherType = Integer.valueOf(5);
					}
					DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
					String timestamp = formatTimestamp();
					Long localId = new Long(-1);
					Long contentId = new Long(-1);
					try {
						synchronized (helper) {
							localId = helper.nextLocalId((SQLiteDatabase) null);
							contentId = helper.insertContent(
									Integer.valueOf(-1), contactName,
									ownerName, filename, encryptedPath, "",
									0, timestamp, AppState.getInstance()
											.getEmailId(), cipherType.intValue(),
									defaultSettings, cipherType.intValue(),
									AppState.getInstance().buildKey(), localId,
									helper.getContentSources(getReplyIds())).timestamp;
						}
					} catch (Exception ex) {
					}
					if (localId > 0 && contentId > 0) {
						ArrayList messages = new ArrayList();
						messages.add(new UploadRecord(contentId, Long.valueOf(-1L),
								localId, AppState.getInstance().buildKey(),
								Integer.valueOf(0), filename, timestamp, AppState
										.getInstance().getEmailId(), encryptedPath,
								"", defaultSettings, new HashMap(),
								new CountSizeTotal(0, 0L), getMessageIds(),
								cipherType));
						addMessages(messages);
						if (cipherType.intValue() == 0) {
							new ContentUploadTask().execute(new Void[0]);
						}
					}
				}
			}
		}
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	/**
	 * The input method manager is fetched up front because several cases hide or show the soft
	 * keyboard.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.goback:
			// Calls the superclass back handling directly, skipping any back-press override in
			// this class.
			super.onBackPressed();
			break;
		case R.id.btn_view_names:
			showNamesPopup(this);
			break;
		case R.id.switch_encrypt_decrypt:
			// The switch state is read on click and exposed through isEncryptEnabled; the adapter
			// is refreshed so the visible rows are redrawn with the new setting.
			encryptEnabled = encryptSwitch.isChecked();
			adapter.notifyDataSetChanged();
			break;
		case R.id.vr_record:
			if (listening) {
				stopVoiceRecognition();
			} else {
				startVoiceRecognition();
			}
			break;
		case R.id.grid_file_btn:
			showFileImportWarning();
			break;
		case R.id.grid_picture_btn:
			startImagePicker();
			break;
		case R.id.grid_camera_btn:
			// The storage mode is set before the camera starts, and the current reply ids go with
			// it so the captured picture is linked to the selected message.
			AppState.getInstance().setStorageMode(2);
			Intent cameraIntent = new Intent(getApplicationContext(),
					AndroidCameraActivity.class);
			cameraIntent.putExtra("VFNAME", contactName);
			cameraIntent.putExtra("OWNER", ownerName);
			cameraIntent.putIntegerArrayListExtra("QREPLYID", getReplyIds());
			cameraIntent.putExtra("ActionCodeKey", 0);
			startActivityForResult(cameraIntent, 0);
			break;
		case R.id.grid_microphone_btn:
			startVoiceInput();
			break;
		case R.id.grid_setting_btn:
			Intent settingsIntent = new Intent(getApplicationContext(),
					ContactSettingsActivity.class);
			settingsIntent.putExtra("DISPLAYNAME", displayName);
			settingsIntent.putExtra("VFNAME", contactName);
			settingsIntent.putExtra("OWNER", ownerName);
			settingsIntent.putExtra("RECIPIENT", recipients);
			settingsIntent.putExtra("RECIPIENTCOLOR", recipientColors);
			settingsIntent.putExtra("DEFAULTSETTING",
					defaultSettings.toString());
			startActivityForResult(settingsIntent, 16);
			break;
		// Swaps the text field for the hold-to-record button and the pop-up icon for the keyboard
		// icon; the keyboard case below reverses each change.
		case R.id.ivPopUp:
			if (getCurrentFocus() != null) {
				mgr.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			messageInput.setVisibility(View.INVISIBLE);
			startRecordingButton.setVisibility(View.VISIBLE);
			popUpButton.setVisibility(View.INVISIBLE);
			keyboardButton.setVisibility(View.VISIBLE);
			showBottomBar();

			break;
		case R.id.ivKeyboard:
			messageInput.setVisibility(View.VISIBLE);
			messageInput.setFocusable(true);
			startRecordingButton.setVisibility(View.INVISIBLE);
			popUpButton.setVisibility(View.VISIBLE);
			keyboardButton.setVisibility(View.INVISIBLE);
			messageInput.requestFocus();
			mgr.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
			showBottomBar();

			break;

		case R.id.btn_send2:
			sendMessage();
			break;
		case R.id.bring_up_option_btn:
			showOptionsPanel();
			break;
		case R.id.bring_down_option_btn:
			showBottomBar();
			break;
		// The popup is posted 200 ms later, after the keyboard hide request, and showReplyPopup
		// reads the view's screen position when it runs.
		case R.id.tv_replyto:
			replyToView = v;
			if (getCurrentFocus() != null) {
				mgr.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			v.postDelayed(new Runnable() {
				public void run() {
					showReplyPopup();
				}
			}, 200);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the newest message in view after a rotation or other configuration change.
		messageList.setSelection(messageList.getCount() - 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String defaultSettingString;
		// Keys match those written by onSaveInstanceState; a null bundle means a fresh launch, so
		// the launching intent supplies the values.
		if (savedInstanceState == null) {
			contactName = getIntent().getStringExtra("VFNAME");
			ownerName = getIntent().getStringExtra("OWNER");
			displayName = getIntent().getStringExtra("DISPLAYNAME");
			recipients = getIntent().getStringArrayExtra("RECIPIENT");
			recipientColors = getIntent().getStringArrayExtra("RECIPIENTCOLOR");
			defaultSettingString = getIntent()
					.getStringExtra("DEFAULTSETTING");
		} else {
			contactName = savedInstanceState.getString("VFNAME");
			ownerName = savedInstanceState.getString("OWNER");
			displayName = savedInstanceState.getString("DISPLAYNAME");
			recipients = savedInstanceState.getStringArray("RECIPIENT");
			recipientColors = savedInstanceState
					.getStringArray("RECIPIENTCOLOR");
			defaultSettingString = savedInstanceState
					.getString("DEFAULTSETTING");
		}
		defaultSettings = new CountSizePair(-1, -1L);
		try {
			defaultSettings = new CountSizePair(defaultSettingString);
		} catch (Exception ex) {
		}
		// Registers this screen with the sync and socket code before any view exists, then
		// reconnects the socket.
		SyncUtils.currentActivity = this;
		WebSocketManager.reconnect();
		setContentView(R.layout.chat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// bindViews must run before setupAdapter, which attaches the adapter to the list view
		// found there; both rely on contactName and displayName set above.
		bindViews();
		setupAdapter();
		WebSocketManager.activity = this;
		ShareDialogFragment.hostActivity = this;
	}

	@Override
	public void onEndOfSpeech() {
		// Only switches to the processing status if the user has not already stopped listening.
		if (listening) {
			showVoiceStatus(R.string.vr_processing);
		}
	}

	@Override
	public void onError(int error) {
		// Any recognizer error restores the idle controls; error code 6 gets the no-speech message
		// and every other code the generic one.
		setVoiceListening(false);
		if (error == 6) {
			Toast.makeText(this, R.string.vr_error_no_speech_input,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.vr_indication_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int pos, long id) {
		switch (parent.getId()) {
		case R.id.vr_language_selector:
			selectedLanguage = pos;
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The row's hint holds its list position as text, which is parsed to jump the list to that
		// row.
		replyToView = v;
		Integer position = Integer.valueOf(String
				.valueOf(((TextView) replyToView).getHint()));
		messageList.setSelection(position.intValue());

		return true;
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		switch (parent.getId()) {
		case R.id.vr_language_selector:
			selectedLanguage = -1;
			break;
		}
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the contactActivity fields are cleared on pause; WebSocketManager.activity and
		// SyncUtils.currentActivity stay set until onStop.
		ConnectionChangeReceiver.contactActivity = null;
		WebSocketManager.contactActivity = null;
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		voiceIndication.setText(R.string.vr_indication_ready);
	}

	@Override
	public void onResults(Bundle results) {
		setVoiceListening(false);
		ArrayList returnedBestEffort = results
				.getStringArrayList("results_recognition");
		// Only the first, highest-ranked result is used, appended directly after the existing text
		// without a separator.
		if (!returnedBestEffort.isEmpty()) {
			messageInput.setText(messageInput.getText()
					+ (String) returnedBestEffort.get(0));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (messageList != null) {
			messageList.setOverScrollListener(this);
		}
		ConnectionChangeReceiver.contactActivity = this;
		WebSocketManager.contactActivity = this;
		WebSocketManager.activity = this;
		SyncUtils.currentActivity = this;

		// Colors the header by network state at resume; setViewNamesColor later recolors it from
		// sync state.
		if (NetworkState.getState(getApplicationContext()) == NetworkState.NONE) {
			viewNamesButton.setTextColor(getResources().getColorStateList(
					R.color.red));
		} else {
			viewNamesButton.setTextColor(getResources().getColorStateList(
					R.color.green));
		}
		// A disconnected socket is reconnected only while logged in; a connected one instead runs
		// SaveParseTreeTask.
		if (!WebSocketManager.getInstance(getApplicationContext())
				.isConnected()) {
			if (SyncUtils.isLoggedIn()) {
				WebSocketManager.reconnect();
			}
		} else {
			getApplicationContext();
			new SaveParseTreeTask(this).execute(new Void[0]);
		}
		// Each resume reloads from page 0 on the thread pool, so the load can run alongside other
		// AsyncTasks instead of queueing behind them.
		pageOffset = 0;
		new LoadMessagesTask(this)
				.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Integer[] { pageOffset });
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null fields are skipped, so after restore the matching getString calls in onCreate yield
		// null for them.
		if (contactName != null) {
			outState.putString("VFNAME", contactName);
		}
		if (ownerName != null) {
			outState.putString("OWNER", ownerName);
		}
		if (displayName != null) {
			outState.putString("DISPLAYNAME", displayName);
		}
		if (recipients != null) {
			outState.putStringArray("RECIPIENT", recipients);
		}
		if (recipientColors != null) {
			outState.putStringArray("RECIPIENTCOLOR", recipientColors);
		}
		if (defaultSettings != null) {
			outState.putString("DEFAULTSETTING", defaultSettings.toString());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the static only while it still holds a ContactMessageActivity2, so a different
		// kind of screen that registered itself in the meantime keeps its registration.
		if (SyncUtils.currentActivity instanceof ContactMessageActivity2) {
			SyncUtils.currentActivity = null;
		}
		if (WebSocketManager.activity instanceof ContactMessageActivity2) {
			WebSocketManager.activity = null;
		}
		if (messageList != null) {
			messageList.setOverScrollListener(null);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.vr_language_selector:
			// Touching the language spinner stops listening so a new language can be picked;
			// returning false lets the spinner still handle the touch.
			if (listening) {
				stopVoiceRecognition();
			}
			break;
		}
		return false;
	}

	/**
	 * Creates the adapter over the current messages, then caches the screen size and density used
	 * for popup sizing.
	 */
	private void setupAdapter() {
		adapter = new ContactMessageAdapter(getApplicationContext(), this,
				messages, recipients, recipientColors);
		messageList.setAdapter(adapter);
		messageList.setOnScrollListener(new ContactListScrollListener(this));
		previousMessageCount = messages.size();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		density = getResources().getDisplayMetrics().density;
	}

	/**
	 * Builds a popup showing the message whose position is stored in the reply view's hint, placed
	 * above or below that row. If an earlier popup is still open it is closed, and the position is
	 * then taken from the earlier row's view.
	 */
	public void showReplyPopup() {
		Integer replyId = Integer.valueOf(String.valueOf(((TextView) replyToView).getHint()));
		View replyPopupContent = adapter.createItemView(replyId.intValue());
		if ((replyPopup != null) && (replyPopup.isShowing())) {
			replyPopup.dismiss();
			replyToView = previousReplyView;
		}
		int[] location = new int[2];
		replyToView.getLocationOnScreen(location);
		// Measuring with 0, 0 (unspecified) gives the content's natural height, which is needed to
		// place the popup above the row.
		replyPopupContent.measure(0, 0);
		View baseView = (View) replyToView.getParent().getParent();
		PopupWindow popupWindow = new PopupWindow(this);
		popupWindow.setContentView(replyPopupContent);
		popupWindow.setWidth(screenSize.x - (int) (10 * density - 0.05f));
		popupWindow.setHeight(-2);
		popupWindow.setFocusable(false);
		// Not focusable, so typing continues behind it; outside-touchable together with a
		// background drawable lets a touch outside close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_background));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Placement example: screen height 1920, density 3, row top 1200 and base height 200 give
		// 1300 > 960, so the popup goes above at 1200 - (300 + 51) = 849 for a 300-pixel popup;
		// otherwise it goes 5 dp below the base view.
		if (location[1] + baseView.getHeight() / 2 > screenSize.y / 2) {
			int y = location[1] - (replyPopupContent.getMeasuredHeight() + (int) (17 * density + 0.5f));
			popupWindow.showAtLocation(replyPopupContent, Gravity.TOP, 0, y);
		} else {
			int y = location[1] + baseView.getHeight() + (int) (5 * density + 0.5f);
			popupWindow.showAtLocation(replyPopupContent, Gravity.TOP, 0, y);
		}
		replyPopup = popupWindow;
		previousReplyView = replyToView;
	}

	/**
	 * Accepts any openable file; the result returns under request code 20 and is stored by the
	 * file branch of onActivityResult.
	 */
	final void startFilePicker() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.OPENABLE");
		intent.setType("*/*");
		startActivityForResult(
				Intent.createChooser(intent, getResources().getString(R.string.file_import_select_file)),
				20);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch, so only its two buttons close
	 * it.
	 */
	private void showFileImportWarning() {
		SharedPreferences sharedPreferences = getPreferences(0);
		sharedPreferences.edit();
		boolean mPopUpWarningSign = true;
		sharedPreferences.getBoolean("mPopUpWarningSignKey", mPopUpWarningSign);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.file_import_warning_title);
		builder.setMessage(R.string.file_import_warning_message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.file_import_warning_positive_text, new ConfirmYesListener(this));
		builder.setNegativeButton(R.string.file_import_warning_negative_text, new ConfirmNoListener(this));
		builder.show();
	}

	private void startImagePicker() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.OPENABLE");
		intent.setType("image/*");
		// Before API 19 the result is handled by the path-based branch (18); later versions use
		// the stream-based branch (19).
		if (Build.VERSION.SDK_INT < 19) {
			startActivityForResult(
					Intent.createChooser(intent, getResources()
							.getString(R.string.picture_import_select_photo)),
					18);
		} else {
			startActivityForResult(
					Intent.createChooser(intent, getResources()
							.getString(R.string.picture_import_select_photo)),
					19);
		}
	}

	/**
	 * Stops listening but keeps the recognizer object; startVoiceRecognition creates a new one
	 * each time.
	 */
	private void stopVoiceRecognition() {
		if (speechRecognizer != null) {
			speechRecognizer.stopListening();
		}
		voiceRecordButton.setImageResource(R.drawable.microphone);
		listening = false;
	}

	/**
	 * Needs supportedLanguages loaded and selectedLanguage pointing into it. The literal extra
	 * keys are the RecognizerIntent keys for the calling package, the language and additional
	 * languages; the extra-languages list is sent empty.
	 */
	private void startVoiceRecognition() {
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		speechRecognizer.setRecognitionListener(this);
		Intent intent = new Intent();
		intent.putExtra("calling_package", getApplicationContext()
				.getPackageName());
		intent.putExtra("android.speech.extra.LANGUAGE",
				(String) supportedLanguages.get(selectedLanguage));

		intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",
				new String[0]);
		Log.i("VR", (String) supportedLanguages.get(selectedLanguage));
		speechRecognizer.startListening(intent);
		voiceRecordButton
				.setImageResource(R.drawable.microphone_active);
		listening = true;
	}

	/**
	 * Checks three conditions in order: a recognition service, a network connection, and a usable
	 * language list. The first time, languages are requested with an ordered broadcast whose
	 * result goes to LanguageDetailsReceiver while a progress status is shown; later calls reuse
	 * the static list.
	 */
	private void startVoiceInput() {
		if (SpeechRecognizer.isRecognitionAvailable(this)) {
			if (NetworkState.getState(this) != NetworkState.NONE) {
				if (supportedLanguages == null) {
					showVoicePanel(true);
					showVoiceStatus(R.string.vr_checking_support_langs);
					sendOrderedBroadcast(new Intent(
							"android.speech.action.GET_LANGUAGE_DETAILS"),
							null, new LanguageDetailsReceiver(this), null, -1,
							null, null);
				} else {
					if (supportedLanguages.isEmpty()) {
						Toast.makeText(this,
								R.string.vr_error_no_available_language,
								Toast.LENGTH_SHORT).show();
					} else {
						showVoicePanel(true);
						setVoiceListening(true);
						ArrayAdapter adapter = new ArrayAdapter(this,
								R.layout.spinner_item, languageNames);
						languageSelector.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						languageSelector.setSelection(selectedLanguage);
						startVoiceRecognition();
					}
				}
			} else {
				Toast.makeText(this,
						R.string.vr_error_no_available_network,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.vr_error_no_available_services,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same scan as indexOfMessage, but over the stored records, matching ownerId and name.
	 */
	private Integer indexOfReply(Long localId, String sourceMemo) {
		Integer index = -1;
		for (int i = 0; i < messageRecords.size(); i++) {
			if (((UploadRecord) messageRecords.get(i)).ownerId
					.equals(localId) && ((UploadRecord) messageRecords.get(i)).name
							.equals(sourceMemo)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Stores and sends the typed text; empty input does nothing. The team contact's text is signed
	 * with the user's own key, written to the channel table and checked by MessageCheckTask. Other
	 * contacts' text is signed with the contact key or the fallback key, stored as type 2 content
	 * and, when the socket is connected, announced by sending the serialized share tree.
	 */
	final void sendMessage() {
		String content = messageInput.getText().toString();
		if (content.length() > 0) {
			ArrayList replyIds = getReplyIds();
			DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
			long processTime = AppState.generateUniqueId();
			Long localId = new Long(-1);
			String timestamp = formatTimestamp();
			Integer cipherType = Integer.valueOf(0);
			CacheEntry entry = null;
			String encodedMessage;

			if (contactName.equals(getResources().getString(
					R.string.Bicdroid_Team))) {
				encodedMessage = FileHelper.buildSignedToken(
						QSystem.decryptKeyFromDb(helper, SyncUtils.getSecretHash(),
								AppState.getInstance().getEmailId(), processTime),
						processTime, SyncUtils.getSecretHash(),
						SyncUtils.md5(AppState.getInstance().getEmailId()), content);
				// The channel insert is not wrapped in a try block, so a failure there escapes
				// this method; the database is closed while the lock is still held.
				synchronized (helper) {
					SQLiteDatabase db = helper.getWritableDatabase();
					entry = helper.insertChannel("-1", encodedMessage, "1",
							timestamp, db);
					db.close();
				}
				// On this path the local id is the inserted entry's timestamp, not an id from
				// nextLocalId.
				localId = entry.timestamp;
				cipherType = Integer.valueOf(2);
				new MessageCheckTask().execute(new Void[0]);
			} else {
				if (DatabaseHelper.hasAesKey(getApplicationContext(),
						contactName, ownerName)) {
					encodedMessage = FileHelper.buildSignedToken(
							QSystem.decryptKeyFromDb(helper, contactName, ownerName,
									processTime),
							processTime, contactName, SyncUtils.md5(ownerName),
							content);
				} else {
					encodedMessage = FileHelper.buildSignedToken(
							QSystem.decryptKeyFromDb(helper,
									SyncUtils.getSecretHash(),
									AppState.getInstance().getEmailId(), processTime),
							processTime, SyncUtils.getSecretHash(),
							SyncUtils.md5(AppState.getInstance().getEmailId()), content);
					cipherType = Integer.valueOf(5);
				}
				try {
					synchronized (helper) {
						localId = helper.nextLocalId((SQLiteDatabase) null);
						entry = helper.insertContent(
								Integer.valueOf(-1), contactName, ownerName,
								encodedMessage, "-1", "", 2,
								timestamp, AppState.getInstance().getEmailId(),
								cipherType.intValue(), defaultSettings,
								cipherType.intValue(), AppState.getInstance()
										.buildKey(), localId, helper
										.getContentSources(replyIds));
					}
				} catch (Exception ex) {
				}
				// entry is null when the database step threw, and then nothing is sent and the typed
				// text stays.
				if (entry != null) {
					messageInput.setText("");
					ParseTreeHash etree = MessageBuilder.createShare(helper,
							contactName, ownerName);
					if (WebSocketManager.getInstance(
							getApplicationContext()).isConnected()) {
						if (etree != null) {
							WebSocketManager
									.getInstance(getApplicationContext())
									.send(Syntax.serializeArrayList(
											etree
													.toList(WebSocketManager.contentTemplate),
											";"));
						}
					} else {
						String text = getApplicationContext().getResources()
								.getString(R.string.servernotconnect);
						Toast.makeText(getApplicationContext(), text,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Entries flagged dirty are not added to the visible list.
			if ((entry != null) && (!entry.dirty)) {
				ArrayList messages = new ArrayList();
				messages.add(new UploadRecord(entry.timestamp, Long.valueOf(-1L),
						localId, AppState.getInstance().buildKey(), Integer.valueOf(2),
						encodedMessage, timestamp, AppState.getInstance()
								.getEmailId(), "", "", defaultSettings,
						new HashMap(), new CountSizeTotal(0, 0L),
						getMessageIds(), cipherType));
				addMessages(messages);
			}
			// Delayed so the adapter has time to take the new rows before the list jumps to the
			// end.
			messageList
					.postDelayed(new Runnable() {
						public void run() {
							messageList.setSelection(messageList.getCount());
						}
					}, 500);
			// The reply selection is cleared even when no entry was stored.
			resetSelection();
		}
	}

	/**
	 * Replaces the voice controls with a spinner and the given message until setVoiceListening
	 * restores them.
	 */
	private void showVoiceStatus(int id) {
		languageSelector.setVisibility(View.GONE);
		voiceIndication.setVisibility(View.GONE);
		voiceRecordButton.setVisibility(View.GONE);
		voiceProgress.setVisibility(View.VISIBLE);
		voiceProgressText.setText(id);
		voiceProgressText.setVisibility(View.VISIBLE);
	}

	/**
	 * Only updates the UI and the listening flag; it neither starts nor stops the recognizer.
	 */
	private void setVoiceListening(boolean listen) {
		languageSelector.setVisibility(View.VISIBLE);
		voiceIndication.setVisibility(View.VISIBLE);
		voiceRecordButton.setVisibility(View.VISIBLE);
		voiceProgress.setVisibility(View.GONE);
		voiceProgressText.setVisibility(View.GONE);
		if (!listen) {
			voiceIndication.setText(R.string.vr_indication_click);
			voiceRecordButton
					.setImageResource(R.drawable.microphone);
		} else {
			voiceRecordButton
					.setImageResource(R.drawable.microphone_active);
		}
		listening = listen;
	}

	/**
	 * The voice panel and the options panel are shown one at a time.
	 */
	private void showVoicePanel(boolean show) {
		if (show) {
			voicePanel.setVisibility(View.VISIBLE);
			optionsPanel.setVisibility(View.INVISIBLE);
		} else {
			voicePanel.setVisibility(View.INVISIBLE);
			optionsPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds "yyyy-MM-dd HH:mm:ss.SSS" from the Calendar fields YEAR, MONTH, DAY_OF_MONTH,
	 * HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. MONTH counts from 0, so index 2 becomes "03";
	 * hour 5 becomes "05" and millisecond 45 becomes "045".
	 */
	public static String formatTimestamp() {
		Calendar cal = Calendar.getInstance();
		String year = String.valueOf(cal.get(1));
		String month = String.valueOf(cal.get(2) + 1);
		String day = String.valueOf(cal.get(5));
		String hour = String.valueOf(cal.get(11));
		String minute = String.valueOf(cal.get(12));
		String second = String.valueOf(cal.get(13));
		String millisecond = String.valueOf(cal.get(14));
		StringBuffer ts = new StringBuffer();
		ts.append(padLeft(year, 4))
				.append("-")
				.append(padLeft(month, 2))
				.append("-")
				.append(padLeft(day, 2))
				.append(" ")
				.append(padLeft(hour, 2))
				.append(":")
				.append(padLeft(minute, 2))
				.append(":")
				.append(padLeft(second, 2))
				.append(".")
				.append(padLeft(millisecond, 3));
		return ts.toString();
	}

	public static long currentMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Rule 12 is ALIGN_PARENT_BOTTOM; passing 0 removes it, so the bottom bar no longer sticks to
	 * the screen edge and the options panel shows under it.
	 */
	private void showOptionsPanel() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			mgr.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		showVoicePanel(false);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
		params.addRule(12, 0);
		bottomPanel.setLayoutParams(params);
		optionsPanel.setVisibility(View.VISIBLE);
		// While the send button is visible neither arrow shows; otherwise only the arrow that
		// hides the panel again does.
		if (sendButton.getVisibility() == View.VISIBLE) {
			bringUpOptionButton.setVisibility(View.GONE);
			bringDownOptionButton.setVisibility(View.GONE);
		} else {
			bringUpOptionButton.setVisibility(View.GONE);
			bringDownOptionButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pins the bottom bar back to the screen bottom and hides the options; the up arrow shows only
	 * when the send button is hidden.
	 */
	final void showBottomBar() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
		params.addRule(12);
		bottomPanel.setLayoutParams(params);
		optionsPanel.setVisibility(View.GONE);
		if (sendButton.getVisibility() == View.VISIBLE) {
			bringUpOptionButton.setVisibility(View.GONE);
			bringDownOptionButton.setVisibility(View.GONE);
		} else {

			bringUpOptionButton.setVisibility(View.VISIBLE);
			bringDownOptionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up every control and wires listeners. The send button starts invisible, and the input
	 * watcher and focus listeners on the text field are attached here. Two special contacts,
	 * matched against string resources, get a reduced layout at the end.
	 */
	private void bindViews() {
		sendButton = (Button) findViewById(R.id.btn_send2);
		sendButton.setOnClickListener(this);

		sendButton.setVisibility(View.INVISIBLE);
		bottomPanel = (RelativeLayout) findViewById(R.id.rl_bottom);
		optionsPanel = (LinearLayout) findViewById(R.id.options_panel);
		bringUpOptionButton = (ImageButton) findViewById(R.id.bring_up_option_btn);
		bringDownOptionButton = (ImageButton) findViewById(R.id.bring_down_option_btn);
		goBackButton = (Button) findViewById(R.id.goback);
		showBottomBar();
		bringUpOptionButton.setOnClickListener(this);
		bringDownOptionButton.setOnClickListener(this);
		goBackButton.setOnClickListener(this);
		findViewById(R.id.grid_microphone_btn).setOnClickListener(this);
		findViewById(R.id.grid_picture_btn).setOnClickListener(this);
		findViewById(R.id.grid_file_btn).setOnClickListener(this);
		viewNamesButton = (Button) findViewById(R.id.btn_view_names);
		viewNamesButton.setText(displayName);
		if (NetworkState.getState(getApplicationContext()) == NetworkState.NONE) {
			viewNamesButton.setTextColor(getResources().getColorStateList(
					R.color.red));
		} else {
			viewNamesButton.setTextColor(getResources().getColorStateList(
					R.color.green));
		}
		viewNamesButton.setOnClickListener(this);
		chatProgress = (ProgressBar) findViewById(R.id.progressbar_chat);
		chatProgress.setVisibility(View.VISIBLE);
		messageList = ((OverScrollableListView) findViewById(R.id.listview));
		messageList.setOnTouchListener(new HideKeyboardOnScrollListener(this));

		recordButtonText = (TextView) findViewById(R.id.btn_rcd);
		settingsButton = (ImageButton) findViewById(R.id.grid_setting_btn);
		settingsButton.setOnClickListener(this);
		messageSender = new AudioRecorder(getApplicationContext());
		cameraButton = (ImageButton) findViewById(R.id.grid_camera_btn);
		cameraButton.setOnClickListener(this);
		messageInput = (EditText) findViewById(R.id.et_sendmessage2);

		startRecordingButton = (Button) findViewById(R.id.btn_startrecording);
		popUpButton = (ImageView) findViewById(R.id.ivPopUp);
		keyboardButton = (ImageView) findViewById(R.id.ivKeyboard);
		recordButtonText.setVisibility(View.VISIBLE);
		recordButtonText.setText(R.string.New);
		messageInput.setVisibility(View.VISIBLE);

		messageInput.setFocusable(true);

		messageInput.setOnClickListener(new ScrollOnClickListener(this));
		messageInput.setOnEditorActionListener(new BackKeyEditorListener(this));
		messageInput
				.setOnFocusChangeListener(new FocusChangeListener(this));
		messageInput.addTextChangedListener(new MessageInputWatcher(this));
		recordButtonText.setOnClickListener(new ToggleTextClickListener(this));

		startRecordingButton.setOnTouchListener(new VoiceRecordTouchListener(
				this));
		popUpButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		encryptSwitch = (Switch) findViewById(R.id.switch_encrypt_decrypt);
		encryptSwitch.setOnClickListener(this);
		bindVoiceViews();
		voicePanel.setVisibility(View.GONE);

		// For the news contact the whole bottom bar is removed, so nothing can be sent from this
		// screen.
		if (contactName.equals(getApplicationContext()
				.getResources().getString(R.string.Bicdroid_News))) {
			showBottomBar();
			bringUpOptionButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_bottom).setVisibility(
					View.GONE);

		}
		// For the team contact the send button shows at once and the options arrow, reply label
		// and record toggle are hidden.
		if (contactName.equals(getResources().getString(
				R.string.Bicdroid_Team))) {
			showBottomBar();
			bringUpOptionButton.setVisibility(View.GONE);

			sendButton.setVisibility(View.VISIBLE);
			recordButtonText.setVisibility(View.GONE);
			popUpButton.setVisibility(View.GONE);
		}

	}

	/**
	 * The language spinner reports both selections and touches here, and the record button toggles
	 * listening through onClick.
	 */
	private void bindVoiceViews() {
		voicePanel = (RelativeLayout) findViewById(R.id.vr_panel);
		voiceProgress = (ProgressBar) findViewById(R.id.vr_progress);
		languageSelector = (Spinner) findViewById(R.id.vr_language_selector);
		voiceProgressText = (TextView) findViewById(R.id.vr_progress_text);
		voiceIndication = (TextView) findViewById(R.id.vr_indication);
		voiceRecordButton = (ImageButton) findViewById(R.id.vr_record);

		languageSelector.setOnItemSelectedListener(this);
		languageSelector.setOnTouchListener(this);
		voiceRecordButton.setOnClickListener(this);
	}

	/**
	 * "_display_name" is the openable display-name column; a content URI whose query returns no
	 * row gives an empty name.
	 */
	public String getFileName(Uri uri) {
		String filename;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			int nameIndex = cursor.getColumnIndex("_display_name");
			filename = cursor.moveToFirst() ? cursor.getString(nameIndex) : "";
			cursor.close();
		} else {
			filename = uri.getScheme().equals("file") ? uri.getLastPathSegment() : "";
		}
		return baseName(filename);
	}

	/**
	 * Keeps the text after the last '/' or '\', e.g. "a\b/c.txt" has '/' at 3 and '\' at 1, so it
	 * returns "c.txt"; with no separator the index is -1 and the whole name is returned.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(separator + 1);
	}

	/**
	 * Asks MediaStore for the file path of the URI, and falls back to the URI's own path when the
	 * query gives no cursor or no value; a null URI gives null.
	 */
	public String getPathFromUri(Uri contentUri) {
		String filePath = null;
		if (contentUri != null) {
			String[] proj = new String[] { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri,
					proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(column_index);
				}
				cursor.close();
				if (filePath != null) {
					return filePath;
				}
			}
			filePath = contentUri.getPath();
		}
		return filePath;
	}

	/**
	 * Removes the message from the selection and puts the label back to the "New" string.
	 */
	public void deselectMessage(Message2 item) {
		selectedMessages.remove(item);
		replyPrefix = ">> ";
		if (replyPrefix.equals(">> ")) {
			recordButtonText.setText(R.string.New);
		} else {
			recordButtonText.setText(replyPrefix);
		}
	}

	public String getContactName() {
		return contactName;
	}

	public ArrayList getSelectedMessages() {
		return selectedMessages;
	}

	public boolean isEncryptEnabled() {
		return encryptEnabled;
	}

	/**
	 * Both methods list the ids of the selected messages; getReplyIds narrows each to an Integer
	 * with intValue, the form used by getContentSources and the camera intent extra.
	 */
	final ArrayList getMessageIds() {
		ArrayList messageIds = new ArrayList();
		for (Message2 item : (ArrayList<Message2>)selectedMessages) {
			messageIds.add(item.getMessageId());
		}
		return messageIds;
	}

	final ArrayList getReplyIds() {
		ArrayList replyIds = new ArrayList();
		for (Message2 item : (ArrayList<Message2>)selectedMessages) {
			replyIds.add(Integer.valueOf(item.getMessageId().intValue()));
		}
		return replyIds;
	}

	/**
	 * Adds the count to the matching message; the adapter is refreshed even when no message
	 * matched.
	 */
	public void updateViewRecord(Long localId, String sourceMemo,
			CountSizeTotal viewRecord) {
		Integer index = indexOfMessage(localId, sourceMemo);
		if (index >= 0) {
			((Message2) messages.get(index)).addToBaseCount(viewRecord);
		}
		if ((messageList != null) && (adapter != null)) {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each entry is a map of strings carrying the local id, source memo, recipient and serialized
	 * view record. The record goes into both the displayed message and the stored record's
	 * metadata, so the counts survive the rebuild in addMessages; an entry that fails to parse is
	 * skipped alone.
	 */
	public void updateViewRecords(ArrayList viewRecords) {
		for (Object record : viewRecords) {
			HashMap value = (HashMap) record;
			try {
				CountSizeTotal serverViewRecord = new CountSizeTotal(
						(String) value.get("QSERVERVIEWRECORD"));
				Integer index = indexOfMessage(
						Long.valueOf((String) value.get("QLOCALID")),
						(String) value.get("QSOURCEMEMO"));
				if (index >= 0) {
					((Message2) messages.get(index)).putCount(
							(String) value.get("RECIPIENT"), serverViewRecord);
				}
				Integer replyIndex = indexOfReply(
						Long.valueOf((String) value.get("QLOCALID")),
						(String) value.get("QSOURCEMEMO"));
				if (replyIndex >= 0) {
					((UploadRecord) messageRecords.get(replyIndex)).metadata.put(
							(String) value.get("RECIPIENT"),
							serverViewRecord);
				}
			} catch (DataFormatException ex) {
			}
		}
		if ((messageList != null) && (adapter != null)) {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike updateViewRecords, the recipient's count is merged into the message's existing counts
	 * rather than replaced.
	 */
	public void updateRecipientRecord(Long localId, String sourceMemo,
			String recipient, CountSizeTotal viewRecord) {
		Integer index = indexOfMessage(localId, sourceMemo);
		if (index >= 0) {
			((Message2) messages.get(index)).mergeCount(recipient,
					viewRecord);
		}
		if ((messageList != null) && (adapter != null)) {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The share status string is parsed into the message's unread state and the stored record's
	 * version; the adapter is refreshed only when the batch is non-empty.
	 */
	public void updateShareStatuses(ArrayList shareStatuses) {
		for (Object status : shareStatuses) {
			Integer index = indexOfMessage(
					Long.valueOf((String) ((HashMap) status)
							.get("QLOCALID")),
					(String) ((HashMap) status).get("QSOURCEMEMO"));
			if (index >= 0) {
				((Message2) messages.get(index)).setUnread(Integer
						.valueOf((String) ((HashMap) status).get("QSHARESTATUS")).intValue());
			}
			Integer replyIndex = indexOfReply(
					Long.valueOf((String) ((HashMap) status)
							.get("QLOCALID")),
					(String) ((HashMap) status).get("QSOURCEMEMO"));
			if (replyIndex >= 0) {
				((UploadRecord) messageRecords.get(replyIndex)).version = Integer
						.valueOf((String) ((HashMap) status).get("QSHARESTATUS"));
			}
		}
		if ((messageList != null) && (adapter != null) && (shareStatuses.size() > 0)) {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The new file path is written to both the displayed message and the stored record's extra
	 * field, so it survives a rebuild.
	 */
	public void updateFilePaths(HashMap value) {
		Integer index = indexOfMessage(Long.valueOf(((String) value.get("QLOCALID"))),
				(String) value.get("QSOURCEMEMO"));
		if (index >= 0) {
			((Message2) messages.get(index)).setFilePath((String) value.get("QFILEPORTPATH"));
		}
		Integer replyIndex = indexOfReply(
				Long.valueOf((String) value.get("QLOCALID")),
				(String) value.get("QSOURCEMEMO"));
		if (replyIndex >= 0) {
			((UploadRecord) messageRecords.get(replyIndex)).extra = (String) value
					.get("QFILEPORTPATH");
		}
		if ((messageList != null) && (adapter != null)) {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called from outside with the sync state; the check skips the call when views are not yet
	 * bound.
	 */
	public void setViewNamesColor(boolean isMessageQSync) {
		if (viewNamesButton != null) {
			if (isMessageQSync) {
				viewNamesButton.setTextColor(getResources().getColorStateList(
						R.color.green));
			} else {
				viewNamesButton.setTextColor(getResources().getColorStateList(
						R.color.red));
			}
		}
	}

	public String[] getRecipients() {
		return recipients;
	}

	/**
	 * Replaces any earlier selection, so only one message at a time is the reply target.
	 */
	public void selectMessage(Message2 entry) {
		selectedMessages.clear();
		selectedMessages.add(entry);
		replyPrefix = ">> " + entry.getDisplayText();
		recordButtonText.setText(replyPrefix);
	}

	/**
	 * Merges new records, skipping any whose ownerId and name already match a stored record. When
	 * the store is empty the whole batch is taken as is, without checking within the batch. For
	 * example, a stored record with owner 42 and name "x" blocks an incoming one with the same
	 * pair. The store is then sorted and the displayed list rebuilt as a new list object, which is
	 * why the adapter gets it again before the delayed scroll to the end.
	 */
	public void addMessages(ArrayList entries) {
		if (messageRecords.isEmpty()) {
			messageRecords.addAll(entries);
		} else {
			for (UploadRecord messageRecord : (ArrayList<UploadRecord>)entries) {
				boolean exists = false;
				Iterator iterator = messageRecords.iterator();
				while (iterator.hasNext()) {
					UploadRecord record = (UploadRecord) iterator.next();
					if ((!record.ownerId
							.equals(messageRecord.ownerId)) || (!record.name
							.equals(messageRecord.name))) {
						continue;
					}
					exists = true;
					break;
				}
				if (!exists) {
					messageRecords.add(messageRecord);
				}
			}
		}
		Collections.sort(messageRecords, chatOrderComparator);
		messages = QMessageActivity
				.buildConversationList(messageRecords);
		if ((messageList != null) && (adapter != null)) {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
			messageList.postDelayed(new Runnable() {
				public void run() {
					messageList.setSelection(messageList.getCount() - 1);
				}
			}, 500);
		}
	}

	public void saveDefaultSettings(CountSizePair defaultSettings) {
		// The field is updated before the database write, so later sends use the new limits even
		// if that write fails and is swallowed.
		this.defaultSettings = defaultSettings;
		DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
		try {
			synchronized (helper) {
				helper.updateDefaultSetting(contactName, ownerName,
						defaultSettings);
			}
		} catch (Exception e) {
		}
	}

	public String getOwner() {
		return ownerName;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void stop() {
		// Loads the next page only while the offset is above zero and no load is running, showing
		// the progress bar while it works.
		if ((pageOffset.intValue() > 0) && (!loading)) {
			if (chatProgress != null) {
				chatProgress.setVisibility(View.VISIBLE);
			}
			new LoadMessagesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {
					pageOffset });
		}
	}

	@Override
	public void release() {
	}
}
