/*
 * Grid layout manager that overrides D-pad focus movement for a paged grid with previous and next
 * buttons beside it. Left from either button jumps to a fixed grid position. Right from the last
 * column moves to one of the buttons. Up or down past the visible range scrolls the grid, then
 * moves focus and updates a page label after a delay. Every other move falls back to the default
 * focus search.
 */
package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.R;

public class ScrollControlGridLayoutManager extends GridLayoutManager {
    public ScrollControlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ScrollControlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //重写这个方法来控制上下左右键能跳多远
    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int itemCount = getItemCount();
        int spanCount = getSpanCount();
        int nowSelPos = getPosition(getFocusedChild());
        int end = findLastVisibleItemPosition();
        int start = findFirstVisibleItemPosition();
        int index;
        View view = null;

        if (direction == View.FOCUS_LEFT) {
            //拦截头和尾
            if (focused.getId() == R.id.singer_prev_btn) {
                // Pressing left from the previous button always targets adapter position 3, but
                // only if that view is currently laid out.
                view = findViewByPosition(3);
                if (view != null) {
                    return view;
                }
            } else if ((focused.getId() == R.id.singer_next_btn)) {
                // Rounds the last visible position down to a multiple of 4 and adds 3, then clamps
                // to the last item. For example, with end 13 and 14 items, index is 15 and num is
                // 13.
                index = 3 + (end / 4 * 4);
                int num = Math.min(index, itemCount - 1);
                view = findViewByPosition(num);
                if (view != null) {
                    return view;
                }
            }
        }

        // The position is in the last column. Rows in the upper half go to the previous button,
        // and the rest go to the next button. With 12 items and 4 spans there are 3 rows, so row 0
        // picks previous while rows 1 and 2 pick next. The buttons are looked up in the view two
        // levels above the focused item.
        if (direction == View.FOCUS_RIGHT && (nowSelPos + 1) % getSpanCount() == 0) {
            View layout = (View) focused.getParent().getParent();
            View nextButton = layout.findViewById(R.id.singer_next_btn);
            View prevButton = layout.findViewById(R.id.singer_prev_btn);
            int nowRow = nowSelPos / getSpanCount();
            int countRow = (itemCount + getSpanCount() - 1) / getSpanCount();
            if (nowRow < countRow / 2) {
                view = prevButton;
            } else {
                view = nextButton;
            }
            return view;
        }

        if (direction == View.FOCUS_UP) {
            nowSelPos -= spanCount;
        } else if (direction == View.FOCUS_DOWN) {
            nowSelPos += spanCount;
        }

        // The target row lies outside the visible window. The grid scrolls first, and the focus
        // request and page text wait 200 ms so the target view has been laid out. The page shown
        // is mPos / 12 + 1, so position 12 shows "2".
        if (nowSelPos >= 0 && (nowSelPos > end || nowSelPos < start)) {//跨页了
            scrollToPosition(nowSelPos);
            final int mPos = nowSelPos;
            Handler mHandler = new Handler();
            mHandler.postDelayed(() -> {
                if (focused != null && focused.getParent() instanceof RecyclerView) {
                    View floatView = findViewByPosition(mPos);
                    if (floatView != null) {
                        floatView.requestFocus();
                    }

                    View layout = (View) ((RecyclerView) focused.getParent()).getParent();
                    TextView textView = layout.findViewById(R.id.singer_page_text);
                    Log.d("onInterceptFocusSearch", "" + textView);
                    if (textView != null) {
                        textView.setText(String.valueOf(mPos / 12 + 1));
                    }
                }
            }, 200);

            // Returning the focused view keeps focus where it is until the delayed request moves
            // it.
            return focused;
        }

        return super.onInterceptFocusSearch(focused, direction);

    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException thrown during layout is printed and swallowed, so that
            // layout pass ends without rethrowing.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
