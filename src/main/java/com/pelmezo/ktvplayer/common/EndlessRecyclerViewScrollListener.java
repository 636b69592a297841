/*
 * Drives page-by-page loading for a RecyclerView with a LinearLayoutManager. onScrolled compares
 * the last visible position with the item count and calls onLoadMore with the next page number
 * when the end is near, then waits for the count to grow before asking again. Each scroll also
 * restarts a 500 ms timer, so onScrollPositionsChanged reports the visible range only once
 * scrolling pauses.
 */
package com.pelmezo.ktvplayer.common;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.karaoke.SystemHelper;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;

    private int currentPage = 0;

    private int previousTotalItemCount = 0;

    /**
     * True while a requested page has not arrived yet; it also starts true, so the first
     * onScrolled that sees items clears it.
     */
    private boolean loading = true;

    private int startingPageIndex = 0;

    private int offset = 4;

    private Handler scrollHandler = new Handler();

    private static final long SCROLL_DELAY = 500;

    LinearLayoutManager mLayoutManager;

    /**
     * Rewinds to startingPageIndex and sets loading again, so the next growth in item count is
     * taken as a fresh start.
     */
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    public abstract void onScrollPositionsChanged(int firstVisibleItemPosition, int lastVisibleItemPosition, int lastCompletelyVisibleItemPosition);

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, int offset) {
        this.mLayoutManager = layoutManager;
        this.offset = offset;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        SystemHelper.getInstance().scheduleHide();

        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();
        // A drop in item count rewinds the page counter, but only an empty list sets loading
        // again.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With a threshold of 5 and an offset of 4, a 40-item list asks for more once the last
        // visible position passes 31. currentPage starts at 0, so the first request is for page 1.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > (totalItemCount - offset)) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
        // Removing the pending runnable before posting it again means the position report fires
        // 500 ms after the last scroll event.
        scrollHandler.removeCallbacks(scrollRunnable);
        scrollHandler.postDelayed(scrollRunnable, SCROLL_DELAY);
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int fristVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
            onScrollPositionsChanged(fristVisibleItemPosition, lastVisibleItemPosition, lastCompletelyVisibleItemPosition);
        }
    };
}
