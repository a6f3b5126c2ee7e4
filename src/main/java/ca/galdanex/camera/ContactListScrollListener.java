/*
 * Scroll listener for a message list that, on each scroll callback, asks a ContactMessageAdapter
 * to evict cached entries outside the window starting at firstVisibleItem and spanning
 * visibleItemCount rows.
 */
package ca.galdanex.camera;

import android.widget.AbsListView;

class ContactListScrollListener implements AbsListView.OnScrollListener {
	final ContactMessageActivity2 activity;
	boolean loading;
	
	ContactListScrollListener(ContactMessageActivity2 activity){
		this.activity = activity;
		this.loading = false;
	}
	
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
    	// With any other adapter, or none, the instanceof test fails and nothing is evicted.
    	if (view.getAdapter() instanceof ContactMessageAdapter) {
    		ContactMessageAdapter adapter = (ContactMessageAdapter)view.getAdapter();
    		adapter.evictStaleEntries(firstVisibleItem, visibleItemCount);
    	}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
	}
}
