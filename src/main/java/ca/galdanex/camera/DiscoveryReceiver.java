/*
 * Handles the Bluetooth broadcasts the discovery dialog registers for. Each found device whose
 * name splits on spaces into exactly three parts, with an empty first part, is added to the
 * dialog's nearbyUsers unless an equal array is already there. Discovery start and finish switch
 * the rescan button and progress bar between their scanning and idle states.
 */
package ca.galdanex.camera;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;

class DiscoveryReceiver
        extends BroadcastReceiver
{
    final ContactDiscoveryDialog dialog;

    DiscoveryReceiver(ContactDiscoveryDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("android.bluetooth.device.action.FOUND".equals(action))
        {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // A broadcast without a device extra is ignored.
            if (device == null) return;
            if (device.getName() != null)
            {
                // For example, " s1 e1" splits to "", "s1" and "e1" and passes the check; a name
                // without the leading space, or with extra spaces, fails it.
                String[] strings = device.getName().split(" ");
                if (strings.length == 3 && strings[0].length() == 0)
                {
                    boolean contact = false;
                    // Arrays.equals compares contents, so a device found twice in one scan is
                    // listed once.
                    for (int i = 0; i < dialog.nearbyUsers.size(); i++)
                    {
                        if (Arrays.equals((String[]) dialog.nearbyUsers.get(i), strings)) contact = true;
                    }

                    if (!contact)
                        dialog.nearbyUsers.add(strings);
                }
                // Runs for every named device, including ones that were not added.
                dialog.listAdapter.notifyDataSetChanged();
            }
        }
        else if (action.equals("android.bluetooth.adapter.action.DISCOVERY_STARTED"))
        {
            dialog.rescanButton.setText(R.string.scanning);
            dialog.rescanButton.setEnabled(false);
            dialog.progressBar.setVisibility(View.VISIBLE);
        }
        else if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED"))
        {
            dialog.rescanButton.setText(R.string.Scan_for_Devices);
            dialog.rescanButton.setEnabled(true);
            dialog.progressBar.setVisibility(View.GONE);
        }
    }
}
