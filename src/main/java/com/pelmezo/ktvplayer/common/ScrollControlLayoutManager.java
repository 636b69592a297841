/*
 * Linear layout manager that tracks D-pad focus one item at a time. Up and left step back one
 * position, and down and right step forward one. When the next position is past the last visible
 * item, the list scrolls to it before the default focus search runs. Layout errors of the index
 * kind are swallowed.
 */
package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollControlLayoutManager extends LinearLayoutManager {
    private static final String TAG = "ScrollControlLayoutMana";
    public ScrollControlLayoutManager(Context context) {
        super(context);
    }

    public ScrollControlLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollControlLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //重写这个方法来控制上下左右键能跳多远
    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int itemCount = getItemCount();
        View focusedView = getFocusedChild();
        // Without a focused child there is no position to step from, so focus stays on the current
        // view.
        if (focusedView == null) {
            return focused;
        }
        int nowSelPos = getPosition(focusedView);
        int end = findLastVisibleItemPosition();

        switch (direction) {
            case View.FOCUS_UP:
            case View.FOCUS_LEFT:
                nowSelPos--;
                break;
            case View.FOCUS_DOWN:
            case View.FOCUS_RIGHT:
                nowSelPos++;
                break;
        }

        // Only a forward move past the last visible item triggers a scroll. A move before the
        // first visible item is left entirely to the default search.
        if (nowSelPos >= 0 && nowSelPos < itemCount) {
            if (nowSelPos > end) {
                scrollToPosition(nowSelPos);// 需要跨页了
            }
        }


        return super.onInterceptFocusSearch(focused, direction);

    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException thrown during layout is printed and swallowed instead of
        // propagated.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
