/*
 * Running count and byte total that can be parsed from "|"-separated text and accumulated with
 * add.
 */
package ca.galdanex.sync;

import ca.galdanex.camera.PhotoDatabase;

public class CountSizeTotal {
	public Integer count;
	public Long bytes;

	public CountSizeTotal( int count, long bytes ) {
		this.count = count; this.bytes = bytes;
	}
	
	public CountSizeTotal( String val ) throws DataFormatException {
		String[] rough = PhotoDatabase.splitString(val, "|");
		if( rough.length != 2 )
			throw new DataFormatException( val );
		
		count = Integer.valueOf(rough[0]);
		bytes = Long.valueOf(rough[1]);
	}

	public void add(CountSizeTotal toAdd) {
		bytes += toAdd.bytes;
		// A negative count means "not yet set", so it is replaced rather than summed. For example,
		// -1 plus 3 gives 3, while 2 plus 3 gives 5. Bytes are always summed.
		if (count.intValue() < 0)
			count = toAdd.count;
		else
			count += toAdd.count;
	}

	public String toString() {
		return String.valueOf(count)+"|"+String.valueOf(bytes)+"|";
	}
}
