/*
 * Holds the data of one gallery page pushed on AppState's page stack. Flat lists hold one entry
 * per photo set (paths, ids, counts, times, album flags). Per-group lists hold one inner list per
 * group (headers, paths, dates, keys, thumbnails, sizes). The page also keeps its view type,
 * scroll position and a three-slot breadcrumb. The two-argument constructor starts every list
 * empty; the four-argument one then swaps in the caller's albumItems and breadcrumb. appendGroup
 * extends the flat lists and keeps maxCount, while insertGroups either appends new groups or
 * merges data into existing ones.
 */
package ca.galdanex.camera;

import java.util.ArrayList;

/**
 * This class defines the data of one gallery page,
 * kept on the page stack.
 */
public class PageItem {	
	public int scrollPos; // last visible position
	public ArrayList photoPaths;
	public ArrayList<Integer> photoCounts; // photo count of each group
	public ArrayList photoTimes;
	public ArrayList groupHeaders;
	public ArrayList groupPaths;
	public ArrayList groupDates;
	public ArrayList groupSizes;
	public ArrayList albumItems; // photo items in each album
	public ArrayList photoKeys;
	public ArrayList photoThumbs;
	public ArrayList albumFlags;
	public ArrayList photoLabels; 
	public ArrayList photoTags; 
	public ArrayList photoIds; 
	public int viewType; // type of view
	public boolean multiSelect;
	public int lastPosition;
	/**
	 * Largest Integer seen in counts passed to appendGroup; it stays 0 until then.
	 */
	public int maxCount; 
	public ArrayList breadcrumb;
	
	public PageItem(int type, int pos) {
		viewType = type;
		scrollPos = pos;
		
		groupHeaders = new ArrayList();
		groupPaths = new ArrayList();
		groupDates = new ArrayList();
		groupSizes = new ArrayList();
		photoPaths = new ArrayList();
		photoCounts = new ArrayList();
		photoTimes = new ArrayList();
		photoIds = new ArrayList();
		photoKeys = new ArrayList();
		photoThumbs = new ArrayList();
		photoTags = new ArrayList();
		photoLabels = new ArrayList();
		albumItems = new ArrayList();
		albumFlags = new ArrayList();
		multiSelect = false;
		lastPosition = 0;
		maxCount = 0;
		breadcrumb = new ArrayList(); // breadcrumb for layout 	
		// The breadcrumb is filled with three empty strings, so slots 0 to 2 exist before anything
		// is set.
		for(int i=0;i<3;i++){
			breadcrumb.add("");
		}
	}
	
	public PageItem(int type, int pos, ArrayList albumItems, ArrayList newBread) {
		this(type, pos);
		// The caller's lists are stored by reference, so changes made through either side show up
		// in both.
		this.albumItems = albumItems;
		this.breadcrumb = newBread;
	}
	
	public void appendGroup(ArrayList paths, ArrayList ids, ArrayList counts, ArrayList times, ArrayList flags) {
		photoPaths.addAll(paths);
		photoIds.addAll(ids);
		photoCounts.addAll(counts);
		photoTimes.addAll(times);
		albumFlags.addAll(flags);
		// For example, maxCount 4 and counts [3, 7, 5] leave maxCount 7. Every count must be an
		// Integer, or the cast throws.
		for (Object count : counts)
			maxCount = (maxCount<(Integer)count)? ((Integer)count) : maxCount;
	}
	
	/**
	 * headers, paths, dates, keys, thumbs and size are parallel lists of per-group lists; begin
	 * and end give the target group range.
	 */
	public void insertGroups(ArrayList headers, ArrayList paths, ArrayList dates, ArrayList keys, ArrayList thumbs,  ArrayList size, int begin, int end) {
		 
		 // If begin equals the current group count, the incoming groups are appended whole.
		 // Otherwise incoming group i-begin is merged into existing group i, so end must not
		 // exceed the existing group count. For example, with 5 groups, begin 3 and end 5,
		 // incoming groups 0 and 1 extend groups 3 and 4.
		 if (begin != groupHeaders.size()) {
		 // insert into existing groups 
			 for (int i=begin;i<end;i++) {
				 ((ArrayList)groupHeaders.get(i)).addAll((ArrayList)headers.get(i-begin));
				 ((ArrayList)groupPaths.get(i)).addAll((ArrayList)paths.get(i-begin));	 
				 ((ArrayList)groupDates.get(i)).addAll((ArrayList)dates.get(i-begin));
				 ((ArrayList)photoKeys.get(i)).addAll((ArrayList)keys.get(i-begin));
				 ((ArrayList)photoThumbs.get(i)).addAll((ArrayList)thumbs.get(i-begin));
				 ((ArrayList)groupSizes.get(i)).addAll((ArrayList)size.get(i-begin));
			 }
		 }  else {
			 groupHeaders.addAll(headers);
			 groupPaths.addAll(paths);
			 groupDates.addAll(dates);
			 photoKeys.addAll(keys);
			 photoThumbs.addAll(thumbs);
			 groupSizes.addAll(size);
		 }
		 
		 
	}
	
}
