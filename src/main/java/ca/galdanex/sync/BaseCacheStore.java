/*
 * Declares the operations every local record cache must provide to the sync code: querying records
 * by status, bulk adding, changing an entry's state, removing or deleting entries, and moving a
 * single entry between the store and storage; subclasses receive the Context through the
 * constructor and use it in those implementations.
 */
package ca.galdanex.sync;

import android.content.Context;

import java.util.ArrayList;

public abstract class BaseCacheStore {
	protected Context context;

	public BaseCacheStore(Context context) {
		this.context = context;
	}

	protected abstract void flush();

	protected abstract void writeEntry(String[] id);

	/**
	 * Get records with specific status
	 */
	protected abstract ArrayList query(Integer status);

	/**
	 * Put records in database
	 * 
	 */
	protected abstract boolean addAll(ArrayList records);

	protected abstract void removeEntry(String[] id, int state);

	protected abstract void fetchAndStore(String[] id);

	protected abstract void setState(String[] entry, int status);

	protected abstract void deleteEntry(String[] id);
}
