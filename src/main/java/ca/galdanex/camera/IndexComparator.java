/*
 * Orders grid indices by the Integer stored at each index in values, largest first. Indices past
 * the end of the list sort after every in-range index and tie with each other. For example, with
 * values [5, 9] the indices 0, 1, 2 sort as 1, 0, 2.
 */
package ca.galdanex.camera;

import java.util.ArrayList;
import java.util.Comparator;

class IndexComparator implements Comparator {
    final PhotoGridAdapter owner;

    IndexComparator(PhotoGridAdapter adapter, ArrayList values) {
        owner = adapter;
        this.values = values;
    }
    private final ArrayList values;

    public int compareIndices(final Integer i1, final Integer i2) {
        // Values are compared only when both indices are in range. Otherwise the in-range index
        // comes first: comparing 0 with 2 on a two-element list returns -1.
        if (Math.max(i1, i2) < values.size()) {
            if ((Integer)values.get(i1) > (Integer)values.get(i2)) {
                return -1;
            } else if ((Integer)values.get(i1) < (Integer)values.get(i2)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (i1 < values.size()) {
                return -1;
            } else if (i2 < values.size()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    @Override
    public int compare(Object i1, Object i2) {
        // Unboxes both objects as Integer, so any other element type throws ClassCastException.
        return compareIndices(((Integer)i1).intValue(), ((Integer)i2).intValue());
    }
}
