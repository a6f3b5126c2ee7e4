/*
 * Pairs an item count with a byte size, parsed from or written as "|"-separated text.
 */
package ca.galdanex.sync;

import ca.galdanex.camera.PhotoDatabase;

public class CountSizePair {
	public Integer count;
	public Long bytes;

	public CountSizePair( int count, long bytes ) {
		this.count = count; this.bytes = bytes;
	}
	
	public CountSizePair( String val ) throws DataFormatException {
		String[] rough = PhotoDatabase.splitString(val, "|");
		// Input must split into exactly two pieces, or a DataFormatException is thrown. A
		// non-numeric piece instead throws NumberFormatException from valueOf.
		if( rough.length != 2 )
			throw new DataFormatException( val );
		
		this.count = Integer.valueOf(rough[0]);
		this.bytes = Long.valueOf(rough[1]);
	}

	public String toString() {
		return String.valueOf(count)+"|"+String.valueOf(bytes)+"|";
	}
}
