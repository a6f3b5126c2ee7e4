/*
 * Shows the current user's profile: the photo, the ID, account rows worked out from the server
 * dates in AccountStore, a spinner for the VC require frequency and the chosen third-party cloud.
 * onCreate builds the screen in a fixed order. The cloud name in the launching intent decides
 * whether a Google legal row is added, buildInfoItems fills the account rows, and updateCloudState
 * then reads the stored cloud choice and resizes the account list. onResume, onDismissed and
 * refreshAccount repeat parts of this work. onActivityResult takes the camera photo and the
 * results of the cloud sign-in flows. While shown, the activity holds itself in
 * SyncUtils.currentActivity.
 */
package ca.galdanex.camera;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ca.galdanex.sync.ActivityStorage;
import ca.galdanex.sync.CloudProvider;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.PhotoSizeCheckTask;
import ca.galdanex.sync.SyncUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class ProfilePageActivity class implements profile page activity.
 *
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked", "ConstantConditions"})
public class ProfilePageActivity extends KeyAwareActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        DismissListener {
    private CornerListView photoOptionList = null;
    private CornerListView accountInfoList = null;
    private ImageView profilePhoto;

    private List pendingList = null;
    // Backing data for accountInfoList, with one map per row. The SimpleAdapter binds each map's
    // "text" key to setting_list_item_text, and onItemClick reads rows back by position, so the
    // list and the adapter must stay in the same order.
    private List infoItems = null;

    private SimpleAdapter spareAdapter = null;
    private SimpleAdapter infoAdapter = null;

    private TextView cloudNameView;
    private Button chooseCloudButton;
    // onCreate overwrites this with the intent extra, which may be null, and updateCloudState
    // overwrites it again from AccountStore.
    private String cloudName = CloudProvider.NONE.getLabel();
    // Set only in onCreate, from the intent extra. buildInfoItems adds the Google legal row only
    // when this is true.
    private boolean isGoogleDrive = false;

    /**
     * Method setListViewHeightBasedOnChildren measures this SimpleAdapter/listview into width/height
     * based on its number of items for exact display.
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Adds up the measured height of every row, plus one divider between each pair of rows, so
        // the list can be shown at full height inside a scrolling page. For example, 3 rows of 48
        // px with 1 px dividers give 3*48 + 2*1 = 146 px.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        View view = null;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so the adapter may reuse it
            // while measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The height spec is UNSPECIFIED, so each row reports its natural height.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // requestLayout applies the new height on the next layout pass.
        listView.requestLayout();
    }

    // Static form of getFormattedDates for callers that have only a Context, using the same month
    // arithmetic. Both entries stay null when serverDates[0] is null, empty or no longer than 4
    // characters.
    public static String[] getFormattedDatesFor(Context context) {

        String[] result = new String[2];
        AccountStore accountStore = AccountStore.getInstance(context.getApplicationContext());
        String[] serverDates = accountStore.getServerDates();

        if ((serverDates[0] != null) && !serverDates[0].isEmpty()
                && (serverDates[0].length() > 4)) {
            String expiredMonth;
            String expiredYear;
            String date;
            // serverDates[1] must begin with a yyyy-MM-dd value, and serverDates[2] and [3] must
            // parse as integers; otherwise substring or Integer.valueOf throws.
            String regDateStr = serverDates[1];
            String regDateYearStr = regDateStr.substring(0, 4);
            String regDateMonStr = regDateStr.substring(5, 7);
            String regDateDayStr = regDateStr.substring(8, 10);
            int regDateYear = Integer.valueOf(regDateYearStr);
            int regDateMon = Integer.valueOf(regDateMonStr) - 1;
            int earnedMonth = Integer.valueOf(serverDates[2]);
            // Counts months from year zero: the zero-based registration month plus the earned
            // months. The paid months are then added on top.
            int totalEarnedMonth = regDateYear * 12 + regDateMon + earnedMonth;
            int paidMonth = Integer.valueOf(serverDates[3]);
            int totalPaidupMonth = totalEarnedMonth + paidMonth;
            // Dividing by 12 gives the expiry year, and the remainder, shifted back to one-based,
            // gives the month.
            expiredYear = String.valueOf(totalPaidupMonth / 12);
            expiredMonth = String.valueOf(totalPaidupMonth % 12 + 1);
            if (expiredMonth.length() == 1) {
                expiredMonth = "0" + expiredMonth;
            }

            date = expiredMonth + "/" + expiredYear.substring(2, 4);
            result[0] = date;
            date = expiredYear + "-" + expiredMonth + "-" + regDateDayStr;
            result[1] = date;

        }
        return result;
    }

    // Replaces infoItems with a new list rather than filling the old one, so any adapter built on
    // the previous list no longer sees the rows.
    private void buildInfoItems() {
        AccountStore accountStore = AccountStore.getInstance(getApplicationContext());
        String[] serverDates = accountStore.getServerDates();
        infoItems = new ArrayList();
        // Same test that getFormattedDates uses, so the else branch runs only when that method
        // fills its result. Without usable dates, three "acquiring" placeholder rows are shown.
        if ((serverDates[0] == null) || serverDates[0].isEmpty() || (serverDates[0].length() <= 4)) {
            String regDate = getApplicationContext().getResources().getString(R.string.RegDate);
            String expDate = getApplicationContext().getResources().getString(R.string.ExpDate);
            String earnedMonthWording = getApplicationContext().getResources().getString(R.string.Earnedmonth);
            String acquireingWording = getApplicationContext().getResources().getString(R.string.Acquring);

            Map<String, String> item1 = new HashMap<String, String>();
            item1.put("text", regDate + " " + acquireingWording + "...");
            infoItems.add(item1);

            Map<String, String> item2 = new HashMap<String, String>();
            item2.put("text", expDate + " " + acquireingWording + "...");
            infoItems.add(item2);

            Map<String, String> item3 = new HashMap<String, String>();
            item3.put("text", earnedMonthWording + " " + acquireingWording + "...");
            infoItems.add(item3);

        } else {
            String regDate = getApplicationContext().getResources().getString(R.string.RegDate);
            String expDate = getApplicationContext().getResources().getString(R.string.ExpDate);
            String earnedMonthWording = getApplicationContext().getResources().getString(R.string.Earnedmonth);
            Map<String, String> item1 = new HashMap<String, String>();

            // Only the first 10 characters of the registration value, its yyyy-MM-dd part, are
            // shown.
            item1.put("text", regDate + "        " + (serverDates[1]).substring(0, 10));
            infoItems.add(item1);

            // Index 1 holds the yyyy-MM-dd form of the expiry date.
            String[] formattedDates = getFormattedDates();
            Map<String, String> item2 = new HashMap<String, String>();
            item2.put("text", expDate + "        " + formattedDates[1]);
            infoItems.add(item2);

            Map<String, String> item3 = new HashMap<String, String>();
            // Shows serverDates[3], the same value getFormattedDates adds as paid months.
            item3.put("text", earnedMonthWording + "        " + serverDates[3]);
            infoItems.add(item3);

            // serverDates[5] must be non-null here. The unpaid charge row is added for any value
            // other than the exact string "0", so the list has three or four account rows.
            if (!serverDates[5].equals("0")) {
                String unpaidChargeWording = getResources().getString(R.string.unpaidcharge);
                Map<String, String> item4 = new HashMap<String, String>();
                item4.put("text", unpaidChargeWording + ": " + "$" + serverDates[5]);
                infoItems.add(item4);
            }

        }

        // Appended last, whichever branch ran. onItemClick recognises this row by its exact text,
        // so the two strings must match.
        if (isGoogleDrive) {
            Map<String, String> item5 = new HashMap<String, String>();
            item5.put("text", "Legal Notices From Google");
            infoItems.add(item5);
        }

    }

    @Override public void onDismissed()
    {
        // Called through DismissListener. It rereads the stored cloud choice, so the label and the
        // button reflect any change.
        updateCloudState();
    }

    /**
     * Method updateCloudState shows the chosen third party cloud and updates the choose button.
     */
    void updateCloudState()
    {
        // The stored choice for the current email replaces any name that came with the intent.
        cloudName = AccountStore.getInstance(this).getThirdPartyCloudName(AppState.getInstance().getEmailId());
        cloudNameView = (TextView) findViewById(R.id.thirdpartycloudname);
        chooseCloudButton = (Button) findViewById(R.id.choosecloud);
        // There are three states. "Not yet chosen" and "chose none" both keep the button enabled,
        // each with its own prompt. Any other value is a provider name, shown as the text of a
        // disabled button.
        if (cloudName.equals(CloudProvider.NOTSET.getLabel())) {
            cloudNameView.setText(R.string.youhavenotchosen);
            chooseCloudButton.setEnabled(true);
            chooseCloudButton.setText(R.string.Choose_Cloud);
        } else if (cloudName.equals(CloudProvider.NONE.getLabel())) {
            cloudNameView.setText(R.string.youchoosenot);
            chooseCloudButton.setEnabled(true);
            chooseCloudButton.setText(R.string.changemind);
        } else {
            cloudNameView.setText(R.string.thisdevice);
            chooseCloudButton.setEnabled(false);
            chooseCloudButton.setText(cloudName);
        }
        // A new listener is attached on every call.
        chooseCloudButton.setOnClickListener(new SelectCloudClickListener(this));
        // Needs accountInfoList to be set and to have its adapter, which is why onCreate calls
        // this method only after building the list.
        setListViewHeightBasedOnChildren(accountInfoList);
    }
    /**
     * Method refreshAccount shows the account's server dates and the cloud choice again.
     */
    public void refreshAccount() {
        buildInfoItems();
        // A new adapter is needed because buildInfoItems has replaced infoItems with a new list.
        infoAdapter = new SimpleAdapter(getApplicationContext(), infoItems, R.layout.main_tab_setting_list_item,
                new String[] { "text" }, new int[] { R.id.setting_list_item_text });
        accountInfoList.setAdapter(infoAdapter);
        updateCloudState();
    }

    /**
     * Method getFormattedDates returns the expiration date as MM/yy and yyyy-MM-dd.
     * @return String[] of formatted dates.
     */
    public String[] getFormattedDates() {
        String[] result = new String[2];

        AccountStore accountStore = AccountStore.getInstance(getApplicationContext());
        String[] serverDates = accountStore.getServerDates();

        // Both entries of result stay null unless serverDates[0] is longer than 4 characters.
        // Example: year 2000, month 11 (10 zero-based), 1 earned and 2 paid months give
        // 24000+10+1+2 = 24013 months. 24013/12 = 2001 and 24013%12+1 = 2, so the result is
        // "02/01" and "2001-02-" followed by the registration day.
        if ((serverDates[0] != null) && !serverDates[0].isEmpty() && (serverDates[0].length() > 4)) {
            // expiredMonth & expiredYear are the final expiration times.
            String expiredMonth;
            String expiredYear;
            String date;
            String regDateStr = serverDates[1];
            String regDateYearStr = regDateStr.substring(0, 4);
            String regDateMonStr = regDateStr.substring(5, 7);
            String regDateDayStr = regDateStr.substring(8, 10);
            int regDateYear = Integer.valueOf(regDateYearStr);
            int regDateMon = Integer.valueOf(regDateMonStr) - 1;
            int earnedMonth = Integer.valueOf(serverDates[2]);
            int totalEarnedMonth = regDateYear * 12 + regDateMon + earnedMonth;
            int paidMonth = Integer.valueOf(serverDates[3]);
            int totalPaidupMonth = totalEarnedMonth + paidMonth;
            expiredYear = String.valueOf(totalPaidupMonth / 12);
            expiredMonth = String.valueOf(totalPaidupMonth % 12 + 1);
            if (expiredMonth.length() == 1) {
                expiredMonth = "0" + expiredMonth;
            }

            // yy is characters 2 to 3 of the year, so the year needs at least four digits.
            date = expiredMonth + "/" + expiredYear.substring(2, 4);

            result[0] = date;

            // The day is copied unchanged from the registration date.
            date = expiredYear + "-" + expiredMonth + "-" + regDateDayStr;

            result[1] = date;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 is the camera, 11 and 13 are cloud sign-in steps, and 15 and 17 bind
        // the cloud service. 1 and 14 are accepted and ignored.
        if (requestCode == 0) {
            // profile photo taken by the camera
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The camera returns the photo path without its extension. The path is stored
                    // in AccountStore and AppState, and the image is then decoded from that path
                    // plus ".jpg".
                    if (data.getStringExtra("VCRPHOTOPATH") != null) {
                        AccountStore.getInstance(getApplicationContext()).setProfilePhoto(
                                AppState.getInstance().getEmailId(), data.getStringExtra("VCRPHOTOPATH"), 1);

                        AppState.getInstance().setProfilePhotoPath(data.getStringExtra("VCRPHOTOPATH"));

                        new PhotoSizeCheckTask().execute();

                        Bitmap photoBitmap = BitmapFactory.decodeFile(
                                data.getStringExtra("VCRPHOTOPATH") + "." + "jpg"
                        );
                        profilePhoto.setImageBitmap(photoBitmap);
                    }
                }
            }

        } else if (requestCode == 1) {
        } else if (requestCode == 11) {
            // On success the cloud service connects only when a network is available. Any other
            // result shows the cloud change dialog with the Dropbox error texts.
            if (resultCode == Activity.RESULT_OK) {
                if (NetworkState.getState(getApplicationContext()) != NetworkState.NONE) {
                    CloudUtils.createCloudService().connect(this);
                }
            } else {
                CloudUtils.showCloudChangeDialog(this, R.string.dropbox_error_title,
                        R.string.dropbox_error_message);
            }
        } else if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen account name comes back as authAccount. Its position among the device
                // accounts is kept in CloudUtils.retryCount; if names repeat, the last match wins.
                CloudUtils.supportEmail = data.getStringExtra("authAccount");
                Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
                for (int index = 0; index < accounts.length; index++) {
                    if (accounts[index].name.equals(CloudUtils.supportEmail)) {
                        CloudUtils.retryCount = index;
                    }
                }
                // Connects only when a cloud service exists and a network is present.
                if (CloudUtils.createCloudService() != null && NetworkState.getState(getApplicationContext()) != NetworkState.NONE) {
                    CloudUtils.createCloudService().connect(this);
                }
            }
        } else if (requestCode == 14) {
        } else if (requestCode == 15) {
            if (data != null) {
                ActivityStorage cloudService =  (ActivityStorage)CloudUtils.createCloudService();
                // The returned data string goes to the cloud service, which must be an
                // ActivityStorage for the cast to succeed. 17 is also the request code handed to
                // the Play services error dialog in onItemClick.
                cloudService.bindActivity(data.getDataString(),this);
            }
        } else if(requestCode == 17) {
            if (data != null) {
                ActivityStorage cloudService =  (ActivityStorage)CloudUtils.createCloudService();
                cloudService.bindActivity(data.getDataString(), this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_page);

        Intent intent = getIntent();
        // May be null when the extra is absent; isGoogleDrive then stays false.
        cloudName = intent.getStringExtra("ThirdPartyCloudName");
        if (cloudName != null) {
            isGoogleDrive = cloudName.equals(CloudProvider.GoogleDrive.getLabel());
        }

        profilePhoto = (ImageView)findViewById(R.id.profile_photo);
        TextView usernameTextView = (TextView)findViewById(R.id.name);

        AccountStore accountStore = AccountStore.getInstance(this);
        // Index 1 holds the user name shown under the ID label, and index 9 holds the profile
        // photo path, which is empty when no photo is set.
        String[] results = accountStore.getAllUsers();

        this.getApplication().getResources().getString(R.string.ID);

        this.getApplication().getResources().getString(R.string.email);

        String idLabel = this.getApplication().getResources().getString(R.string.BicDroidID);
        usernameTextView.setText(idLabel + "\n" + results[1]);

        if (results[9].isEmpty() == false) {
            String photoPath = results[9];
            int faceOrient = accountStore.getFaceOrientation();

            // The photo is rotated by the stored face orientation before it is shown.
            Bitmap thumbPhoto = UserCredentialSetAndCheckActivity.loadRotatedBitmap(
                    photoPath, null, faceOrient);

            profilePhoto.setImageBitmap(thumbPhoto);
        }

        profilePhoto.setOnClickListener(new ProfileNoOpListener(this));

        accountInfoList = (CornerListView)findViewById(R.id.setting_accountinfo);

        // isGoogleDrive must be set before this call, because it decides whether the legal row is
        // added.
        buildInfoItems();

        infoAdapter = new SimpleAdapter(getApplicationContext(),
                infoItems,
                R.layout.main_tab_setting_list_item,
                new String[] { "text" },
                new int[] { R.id.setting_list_item_text }
        );
        accountInfoList.setAdapter(infoAdapter);
        accountInfoList.setOnItemClickListener(this);

        // Cleared in onStop only while it still points to an instance of this class.
        SyncUtils.currentActivity = this;

        Spinner spinner = (Spinner) findViewById(R.id.setting);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.vcrequireoptions, android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // The stored frequency is a position in R.array.vcrequireoptions. onItemSelected writes
        // the chosen position back.
        spinner.setSelection(accountStore.getVCRequireFrequency(results[1]));

        // Runs after the account list has its adapter, because this call resizes that list.
        updateCloudState();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent == photoOptionList) {
            Intent intent;

            switch (position) {
                case 0:
                    // Starts the camera with request code 0; onActivityResult stores the photo it
                    // returns.
                    intent = new Intent(this.getApplicationContext(), AndroidCameraActivity.class);
                    AppState.getInstance().setStorageMode(4);
                    AppState.getInstance().setFlagBo(true);
                    startActivityForResult(intent, 0);
                    break;
                default:
                    break;
            }
        }

        if (parent == accountInfoList) {
            // Rows are matched by text, not by position, because the legal row comes after three
            // or four account rows.
            if (((Map) infoItems.get(position)).get("text") != null
                    && ((Map) infoItems.get(position)).get("text").equals("Legal Notices From Google")) {
                // Any reflection failure, including the Play services class being absent, is
                // caught and the click has no effect.
                try {
                    // Google Play services is reached by reflection so it stays optional.
                    Class<?> classType = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                    Method isGooglePlayServiceAvailable = classType.getMethod("isGooglePlayServicesAvailable", Context.class);
                    Method getOpenSourceSoftwareLicenseInfo = classType.getMethod("getOpenSourceSoftwareLicenseInfo", Context.class);
                    Method showErrorDialogFragment = classType.getMethod("showErrorDialogFragment", int.class, Activity.class, int.class);
                    Object receiver = null;
                    Object[] argList = new Object[] {this.getApplicationContext()};
                    // The methods are static, so the receiver is null. A result of 0 shows the
                    // license text in a dialog; any other code is passed to
                    // showErrorDialogFragment with request code 17.
                    Integer getResult = (Integer) isGooglePlayServiceAvailable.invoke(receiver, argList);
                    if (getResult.equals(0)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Legal Notices From Google").setMessage((String) getOpenSourceSoftwareLicenseInfo.invoke(receiver, argList));
                        builder.show();
                    } else {
                        showErrorDialogFragment.invoke(receiver, getResult.intValue(), this, 17);
                    }
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Saves the selected position as the frequency for the current email.
        AccountStore.getInstance(ProfilePageActivity.this).setVCRequireFrequency(pos, AppState.getInstance().getEmailId());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override protected void onResume() {
        super.onResume();
        updateCloudState();
        SyncUtils.currentActivity = this;
        // Reconnects the cloud service only when a network is present, a service exists and it is
        // not already running.
        if (NetworkState.getState(getApplicationContext()) != NetworkState.NONE
                && CloudUtils.createCloudService() != null && !CloudUtils.createCloudService().isRunning()) {
            CloudUtils.createCloudService().connect(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The type check leaves the field alone when another activity has already taken it, since
        // a newly shown activity resumes before this one stops.
        if (SyncUtils.currentActivity instanceof ProfilePageActivity) {
            SyncUtils.currentActivity = null;
        }
    }
}
