package ca.galdanex.camera;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import ca.galdanex.sync.DatabaseHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The contacts tab: users not yet invited, invitations, and current contacts, with a name filter.
 */
public class InviteContactsFragment extends Fragment {
	/**
	 * Orders user rows by USERNAME, ignoring case.
	 */
	static final Comparator usernameComparator = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			return ((String) ((HashMap) a).get("USERNAME")).compareToIgnoreCase((String) ((HashMap) b).get("USERNAME"));
		}
	};
	private ContactAdapter adapter;
	private ExpandableListView listView;
	private AsyncTask<Void, Void, ArrayList> loadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_invite_contacts, container, false);
		adapter = new ContactAdapter(this, getActivity(), getResources().getStringArray(R.array.ContactGroups));
		((EditText) layout.findViewById(R.id.edit_text_search)).addTextChangedListener(adapter);
		listView = (ExpandableListView) layout.findViewById(R.id.contact_list);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);
		expandGroups(new boolean[]{true, true, true});
		return layout;
	}

	/**
	 * Returns, for each of the three groups, whether one of the changed users now belongs to it:
	 * type 5 to the first, types 1, 2, 3 and 6 to the invitations, others to the contacts.
	 */
	public boolean[] categorizeContacts(ArrayList users) {
		boolean[] groupStatus = new boolean[3];
		for (Object user : users) {
			int type = Integer.parseInt((String) ((HashMap) user).get("USERTYPEAFTER"));
			if (type == 5) {
				groupStatus[0] = true;
			} else if (type == 1 || type == 2 || type == 3 || type == 6) {
				groupStatus[1] = true;
			} else {
				groupStatus[2] = true;
			}
		}
		return groupStatus;
	}

	/**
	 * Reloads the users from the database, then expands the groups marked true.
	 */
	public void expandGroups(final boolean[] groupStatus) {
		if (adapter == null) {
			return;
		}
		cancelLoading();
		final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
		loadTask = new AsyncTask<Void, Void, ArrayList>() {
			@Override
			protected ArrayList doInBackground(Void... params) {
				synchronized (dbHelper) {
					return dbHelper.getUsersByTypeGroups();
				}
			}

			@Override
			protected void onPostExecute(ArrayList typeGroups) {
				// The database lists types 0/4, 5, 2/3, 1 and 6, in that order.
				ArrayList invitations = new ArrayList();
				invitations.addAll((ArrayList) typeGroups.get(3));
				invitations.addAll((ArrayList) typeGroups.get(2));
				invitations.addAll((ArrayList) typeGroups.get(4));
				HashMap groups = new HashMap();
				groups.put(adapter.groupNames[0], typeGroups.get(1));
				groups.put(adapter.groupNames[1], invitations);
				groups.put(adapter.groupNames[2], typeGroups.get(0));
				int incoming = ((ArrayList) typeGroups.get(3)).size();
				adapter.setRange(incoming, incoming + ((ArrayList) typeGroups.get(2)).size());
				adapter.setAllGroups(groups);
				adapter.applyFilter();
				for (int i = 0; i < groupStatus.length; i++) {
					if (groupStatus[i]) {
						listView.expandGroup(i);
					}
				}
			}
		};
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Stops a load that has not finished yet.
	 */
	public void cancelLoading() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 21 is the contact editor opened by a long click; names may have changed there.
		if (requestCode == 21) {
			expandGroups(new boolean[3]);
		}
	}
}
