package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Draws the thumbnails of a PhotoGridView on its SurfaceTexture. Each entry of the set partition
 * list is a cluster of that many thumbnails side by side; the clusters follow each other and wrap
 * to new lines, except in one-column mode, where they stay on one line. Thumbnails not yet decoded
 * are asked for once through a ThumbnailHandler on the main thread and drawn when setResult brings
 * them. The thread sleeps between passes; every change is followed by interrupt(), which wakes it.
 */
class RenderThread extends Thread {

	/** Decoded thumbnails by photo name, shared by every view until releaseCache. */
	private static final Hashtable cache = new Hashtable();

	final PhotoGridView view;
	private final SurfaceTexture surfaceTexture;
	private final ThumbnailHandler handler;
	private final int width;
	private final int height;
	private ArrayList indexList;
	private ArrayList setPartitionList;
	private boolean oneColumnMode;
	private float scale = 1;
	private float offsetX = 0;
	private float offsetY = 0;
	private volatile boolean finished = false;
	private volatile boolean suspended = false;
	private volatile boolean cancelled = false;
	private boolean requested = false;
	private int renderedCount = 0;
	private Set displayGroupIndex = new HashSet();

	RenderThread(Context context, PhotoGridView view, SurfaceTexture surfaceTexture, ArrayList indexList,
			ArrayList setPartitionList, int width, int height, boolean oneColumnMode) {
		this.view = view;
		this.surfaceTexture = surfaceTexture;
		this.indexList = indexList;
		this.setPartitionList = setPartitionList;
		this.width = width;
		this.height = height;
		this.oneColumnMode = oneColumnMode;
		this.handler = new ThumbnailHandler(this, Looper.getMainLooper());
	}

	static void releaseCache() {
		cache.clear();
	}

	@Override
	public void run() {
		Surface surface = new Surface(surfaceTexture);
		try {
			while (!finished) {
				cancelled = false;
				if (!suspended) {
					render(surface);
				}
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					// woken up by a change
				}
			}
		} finally {
			surface.release();
		}
	}

	private void render(Surface surface) {
		ArrayList indices = indexList;
		ArrayList parts = setPartitionList;
		if (indices == null || parts == null) {
			return;
		}
		if (!requested) {
			requested = true;
			handler.obtainMessage(0, new ThumbnailRequest(indices, 0, indices.size(),
					width / 2, height / 2)).sendToTarget();
		}
		// In one-column mode a thumbnail is as high as the view; otherwise by defaultScale.
		int cellHeight = Math.max(1, (int) (height * scale * (oneColumnMode ? 1 : PhotoGridView.defaultScale)));
		int cellWidth = cellHeight * 4 / 3;
		int gap = cellWidth / 8;
		Canvas canvas;
		try {
			canvas = surface.lockCanvas(null);
		} catch (Exception e) {
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Set shown = new HashSet();
		int count = 0;
		int x = 0;
		int y = 0;
		int index = 0;
		for (int set = 0; set < parts.size() && !cancelled; set++) {
			int size = ((Integer) parts.get(set)).intValue();
			if (!oneColumnMode && x > 0 && x + size * cellWidth > width) {
				x = 0;
				y += cellHeight + gap;
			}
			for (int k = 0; k < size && index < indices.size(); k++, index++) {
				Rect cell = new Rect(x - (int) offsetX, y - (int) offsetY,
						x - (int) offsetX + cellWidth, y - (int) offsetY + cellHeight);
				x += cellWidth;
				if (cell.right < 0 || cell.left > width || cell.bottom < 0 || cell.top > height) {
					continue;
				}
				shown.add(Integer.valueOf(set));
				Bitmap bitmap = thumbnail(index);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, null, cell, null);
					count++;
				}
			}
			x += gap;
		}
		surface.unlockCanvasAndPost(canvas);
		renderedCount = count;
		displayGroupIndex = shown;
	}

	private Bitmap thumbnail(int index) {
		ArrayList names = view.photoNameList;
		if (names == null || index >= names.size()) {
			return null;
		}
		return (Bitmap) cache.get(names.get(index));
	}

	void setResult(ThumbnailResult result) {
		ArrayList names = view.photoNameList;
		// A result for a replaced index list is dropped.
		if (result.indexList != indexList || names == null) {
			return;
		}
		for (int i = 0; i < result.bitmaps.size() && result.position + i < names.size(); i++) {
			cache.put(names.get(result.position + i), result.bitmaps.get(i));
		}
		suspended = false;
	}

	void setRenderData(ArrayList indexList, ArrayList setPartitionList, boolean oneColumnMode) {
		this.indexList = indexList;
		this.setPartitionList = setPartitionList;
		this.oneColumnMode = oneColumnMode;
		this.requested = false;
		this.offsetX = 0;
		this.offsetY = 0;
		suspended = false;
	}

	void setScale(float scale) {
		this.scale = scale;
		suspended = false;
		interrupt();
	}

	void setOffset(float dx, float dy) {
		offsetX = Math.max(0, offsetX + dx);
		offsetY = Math.max(0, offsetY + dy);
		suspended = false;
	}

	/** Stops the pass being drawn; the next change draws again. */
	void cancelRender() {
		cancelled = true;
	}

	/** Draws nothing until the next change of data, scale, offset or thumbnails. */
	void suspendRender() {
		suspended = true;
	}

	/** Ends the thread, e.g. when its surface goes away. */
	void pause() {
		finished = true;
	}

	boolean isFinished() {
		return finished;
	}

	int getRenderedCount() {
		return renderedCount;
	}

	Set getDisplayGroupIndex() {
		return displayGroupIndex;
	}
}
