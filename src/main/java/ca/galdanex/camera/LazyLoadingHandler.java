/*
 * Turns message codes into calls on the scroll view's listener, on the looper of the thread that
 * created the handler. Code 1 loads previous content. Code 2 loads next content and then reports
 * the load finished. Code 3 only reports it finished.
 */
package ca.galdanex.camera;

import android.os.Handler;
import android.os.Message;

class LazyLoadingHandler extends Handler {

    final LazyLoadingScrollView view;

    LazyLoadingHandler(LazyLoadingScrollView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // Every call checks for a null listener, so messages that arrive before a listener
                // is set are dropped.
                if (view.scrollListener != null) {
                    view.scrollListener.onLoadPrevious();
                }
                break;
            case 2:
                if (view.scrollListener != null) {
                    view.scrollListener.onLoadNext();
                }
                // falls through to the finished callback
            case 3:
                if (view.scrollListener != null) {
                    view.scrollListener.onLoadFinished();
                }
                break;
        }
    }
}
