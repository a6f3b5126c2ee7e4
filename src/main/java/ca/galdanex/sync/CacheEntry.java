/*
 * Holds a cached timestamp and dirty flag, tied to the owning DatabaseHelper.
 */
package ca.galdanex.sync;

public class CacheEntry {
	public Long timestamp;
	public Boolean dirty;
	final DatabaseHelper owner;
	
	public CacheEntry(DatabaseHelper owner, Long timestamp, Boolean dirty) {
		this.owner = owner;
		this.timestamp = timestamp;
		this.dirty = dirty;
	}
}
