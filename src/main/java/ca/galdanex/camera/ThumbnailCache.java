/*
 * Memory cache of bitmaps by string key, with size counted in kilobytes.
 */
package ca.galdanex.camera;

import android.graphics.Bitmap;
import android.util.LruCache;

class ThumbnailCache extends LruCache<String, Bitmap>
{
    final ContactMessageAdapter adapter;

    ThumbnailCache(ContactMessageAdapter adapter, int maxSize)
    {
        super(maxSize);
        this.adapter = adapter;
    }

    protected int sizeOfBitmap(String key, Bitmap bmp)
    {
        // For example, a 100x100 ARGB_8888 bitmap is 40000 bytes and counts as 39, so maxSize must
        // be given in kilobytes too.
        return bmp.getByteCount() / 1024;
    }

    @Override
    protected int sizeOf(String key, Bitmap bmp)
    {
        return sizeOfBitmap(key, bmp);
    }
}
