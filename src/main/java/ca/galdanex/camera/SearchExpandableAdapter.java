/*
 * Outer drawer adapter with two layouts chosen by mode. In mode 0, each group has exactly one
 * child: a LimitedExpandableListView holding year, month and day groups built from AppState.listW,
 * listX and listY. In any other mode, there are three groups with spinner rows for faces, cities
 * and events, and no children. The fields without a private modifier are shared with
 * ChildClickListener and GroupExpandListener, which read and refresh the nested list through them.
 * loadDateLabels has to run before buildResultsByGroup, because the latter iterates dateLabels.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class SearchExpandableAdapter extends BaseExpandableListAdapter {

	protected GridView gridView;

	/**
	 * Maps each date label to its own list of names. It is rebuilt by buildResultsByGroup.
	 */
	Map resultsByGroup;
	private Map childrenByGroup;
	private List groups;
	private List searchResults;
	private int mode = 0;

	Activity activity;

	/**
	 * Holds the nested list most recently returned by getChildView, which the listeners expand,
	 * collapse and read.
	 */
	LimitedExpandableListView groupList;

	ChildListAdapter childAdapter;

	@SuppressWarnings("unchecked")
	List dateLabels;
	


	public SearchExpandableAdapter(Activity activity, List groups,Map childrenByGroup) {
		this.activity = activity;
		this.childrenByGroup = childrenByGroup;
		this.groups = groups;
		gridView = ((GalleryActivity) activity).getGridView();
	}
	
	/**
	 * Builds a new list of three localized labels in the order year, month, day. The listeners
	 * hard-code positions 0, 1 and 2 against this order.
	 */
	final void loadDateLabels () {
		String yearLabel = activity.getResources().getString(R.string.GoToYear);
		String monthLabel = activity.getResources().getString(R.string.GoToMonth);
		String dayLabel = activity.getResources().getString(R.string.GoToDay);
		dateLabels = new ArrayList();
		dateLabels.add(yearLabel);
		dateLabels.add(monthLabel);
		dateLabels.add(dayLabel);
	}

	@SuppressWarnings("unchecked")
	private void loadSearchResults(ArrayList list) {
		// A fresh list on each call means that each map entry put after it holds a distinct list.
		searchResults = new ArrayList();
		for (String entry : (ArrayList<String>)list)
       		searchResults.add(entry);
	}

	@SuppressWarnings("unchecked")
	final void buildResultsByGroup() {
		AppState appSt = AppState.getInstance();
		ArrayList years = new ArrayList();

        // Years are taken unfiltered. Months and days are kept only when their name contains pText
        // or qText respectively, so an empty filter string keeps every entry.
        for (Peer entry : (ArrayList<Peer>) AppState.listW)
        	years.add(((Peer)entry).name);
        
        ArrayList months = new ArrayList();
        for (Peer entry : (ArrayList<Peer>) AppState.listX) {
            if (entry.name.contains(appSt.pText)) {
                months.add(((Peer)entry).name);
            }
        }

        ArrayList days = new ArrayList();
        for (Peer entry : (ArrayList<Peer>) AppState.listY) {
            if (entry.name.contains(appSt.qText)) {
                days.add(((Peer)entry).name);
            }
        }
				
		resultsByGroup = new LinkedHashMap();
		 
		String yearLabel = activity.getResources().getString(R.string.GoToYear);
		String monthLabel = activity.getResources().getString(R.string.GoToMonth);	
		String dayLabel = activity.getResources().getString(R.string.GoToDay);
		
		// Labels are matched by text against freshly loaded strings, and the LinkedHashMap keeps
		// them in year, month, day order.
		for (String entry : (List<String>) dateLabels) {
			if (entry.equals(yearLabel))
				loadSearchResults(years);
			else if (entry.equals(monthLabel))
				loadSearchResults(months);
			else if (entry.equals(dayLabel))
				loadSearchResults(days);
			resultsByGroup.put(entry, searchResults);
		}
		
	}
	
	
	/**
	 * Only stores the value and does not notify the list, so the new mode appears on the next
	 * redraw.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setGroups(List groups) {
		this.groups = groups;
	}
	public void setChildrenByGroup(Map childrenByGroup) {
		this.childrenByGroup = childrenByGroup;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return ((List)childrenByGroup.get(this.groups.get(groupPosition))).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			@SuppressWarnings("unused") boolean isLastChild, View convertView, @SuppressWarnings("unused") ViewGroup parent) {

		if (convertView == null) {
			// A recycled convertView is reused as the nested list. Either way, it receives a new
			// adapter and new listeners below.
			groupList = new LimitedExpandableListView(activity);
	    } else {
			groupList = (LimitedExpandableListView) convertView;
	    }
		
		
		// Labels and results are rebuilt on every call, so each redraw reflects the current
		// AppState lists and filter texts.
		loadDateLabels();
		buildResultsByGroup();
				
		childAdapter = new ChildListAdapter(activity, dateLabels, resultsByGroup);
		
		groupList.setAdapter(childAdapter);
		groupList.setOnGroupExpandListener(new GroupExpandListener(this));
		groupList.setOnChildClickListener(new ChildClickListener(this));

		return groupList;
	}

	/**
	 * In mode 0, the single child is the nested date list. In other modes, groups have no
	 * children.
	 */
	public int getChildrenCount(@SuppressWarnings("unused") int groupPosition) {
		if (mode == 0)
			return 1;
		else {
			return 0;
		}
	}

	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	public int getGroupCount() {
		if (mode == 0)
			return this.groups.size();
		else {
			// Three matches the switch in getGroupView: face, city, then every other position as
			// event.
			return 3;
		}
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			@SuppressWarnings("unused") View convertView, @SuppressWarnings("unused") ViewGroup parent) {

		final View v;
		// The convertView is ignored, so each call inflates a fresh row.
		if (mode == 0) {
			String string = (String) getGroup(groupPosition);
			LayoutInflater inf = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inf.inflate(R.layout.group_item, null);
			TextView tv = (TextView) v.findViewById(R.id.item);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setText(string);
		} else {
			LayoutInflater inflater= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.search_mode_spinner, parent, false);
			Spinner spinner = (Spinner) v.findViewById(R.id.spinner1);
			TextView type = (TextView) v.findViewById(R.id.searchType);
			type.setTextSize(20);
			String faceLabel = activity.getResources().getString(R.string.searchface);
			String locLabel = activity.getResources().getString(R.string.searchcity);
			String eventLabel = activity.getResources().getString(R.string.searchevent);
			AppState appSt = AppState.getInstance();
			String[] spinnerArray;

			switch(groupPosition)
			{
			case 0:
				type.setText(faceLabel + ":" + "        ");
				Set faces = appSt.getFaceNames();
				List<String> list1 = new ArrayList<String>();
				// Each spinner list begins with an empty entry, so the first choice is blank.
				list1.add("");
				for(Object value:faces){
					// Face names skip null and "-". The city and event lists skip "-1" and the
					// empty string.
					if (value == null || value.equals("-"))
						continue;
					list1.add((String)value);
				}
				spinnerArray = list1.toArray(new String[list1.size()]);
				break;
			case 1:
				type.setText(locLabel + ":" + "          ");
				Set cities = appSt.getLocationNames();
				List<String> list2 = new ArrayList<String>();
				list2.add("");
				for(Object value:cities){
					if (value.equals("-1") || value.equals(""))
						continue;
					list2.add((String)value);
				}
				spinnerArray = list2.toArray(new String[list2.size()]);
				int length = spinnerArray.length;
				break;
			default:
				type.setText(eventLabel + ":" + "       ");
				Set events = appSt.getEventNames();
				List<String> list3 = new ArrayList<String>();
				list3.add("");
				for(Object value:events){
					if (value.equals("-1") || value.equals(""))
						continue;
					list3.add((String)value);
				}
				spinnerArray = list3.toArray(new String[list3.size()]);
				break;
			}

	        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
	           (activity, android.R.layout.simple_spinner_item, spinnerArray);
	        spinnerArrayAdapter.setDropDownViewResource
	           (android.R.layout.simple_spinner_dropdown_item);
	        // Any exception from attaching the adapter is caught and discarded, and the row is
	        // still returned.
	        try {
	        	spinner.setAdapter(spinnerArrayAdapter);
	        	spinnerArrayAdapter.notifyDataSetChanged();
	        } catch (Exception e) {
	        }
		}
		return v;
	}

	public boolean hasStableIds() {
		return true;
	}
	
	public boolean isChildSelectable(@SuppressWarnings("unused") int arg0, @SuppressWarnings("unused") int arg1) {
		return true;
	}

}
