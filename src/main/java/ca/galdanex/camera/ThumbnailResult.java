/*
 * Carries a request's decoded bitmaps together with its start position and the index list it was
 * built for.
 */
package ca.galdanex.camera;

import java.util.ArrayList;

public class ThumbnailResult {
	ArrayList bitmaps;
	ArrayList indexList;
	int position;
	public ThumbnailResult(ArrayList bitmaps,int position, ArrayList indexList) {
		this.bitmaps = bitmaps;
		this.position = position;
		this.indexList = indexList;
	}
}
