/*
 * Loads a message's thumbnail off the main thread and shows it in an ImageView held only weakly,
 * so a discarded view is not kept alive. The background step looks the bitmap up in the adapter's
 * cache and otherwise decodes the peer id's bdq file and caches the result. The result step shows
 * the bitmap only if the view's tag still matches the message's sequence. It then sizes the view
 * to the bitmap's aspect ratio and attaches a click listener.
 */
package ca.galdanex.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ThumbnailLoadTask extends AsyncTask
{
    final ContactMessageAdapter adapter;
    Message2 mParams;
    private final WeakReference viewRef;

    public ThumbnailLoadTask(ContactMessageAdapter adapter, ImageView imageView)
    {
        super();
        this.adapter = adapter;
        viewRef = new WeakReference(imageView);
    }

    protected Bitmap loadBitmap(Message2... args)
    {

        // Set on the worker thread and read later by showBitmap and the click listener.
        mParams = args[0];

        // The three values are joined with no separator, so key 7, timestamp 100 and peer 42 give
        // "710042".
        String cacheKey = String.valueOf(mParams.getKey()) + mParams.getTimestamp() + mParams.getPeerId();
        Bitmap cachedBitmap = adapter.getCachedBitmap(cacheKey);

        if (cachedBitmap == null)
        {
            String fileName = mParams.getPeerId() + "." + "bdq";
            cachedBitmap = adapter.decodeImage(fileName);
            // A failed decode is not cached, so the next load tries the file again.
            if (cachedBitmap != null)
            {
                ContactMessageAdapter.cacheBitmap(adapter, cacheKey, cachedBitmap);
            }
        }
        return cachedBitmap;
    }

    protected void showBitmap(Bitmap bitmap)
    {
        // Null once the view has been garbage collected, and then nothing is shown.
        ImageView imageView = (ImageView) viewRef.get();

        if ((bitmap != null) && (imageView != null))
        {
            // A recycled view now tagged for a different message is left alone.
            if (!imageView.getTag().equals(mParams.getSequence()))
            {
                return;
            }

            // Outgoing messages with a count of zero or more, and any message while encryption is
            // off, get an empty image but still get the click listener.
            if (mParams.isOutgoing() && mParams.getProgress().count >= 0 || !adapter.activity.isEncryptEnabled())
            {
                imageView.setImageBitmap(null);
            }
            else
            {
                int originWidth = bitmap.getWidth();
                int originHight = bitmap.getHeight();
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                // Keeps the aspect ratio at the current width; for example, a 200x100 bitmap in a
                // 300-wide view gives height 150, with integer division rounding down.
                lp.height = originHight * lp.width / originWidth;
                imageView.setLayoutParams(lp);
                imageView.setImageBitmap(bitmap);
            }

            imageView.setOnClickListener(new ImageClickListener(this));
        }
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return loadBitmap((Message2) params[0]);
    }

    @Override
    protected void onPostExecute(Object bitmap)
    {
        showBitmap((Bitmap) bitmap);
    }

}
