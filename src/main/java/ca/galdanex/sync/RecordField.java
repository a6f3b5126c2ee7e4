/*
 * Fixes each record column to a position from 0 to 6; COLUMN_COUNT gives the total.
 */
package ca.galdanex.sync;

public enum RecordField {
	ID(0), TITLE(1), CONTENT(2), SOURCE(3), VERSION(4), STATUS(5), DATE(6);
	
	public static final Integer COLUMN_COUNT = 7;
	private final int index;
	
	private RecordField( int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
