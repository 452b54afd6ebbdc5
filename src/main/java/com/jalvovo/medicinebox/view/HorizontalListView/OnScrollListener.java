package com.jalvovo.medicinebox.view.HorizontalListView;

import android.widget.AdapterView;

/**
 * Interface definition for a callback to be invoked when the list is scrolled.
 *
 */
public interface OnScrollListener {

    /**
     * The view is not scrolling.
     */
    int SCROLL_IDLE = 0;

    /**
     * The user is scrolling using touch, and their finger is still on the screen
     */
    int SCROLL_TOUCH_SCROLL = 1;

    /**
     * The user had previously been scrolling using touch and had performed a fling. The
     * animation is now coasting to a stop
     */
    int SCROLL_FLING = 2;

    /**
     * Callback method to be invoked while the view is being scrolled.
     *
     * @param view This view whose scrolling state is currently being monitored.
     * @param firstVisibleItem the index of the first visible cell.
     * @param visibleItemCount the number of visible cells.
     * @param totalItemCount the number of items in the list adaptor.
     */
    public void onScroll(AdapterView<?> view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /**
     * Callback method to be invoked when the scroll state changes.
     *
     * @param view This view whose scrolling state is currently being monitored.
     * @param scrollState The current scroll state.  One of {@link #SCROLL_IDLE},
     *            {@link #SCROLL_TOUCH_SCROLL} or {@link #SCROLL_FLING}.
     */
    public void onScrollStateChanged(AdapterView<?> view, int scrollState);
}
