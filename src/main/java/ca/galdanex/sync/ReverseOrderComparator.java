/*
 * Orders PendingItem objects by sortKey, descending, with empty keys last. For example, "b", "",
 * "a" sorts to "b", "a", "".
 */
package ca.galdanex.sync;

import java.util.Comparator;

public class ReverseOrderComparator implements Comparator {
	public ReverseOrderComparator() {
		super();
	}
	
	public int compareFiles( PendingItem A, PendingItem B) {
		if (A.sortKey.isEmpty() && B.sortKey.isEmpty())
			return 0;
		else if (A.sortKey.isEmpty())
			return 1;
		else if (B.sortKey.isEmpty())
			return -1;
		else
			return -A.sortKey.compareTo(B.sortKey);
	}
	

	public int compare( Object A, Object B ) {
		return compareFiles( (PendingItem)A, (PendingItem)B );
	}
}
