/*
 * An on-screen keyboard that shows either the 26 letters or the ten digits as square keys in at
 * most three rows, plus a mode toggle at the bottom-right. It hands each chosen key to an
 * OnKeyClickListener. Sizes come from the view height in onMeasure and calculateButtonRects;
 * onSizeChanged and switchKeyboard rebuild the key rectangles that onDraw and touch hit-testing
 * read. Touch and D-pad input share one state: currentKeys, focusedIndex, pressedIndex and the
 * toggle's pressed and focused flags, and each input path invalidates after changing it. Focus
 * changes, key presses and touches also call SystemHelper's scheduleHide.
 */
package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.karaoke.SystemHelper;
import com.pelmezo.ktvplayer.R;

public class LetterNumberKeyboardView extends View {
    private static final int ROWS = 3;
    /**
     * Keys per row; never below 9, so the 26 letters fit in three rows.
     */
    private int columns;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final String[] numbers = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    private static final int VERTICAL_SPACING_DP = 10; // dp单位的垂直间距
    /**
     * Field initializers run after the View constructor returns, so getResources() is usable here;
     * 10dp is 30px at density 3.
     */
    private float verticalSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            VERTICAL_SPACING_DP,
            getResources().getDisplayMetrics()
    );

    private float buttonSize;
    private float startY; // 按钮区域的起始Y坐标
    /**
     * -1 means no key is under the finger.
     */
    private int pressedIndex = -1;
    /**
     * Index into currentKeys; it matters only while isSwitchButtonFocused is false.
     */
    private int focusedIndex = 0;
    private boolean isFocused = false;
    private boolean isLetter = true; // 默认字母键盘

    private final RectF switchButtonRect = new RectF();
    private boolean isSwitchButtonPressed = false;
    private boolean isSwitchButtonFocused = false;
    /**
     * Sized for the longer key set, 26 entries; in digit mode only the first ten are read, because
     * every loop stops at currentKeys.length.
     */
    private final RectF[] buttonRects = new RectF[Math.max(letters.length, numbers.length)];
    /**
     * Points at either letters or numbers; switchKeyboard swaps it.
     */
    private String[] currentKeys = letters;
    private OnKeyClickListener listener;

    public interface OnKeyClickListener {
        void onKeyClick(String key);
    }

    /**
     * Only the XML-inflation constructor exists; being focusable lets the D-pad reach the keys.
     */
    public LetterNumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        setFocusable(true);
    }

    /**
     * Lays keys out row by row from the top, centers the grid horizontally, and anchors the toggle
     * to the bottom-right of the three-row area.
     */
    private void calculateButtonRects(int width, int height) {
        // 计算按钮尺寸
        buttonSize = (height - 2 * verticalSpacing) / 3;
        // Three rows and two gaps fill the height: height 300 and spacing 30 give 80px keys, so a
        // width of 1000 gives 12 columns (letters run 12/12/2, digits fit in one row).
        columns = (int)Math.floor(width / buttonSize);
        int minColumns = (int)Math.ceil(Math.max(letters.length, numbers.length) / 3f);
        if (columns < minColumns) {
            // Too narrow for that: the width is split into nine keys instead, using integer
            // division so the size is whole pixels, and the rows then no longer fill the height.
            buttonSize = width / minColumns;
            columns = minColumns;
        }

        // 计算水平居中起始位置
        float totalKeyboardWidth = columns * buttonSize;
        // The leftover width is split equally on both sides.
        float startX = (width - totalKeyboardWidth) / 2;

        // 垂直起始位置从0开始
        startY = 0;

        // 生成所有按钮位置
        for (int i = 0; i < currentKeys.length; i++) {
            // Row-major placement: with 9 columns, key 20 lands in row 2, column 2.
            int row = i / columns;
            int col = i % columns;
            float left = startX + col * buttonSize;
            float top = startY + row * (buttonSize + verticalSpacing); // 行间加上垂直间距
            buttonRects[i] = new RectF(left, top, left + buttonSize, top + buttonSize);
        }

        // 更新切换按钮位置，考虑垂直间距
        float buttonWidth = buttonSize * 1.1f;
        // The toggle is 1.1 keys wide and 0.8 keys tall, with its right edge at the view's right
        // and its bottom at the bottom of the third row, whatever the key count.
        float buttonHeight = buttonSize * 0.8f;
        switchButtonRect.set(
                width - buttonWidth,
                startY + (3 * buttonSize + 2 * verticalSpacing) - buttonHeight,
                width,
                startY + (3 * buttonSize + 2 * verticalSpacing)
        );
    }

    private void initPaints() {
        // 主键盘文字画笔
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.keyboard_text_size));

        // 背景画笔
        bgPaint.setStyle(Paint.Style.FILL);
        // onDraw sets this color again for every key, so this is only a starting value.
        bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.key_background));

        // 切换按钮文字画笔
        buttonTextPaint.setTextAlign(Paint.Align.CENTER);
        buttonTextPaint.setColor(Color.WHITE);
        // The toggle label uses its own size dimen, separate from the keys.
        buttonTextPaint.setTextSize(getResources().getDimension(R.dimen.song_item_subtitle_text_size));
    }
    public boolean isLetterMode() {
        return isLetter;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制主键盘
        for (int i = 0; i < currentKeys.length; i++) {
            RectF rect = buttonRects[i];

            // 按压状态优先
            if (i == pressedIndex) {
                bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.key_focused_background));
            }
            // 焦点状态（仅在非切换按钮焦点时显示）
            else if (i == focusedIndex && isFocused && !isSwitchButtonFocused) {
                bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.key_focused_background));
            }
            // 默认状态
            else {
                bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.key_background));
            }

            // The corner radius is 10% of the key size; shifting the center by half of ascent plus
            // descent (ascent is negative) centers the text vertically.
            canvas.drawRoundRect(rect, buttonSize * 0.1f, buttonSize * 0.1f, bgPaint);
            canvas.drawText(currentKeys[i], rect.centerX(),
                    rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2,
                    textPaint);
        }

        // 绘制切换按钮
        if (isSwitchButtonPressed || (isSwitchButtonFocused && isFocused)) {
            // The toggle is highlighted while touched, or while it holds D-pad focus and the view
            // itself is focused.
            bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.key_focused_background));
        } else {
            bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.key_background));
        }
        canvas.drawRoundRect(switchButtonRect, buttonSize * 0.1f, buttonSize * 0.1f, bgPaint);
        canvas.drawText(getSwitchButtonText(), switchButtonRect.centerX(),
                switchButtonRect.centerY() - (buttonTextPaint.descent() + buttonTextPaint.ascent()) / 2,
                buttonTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as they are, whatever the measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 计算按钮尺寸时考虑垂直间距
        buttonSize = (height - 2 * verticalSpacing) / 3;
        // Same sizing rule as calculateButtonRects, so buttonSize and columns are set here; the
        // rectangles themselves are built only in onSizeChanged.
        columns = (int)Math.floor(width / buttonSize);

        // 确保能容纳最大字母数量的行列
        int minColumns = (int)Math.ceil(Math.max(letters.length, numbers.length) / 3f);
        if (columns < minColumns) {
            buttonSize = width / minColumns;
            columns = minColumns;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateButtonRects(w, h);
    }

    /**
     * direction is the way focus moved to reach this view, so FOCUS_LEFT means focus came from the
     * right; for example, with 9 columns, index 3 maps to row 0, giving index 8.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        isFocused = gainFocus;
        SystemHelper.getInstance().scheduleHide();
        if (gainFocus) {
            int oldRow = focusedIndex / columns;
            int oldCol = focusedIndex % columns;

            switch (direction) {
                case View.FOCUS_LEFT:
                    // 从右侧进入，定位到当前行的最后一列
                    focusedIndex = (oldRow * columns) + (columns - 1);
                    break;
                // Start of the last row plus the old column: 26 letters and 9 columns give 18 + 8
                // = 26, which is clamped to 25.
                case View.FOCUS_UP:
                    // 从下方进入，定位到最后一行的同一列
                    focusedIndex = Math.min((currentKeys.length - 1) / columns * columns + oldCol, currentKeys.length - 1);
                    break;
                // Keeps the column but moves to the first row.
                case View.FOCUS_DOWN:
                    // 从上方进入，定位到第一行的同一列
                    focusedIndex = oldCol;
                    break;
            }
            // Other directions keep the old index; this clamp also catches a last-column index
            // past the end, such as row 2, column 8 in letter mode.
            focusedIndex = Math.min(focusedIndex, currentKeys.length - 1);
        }
        invalidate();
    }

    /**
     * Returns true for moves it handles; when a move would leave the grid, the event goes to super
     * so the framework can move focus to a neighboring view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SystemHelper.getInstance().scheduleHide();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (isSwitchButtonFocused) {
                    // 从切换按钮向上移动到倒数第二行的最后一列
                    int lastRow = (currentKeys.length - 1) / columns - 1;
                    int lastCol = columns - 1; // 固定到最后一列
                    // With 26 letters and 9 columns the last row is 2, so this lands on row 1,
                    // last column, index 17.
                    focusedIndex = Math.min(lastRow * columns + lastCol, currentKeys.length - 1);
                    isSwitchButtonFocused = false;
                    invalidate();
                    return true;
                } else {
                    // 主键盘内的向上移动
                    if (focusedIndex >= columns) {
                        focusedIndex -= columns;
                        invalidate();
                        return true;
                    }
                }
                // From the first row, UP is passed to super.
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // While the toggle has focus, DOWN is passed on.
                if (!isSwitchButtonFocused) {
                    int currentRow = focusedIndex / columns;
                    int currentCol = focusedIndex % columns;
                    int maxRow = (currentKeys.length - 1) / columns;

                    // 如果当前在倒数第二行且在最后一列，进入切换按钮
                    if (currentRow == maxRow - 1 && currentCol == columns - 1) {
                        // With 9 columns, index 17 moves to the toggle, the reverse of the UP case
                        // above.
                        isSwitchButtonFocused = true;
                        invalidate();
                        return true;
                    }
                    // 普通向下移动
                    else if (focusedIndex + columns < currentKeys.length) {
                        // Only when a key exists directly below; from index 20, 29 is past the
                        // end, so the event goes to super.
                        focusedIndex += columns;
                        invalidate();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isSwitchButtonFocused) {
                    // 从切换按钮向左移动到最后一个键
                    isSwitchButtonFocused = false;
                    // Left from the toggle lands on the final key: index 25 for letters, 9 for
                    // digits.
                    focusedIndex = currentKeys.length - 1;
                    invalidate();
                    return true;
                } else {
                    // From the first column, the event goes to super.
                    if (focusedIndex % columns > 0) {
                        focusedIndex--;
                        invalidate();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isSwitchButtonFocused) {
                    int currentRow = focusedIndex / columns;
                    int maxRow = (currentKeys.length - 1) / columns;

                    // 如果当前在最后一行且在最后一个键，进入切换按钮
                    if (currentRow == maxRow && focusedIndex == currentKeys.length - 1) {
                        // Only the very last key leads right to the toggle; focusedIndex equal to
                        // length - 1 already implies the last row.
                        isSwitchButtonFocused = true;
                        invalidate();
                        return true;
                    }
                    // 普通向右移动
                    else if (focusedIndex < currentKeys.length - 1 && (focusedIndex % columns != columns - 1)) {
                        // Stops at the row's last column and at the last key.
                        focusedIndex++;
                        invalidate();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Toggles the mode when the toggle has focus; otherwise reports the focused key,
                // or passes the event to super when no listener is set.
                if (isSwitchButtonFocused) {
                    switchKeyboard();
                    return true;
                } else if (listener != null) {
                    listener.onKeyClick(currentKeys[focusedIndex]);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isSwitchButtonFocused is left as it is, so after a D-pad toggle focus stays on the toggle
     * while focusedIndex restarts at 0; the rectangles are rebuilt for the new key count at the
     * current size.
     */
    public void switchKeyboard() {
        isLetter = !isLetter;
        currentKeys = isLetter ? letters : numbers;
        focusedIndex = 0; // 重置焦点
        calculateButtonRects(getWidth(), getHeight()); // 重新计算位置
        invalidate();
    }

    /**
     * Always returns true, so the view receives the whole gesture, including UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SystemHelper.getInstance().scheduleHide();
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // DOWN and MOVE both hit-test again, so the highlight follows the finger.
                if (switchButtonRect.contains(x, y)) {
                    isSwitchButtonPressed = true;
                    pressedIndex = -1;
                } else {
                    isSwitchButtonPressed = false;
                    pressedIndex = getTouchedButton(x, y);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // The toggle fires only if the finger was last over it and lifts inside it;
                // otherwise the key last tracked by DOWN or MOVE fires, and -1 (a gap) fires
                // nothing.
                if (isSwitchButtonPressed && switchButtonRect.contains(x, y)) {
                    switchKeyboard();
                } else if (pressedIndex >= 0 && listener != null) {
                    listener.onKeyClick(currentKeys[pressedIndex]);
                }
                pressedIndex = -1;
                isSwitchButtonPressed = false;
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                pressedIndex = -1;
                isSwitchButtonPressed = false;
                invalidate();
                break;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch pulls D-pad focus here, but focusedIndex is not moved to the touched key.
            requestFocus();
        }
        return true;
    }

    /**
     * Linear scan of the active keys; returns -1 for gaps between keys and for points outside
     * every key.
     */
    private int getTouchedButton(float x, float y) {
        for (int i = 0; i < currentKeys.length; i++) {
            if (buttonRects[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private String getSwitchButtonText() {
        // The label names the mode the toggle switches to.
        return isLetter ? "123" : "abc";
    }

    /**
     * Puts the highlight on the first key and asks for focus; isSwitchButtonFocused is not
     * cleared.
     */
    public void setInitialFocus() {
        focusedIndex = 0;
        requestFocus();
        invalidate();
    }

    /**
     * Holds one listener; a later call replaces it, and null stops key reports.
     */
    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }
}
