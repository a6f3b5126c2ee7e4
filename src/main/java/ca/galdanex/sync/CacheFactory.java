/*
 * Maps a FileType to its cache singleton: PHOTO gives RecordStore, TEXT gives TextCache, and any
 * other type yields null.
 */
package ca.galdanex.sync;

import android.content.Context;

public class CacheFactory {
	public static BaseCacheStore getCache(FileType type, Context context) {
		if (type == FileType.PHOTO) {
			return RecordStore.getInstance(context);
		} else if (type == FileType.TEXT) {
			return TextCache.getInstance(context);
		}

		return null;
	}
}
