package ca.galdanex.camera;

import java.util.ArrayList;

/**
 * A request for the thumbnails of one range of a PhotoGridView's index list. ThumbnailHandler
 * fills in the file names, ThumbnailLoadTask2 decodes them at width x height.
 */
class ThumbnailRequest {
	ArrayList indexList;
	int startIndex;
	int endIndex;
	int width;
	int height;
	ArrayList photoNames = new ArrayList();

	ThumbnailRequest(ArrayList indexList, int startIndex, int endIndex, int width, int height) {
		this.indexList = indexList;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.width = width;
		this.height = height;
	}
}
