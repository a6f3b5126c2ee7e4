/*
 * Runs a video-based recovery flow as a state machine driven by the VCRSTATUS value of the single
 * job record in VcrDatabase. refreshScreen reads that status and, depending on the static busy
 * flag, shows either an input page or a progress page. Click handlers change and save the status,
 * then start background tasks whose results come back through onComplete, onError and onSuccess,
 * which call refreshScreen again. Random digits are issued with a countdown and a front-camera
 * video is captured through an external intent (request code 22), then uploaded in pieces counted
 * by progressCount. Most flow state is static so it outlives this instance across the camera round
 * trip, and database calls are wrapped in synchronized(db).
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import ca.galdanex.sync.BaseSyncTask;
import ca.galdanex.sync.ClearQueueTask;
import ca.galdanex.sync.FlushQueueTask;
import ca.galdanex.sync.KeyPostTask;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.TaskCallback;
import ca.galdanex.sync.VcrDatabase;
import ca.galdanex.sync.VcrJobTask;
import ca.galdanex.sync.VcrPartUploadTask;
import ca.galdanex.sync.WebSocketManager;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class VCRActivity extends Activity implements
        MediaPlayer.OnPreparedListener, View.OnClickListener, TaskCallback {
    /**
     * Filled in onCreate from two string resources, in the same order as mouthImages: index 0 is
     * the open-mouth prompt and index 1 the shut-mouth prompt.
     */
    public static String[] mouthPrompts;

    /**
     * Set when the check-status button starts FlushQueueTask; showSubmittedPage reads it once,
     * shows the timestamped message and resets it, and showJobState also clears it.
     */
    static boolean requestNotHandled = false;
    /**
     * Chooses between input pages (false) and progress pages (true) in refreshScreen. It is set
     * before each background task and cleared by onComplete or onError outside status 1, by the
     * cancel button, or when showProgress sees every video piece counted.
     */
    static boolean busy = false;
    /**
     * In status 4, tells the start-over (KeyPostTask) progress text apart from the partial-secret
     * retrieval text; onComplete resets it outside status 1.
     */
    static boolean cancelRequested = false;
    /**
     * Set when the camera returns a video, so that a busy status 1 shows the processing text
     * instead of the upload progress bar.
     */
    static boolean processingVideo = false;
    /**
     * Number of uploaded video pieces, compared against VCRVIDEOPIECES of the first photo record;
     * reset to 0 on completion or discard.
     */
    public static Integer progressCount = 0;

    /**
     * Cached copy of VCRSTATUS, set to -3 when no job record exists; onClick, onComplete and
     * onError branch on it.
     */
    int jobState;
    public static String videoPath = null;
    public static ArrayList pendingPhotos = new ArrayList();
    /**
     * Null means no digits are currently issued; read and written through the synchronized static
     * accessors below.
     */
    public static Integer randomDigits = null;
    /**
     * Snapshot of randomDigits taken when the camera is launched; onResume and onActivityResult
     * use it to restore the digits after onStop nulls them.
     */
    public static Integer savedRandomDigits = null;
    /**
     * With 5 digits the generator draws from 0..99999 and padNumber shows the result at a fixed
     * width of 5.
     */
    public static final Integer digitCount = 5;
    static final Long maxVideoSize = 5242880L;// 5MB
    /**
     * Used both as the countdown length before recording and as the camera's EXTRA_DURATION_LIMIT.
     */
    static final Integer videoDurationSeconds = 10;   // 10 seconds
    /**
     * Reset to videoDurationSeconds on each digit issue and shown in the take-video button label.
     */
    static Integer secondsLeft = videoDurationSeconds;
    /**
     * Shown by showVCodePage and cleared in onStop.
     */
    public static String vcode = "";
    public static String profileFirstPart = "";
    public static String profileSecondPart = "";
    public static String profileDetail = "";
    public static String profileHost = "";
    public static int[] mouthImages = {R.drawable.smile_open_mouth,
                                       R.drawable.smile_closed_mouth};
    /**
     * These status texts are cached from resources in onCreate so static code can read them
     * without a Context.
     */
    static String timeoutMessage = null;
    static String startWaitMessage = null;
    static String processedMessage = null;   // yourrequestisprocessed
    static String verifyingMessage = null;   // VCRBeingVerified
    static String generatingKeyMessage = null;   // VCRKeyGenerateString
    static String generatedKeyMessage = null;   // VCRKeyGeneratedString
    static LayoutInflater layoutInflater = null;
    public static Long unsetJobId = -1L;
    public static int unsetCount = -1;

    // Intermediate UI elements
    protected EditText passwordField, confirmPasswordField,verifyPasswordField; 
    /**
     * Created lazily and reused across repeated review pages.
     */
    MediaController mediaController = null;
    VideoView videoView;
    Button takePhotoButton;
    TextView randomNumberView;
    /**
     * Countdown started when digits are issued; cancelled in onStop and before the camera is
     * launched.
     */
    CountDownTimer randomDigitsTimer = null;
    boolean stepDone = false;
    Button actionButton = null;
    ImageButton imageActionButton = null;
    boolean resumeFlag = false;
    Long defaultJobId = -1L;
    
    
    
    /**
     * Builds a base path without extension, VID_<yyyyMMdd_HHmmss>_<jobId>, inside the public
     * Pictures directory's QM folder, creating the folder if needed. Returns null and shows a
     * toast when the folder cannot be created, so callers must check for null.
     */
    String makeVideoPath(long currentJobId) {
        File story = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QM");
        String retval = null;

        if (story.exists() || story.mkdirs()) {
            Date date = new Date();
            String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date.getTime());
            retval = story.getPath() + File.separator + "VID_" + ts + "_" + currentJobId;
        } else {
            Toast.makeText(VCRActivity.this, R.string.vcr_video_folder_create_error, Toast.LENGTH_SHORT).show();
        }

        return retval;
    }

    /**
     * Left-pads with zeros up to the given width, for example (42, 5) gives "00042"; a number
     * already that long is returned unchanged.
     */
    public static String padNumber(Integer number, int digits) {
        String padded = String.valueOf(number);
        while (padded.length() < digits)
            padded = "0" + padded;
        return padded;
    }

    /**
     * Returns the full path of the file inside the profile folder, or an empty string when
     * SyncUtils.ensureDirectory reports failure.
     */
    public static String getProfilePath(String profileFileName){
        String path;
        path = Environment.getExternalStorageDirectory().toString() + "/BICDroidFolder/Profile";
        if(SyncUtils.ensureDirectory(path))
            return path + "/" + profileFileName;
        else
            return "";
    }

    /**
     * Synchronized on the class together with getRandomDigits, so a reader never sees a value
     * mid-update.
     */
    public synchronized static void setRandomDigits(Integer digits) {
        randomDigits = digits;
    }

    /**
     * Returns the digits as a zero-padded string of digitCount characters, or null when none are
     * issued.
     */
    public synchronized static String getRandomDigits() {
        if (randomDigits == null)
            return null;

        return padNumber(randomDigits, digitCount);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this instance as the BaseSyncTask listener, so the task results reach
        // onComplete, onError and onSuccess here.
        super.onCreate(savedInstanceState);
        if (getActionBar()!= null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        BaseSyncTask.setListener(this);
        // Without the code there is no ticket: job status messages (type 9) come over the
        // password-mode socket, VcrSocketClient.
        WebSocketManager.getInstance(getApplicationContext());
        // loginMode is set before reconnect so the reconnect uses that mode; getInstance runs
        // first with the application context.
        WebSocketManager.loginMode = 1;
        WebSocketManager.reconnect();

        String[] loginInfo = AccountStore.getInstance(getApplicationContext()).getLoggedInUsers();
        // Field 5 of the login info is split on "|"; limit -1 keeps trailing empty parts, and with
        // fewer than two parts the previous static values stay.
        String[] fullNameParts = loginInfo[5].split("[|]", -1);
        if (fullNameParts.length >= 2) {
            profileFirstPart = fullNameParts[0];
            profileSecondPart = fullNameParts[1];
        }

        profileDetail = loginInfo[3];
        profileHost = loginInfo[1];

        mouthPrompts = new String[] {
                getString(R.string.postmouthopen),
                getString(R.string.posemouthshut)
        };

        timeoutMessage = getString(R.string.vcrtimeout);
        startWaitMessage = getString(R.string.vcrstartwait);
        processedMessage = getString(R.string.yourrequestisprocessed);   // yourrequestisprocessed
        verifyingMessage = getString(R.string.VCRBeingVerified);
        generatingKeyMessage = getString(R.string.VCRKeyGenerateString);
        generatedKeyMessage = getString(R.string.VCRKeyGeneratedString);
    }

    @Override
    public void onStop() {
        // onStop runs while the camera app is in front as well, so the restore paths in onResume
        // and onActivityResult depend on savedRandomDigits being set before launch.
        super.onStop();

        // Stopping discards the issued digits and their countdown. The digits that were shown when
        // the camera was launched survive in savedRandomDigits, which is how onResume and
        // onActivityResult restore them.
        this.setRandomDigits(null);
        if (randomDigitsTimer != null)
            randomDigitsTimer.cancel();

        vcode = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BaseSyncTask.clearListener(this);
    }

    /**
     * In status 1, busy stays set so the upload progress page remains up between pieces; in every
     * other status, busy and cancelRequested are cleared and the page for the new status is shown.
     */
    @Override
    public void onComplete() {
        if (jobState != 1) {
            busy = false;
            cancelRequested = false;
            refreshScreen();
        }
        else {
            refreshScreen();
        }
    }

    @Override
    public void onResume() {
        // The restore must come before refreshScreen, because refreshScreen only shows the review
        // page when digits, pending photos and a video path are all present.
        super.onResume();
        
        if (savedRandomDigits != null) {
            setRandomDigits(savedRandomDigits);
        }
        
        refreshScreen();     
    }

    /**
     * For the upload text, shows a progress bar with max set to the first photo's VCRVIDEOPIECES
     * and progress set to progressCount. Once the count reaches the total (for example 4 of 4),
     * the job is saved with status 3 and the flow state is reset before the submitted page is
     * shown. With no photo records, the bar is left unset.
     */
    protected void showProgress(int progressTextId) {
        if (progressTextId != R.string.vcr_progress_text_upload_photo) {
            setContentView(R.layout.vcr_progress_page);
            ((TextView) findViewById(R.id.vcr_progress_text)).setText(progressTextId);
        }
        else {
            setContentView(R.layout.vcr_progress_video);
            findViewById(R.id.vcr_progress_cancel).setOnClickListener(this);

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.vcr_progress);

            int vidPieceCount;
            HashMap<String, String> jobRecord;
            VcrDatabase db = VcrDatabase.getInstance(this);
            ArrayList<HashMap<String, String> > photoList;
            synchronized (db) {
                jobRecord = db.getJob();
                photoList = db.getPhotos(Long.valueOf(jobRecord.get("VCRJOBID")));
            }
            
            if (!photoList.isEmpty()){
                vidPieceCount = Integer.valueOf(photoList.get(0).get("VCRVIDEOPIECES"));
                int totalProgress;
                synchronized (progressCount) {
                    totalProgress = progressCount;
                }
                progressBar.setMax(vidPieceCount);
                progressBar.setProgress(totalProgress);
                // All video pieces uploaded: wait for the partial secret
                if (totalProgress >= vidPieceCount) {
                    jobRecord.put("VCRSTATUS", String.valueOf(3));
                    synchronized (db) {
                        db.saveJob(jobRecord);
                    }
                    busy = false;
                    pendingPhotos = new ArrayList();
                    setRandomDigits(null);
                    jobState = 3;
                    synchronized(progressCount) {
                        progressCount = 0;
                    }
                    showSubmittedPage();
                }
            }
        }


    }

    /**
     * A single photo record with VCRPHOTOSTATUS 1 moves the job to status 3 and shows the
     * submitted page. Otherwise, a first photo record is created when none exist, and the identify
     * page for status 1 or 2 is shown.
     */
    protected void showJobState(Long jobId) {
        VcrDatabase db = VcrDatabase.getInstance(this);
        ArrayList<HashMap<String, String> > photoList;
        synchronized (db) {
            photoList = db.getPhotos(jobId);
        }

        if(photoList.size() == 1 && Integer.valueOf(photoList.get(0).get("VCRPHOTOSTATUS")) == 1) {
            HashMap<String, String> jobRecord;
            synchronized (db) {
                jobRecord = db.getJob();
            }
            jobRecord.put("VCRSTATUS", String.valueOf(3));
            synchronized (db) {
                db.saveJob(jobRecord);
            }
            jobState = 3;
            requestNotHandled = false;
            showSubmittedPage();
        }
        else {
            if(photoList.size() == 0) {
                synchronized (db) {
                    db.addPhoto(jobId, 1, 1);
                }
            }
            
            if (jobState == 1) {
                setContentView(R.layout.vcr_identify_1);
                findViewById(R.id.vcr_identify_proceed).setOnClickListener(this);
            }
            else if (jobState == 2) {
                setContentView(R.layout.vcr_identify_2);
                // Step 0 offers only digit generation; step 1 shows the existing digits and
                // enables recording, so returning to this page does not issue new digits.
                if (this.getRandomDigits() == null) {
                    this.setupIdentifyButtons(0);
                } else {
                    this.setupIdentifyButtons(1);
                }
            }
        }    
    }

    @Override
    public void onSuccess() {
        if (!busy)
            return;

        Toast.makeText(VCRActivity.this, R.string.vcr_network_not_stable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        if (jobState != 1) {
            busy = false;
            refreshScreen();
            Toast.makeText(VCRActivity.this, R.string.vcr_no_network, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * With no job record, falls back to status -3. When idle, it maps -3, 1, 2, 0, 4, 3, -1 and 6
     * to pages. When busy, it shows progress text for -3, 1, 4 and 3 only. Any other status leaves
     * the current view unchanged.
     */
    public void refreshScreen() {
        HashMap<String, String> jobRecord = new HashMap<String, String>();
        VcrDatabase db = VcrDatabase.getInstance(this);
        synchronized (db) {
            jobRecord = db.getJob();
        }

        if (jobRecord.isEmpty()) {
            jobState = -3;
            this.showStartRecoveryPage();
        } else {
            jobState = Integer.valueOf(jobRecord.get("VCRSTATUS"));

            if (!busy) {
                switch (jobState) {
                    case -3:
                        this.showStartRecoveryPage();
                        break;
                        
                    case 1:
                    case 2:
                        // The review page needs all three of issued digits, pending photos and a
                        // recorded video path; missing any of them returns to the identify flow.
                        if(getRandomDigits() != null && !pendingPhotos.isEmpty() && videoPath != null)
                            this.showReviewVideo();
                        else
                        showJobState(Long.valueOf(jobRecord.get("VCRJOBID")));  
                        break;
                        
                    case 0:
                        this.showSetUpPasswordPage();
                        break;
                        
                    case 4:
                        this.showVerifyPasswordPage();
                        break;
                        
                    case 3:
                        this.showSubmittedPage();
                        break;
                        
                    case -1:
                        this.showFailPage();
                        break;
                    case 6:
                        showVCodePage();
                        break;
                }
            } else {
                switch (jobState) {
                    case -3:
                        this.showProgress(R.string.vcr_progress_text_start_job);
                        break;
                        
                    case 1:
                        if (processingVideo) {
                            this.showProgress(R.string.vcr_processing_video);
                        } else {
                            this.showProgress(R.string.vcr_progress_text_upload_photo);
                        }
                        break;
                        
                    case 4:
                        if (!cancelRequested) {
                            this.showProgress(R.string.vcr_progress_text_retrieve_partial_secret);
                        } else {
                            this.showProgress(R.string.vcr_progress_text_cancel_job);
                        }
                        break;

                    case 3:
                        this.showProgress(R.string.vcr_progress_text_check_status);
                        break;
                }
            
            }
        }

    }

    /**
     * vcr_start_recovery is shared by the start, submitted, v-code and fail pages, so the click on
     * vcr_button is told apart only by jobState.
     */
    protected void showStartRecoveryPage() {
        setContentView(R.layout.vcr_start_recovery);
        ((TextView) findViewById(R.id.vcr_text)).setText("");
        ((TextView) findViewById(R.id.vcr_text_description)).setText("");
        findViewById(R.id.vcr_button).setOnClickListener(this);
    }

    protected void showWarningPage() {
        setContentView(R.layout.vcr_warning_page);
        findViewById(R.id.vcr_warning_ok_button).setOnClickListener(this);
        findViewById(R.id.vcr_warning_cancel_button).setOnClickListener(this);
    }

    protected void showSetUpPasswordPage() {
        setContentView(R.layout.vcr_set_up_temp_password);
        passwordField = (EditText) findViewById(R.id.vcr_password_et);
        confirmPasswordField = (EditText) findViewById(R.id.vcr_confirm_password_et);
        findViewById(R.id.vcr_set_up_password_ok_button).setOnClickListener(this);
    }

    /**
     * The video file is the stored base path plus "." and MediaConstants.videoExtension; playback
     * starts in onPrepared once the player is ready.
     */
    protected void showReviewVideo() {
        setContentView(R.layout.vcr_review_video);
        if(mediaController == null)
        {
            mediaController = new MediaController(VCRActivity.this);
        }
        videoView = (VideoView) findViewById(R.id.vcr_video);
        videoView.setMediaController(mediaController);
        String filePath = videoPath + "." + MediaConstants.videoExtension;
        File videoFile = new File(filePath);
        Uri videoUri = Uri.fromFile(videoFile);
        videoView.setVideoURI(videoUri);

        videoView.setOnPreparedListener(VCRActivity.this);
        
        findViewById(R.id.vcr_video_submit).setOnClickListener(VCRActivity.this);
        findViewById(R.id.vcr_video_discard).setOnClickListener(this);
        ((TextView) findViewById(R.id.vcr_video_rn)).setText(getResources().getString(R.string.vcr_random_digits) + " " + getRandomDigits() + " " + getResources().getString(R.string.vcr_random_digits_1));
    }

    /**
     * Uses the same shared layout and button as the start page; the button label becomes the
     * status-check text, handled in onClick for jobState 3.
     */
    protected void showSubmittedPage() {
        setContentView(R.layout.vcr_start_recovery);
        if (requestNotHandled) {
            requestNotHandled = false;
            String currentDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            ((TextView) findViewById(R.id.vcr_text)).setText(currentDateAndTime + ": "+ getResources().getString(R.string.vcr_request_not_handle));
        }
        else{
            ((TextView) findViewById(R.id.vcr_text)).setText(R.string.vcr_after_submit_photo);       
        }
        
        ((Button) findViewById(R.id.vcr_button)).setText(R.string.vcr_check_status);
        findViewById(R.id.vcr_button).setOnClickListener(this);
    }

    protected void showVerifyPasswordPage() {
        setContentView(R.layout.vcr_verify_password_page);
        verifyPasswordField = (EditText) findViewById(R.id.vcr_verify_password_et);
        findViewById(R.id.vcr_verify_password_ok_button).setOnClickListener(this);
        findViewById(R.id.vcr_start_over_button).setOnClickListener(this);
    }

    protected void showVCodePage() {
        setContentView(R.layout.vcr_start_recovery);
        ((TextView) findViewById(R.id.vcr_text_description)).setText(R.string.vcr_show_vcode_title);
        ((TextView) findViewById(R.id.vcr_text)).setText(vcode);
        ((Button) findViewById(R.id.vcr_button)).setText(R.string.vcr_show_vcode_button);
        findViewById(R.id.vcr_button).setOnClickListener(this);
    }

    protected void showFailPage() {
        setContentView(R.layout.vcr_start_recovery);
        ((TextView) findViewById(R.id.vcr_text)).setText(R.string.vcr_fail_text);
        ((Button) findViewById(R.id.vcr_button)).setText(R.string.vcr_start_over);
        findViewById(R.id.vcr_button).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 returns a photo path, which is attached to the last photo record of the
        // current job.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null){
            String photoPath = data.getStringExtra("VCRPHOTOPATH");
            VcrDatabase db = VcrDatabase.getInstance(getApplicationContext());
        
            if(photoPath !=null){
                synchronized (db){
                    HashMap<String, String> jobRecord = db.getJob();
                    String currentJobId = jobRecord.get("VCRJOBID");
                    ArrayList<HashMap<String, String> > photoList = db.getPhotos(Long.valueOf(currentJobId));
                    int lastrecord = photoList.size() - 1;
                    HashMap<String, String> lastPhotoRecord = photoList.get(lastrecord);
                    Long lastPhotoId = Long.valueOf(lastPhotoRecord.get("VCRPHOTOID"));
                    db.setPhotoPath(lastPhotoId, photoPath);
                }
            }
        }

        // Request code 22 is the video capture launched from the take-video button. busy and
        // processingVideo are set before VideoUploadTask starts so any refresh shows the
        // processing page, and the digits saved at launch are restored.
        if (requestCode == 22) {
            if(resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri videoUri = data.getData();
                    busy = true;
                    processingVideo = true;
                    new VideoUploadTask(this).execute(videoUri);
                    this.showProgress(R.string.vcr_processing_video);
                    setRandomDigits(savedRandomDigits);
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled recording clears the current digits; savedRandomDigits itself is
                // left as is.
                setRandomDigits(null);
            }
        }
    }


    /**
     * Always attaches click listeners to both buttons; only steps 0 and 1 change enabled state and
     * visibility.
     */
    protected void setupIdentifyButtons(int step) {
        takePhotoButton = (Button) findViewById(R.id.vcr_take_photo_take);
        randomNumberView = (TextView) findViewById(R.id.vcr_random_number);
        Button generateRandomDigitsButton = (Button) findViewById(R.id.vcr_generate_random_digits);

        takePhotoButton.setOnClickListener(this);
        generateRandomDigitsButton.setOnClickListener(this);


        switch (step) {
            case 0:
                takePhotoButton.setEnabled(false);
                randomNumberView.setVisibility(View.INVISIBLE);
                generateRandomDigitsButton.setEnabled(true);
                break;

            case 1:
                takePhotoButton.setEnabled(true);
                randomNumberView.setVisibility(View.VISIBLE);
                if (getRandomDigits() != null)
                    randomNumberView.setText(getRandomDigits());
                generateRandomDigitsButton.setEnabled(false);
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        VcrDatabase db = VcrDatabase.getInstance(this);
        HashMap<String, String> jobRecord = new HashMap<String, String>();

        switch (v.getId()) {
            case R.id.vcr_progress_cancel:
                // Sets the shared upload skip flag and drops busy, so refreshScreen shows the
                // input page for the current status instead of progress.
                VcrPartUploadTask.skipNext = true;
                busy = false;
                refreshScreen();
                break;

            case R.id.vcr_identify_proceed:
                synchronized (db) {
                    jobRecord = db.getJob();
                }
                jobState = 2;
                this.showJobState(Long.valueOf(jobRecord.get("VCRJOBID")));
                break;
                
            // Only acts when no digits are issued, so repeated taps cannot replace the shown
            // digits.
            case R.id.vcr_generate_random_digits:
                if (this.getRandomDigits() == null) {
                    secondsLeft = videoDurationSeconds;
                    randomDigitsTimer = new RandomDigitsTimer(this, videoDurationSeconds * 1000L, 1000L);
                    SecureRandom rand = new SecureRandom();
                    int dgt = digitCount;
                    int minVal = 1;

                    // Computes 10^digitCount, here 100000, so nextInt gives 0..99999; a draw of
                    // 427 is shown as "00427".
                    while (dgt > 0) {
                        minVal *= 10;
                        --dgt;
                    }

                    this.setRandomDigits(rand.nextInt(minVal));
                    randomNumberView.setVisibility(View.VISIBLE);
                    if (this.getRandomDigits() != null) {
                        randomNumberView.setText(this.getRandomDigits());
                    }

                    takePhotoButton.setEnabled(true);
                    takePhotoButton.setOnClickListener(this);
                    takePhotoButton.setText(getResources().getString(R.string.vcr_identify_action2_text) + "(" + secondsLeft + ")");
                    randomDigitsTimer.start();
                    // Disables the generate button so the digits cannot be replaced during the
                    // countdown.
                    v.setEnabled(false);
                }
                break;
                
            case R.id.vcr_take_photo_take:
                // The timer is stopped and dropped before the camera starts, so it does not keep
                // ticking while the camera app is in front.
                if (randomDigitsTimer != null) {
                    randomDigitsTimer.cancel();
                    randomDigitsTimer = null;
                }

                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Asks the camera app for the front camera and a recording limit of
                // videoDurationSeconds; request code 22 is matched in onActivityResult.
                takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDurationSeconds.intValue());
                startActivityForResult(takeVideoIntent, 22);
                // The issued digits are kept so they can be restored after onStop clears
                // randomDigits.
                savedRandomDigits = randomDigits;
                break;

            case R.id.vcr_video_submit:
            	busy = true;
            	// Resets the skip flag that a previous cancel may have set before starting a new
            	// part upload.
            	VcrPartUploadTask.skipNext = false;
            	new VcrPartUploadTask().execute();
            	showProgress(R.string.vcr_progress_text_upload_photo);
            	break;
            	
            case R.id.vcr_video_discard:
                // Discarding clears the photo table, the video path, the digits and the piece
                // count; refreshScreen then falls back to the identify page, and showJobState
                // creates a fresh photo record.
                pendingPhotos = new ArrayList();
                videoPath = null;
                setRandomDigits(null);
                
                synchronized (db) {
                    db.deleteTable("VCRPHOTOTABLE");
                }
                
                synchronized (progressCount) {
                    progressCount = 0;
                }
                refreshScreen();
                break;
                
            case R.id.vcr_set_up_password_ok_button:
                // The password needs at least 4 characters and must match the confirmation; each
                // failure marks its field and leaves the page open.
                if (passwordField.getText().toString().length() < 4) {
                    passwordField.setError(getResources().getString(R.string.vcr_password_less_than_4));
                    break;
                }
                else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    confirmPasswordField.setError(getResources().getString(R.string.vcr_password_mismatch));
                    break;
                }
                
                else {
                    synchronized (db) {
                        jobRecord = db.getJob();
                    }        
                    // Only the hash from LoginActivity.hashPassword is stored, with status 1,
                    // which moves the flow to the identify pages.
                    jobRecord.put("VCRPASSWORDHASH", LoginActivity.hashPassword(passwordField.getText().toString()));
                    jobRecord.put("VCRSTATUS", String.valueOf(1));            
                    
                    synchronized (db) {
                        db.saveJob(jobRecord);
                    }
                    jobState = 1;
                    InputMethodManager inputMan = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when a view has focus, because
                    // hideSoftInputFromWindow needs that view's window token.
                    if (getCurrentFocus() != null)
                        inputMan.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    this.showJobState(Long.valueOf(jobRecord.get("VCRJOBID")));
                }
                break;

            case R.id.vcr_button:
                // The three checks run in order on the same jobState. The -3 check comes first, so
                // the fail path below, which sets jobState to -3, does not also open the warning
                // page in the same click.
                if (jobState == -3) {
                    savedRandomDigits = null;
                    this.showWarningPage();
                }

                // Starts the status check: progress is shown, and requestNotHandled is armed so
                // the submitted page reports a timestamped not-handled message if the job is still
                // in status 3 afterwards.
                if (jobState == 3) {
                    this.showProgress(R.string.vcr_progress_text_check_status);
                    requestNotHandled = true;
                    busy = true;
                    new FlushQueueTask().execute();
                }

                // Status 6 and status -1 both wipe the database and the saved digits; 6 then
                // closes the activity, while -1 returns to the start page.
                if (jobState == 6 || jobState == -1) {
                    synchronized (db) {
                        db.clearAll();
                    }
                    savedRandomDigits = null;

                    if (jobState == 6)
                        finish();
                    else {
                        jobState = -3;
                        this.showStartRecoveryPage();
                    }
                }
                
                break;
                
            case R.id.vcr_verify_password_ok_button:
                // The entered password is hashed and compared with the stored VCRPASSWORDHASH; a
                // mismatch marks the field and stops here.
                if (verifyPasswordField.getText().toString().length() < 4) {
                    verifyPasswordField.setError(getResources().getString(R.string.vcr_password_less_than_4));
                    break;
                }
                else {
                    synchronized (db) {
                        jobRecord = db.getJob();
                    }
                    String userHash = LoginActivity.hashPassword(verifyPasswordField.getText().toString());
                    String dbHash = jobRecord.get("VCRPASSWORDHASH");
                    if (!dbHash.equals(userHash)) {
                        verifyPasswordField.setError(getResources().getString(R.string.vcr_password_mismatch));
                        break;
                    } else {
                        // generate private and public keys and update
                        String[] keys = QSystem.elGamalGenerateKeyPair(QSystem.loadDhParams(this.getApplicationContext()));

                        // The key pair comes back as an array with the private key at index 0 and
                        // the public key at index 1, and both are saved to the job before
                        // VcrJobTask starts.
                        jobRecord.put("VCRPRIVATEKEY", keys[0]);
                        jobRecord.put("VCRPUBLICKEY", keys[1]);

                        synchronized (db) {
                            db.saveJob(jobRecord);
                        }
                        busy = true;
                        new VcrJobTask().execute();
                        InputMethodManager inputMan = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null)
                            inputMan.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        this.showProgress(R.string.vcr_progress_text_retrieve_partial_secret);
                    }
                }
                break;
                
            case R.id.vcr_start_over_button:
                // cancelRequested makes a busy status 4 show the cancel text, until onComplete
                // clears it.
                busy = true;
                cancelRequested = true;

                this.showProgress(R.string.vcr_progress_text_cancel_job);
                new KeyPostTask().execute();
                break;
                
            case R.id.vcr_warning_ok_button:
                // Saves a fresh job record with id -1, queue order 0 and status -3; busy makes
                // refreshScreen show the start-job progress while ClearQueueTask runs.
                jobState = -3;
                jobRecord.put("VCRJOBID", "-1");
                jobRecord.put("VCRQUEUEORDER", "0");
                jobRecord.put("VCRSTATUS", String.valueOf(-3));

                db.saveJob(jobRecord);
                busy = true;

                new ClearQueueTask().execute();
                this.showProgress(R.string.vcr_progress_text_start_job);
                break;
                
            case R.id.vcr_warning_cancel_button:
                // Leaves the job record untouched and returns to the start page.
                jobState = -3;
                showStartRecoveryPage();
                break;
                
            default:
                break;
        }
    }    
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaController.show(500000);
        videoView.start();
    }
}
