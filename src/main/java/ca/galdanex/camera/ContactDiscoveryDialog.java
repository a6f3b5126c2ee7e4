/*
 * Dialog that finds nearby app users over Bluetooth and saves the ones the user ticks. On create
 * it registers a receiver for device-found and discovery start and finish broadcasts, and asks the
 * system to make the device discoverable. When that request returns anything but cancel, the
 * adapter name is set to a space-led session id and email so other devices can read them. The
 * receiver fills nearbyUsers, which the list adapter shows, and the checkboxes fill selectedUsers.
 * Done writes each selection to the database and starts sync tasks, and cancel or destroy turn
 * Bluetooth off again if it was off at the start.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import ca.galdanex.sync.CredentialCheckTask;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.MessageListTask;
import ca.galdanex.sync.MessageListWithErrorTask;

import java.util.ArrayList;

public class ContactDiscoveryDialog
        extends DialogFragment
        implements View.OnClickListener
{
    /**
     * Stays null on a device without Bluetooth; onCancel and onDestroy test for that before
     * touching it.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Built with this dialog so its callbacks can update the lists, the rescan button and the
     * progress bar.
     */
    private final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);
    Activity activity;
    /**
     * String arrays parsed from device names. The list adapter holds this same list, so
     * notifyDataSetChanged shows new entries.
     */
    ArrayList nearbyUsers = new ArrayList();
    /**
     * Holds the same array instances as nearbyUsers, added and removed by the row checkbox
     * listeners.
     */
    ArrayList selectedUsers = new ArrayList();
    ContactListAdapter listAdapter;
    ProgressBar progressBar;
    Button rescanButton;

    /**
     * Adapter name from before the rename; null means there is nothing to restore.
     */
    private String originalName;
    /**
     * Recorded before the discoverable request so cleanup turns Bluetooth off only when it was off
     * at the start.
     */
    private boolean wasBluetoothEnabled;

    /**
     * Factory that attaches an empty arguments bundle.
     */
    static ContactDiscoveryDialog create()
    {
        ContactDiscoveryDialog dialog = new ContactDiscoveryDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        // 123 is the request code used for the discoverable request in onCreate.
        if (paramInt1 == 123)
        {
            // Result code 0 is RESULT_CANCELED, so scanning stays disabled; any other result
            // renames the adapter and enables scanning.
            if (paramInt2 == 0)
            {
                rescanButton.setEnabled(false);
            }
            else
            {
                // A leading space, then the session id and the email, separated by spaces. For
                // example, session s1 and email e1 give " s1 e1", which DiscoveryReceiver splits
                // into three parts with an empty first part.
                String name = " " + AppState.getInstance().getSessionId() + " " + AppState.getInstance().getEmailId();
                String oldName = bluetoothAdapter.getName();
                // Only a non-null current name is saved for restoring.
                if (oldName != null)
                    originalName = oldName;

                // If the rename fails, the saved name is cleared so onDestroy does not rename the
                // adapter.
                if (!bluetoothAdapter.setName(name))
                    originalName = null;

                rescanButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        // Turns Bluetooth off only if it was off when the dialog opened.
        if (bluetoothAdapter != null && !wasBluetoothEnabled)
            bluetoothAdapter.disable();

        dismiss();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Any running scan is cancelled first, so startDiscovery begins a fresh one.
            case R.id.rescan_button:
                if (bluetoothAdapter.isDiscovering())
                    bluetoothAdapter.cancelDiscovery();

                bluetoothAdapter.startDiscovery();
                break;


            case R.id.done_button:
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
                synchronized (dbHelper) {
                    // Other code that locks the same helper waits until all selected users are
                    // written.
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        // Element 2 of each selected entry (the account id the list shows) is
                        // passed as both names, with a null database and type 3.
                        dbHelper.upsertUserWithType(((String[])selectedUsers.get(i))[2], ((String[])selectedUsers.get(i))[2], (SQLiteDatabase) null, 3);
                    }
                }
                // The three tasks start only after every selected user has been written.
                new MessageListTask().execute();
                new MessageListWithErrorTask().execute();
                new CredentialCheckTask().execute();

                // Only a QMessageActivity host gets its tabs refreshed.
                if ((activity instanceof QMessageActivity))
                {
                    ((QMessageActivity) activity).refreshTabs();
                }
                // no break
            case R.id.cancel_button:
                // Done falls through to this case, so Done and Cancel both close the dialog.
                dismiss();
                break;

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView and onDestroy use it later.
        activity = getActivity();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without Bluetooth only a toast is shown: no receiver is registered and no discoverable
        // request is made.
        if (bluetoothAdapter == null)
        {
            Toast.makeText(activity, "Device has no bluetooth", Toast.LENGTH_SHORT).show();
        }
        else
        {
            wasBluetoothEnabled = bluetoothAdapter.isEnabled();
            // Found devices fill the list, and discovery start and finish switch the button and
            // progress bar.
            IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            activity.registerReceiver(discoveryReceiver, filter);

            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // A duration of 0 asks for discoverability with no time limit.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
            // The answer arrives in onActivityResult under request code 123.
            startActivityForResult(discoverableIntent, 123);
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        Dialog dialog = this.getDialog();
        dialog.setTitle(R.string.Searching_for_Nearby_Users);
        View localView = paramLayoutInflater.inflate(R.layout.dialog_contact_discovery, paramViewGroup, false);
        rescanButton = (Button) localView.findViewById(R.id.rescan_button);
        rescanButton.setOnClickListener(this);
        progressBar = (ProgressBar) localView.findViewById(R.id.scanning_progress_bar);
        // Hidden until a DISCOVERY_STARTED broadcast shows it.
        progressBar.setVisibility(View.GONE);
        ((Button) localView.findViewById(R.id.done_button)).setOnClickListener(this);
        ((Button) localView.findViewById(R.id.cancel_button)).setOnClickListener(this);
        // The adapter stores the dialog's own list objects, so items the receiver adds and
        // checkbox changes are shared.
        listAdapter = new ContactListAdapter(this, activity, nearbyUsers, selectedUsers);
        ((ListView) localView.findViewById(R.id.nearby_list)).setAdapter(listAdapter);
        return localView;
    }

    @Override
    public void onDestroy()
    {
        // Without a Bluetooth adapter nothing was set up or registered
        if (bluetoothAdapter != null)
        {
            // Turns Bluetooth off only if it was off before the dialog opened.
            if (!wasBluetoothEnabled)
                bluetoothAdapter.disable();

            // Puts back the name saved in onActivityResult.
            if (originalName != null)
                bluetoothAdapter.setName(originalName);

            if (bluetoothAdapter.isDiscovering())
                bluetoothAdapter.cancelDiscovery();


            // Unregistered only inside this branch, matching onCreate, which registers only when
            // an adapter exists.
            if (discoveryReceiver != null)
                activity.unregisterReceiver(discoveryReceiver);
        }

        super.onDestroy();

    }
}
