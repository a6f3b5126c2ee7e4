/*
 * Shows one encrypted photo full screen and lets the user share it again. The key comes from the
 * photo file's header fields, and the image is scaled to fit the display. onCreate reads the
 * launch extras through loadExtras. When the recorded view time is over the setting time, it opens
 * a warning dialog and skips decoding. When a duration is given, a countdown timer finishes the
 * activity. The share button opens ShareDialogFragment. saveSecureImage records the photo for the
 * selected recipients in DatabaseHelper, starts sync and finishes. onResume and onDestroy set and
 * clear NewConversationDialog.secureActivity.
 */
package ca.galdanex.camera;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

import java.util.ArrayList;

public class FullScreenSecureActivity extends KeyAwareActivity implements View.OnClickListener{

	String secondsRemainingText;
	/**
	 * Filled by loadExtras; -1 means the extra was absent, which turns off the view-limit check
	 * (settingTime) or the countdown (duration).
	 */
	private int viewRecordTime;

	private int settingTime;
	private Long duration;
	private boolean inComing;

	private String path;

	private AppState settings = AppState.getInstance();

	private Bitmap bitmap = null;
	private int imageWidth;
	private int imageHeight;
	private boolean isResumed;
	private boolean sharing = true;

	/**
	 * Resets every value to its -1 sentinel and recycles any earlier bitmap before reading the
	 * intent, so a missing extra never leaves an old value in place.
	 */
	private void loadExtras() {
		settingTime = -1;
		viewRecordTime = -1;
		duration = -1L;
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		this.path = getIntent().getStringExtra("QPATH");
		this.settingTime = getIntent().getIntExtra("QSETTINGS-time", -1);
		this.duration = getIntent().getLongExtra("QSETTINGS-duration", -1L);
		this.viewRecordTime = getIntent().getIntExtra("QVIEWRECORD-time", -1);
		this.inComing = getIntent().getBooleanExtra("isInComing", false);
	}

	@Override
	public void onBackPressed() {
		android.app.FragmentManager manager = getFragmentManager();
		Log.e("backstatck", manager.getBackStackEntryCount()+"");
		// Pops the fragment back stack first, so the share dialog that onClick adds with
		// addToBackStack closes before the activity does.
		if(manager.getBackStackEntryCount()>0){
			manager.popBackStackImmediate();
		}else{
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		AppState session = AppState.getInstance();
		// Request 5: RESULT_OK marks sharing as allowed. Any other result sets RESULT_OK with a
		// placeholder extra on this activity, or on its parent when embedded, and finishes.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK){
				sharing = true;
				AppState.flagFour = true;
			}
			else{
				sharing = false;
				AppState.flagFour = false;


				Intent returnIntent = new Intent();
				returnIntent.putExtra("param","value");
				if(this.getParent() == null) 
				{ 
					setResult(RESULT_OK,returnIntent); 
				} 
				else
				{ 
					this.getParent().setResult(RESULT_OK, returnIntent); 
				} 
				finish(); 
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.secondsRemainingText = getResources().getString(R.string.Secondremaining);
		setContentView(R.layout.activity_fullscreen_secure);

		loadExtras();
		// The warning is only considered when a setting time was supplied; showWarning shows it
		// only when the limit is passed.
		if (this.settingTime != -1) {
			showWarning();
		}
		final TouchImageView imgDisplay = (TouchImageView) findViewById(R.id.imgDisplay);

		Button btnClose = (Button) findViewById(R.id.btnClose);
		TextView countdown = (TextView) findViewById(R.id.countdown);
		bitmap = null;
		// Decodes only when there is no limit or the limit is not passed. For example, settingTime
		// 3 and viewRecordTime 4 leave the bitmap null, so the view stays blank.
		if ((this.settingTime == -1) || (this.viewRecordTime <= this.settingTime)) {
			decodeImage();
		}
		if (this.bitmap != null) {
			imgDisplay.setImageBitmap(this.bitmap);
		} else {
			imgDisplay.setImageBitmap(null);
		}
		// close button click event
		btnClose.setOnClickListener(new FinishOnClickListener(this));

		Button photo_share_button = (Button) findViewById(R.id.photo_share_button);
		if (inComing) {
			photo_share_button.setVisibility(View.GONE);
			photo_share_button.setOnClickListener(null);
		} else {
			photo_share_button.setVisibility(View.VISIBLE);
			photo_share_button.setOnClickListener(this);
		}
		// Duration is in seconds, with one tick per second. For example, 10 gives a 10000 ms
		// timer.
		if (this.duration != -1L) {
			new FinishCountDownTimer(this, this.duration.longValue() * 1000L, 1000L, countdown).start();
		}
	}

	private void showWarning() {
		if (this.viewRecordTime > this.settingTime) {
			new ConfirmDialogFragment().show(getFragmentManager(), "warning");
		}
	}


	@SuppressLint("DefaultLocale")
	private void decodeImage() {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);


		int dWidth = size.x;// display width
		int dHeight = size.y;// display height

		// Header fields 0, 1 and 3 select the key. Field 3 must be a numeric string, or
		// Long.valueOf throws NumberFormatException.
		ArrayList ar = FileHelper.parseHeaderFields(this.path);

		AppState.getInstance();

		byte[] key = QSystem.decryptSecondaryKeyFromStore(getApplicationContext(), (String)ar.get(0), (String)ar.get(1), Long.valueOf((String)ar.get(3)).longValue());
		// A null key leaves bitmap null, and onCreate then shows an empty image.
		if (key != null) {
			byte[] bytes = FileHelper.decryptFile(key, this.path);

			BitmapFactory.Options bounds = new BitmapFactory.Options();


			// The first decode reads only the dimensions, so the sample size is known before any
			// pixels are allocated.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
			imageHeight = bounds.outHeight;
			imageWidth = bounds.outWidth;




			// Each ratio is how many whole times the image exceeds the display along that side. It
			// is 1 when the image fits.
			int widthRatio = 1;
			int heightRatio = 1;
			if (dHeight < imageHeight) {
				heightRatio = (int) Math.floor(((double) imageHeight) / ((double) dHeight));
			}
			if (dWidth < imageWidth) {
				widthRatio = (int) Math.floor(((double) imageWidth) / ((double) dWidth));
			}

			bounds.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
			bounds.inPreferredConfig = Bitmap.Config.RGB_565;
			// The larger ratio wins and is rounded up to a power of two. For example, display
			// 1080x1920 and image 4000x3000 give widthRatio 3 and heightRatio 1, so the sample
			// size is 4. A ratio of 1 gives log 0, so the sample size is 1.
			int inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
			// round the sample size up to a power of two
			bounds.inSampleSize = (int) Math.pow(2.0D, Math.ceil(Math.log(inSampleSize) / Math.log(2.0D)));
			bounds.inMutable = true;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);

		}

	}


	public void saveSecureImage(){
		AppState session = AppState.getInstance();
		String userName = session.getEmailId();

		ArrayList<String> recipients = session.getSelectedRecipients();

		// The conversation name is hashed from the user and the selected recipients, so the same
		// recipient set maps to the same record.
		String vfname = DatabaseHelper.buildHashedName(userName, recipients, Integer.valueOf(0));


		String filename = getIntent().getStringExtra("filename");
		String path = getIntent().getStringExtra("QPATH");

		// Drops the last four characters (a dot plus "bdq"). For example, "/d/p.bdq" becomes
		// "/d/p", and ".bdq" is added back for addToListBp.
		String photo20Path = path.substring(0,path.length()-"bdq".length() - 1);

		settings.addToListBp(photo20Path+"."+"bdq");
		
		DatabaseHelper dbh = DatabaseHelper.getInstance(getApplicationContext());

		// When the photo came from this same conversation, the old local content entry is deleted
		// before it is added again.
		if(vfname.equals(getIntent().getStringExtra("VFNAME"))){//delete the old vf in local
			String ts = ContactMessageActivity2.formatTimestamp();
			String localName = getIntent().getStringExtra("QSOURCEMEMO");
			Long id = getIntent().getLongExtra("QLOCALID", 0);
			synchronized(dbh){
				dbh.deleteContent(userName, vfname, localName, id, ts);
			}

		}


		boolean existsFull = false;

		synchronized(dbh){
			existsFull = dbh.hasVf(userName, vfname);
		}


		// Creates the conversation record only when it is absent. On an exception it logs and
		// returns without finishing or clearing the selection.
		if (!existsFull) {


			String names = "";

			String memo = AppState.getInstance().getEmailId();
			names = DatabaseHelper.joinEncodedRecipients(memo, AppState.getInstance().getSelectedRecipients());



			ArrayList lanes = new ArrayList();
			for (int i = 0; i < recipients.size(); i++) {

				String recipient = (String)recipients.get(i);
				recipient.equals(userName);

				// One colour entry is added per recipient, so lanes stays the same length as
				// recipients.
				lanes.add("#33B5E5");
			}

		

			try
			{
				synchronized(dbh){
					dbh.shareVfWithRecipients(userName, vfname, Integer.valueOf(0), names, Integer.valueOf(0), "", recipients, lanes, new ArrayList(), -1, -1L);


					dbh.closeReadableDatabase();
				}
			}
			catch (Exception e)
			{
				Log.e("FullScreenSecureActivity", "share record failed", e);
				return;
			}
		}

		String ts = ContactMessageActivity2.formatTimestamp();

		try {
			synchronized (dbh) {
				String vfhash = SyncUtils.md5(settings.getEmailId() + "_QVF0");
				// When vfname equals the hash of the user's own address plus "_QVF0", addContent
				// is used. Otherwise insertContent stores the full metadata with a new local id.
				if (vfname.equals(vfhash)
						&& userName.equals(settings.getEmailId())) {
					dbh.addContent(filename, photo20Path);
				} else {
					dbh.insertContent(Integer.valueOf(-1), vfname, userName, filename, photo20Path, "", 0, ts, AppState.getInstance().getEmailId(),
							0, new CountSizePair(AppState.stateS, AppState.timestamp), 0, AppState.getInstance().buildKey(),
							dbh.nextLocalId(null), new ArrayList());
				}
			}
		} catch (Exception e) {
			Log.e("FullScreenSecureActivity", "content insert failed", e);
			return;
		}

		// The selection is cleared only after both database steps succeed, then sync starts and
		// the activity closes.
		session.clearSelectedRecipients();


		SyncUtils.startSyncTasks();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the static reference so the destroyed activity is not reached through
		// NewConversationDialog.
		NewConversationDialog.secureActivity=null; 

	}

	@Override
	protected void onResume() {
		super.onResume();

		AppState.getInstance();

		sharing=false;
		isResumed=false;
		// Resets the sharing flags and publishes this activity through the static field each time
		// it returns to the foreground.
		NewConversationDialog.secureActivity=this; 
	}


	@Override
	public void onClick(View view) {
		ShareDialogFragment.hostActivity = this;
		// Hands the time settings to the dialog through static fields. duration is never null
		// here, because loadExtras always assigns it.
		ShareDialogFragment.shareSettings = new CountSizePair(this.settingTime, this.duration.longValue());
		ShareDialogFragment fragment = new ShareDialogFragment(false);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// Putting the dialog on the back stack lets onBackPressed pop it.
		transaction.addToBackStack(null);

		transaction.setCustomAnimations(R.anim.right_horizontal_in, R.anim.left_horizontal_out, R.anim.right_horizontal_in, R.anim.left_horizontal_out);
		fragment.show(transaction, getString(R.string.Share));
	}

		
}
