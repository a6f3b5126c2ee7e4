/*
 * Hosts two action bar tabs on a ViewPager through MainTabsAdapter: conversations at page 0 and
 * invitable contacts at page 1. While shown, the activity stores itself in static fields of the
 * dialog classes, SyncUtils and WebSocketManager. onCreate and onResume set these fields and
 * onStop clears them. The menu's new-contact action opens the dialog that matches the current
 * page. searchConversations shares with a set of friends and then narrows the first tab to that
 * conversation. buildConversationList turns stored records into linked Message2 objects.
 */
package ca.galdanex.camera;

import android.app.ActionBar;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.UploadRecord;
import ca.galdanex.sync.WebSocketManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class QMessageActivity shows the conversation and contact tabs.
 *
 */
public class QMessageActivity extends FragmentActivity {
    MainTabsAdapter pagerAdapter;
    ViewPager viewPager;
    Menu optionsMenu = null;

    /**
     * Returns one Message2 per record, in the same order. A second pass links children: each id in
     * a record's children list is looked up among the records' own ids, and ids not found are
     * skipped.
     */
    public static ArrayList buildConversationList(ArrayList threads) {
        HashMap<Long, Integer> pidToIndex = new HashMap<>();
        HashMap<String, Integer> conversationNames = new HashMap<>();
        ArrayList<Message2> conversations = new ArrayList<>();
        for (int i = 0; i < threads.size(); i++) {
            // If two records share an id, the later index replaces the earlier one.
            pidToIndex.put(((UploadRecord) threads.get(i)).id, i);
            Message2 m = new Message2(((UploadRecord) threads.get(i)).title,
                        ((UploadRecord) threads.get(i)).source,
                        ((UploadRecord) threads.get(i)).content,
                        ((UploadRecord) threads.get(i)).date,
                        ((UploadRecord) threads.get(i)).extra,
                        ((UploadRecord) threads.get(i)).parentId,
                        ((UploadRecord) threads.get(i)).id,
                        ((UploadRecord) threads.get(i)).ownerId,
                        ((UploadRecord) threads.get(i)).name,
                        i,
                        ((UploadRecord) threads.get(i)).status,
                        ((UploadRecord) threads.get(i)).sizeInfo,
                        ((UploadRecord) threads.get(i)).usage,
                        ((UploadRecord) threads.get(i)).metadata,
                        ((UploadRecord) threads.get(i)).version);
            // Each message's index counts the earlier records with the same title, so titles A, B,
            // A get indices 0, 0, 1.
            Integer unreadCount = conversationNames.get(((UploadRecord) threads.get(i)).title);
            if (unreadCount == null) {
                unreadCount = 0;
            } else {
                unreadCount = unreadCount + 1;
            }
            conversationNames.put(((UploadRecord) threads.get(i)).title, unreadCount);
            m.setIndex(unreadCount);
            conversations.add(m);
        }
        for (int i = 0; i < threads.size(); i++) {
            UploadRecord thread = (UploadRecord) threads.get(i);
            Message2 m = conversations.get(i);
            // Every record's children list must be non-null.
            ArrayList<Long> parents = thread.children;
            for (Long parent : parents) {
                Integer index = pidToIndex.get(parent);
                if (index != null) {
                    m.addChild(conversations.get(index));
                }
            }
        }
        return conversations;
    }

    void setNewContactIcon(int drawableResource) {
        // Does nothing until onCreateOptionsMenu has stored the menu, or when the menu has no
        // new_contact item.
        if (optionsMenu != null) {
            MenuItem newContactOption = optionsMenu.findItem(R.id.new_contact);
            if (newContactOption != null) {
                newContactOption.setIcon(drawableResource);
            }
        }
    }

    void setNewContactTitle(int stringResource) {
        // Same guards as setNewContactIcon.
        if (optionsMenu != null) {
            MenuItem newContactOption = optionsMenu.findItem(R.id.new_contact);
            if (newContactOption != null) {
                newContactOption.setTitle(stringResource);
            }
        }
    }

    /**
     * Method refreshTabs refresh data.
     */
    public void refreshTabs() {
        // Reloads the first tab's data before telling the pager that its pages changed.
        pagerAdapter.refreshFirstTab();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Method updateContacts sets the linked friends.
     * @param friends
     */
    public void updateContacts(ArrayList friends) {
        // Hands the linked friends to the adapter first, then updates the contacts badge.
        pagerAdapter.setSelectedFriends(friends);
        pagerAdapter.updateContactBadge();
    }

    /**
     * Returns the typed addresses that can be invited: each once, leaving out empty ones and the
     * user's own.
     */
    public ArrayList<String> getAvailableEmails(ArrayList emails) {
        // The self check ignores case but the duplicate check does not, so " Bob", "bob" and "Bob"
        // give "Bob" and "bob". Each element must be a String.
        ArrayList<String> available = new ArrayList<>();
        String user = AppState.getInstance().getEmailId();
        for (Object email : emails) {
            String address = ((String) email).trim();
            if (!address.isEmpty() && !address.equalsIgnoreCase(user) && !available.contains(address)) {
                available.add(address);
            }
        }
        return available;
    }

    public ArrayList searchConversations(ArrayList friends) {

        // Stays an empty list if the share throws, and that empty list is returned.
        ArrayList results = new ArrayList<>();
        String nameString = DatabaseHelper.joinEncodedRecipients(AppState.getInstance().getEmailId(), friends);
        ArrayList recipientsColors = new ArrayList<>();
        // One fixed color per friend, so the colors list has the same size as friends.
        for (int i = 0; i < friends.size(); i++) {
            recipientsColors.add("#33B5E5");
        }
        String user = AppState.getInstance().getEmailId();

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        try {
            // The share runs and the readable database is closed while holding the helper's lock.
            synchronized (dbHelper) {
                results = dbHelper.shareVfWithRecipients(user,
                        DatabaseHelper.buildHashedName(user, friends, 0),
                        5, nameString, 0, "", friends,
                        recipientsColors, new ArrayList(), -1, -1L);
                dbHelper.closeReadableDatabase();
            }
        } catch (Exception e) {
            // keep whatever results were obtained and go on
        }
        // Sync tasks start after the share, whether or not it succeeded.
        SyncUtils.startSyncTasks();
        // Selects the conversation by the same hashed name the share used, then clears the pending
        // selection held in AppState.
        pagerAdapter.filterFirstTab(DatabaseHelper.buildHashedName(user, friends, 0));
        AppState.inviteLanguageIndex = -1;
        AppState.inviterName = "";
        AppState.pathR = "";
        return results;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands results on to the fragment that asked, such as the contacts tab's request 21.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // The second tab is refreshed after the default back handling has run.
        pagerAdapter.refreshSecondTab();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qmessage);
        // Set before the tabs are created; onResume sets them again and onStop clears them.
        NewConversationDialog.activity = this;
        NewContactDialog.activity = this;
        LanguageSelectDialog.activity = this;
        InviteMessageDialog.activity = this;
        SyncUtils.currentActivity = this;
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Get the ViewPager and set its PagerAdapter so that it can display items.
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainTabsAdapter(this, viewPager);
        // The order in which tabs are added fixes the page numbers that onOptionsItemSelected
        // switches on: conversations are page 0 and invitations are page 1.
        pagerAdapter.addTab(actionBar.newTab().setCustomView(R.layout.vf_tab_view_layout), ContactListFragment.class, null);
        ActionBar.Tab st = actionBar.newTab();
        st.setCustomView(R.layout.contact_tab_view_layout);
        pagerAdapter.addTab(st, InviteContactsFragment.class, null);
        pagerAdapter.updateContactBadge();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qmessage, menu);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without a Bluetooth adapter lose the contact search item.
        if (mBluetoothAdapter == null) {
            menu.removeItem(R.id.search_for_contacts);
        }
        // Kept for setNewContactIcon and setNewContactTitle, which do nothing before this point.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                NavUtils.navigateUpFromSameTask(this);
                break;
            }

            case R.id.search_for_contacts: {
                ContactDiscoveryDialog compose = ContactDiscoveryDialog.create();
                compose.show(getFragmentManager(), "ContactDiscovery");
                break;
            }

            case R.id.new_contact: {
                // Opens a new conversation dialog on page 0 and a new contact dialog on page 1;
                // any other page does nothing.
                switch (pagerAdapter.getCurrentPage()) {

                    case 0: {
                        NewConversationDialog compose = new NewConversationDialog();
                        compose.show(getFragmentManager(), "NewConversation");
                        break;
                    }

                    case 1: {
                        NewContactDialog contactCompose = new NewContactDialog();
                        contactCompose.show(getFragmentManager(), "NewContact");
                        break;

                    }
                    default: {
                        break;
                    }

                }
            }
        }

        // Every item is reported as handled, including items not matched above.
        return true;
    }

    @Override protected void onResume() {
        super.onResume();
        refreshTabs();
        // Opening the screen clears pending conversation and message notifications.
        NotificationHelper scanService = NotificationHelper.getInstance(getApplicationContext());
        scanService.clearConversations();
        scanService.clearMessages();
        NewConversationDialog.activity = this;
        NewContactDialog.activity = this;
        LanguageSelectDialog.activity = this;
        InviteMessageDialog.activity = this;
        SyncUtils.currentActivity = this;
        WebSocketManager.activity = this;
        // Reconnects the socket only for a logged-in user whose connection is down.
        if (!WebSocketManager.getInstance(this.getApplicationContext()).isConnected() && SyncUtils.isLoggedIn()) {
            WebSocketManager.reconnect();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // The type checks keep a registration made by a newer activity, while the dialog fields
        // are cleared in every case.
        if (SyncUtils.currentActivity instanceof QMessageActivity) {
            SyncUtils.currentActivity = null;
        }
        if (WebSocketManager.activity instanceof QMessageActivity) {
            WebSocketManager.activity = null;
        }
        NewConversationDialog.activity = null;
        NewContactDialog.activity = null;
        LanguageSelectDialog.activity = null;
        InviteMessageDialog.activity = null;
    }
}
