package ca.galdanex.camera;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import ca.galdanex.sync.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class
 * - is the view controller of the contacts screen
 * - generates the layout for this screen
 *
 */
public class ContactAdapter extends BaseExpandableListAdapter implements TextWatcher,AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener {
    // Instance
    String[] groupNames;            // "name" of groups
    HashMap visibleGroups;          // Filtered users for each group
    private HashMap allGroups;      // All users for each groups
    /**
     * The range is half-open, [rangeStart, rangeEnd), and is only read during the next applyFilter
     * call.
     */
    private int rangeStart = 0;     // Temporary start of invited response index
    private int rangeEnd = 0;       // Temporary end of invited response index
    private int firstGroupMatches = 0;
    private int matchCount = 0;     // Number of name matches before rangeEnd in invited list
    private String filterText = ""; // Name search filter
    final InviteContactsFragment activity;
    Context context;                // Context

    ContactAdapter(InviteContactsFragment activity, Context context, String[] groupNamesArray)
    {
        super();
        this.activity=activity;
        this.context = context;
        this.groupNames = groupNamesArray;

        // Initialize lists for visible groups and all groups
        visibleGroups = new HashMap();
        // groupNamesArray needs at least three entries. With duplicate names, two groups would
        // share one list.
        visibleGroups.put(this.groupNames[0], new ArrayList());
        visibleGroups.put(this.groupNames[1], new ArrayList());
        visibleGroups.put(this.groupNames[2], new ArrayList());
        allGroups = new HashMap();
        allGroups.put(this.groupNames[0], new ArrayList());
        allGroups.put(this.groupNames[1], new ArrayList());
        allGroups.put(this.groupNames[2], new ArrayList());
    }

    // Returns all users for each group
    public HashMap getAllGroups()
    {
        // Returns the adapter's own map, so changes made through it reach the adapter, but only
        // the next applyFilter copies them into the visible lists.
        return this.allGroups;
    }

    // Set range for response invite for group 1
    public void setRange(int searchStart,int searchEnd)
    {
        // The new range has no effect until applyFilter runs again.
        this.rangeStart = searchStart;
        this.rangeEnd = searchEnd;
    }

    // Replace all users for each group
    public void setAllGroups(HashMap h)
    {
        // The adapter keeps its current visible lists until applyFilter is called with the new
        // map.
        this.allGroups = h;
    }

    // Called from "TextWatcher" class */
    @Override public void afterTextChanged(Editable s){ }

    /*
     * Filter according to filter text
     */
    public void applyFilter ()
    {
        for (String g : groupNames)
        {
            // Get master list and sublist
            ArrayList visibleUsers = (ArrayList)visibleGroups.get(g);
            ArrayList users = (ArrayList)allGroups.get(g);
            if (users!=null && visibleUsers!=null) {
                // The visible list is cleared and refilled in place, so the list object stored in
                // visibleGroups stays the same one the list view reads from.
                visibleUsers.clear();

                // If not the invited view, just search the group
                if (!g.equals(groupNames[1]))
                {
                    // Search group
                    for (HashMap currUser : (ArrayList<HashMap>) users)
                        if (((String) currUser.get("USERNAME")).toLowerCase(Locale.ENGLISH).startsWith(filterText) ||
                                (((String) currUser.get("USERDISPLAYNAME")).toLowerCase(Locale.ENGLISH).startsWith(filterText)) ||
                                (((String) currUser.get("USERDISPLAYNAME")).startsWith(filterText)))
                            visibleUsers.add(currUser);
                }
                // If invited view, also count matches within the response range
                else
                {
                    // Reset variables
                    firstGroupMatches = 0;
                    // Both counters are rebuilt from zero on every filter pass, so they only
                    // reflect the current filterText and range.
                    matchCount = 0;

                    int i;
                    // The counts are taken in the unsorted order of the master list, before the
                    // sort below, so rangeStart and rangeEnd are indices into allGroups and not
                    // into the visible list. Example: with rangeStart=2, rangeEnd=5 and matches at
                    // indices 0, 3 and 6, firstGroupMatches ends as 1 and matchCount as 2. Index 6
                    // is still shown but is not counted.
                    for (i = 0; i < users.size(); i++) {
                        // If name matches, add to each list
                        if (((String) ((HashMap) users.get(i)).get("USERNAME")).toLowerCase(Locale.ENGLISH).startsWith(filterText) ||
                                (((String) ((HashMap) users.get(i)).get("USERDISPLAYNAME")).toLowerCase(Locale.ENGLISH).startsWith(filterText)) ||
                                (((String) ((HashMap) users.get(i)).get("USERDISPLAYNAME")).startsWith(filterText))) {
                            // If current index is below rangeStart, increment first group match
                            if (i < rangeStart) {
                                firstGroupMatches++; // If item index is located before range, add in first group
                                matchCount++;
                            } else {
                                // Matches at or after rangeEnd are added to the visible list but
                                // are left out of matchCount.
                                if (i < rangeEnd) matchCount++; // If item is within range and matches, then add
                            }
                            visibleUsers.add((HashMap) users.get(i));
                        }
                    }


                }
            }

            // Sort contacts
            Collections.sort(visibleUsers, InviteContactsFragment.usernameComparator);
        }

        // Refresh list
        notifyDataSetChanged();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}

    // Used to get the child item within a group
    @Override
    public Object getChild(int groupPosition, int childPosition)
    { return ((ArrayList)visibleGroups.get(groupNames[groupPosition])).get(childPosition); }

    // Used to get the ID associated with a child. It will return childPosition
    @Override
    public long getChildId(int groupPosition, int childPosition) { return childPosition; }

    /**
     * USERTYPEAFTER must be a String that parses as an int. The returned value must stay within
     * 0..getChildTypeCount()-1, because the list recycles views per type.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition)
    {
        // Relationship type 6 uses the editable row (type 0), all others the button row (type 1)
        if (!Integer.valueOf((String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[groupPosition])).get(childPosition)).get("USERTYPEAFTER")).equals(6))
            return 1;
        else return 0;
    }

    // Used to determine the number of types the children have
    @Override public int getChildTypeCount() { return 2; }

    // Returns the View containing contact info for each group
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Set row, depending on currently viewing list
        if (getChildType(groupPosition,childPosition)==0)
        {
            // The list only passes back a recycled view of the same child type, so a non-null
            // convertView already has the matching layout.
            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.listitem_editable, parent, false);
            }
        }
        else
        {
            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.listitem_add_button, parent, false);
            }
        }

        // Get textview
        TextView tv = (TextView)convertView.findViewById(R.id.textview);

        // If the child exists, fill in its row
        if (childPosition < ((ArrayList)visibleGroups.get(groupNames[groupPosition])).size())
        {
            /*
             * Set other attributes to TextView
             */

            // Get username and display name
            String userName = (String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[groupPosition])).get(childPosition)).get("USERNAME");
            String displayName = (String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[groupPosition])).get(childPosition)).get("USERDISPLAYNAME");

            // If display name is empty, show the username. Otherwise, use display name.
            if (displayName==null || displayName.isEmpty())
                tv.setText((String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[groupPosition])).get(childPosition)).get("USERNAME"));
            else tv.setText(displayName);

            // Get button to invite, accept or fix
            Button b = (Button)convertView.findViewById(R.id.button1);

            // Set button display strings based on current group view and respond to button clicks
            switch (groupPosition)
            {
                // If user invite, set button to respond to invite
                case 1:
                    // Get invitation type
                    int userType = Integer.valueOf((String)((HashMap)((ArrayList)visibleGroups.get(groupNames[1])).get(childPosition)).get("USERTYPEAFTER"));
                    // If accept/reject unredeemed invitation
                    if (userType==1)
                    {
                        b.setText(R.string.Accept);
                        b.setVisibility(Button.VISIBLE); // Button now visible, or else it stays hidden after applying filter
                        b.setEnabled(true);
                        // childPosition is a position in the filtered and sorted visible list of
                        // this group, not in allGroups.
                        b.setOnClickListener(new SyncClickListener(this, childPosition));
                    }
                    // If currently invited or processing invitation response, then show disabled response button.
                    else if (userType==2 || userType==3)
                    {
                        b.setText(R.string.Invited);
                        b.setVisibility(Button.VISIBLE); // Button now visible, or else it stays hidden after applying filter
                        b.setEnabled(false);
                    }
                    // Once response has been received, then allow user to "fix" the user type
                    else
                    {
                        // Create button to replace with "Fix". Set mode to delete.
                        TextView tvTemp = tv;
                        // tvTemp is the same TextView as tv, so the listener changes the text of
                        // this row.
                        HashMap currUser = ((HashMap)((ArrayList)visibleGroups.get(groupNames[groupPosition])).get(childPosition));
                        // In this state the row shows the username even when a display name
                        // exists, which replaces the text set above.
                        tv.setText((String) ((HashMap) ((ArrayList) visibleGroups.get(groupNames[groupPosition])).get(childPosition)).get("USERNAME"));

                        b.setVisibility(Button.VISIBLE); // Button now visible, or else it stays hidden after applying filter
                        b.setEnabled(true);
                        b.setText(R.string.Fix);
                        b.setOnClickListener(new RenameClickListener(this, tvTemp, userName, currUser));
                    }
                    break;

                // If unknown member, add send invite button
                case 0:
                    b.setText(R.string.Invite);
                    b.setVisibility(Button.VISIBLE); // Button now visible, or else it stays hidden after applying filter
                    b.setEnabled(true);
                    // As with the accept button, childPosition indexes the visible list of group
                    // 0.
                    b.setOnClickListener(new UsernameClickListener(this, childPosition));
                    break;

                // Hide the button for current user group
                case 2:
                    // INVISIBLE keeps the button's space in the row. Recycled rows are made
                    // visible again by the other cases.
                    b.setVisibility(Button.INVISIBLE);
                    break;


            }


        }

        return convertView;
    }

    // Get number of users in the group
    @Override
    public int getChildrenCount(int groupPosition) { return ((ArrayList)visibleGroups.get(groupNames[groupPosition])).size(); }

    // Get item associated with specific group position
    // It will return the list of users of the group
    @Override
    public Object getGroup(int groupPosition) { return visibleGroups.get(groupNames[groupPosition]); }

    // Get group view count
    @Override
    public int getGroupCount() {
        // This is fixed at three to match the three lists created in the constructor and the three
        // cases handled in the row and click code.
        return 3;
    }

    // Get group ID
    // It is the same as the group position
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // Get group views
    // It returns a listitem_group_contacts view
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listitem_group_contacts, parent, false);
        }

        // Set title
        TextView tv = (TextView)convertView.findViewById(R.id.textview);
        tv.setText(groupNames[groupPosition]);

        // Get count badge
        TextView tvCounterBadge = (TextView)convertView.findViewById(R.id.expandlistgroupbadge);

        // Group 1 contains incoming invitations, so show count badge only for this group position
        if (groupPosition==1)
        {
            // Count incoming invitations
            int invitationCount = 0;
            // The badge counts type-1 users in the database, so it ignores the name filter.
            // Locking the shared helper instance serializes this read with other code that locks
            // the same object.
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            synchronized (dbHelper)
            {
                invitationCount = dbHelper.countUsersOfType(1);
            }

            // Show if more than zero invitations, otherwise hide counter badge
            if (invitationCount>0)
            {
                // Show badge
                tvCounterBadge.setVisibility(View.VISIBLE);
                tvCounterBadge.setText(String.valueOf(invitationCount));

            }
            else tvCounterBadge.setVisibility(View.GONE);
        }
        else tvCounterBadge.setVisibility(View.GONE);


        return convertView;
    }

    // Indicates whether the child and group IDs are stable across changes to the
    // underlying data
    @Override public boolean hasStableIds() { return false; }

    // User can click an single contact in a group
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // Get dialog components
        String msgPlaceholder;
        String userName;
        String userDisplayName;
        AlertDialog.Builder dialogPlaceholder;
        String invString;
        DatabaseHelper dbHelper;
        byte[] msgStrBytes;

        // For first group view, show username
        switch (groupPosition)
        {
            case 0:
                // Get username and display name from phone contacts
                userName = (String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[0])).get(childPosition)).get("USERNAME");
                userDisplayName = (String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[0])).get(childPosition)).get("USERDISPLAYNAME");
                // Here the display name must be non-null, because isEmpty is called on it
                // directly.
                if (userDisplayName.isEmpty()) userDisplayName = context.getResources().getString(R.string.no_name);

                // The current invited message dialog.
                dialogPlaceholder = new AlertDialog.Builder(context);
                dialogPlaceholder.setMessage(userName);
                dialogPlaceholder.setTitle(userDisplayName);
                dialogPlaceholder.setCancelable(true); // for back button to return
                dialogPlaceholder.setNegativeButton(context.getResources().getString(R.string.BackReturn), new CancelDialogListener(this));
                dialogPlaceholder.create().show();
                break;

            // Show the stored invitation message of this user
            case 1:
                // Get username and display name.
                userName = (String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[1])).get(childPosition)).get("USERNAME");
                userDisplayName = (String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[1])).get(childPosition)).get("USERDISPLAYNAME");

                // Get invitation from database
                invString = "";
                dbHelper = DatabaseHelper.getInstance(context);
                synchronized (dbHelper)
                {
                    // An empty result means no stored message, and no dialog is shown. The result
                    // must not be null.
                    invString = dbHelper.getInviteMessage(userName);
                }

                // If incoming invitation is found, then show this invite as dialog
                if (!invString.isEmpty())
                {
                    // Get invitation message as byte array
                    msgStrBytes = android.util.Base64.decode(invString, android.util.Base64.DEFAULT);

                    // Get invitation message as string
                    msgPlaceholder = "";
                    try {
                        // UTF-8 is a charset every Java platform must support. If decoding still
                        // fails, the dialog shows an empty message.
                        msgPlaceholder = new String(msgStrBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Set user name display
                    if (userDisplayName!=null && !userDisplayName.isEmpty()) userName=userDisplayName+" ("+userName+")";

                    // Set title from invitation phrase parts
                    String invitationPhrase = "";

                    // Get relationship type. This type determines the direction of the relationship
                    Integer relationshipType = Integer.valueOf((String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[1])).get(childPosition)).get("USERTYPEAFTER"));

                    // Direction of relationship:
                    // "contact_name[display_name] (contact_username) invited you * relationship_type"
                    if (relationshipType==1)
                        invitationPhrase =
                                context.getResources().getString(R.string.invmsghead1)+" "+
                                userName+" "+
                                context.getResources().getString(R.string.invmsghead2)+" "+context.getResources().getString(R.string.you)+" "+
                                context.getResources().getString(R.string.invmsghead3)+" ";
                    // "You invited contact_name[display_name] (contact_username) * relationship_type"
                    else if (relationshipType==2 || relationshipType==3 || relationshipType==6)
                        invitationPhrase =
                                context.getResources().getString(R.string.invmsghead1)+" "+context.getResources().getString(R.string.you)+" "+
                                context.getResources().getString(R.string.invmsghead2)+" "+
                                userName+" "+
                                context.getResources().getString(R.string.invmsghead3)+" ";

                    // The current invited message dialog.
                    dialogPlaceholder = new AlertDialog.Builder(context);
                    // For relationship types other than 1, 2, 3 and 6, invitationPhrase stays
                    // empty and the dialog has no title.
                    dialogPlaceholder.setMessage(msgPlaceholder);
                    dialogPlaceholder.setTitle(invitationPhrase);
                    dialogPlaceholder.setCancelable(true); // for back button to return
                    dialogPlaceholder.setNegativeButton(context.getResources().getString(R.string.BackReturn), new ConfirmDialogListener2(this));
                    dialogPlaceholder.create().show();
                }

                break;

            // For third group view, show username
            case 2:
                // Get username and display name from phone contacts
                userName = (String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[2])).get(childPosition)).get("USERNAME");
                userDisplayName = (String) ((HashMap)((ArrayList)visibleGroups.get(groupNames[2])).get(childPosition)).get("USERDISPLAYNAME");
                // Here the display name must be non-null, because isEmpty is called on it
                // directly.
                if (userDisplayName.isEmpty()) userDisplayName = context.getResources().getString(R.string.no_name);

                // The current invited message dialog.
                dialogPlaceholder = new AlertDialog.Builder(context);
                dialogPlaceholder.setMessage(userName);
                dialogPlaceholder.setTitle(userDisplayName);
                dialogPlaceholder.setCancelable(true); // for back button to return
                dialogPlaceholder.setNegativeButton(context.getResources().getString(R.string.BackReturn), new NeutralDialogListener(this));
                dialogPlaceholder.create().show();
                break;
        }

        // Returning false reports the click as not consumed, even after a dialog has been shown.
        return false;
    }

    // Open the edit or insert contact screen for a long-clicked child
    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id)
    {
        // Get whether this is a group or child
        int itemType = ExpandableListView.getPackedPositionType(id);

        // Indicate false if no contact name/edit field
        boolean clickStatus = false;

        // If a child item has been long clicked, then go to edit contact screen
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // The group and child positions are unpacked from the packed id the list supplies for
            // long clicks.
            int groupPosition = ExpandableListView.getPackedPositionGroup(id);
            int childPosition = ExpandableListView.getPackedPositionChild(id);

            // Get username of the item that was clicked on
            String userName = (String)((HashMap)((ArrayList)visibleGroups.get(groupNames[groupPosition])).get(childPosition)).get("USERNAME");

            ContentResolver cr = context.getContentResolver();
            String[] cols = new String[] { ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.CONTACT_ID };
            // The contact is looked up by an email address equal to the username. Only the first
            // matching row is used.
            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, cols,ContactsContract.CommonDataKinds.Email.ADDRESS + "=?", new String[] {userName}, null);
            if(cursor.moveToFirst())
            {
                // Get the lookup_key
                String lookupkey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                // A lookup URI built from the contact id and the lookup key still finds the
                // contact if its id changes.
                Uri lookupUri = ContactsContract.Contacts.getLookupUri((Long.valueOf(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)))), lookupkey);

                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                editIntent.setDataAndType(lookupUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                // This extra asks the contacts editor to close after saving, so the user returns
                // here. The result comes back to the activity with request code 21.
                editIntent.putExtra("finishActivityOnSaveCompleted", true);

                //Start the activity
                activity.startActivityForResult(editIntent,21);
            }
            else
            {
                // If no contact has this email, the insert screen opens with the username filled
                // in as the email. It is started without a result.
                Intent i = new Intent(ContactsContract.Intents.Insert.ACTION);
                i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                i.putExtra(ContactsContract.Intents.Insert.EMAIL, userName);
                activity.startActivity(i);
            }

            cursor.close();

            // Child long clicks are consumed. Group long clicks return false, so the list handles
            // them itself.
            clickStatus = true;
        }

        return clickStatus;
    }

    // Called from "TextWatcher" interface to indicate changes to watched text
    @Override
    public void onTextChanged(CharSequence newText, int start, int before, int count)
    {
        // Indicate filter text in lowercase
        filterText=newText.toString().toLowerCase(Locale.ENGLISH);

        // Apply list filter
        applyFilter();
    }


}
