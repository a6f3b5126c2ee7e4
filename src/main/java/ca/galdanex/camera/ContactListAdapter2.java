/*
 * Shows one list row per conversation, built from parallel lists indexed by position: names,
 * types, dates, and per-row photo, voice, text and file counts plus a highlight flag value.
 * ContactListFragment creates it over its names list and calls updateCounts once to fill counts
 * from the database. ContactLoadTask later replaces every list through setData and then calls
 * notifyDataSetChanged. getView reads all the lists at the same position, so they must stay equal
 * in length and order. Each row gets a ContactSettingsClickListener for its settings button, and
 * the two fixed channel rows, matched by their resource titles, show only a text count.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import ca.galdanex.sync.DatabaseHelper;

class ContactListAdapter2 extends ArrayAdapter {
	final ContactListFragment fragment;
	/**
	 * Parallel per-row lists. getView reads each one at the same position, so an index past the
	 * end of any list throws.
	 */
	private ArrayList names, types, dates;
	private ArrayList textCounts, photoCounts, voiceCounts, fileCounts, flags;
	Context context;
	private DatabaseHelper store;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row being bound.
	 */
	private ContactViewHolder holder;

	ContactListAdapter2(ContactListFragment fragment, Context context, int resource, ArrayList names) {
		super(context, resource, names);
		this.fragment = fragment;
		this.context = context;
		this.names = names;
		this.textCounts = new ArrayList();
		this.photoCounts = new ArrayList();
		this.voiceCounts = new ArrayList();
		this.fileCounts = new ArrayList();
		this.flags = new ArrayList();		
		this.store = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Counts the names field rather than the list given to super, so after setData swaps in a new
	 * copy the row count follows it.
	 */
	public int getCount() {
		return names.size();
	}

	/**
	 * Fills the count lists for each vfName from the database. It uses countChannels(0) for the
	 * news title, countChannels(-1) for the team title, and otherwise countContents with the
	 * matching recepientArrays entry. Index 0 goes to photos, 1 to voice, 2 to text and 3 to
	 * flags.
	 */
	public void updateCounts(ArrayList names, ArrayList types, ArrayList vfNames, ArrayList recepientArrays, ArrayList latestTimes) {
		this.names = names;
		this.types = types;
		this.dates = latestTimes;
		int [] k;
		for (int i=0; i<vfNames.size(); i++) {
			// A fresh zero array for each row, so a failed database call below leaves that row
			// with zero counts and no flags.
			k = new int[4];
			if (((String)vfNames.get(i)).equals(fragment.getActivity().getResources().getString(R.string.Bicdroid_News))) {
				try {
					synchronized(store) {
						k = store.countChannels(0);
					}
				}
				catch (Exception ex) {
				}				
			}
			else if (((String)vfNames.get(i)).equals(fragment.getActivity().getResources().getString(R.string.Bicdroid_Team))) {
				try {
					synchronized(store) {
						k = store.countChannels(-1);
					}
				}
				catch (Exception ex) {
				}				
			}
			else {
				try {
					synchronized(store) {
						k = store.countContents((String)vfNames.get(i), (String)recepientArrays.get(i));
					}
				}
				catch (Exception ex) {				
				}				
			}
			// Appends while the lists are still growing and overwrites in place on later calls.
			// Only the size of photoCounts is checked, so the four lists must stay the same
			// length.
			if(photoCounts.size() == i) {
				photoCounts.add(k[0]);
				voiceCounts.add(k[1]);
				textCounts.add(k[2]);
				flags.add(k[3]);
			}
			else {
				photoCounts.set(i, k[0]);
				voiceCounts.set(i, k[1]);
				textCounts.set(i, k[2]);
				flags.set(i, k[3]);
			}
		}
	}
	
	/**
	 * Replaces all eight lists with new copies, so later changes to the caller's lists do not
	 * reach the adapter. Call notifyDataSetChanged afterwards for the list to redraw.
	 */
	public void setData(ArrayList names, ArrayList types, ArrayList dates, ArrayList photoCounts, ArrayList voiceCounts, ArrayList textCounts, ArrayList fileCounts, ArrayList flags) {
		this.names = new ArrayList();
		this.names.addAll(names);
		this.types = new ArrayList();
		this.types.addAll(types);
		this.dates = new ArrayList();
		this.dates.addAll(dates);
		this.photoCounts = new ArrayList();
		this.photoCounts.addAll(photoCounts);
		this.voiceCounts = new ArrayList();
		this.voiceCounts.addAll(voiceCounts);
		this.textCounts = new ArrayList();
		this.textCounts.addAll(textCounts);
		this.fileCounts = new ArrayList();
		this.fileCounts.addAll(fileCounts);
		this.flags = new ArrayList();
		this.flags.addAll(flags);
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		holder = null;

		// A null row means there is nothing to recycle, so the row layout is inflated and its
		// views are cached in a holder stored as the tag. A recycled row reuses that tag.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.chat_contact, null);

			holder = new ContactViewHolder(this);
			holder.nameView = (TextView) row.findViewById(R.id.chat_contact_name);
			holder.textCountView = (TextView) row.findViewById(R.id.chat_text_count);
			holder.photoCountView = (TextView) row.findViewById(R.id.chat_photo_count);
			holder.voiceCountView = (TextView) row.findViewById(R.id.chat_voice_count);
			holder.fileCountView = (TextView) row.findViewById(R.id.chat_file_count);
			holder.dateView = (TextView) row.findViewById(R.id.chat_contact_date);
			holder.settingsButton = (ImageButton) row.findViewById(R.id.chat_settings_button);

			row.setTag(holder);
		}
		else {
			holder = (ContactViewHolder)row.getTag();
		}

		// The two fixed channel rows show only their text count; the other counts and the date are
		// blanked and the settings button is hidden.
		if (((String)names.get(position)).equals(fragment.getActivity().getResources().getString(R.string.Bicdroid_News)) || 
				((String)names.get(position)).equals(fragment.getActivity().getResources().getString(R.string.Bicdroid_Team))) {
			String texts = fragment.getActivity().getResources().getString(R.string.Texts);
			
			holder.nameView.setText((String)names.get(position));
			holder.textCountView.setText(texts + ": " + textCounts.get(position));
			holder.textCountView.setTextColor(Color.BLACK);
			
			holder.photoCountView.setText("");
			holder.voiceCountView.setText("");
			holder.fileCountView.setText("");
			holder.dateView.setText("");
			holder.settingsButton.setEnabled(false);
			holder.settingsButton.setVisibility(View.GONE);
		}
		else {
			String texts = fragment.getActivity().getResources().getString(R.string.Texts),
					photos = fragment.getActivity().getResources().getString(R.string.Photos),
					audio = fragment.getActivity().getResources().getString(R.string.Audio),					
					files = fragment.getActivity().getResources().getString(R.string.file);
			holder.nameView.setText((String)names.get(position));
			holder.textCountView.setTextColor(Color.BLACK);
			holder.textCountView.setText(texts + ": " + textCounts.get(position));
			holder.photoCountView.setText(photos + ": " + photoCounts.get(position));
			holder.voiceCountView.setText(audio + ": " + voiceCounts.get(position));
			holder.fileCountView.setText(files + ": " + fileCounts.get(position));
			// Keeps the first 16 characters of the date. A 20-character value shows its first 16,
			// while a 10-character value shows nothing.
			holder.dateView.setText(((String)(dates.get(position))).length()>=16?((String)(dates.get(position))).substring(0,16):"");
			holder.settingsButton.setFocusable(false);
			holder.settingsButton.setEnabled(true);
			holder.settingsButton.setVisibility(View.VISIBLE);
		}
		// Style and colour are reset on every bind because a recycled row keeps any red set for a
		// previous position.
		holder.nameView.setTypeface(null,Typeface.NORMAL);
		holder.textCountView.setTypeface(null,Typeface.NORMAL);
		holder.photoCountView.setTypeface(null,Typeface.NORMAL);
		holder.voiceCountView.setTypeface(null,Typeface.NORMAL);
		holder.fileCountView.setTypeface(null,Typeface.NORMAL);
		holder.nameView.setTextColor(Color.BLACK);
		holder.textCountView.setTextColor(Color.BLACK);
		holder.photoCountView.setTextColor(Color.BLACK);
		holder.voiceCountView.setTextColor(Color.BLACK);
		holder.fileCountView.setTextColor(Color.BLACK);
		//each flag bit highlights one content type in red
		int k = (Integer)flags.get(position);
		// Any positive value reddens the name. With bits 1, 2, 4 and 8 standing for photo, voice,
		// text and file, a value of 5 reddens the name, photo count and text count.
		if (k > 0) {
			holder.nameView.setTextColor(Color.RED);
		}
		if ((k & 1) == 1) {
			holder.photoCountView.setTextColor(Color.RED);
		}
		if ((k & 2) == 2) {
			holder.voiceCountView.setTextColor(Color.RED);
		}
		if ((k & 4) == 4) {
			holder.textCountView.setTextColor(Color.RED);
		}
		if ((k & 8) == 8) {
			holder.fileCountView.setTextColor(Color.RED);
		}
		
	    // A new listener on each bind captures the current position, so a recycled button never
	    // keeps an older row's index.
	    holder.settingsButton.setOnClickListener(new ContactSettingsClickListener(this, position));

		// Type 0 rows get a white background and every other type gets gray.
		if (((Integer)types.get(position)).intValue() == 0) {
			row.setBackgroundColor(Color.WHITE);
		}
		else {
			row.setBackgroundColor(Color.GRAY);
		}
		
		return row;
	}

}
