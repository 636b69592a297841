/*
 * Draws a song row as one Android button. The row shows an optional serial number, a title that is
 * either cut short with dots or, while pressed or focused, scrolled as a marquee, a singer line
 * with an optional tag, and icon buttons on the right. onDraw lays these out from right to left
 * and stores each icon button's rectangle, and onTouchEvent hit-tests those rectangles to fire the
 * matching listener. D-pad keys move separate focus flags through the icon buttons, and Enter
 * fires whichever flag is set. The show and set methods only store state and call invalidate, so
 * changes appear on the next draw.
 */
package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.pelmezo.ktvplayer.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the AppCompat button so the normal click, focus and background handling still apply to
 * the row as a whole; the extra icon buttons are only rectangles and flags inside this view, not
 * child views.
 */
public class SongItemButton  extends AppCompatButton {

    private String songName = "";
    private String singerName = "";

    private String serialNumber = "";
    private boolean showFreeTag = false;
    private boolean showVipIcon = false;
    private boolean showPlayIcon = false;
    private String freeTagText = "免费";
    /**
     * Reused for the serial number, title and singer; each drawing step sets its own size and
     * color first, because the step before leaves its values behind.
     */
    private Paint textPaint;
    private Paint freeTagPaint;

    private boolean showDelButton = false;
    private boolean showDownloadButton = false;

    /**
     * Scratch rectangle, reused to measure the ink width of the serial number and of the singer
     * name.
     */
    private Rect textBounds;

    private IconFontTextHelper iconHelper;

    /**
     * One drawable is shared by every icon button; each draw call sets its bounds and state and
     * then draws it, so those three steps must stay together and in that order.
     */
    private Drawable btnBackground;

    /**
     * The three rectangles are filled in onDraw and read in onTouchEvent, so a touch before the
     * first draw hits empty rectangles and misses.
     */
    private RectF delBtnRect; // 删除按钮区域
    private RectF downloadRect; // 下载按钮区域

    private RectF favoriteRect;

    /**
     * Pressed flags are set by a touch down inside a rectangle and cleared on moving out, on up or
     * on cancel; they select the pressed drawable state.
     */
    private boolean isDelBtnPressed = false;
    private boolean isDownloadBtnPressed = false;

    private boolean isFavoriteBtnPressed = false;

    private boolean isDelBtnFocused = false; // 删除按钮是否被选中
    private boolean isDownloadBtnFocused = false; // 下载按钮是否被选中

    /**
     * Set by D-pad right or by gaining focus; after onFocusChanged it can be true together with
     * the delete or download flag.
     */
    private boolean isFavoriteBtnFocused = false;

    private View.OnClickListener delButtonListener;    // 删除按钮监听器
    private View.OnClickListener downloadButtonListener;    // 下载按钮监听器

    private View.OnClickListener favoriteButtonListener;

    private boolean mainButtonFocusable = true; // 主按钮是否可聚焦
    private Context context;

    /**
     * Set only by setFreeTagText and never cleared here; while true, the tag background is gray
     * instead of green.
     */
    private boolean isLocal =false;

    @Override
    protected void drawableStateChanged() {
        // When the main button is not focusable, skipping super keeps the button's own background
        // from showing pressed or focused states, so only the icon buttons show them.
        if (mainButtonFocusable) {
            super.drawableStateChanged();
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Same guard as drawableStateChanged; it also makes the setPressed calls in onKeyDown and
        // onFocusChanged do nothing in that mode.
        if (mainButtonFocusable) {
            super.setPressed(pressed);
        }
    }

    public SongItemButton(Context context) {
        this(context, null);
    }

    public SongItemButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context field must be set before init, because init reads it to load the background
        // drawable.
        this.context = context;
        init();
    }

    /**
     * Paints, rectangles and the drawable are created once here and not in onDraw; each new
     * instance loads the icon font from assets again.
     */
    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        freeTagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
        iconHelper = new IconFontTextHelper(getContext());
        btnBackground = ContextCompat.getDrawable(context, R.drawable.song_item_button_background);
        delBtnRect = new RectF();
        downloadRect = new RectF();
        favoriteRect =  new RectF();
    }

    // 收藏按钮使用高亮颜色绘制图标
    private void drawFavoriteButton(Canvas canvas, String iconText, RectF rect, boolean isPress, boolean isFocus) {
        // The background goes down first so the glyph drawn afterwards sits on top of it.
        btnBackground.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        btnBackground.setState(generateDrawableState(isPress, isFocus));
        btnBackground.draw(canvas);

        float iconSize = getResources().getDimension(R.dimen.song_item_title_text_size);
        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setTypeface(iconHelper.getIconTypeface());
        iconPaint.setTextSize(iconSize);
        iconPaint.setColor(Color.parseColor("#ffcb93"));
        Rect bounds = new Rect();
        iconPaint.getTextBounds(iconText, 0, iconText.length(), bounds);
        // Centers the glyph's ink, not its advance. Subtracting bounds.left cancels the side
        // bearing. Example: centerX 100, bounds.left 2 and width 20 give textX 88, so the ink
        // spans 90 to 110. Vertically, the ink bottom lands half the ink height below the center.
        float textX = rect.centerX() - bounds.width() / 2f - bounds.left;
        float textY = rect.centerY() + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(iconText, textX, textY, iconPaint);
    }

    /**
     * Same steps as drawFavoriteButton, but with a white glyph; used for the unfavorited state,
     * delete and download.
     */
    private void drawOperationButton(Canvas canvas, String iconText, RectF rect, boolean isPress, boolean isFocus) {
        btnBackground.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        btnBackground.setState(generateDrawableState(isPress, isFocus));
        btnBackground.draw(canvas);

        float iconSize = getResources().getDimension(R.dimen.song_item_title_text_size);
        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setTypeface(iconHelper.getIconTypeface());
        iconPaint.setTextSize(iconSize);
        iconPaint.setColor(Color.WHITE);
        Rect bounds = new Rect();
        iconPaint.getTextBounds(iconText, 0, iconText.length(), bounds);
        float textX = rect.centerX() - bounds.width() / 2f - bounds.left;
        float textY = rect.centerY() + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(iconText, textX, textY, iconPaint);
    }

    private float scrollOffset = 0; // 当前滚动偏移量
    private static final float SCROLL_SPEED = 1; // 滚动速度，调大可加快滚动
    private static final float SCROLL_PAUSE_TIME = 500; // 滚动到头部后停留的停顿时间（毫秒）
    private long lastScrollTime = 0; // 上次滚动时间（毫秒）
    private boolean isScrolling = false; // 是否正在滚动

    /**
     * Handles three cases: text that fits is drawn plainly; text that is too wide scrolls while
     * the row is pressed or focused; otherwise the dotted version from getTextLines is drawn.
     * Leaving either of the other paths clears isScrolling, so the next marquee starts again from
     * offset 0 after the pause.
     */
    private void drawScrollingText(Canvas canvas, String text, float x, float y, Paint paint, float availableWidth) {
        float textWidth = paint.measureText(text);

        if (textWidth <= availableWidth) {
            // 文本长度小于可用宽度，直接绘制
            canvas.drawText(text, x, y, paint);
            isScrolling = false;
        } else {
            if (isPressed() || isFocused()) {
                // 文本过长，需要滚动
                long currentTime = System.currentTimeMillis();

                // 初始化滚动状态
                if (!isScrolling) {
                    lastScrollTime = currentTime;
                    isScrolling = true;
                    scrollOffset = 0;
                }

                // 计算滚动偏移量
                float delta = currentTime - lastScrollTime;
                // lastScrollTime is not moved each frame, so every frame adds (elapsed - 500) *
                // SCROLL_SPEED / 1000 pixels and the step grows over time: a frame 1500 ms in adds
                // 1 px, a frame 3500 ms in adds 3 px.
                if (delta > SCROLL_PAUSE_TIME) {
                    scrollOffset += (delta - SCROLL_PAUSE_TIME) * SCROLL_SPEED / 1000;

                    // 到达文本末尾时，重置滚动位置
                    if (scrollOffset > textWidth + availableWidth) {
                        scrollOffset = 0;
                        lastScrollTime = currentTime;
                    }
                }

                // 绘制可滚动的文本
                canvas.save();
                // The clip keeps the shifted text inside the title column, from one font spacing
                // above the baseline to one below, so it cannot spill over the serial number or
                // the icon buttons.
                canvas.clipRect(x, y - paint.getFontSpacing(), x + availableWidth, y + paint.getFontSpacing());
                canvas.drawText(text, x - scrollOffset, y, paint);

                // 如果需要，绘制第二份文本以实现循环滚动
                if (scrollOffset > textWidth - availableWidth) {
                    canvas.drawText(text, x - scrollOffset + textWidth + availableWidth / 4, y, paint);
                }

                canvas.restore();            // 使用invalidate()来触发onDraw方法，实现动画效果
                // Calling invalidate from inside the draw path asks for another frame, so the
                // marquee keeps moving as long as the row stays pressed or focused and the text
                // stays too wide.
                invalidate();
            }else {
                // 未选中时显示截断后的文本
                String[] lines = getTextLines(text, paint, availableWidth);
                canvas.drawText(lines[0], x, y, paint);
                isScrolling =false;
            }
        }
    }

    /**
     * Builds the state set for the shared background: always enabled, plus pressed and/or focused.
     * Pressed and focused together give {state_enabled, state_pressed, state_focused}.
     */
    private int[] generateDrawableState(boolean isPress, boolean isFocus) {
        List<Integer> states = new ArrayList<>();
        states.add(android.R.attr.state_enabled);
        if (isPress) {
            states.add(android.R.attr.state_pressed);
        }
        if (isFocus) {
            states.add(android.R.attr.state_focused);
        }
        int[] stateArr = new int[states.size()];
        for (int i = 0; i < states.size(); i++) {
            stateArr[i] = states.get(i);
        }
        return stateArr;
    }

    /**
     * Chooses which glyph and color the always-present favorite button gets in onDraw.
     */
    private boolean isFavorited = false;

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws the button's own background and text before the custom content goes on top.
        super.onDraw(canvas);
        // ---------------计算左侧文本显示---------------
        int paddingLeft = getPaddingLeft() ;
        float paddingRight = getPaddingRight();
        float centerY = getHeight() / 2f;

        // Both line heights (bottom minus top) are measured before any text is drawn, because
        // centering the text block needs both of them.
        textPaint.setTextSize(getResources().getDimension(R.dimen.song_item_title_text_size));
        Paint.FontMetrics firstFontMetrics = textPaint.getFontMetrics();
        float firstTextHeight = firstFontMetrics.bottom - firstFontMetrics.top;

        textPaint.setTextSize(getResources().getDimension(R.dimen.song_item_subtitle_text_size));
        Paint.FontMetrics secondFontMetrics = textPaint.getFontMetrics();
        float secondTextHeight = secondFontMetrics.bottom - secondFontMetrics.top;

        float gap = getResources().getDimensionPixelSize(R.dimen.song_item_line_gap);

        // 绘制序列号
        if (!TextUtils.isEmpty(serialNumber)) {
            textPaint.setTextSize(getResources().getDimension(R.dimen.song_item_title_text_size));
            textPaint.setColor(Color.WHITE);
            // top is negative and bottom positive, so centerY - (bottom + top) / 2 centers the
            // font's full box on the row's middle.
            canvas.drawText(serialNumber, paddingLeft, centerY - (firstFontMetrics.bottom + firstFontMetrics.top) / 2, textPaint);
            textPaint.getTextBounds(serialNumber, 0, serialNumber.length(), textBounds);
            // Moving paddingLeft past the number and a margin makes the title, singer and tag all
            // start after it.
            paddingLeft += textBounds.width() + getResources().getDimensionPixelSize(R.dimen.song_item_text_margin);
        }

        // 动态计算歌曲名宽度，为VIP图标和删除按钮预留空间
        float delButtonWidth = getResources().getDimensionPixelSize(R.dimen.song_item_button_size);
        float gapWidth = getResources().getDimensionPixelSize(R.dimen.song_item_gap);
        // 初始化可用空间
        int availableWidth = (int) (getWidth() - paddingLeft - paddingRight - delButtonWidth - gapWidth);

        // rightEdge walks leftward: each shown element takes the slot ending at rightEdge and then
        // moves it left by its size plus a gap. The order from the right is VIP icon, delete,
        // download, favorite.
        float rightEdge = getWidth() - getPaddingRight();

        // 为VIP图标预留空间
        if (showVipIcon) {
            float vipIconScaleSize = getResources().getDimension(R.dimen.vip_icon_size);
            float iconLeft = rightEdge - vipIconScaleSize;
            // drawIcon takes y as the icon's top, so passing centerY minus half the size centers
            // the icon on the row.
            iconHelper.drawIcon(canvas, "\ue65e", iconLeft, centerY - vipIconScaleSize / 2, Color.parseColor("#ffcb93"), vipIconScaleSize);
            rightEdge = iconLeft - gapWidth;
            // The float sum is subtracted from the int, so the result is truncated to whole
            // pixels.
            availableWidth -= vipIconScaleSize + gapWidth;
        }

        // 为删除按钮预留空间
        if (showDelButton) {
            availableWidth -= delButtonWidth + gapWidth;
            float delLeft = rightEdge - delButtonWidth;
            delBtnRect.set(delLeft, centerY - delButtonWidth / 2, delLeft + delButtonWidth, centerY + delButtonWidth / 2);
            rightEdge = delLeft - gapWidth;
        }

        if(showDownloadButton) {
            availableWidth -= delButtonWidth + gapWidth;
            float downloadLeft = rightEdge - delButtonWidth;
            downloadRect.set(downloadLeft, centerY - delButtonWidth / 2, downloadLeft + delButtonWidth, centerY + delButtonWidth / 2);
            rightEdge = downloadLeft - gapWidth;

        }
        // Favorite has no show flag and always takes the next free slot to the left.
        float favoriteLeft = rightEdge - delButtonWidth;
        favoriteRect.set(favoriteLeft, centerY - delButtonWidth / 2, favoriteLeft + delButtonWidth, centerY + delButtonWidth / 2);

        // 获取歌曲名分割后的文本行
        textPaint.setTextSize(getResources().getDimension(R.dimen.song_item_title_text_size));
        textPaint.setColor(Color.WHITE);
        // getTextLines returns no line for an empty title and one line otherwise, so
        // songNameHeight is either 0 or one title line.
        String[] songNameLines = getTextLines(songName, textPaint, availableWidth);
        float textHeight = firstFontMetrics.bottom - firstFontMetrics.top;
        float songNameHeight = songNameLines.length * textHeight;
        float totalTextHeight = songNameHeight + gap + secondTextHeight;

        // 绘制歌曲名
        textPaint.setTextSize(getResources().getDimension(R.dimen.song_item_title_text_size));
        textPaint.setColor(Color.WHITE);
        // Top of the centered text block, plus one title line height, minus the descent, gives the
        // title's baseline.
        float songNameY = (centerY - totalTextHeight / 2) + textHeight - firstFontMetrics.bottom;
        drawScrollingText(canvas, songName, paddingLeft, songNameY, textPaint, availableWidth);

        // 绘制歌手名
        textPaint.setTextSize(getResources().getDimension(R.dimen.song_item_subtitle_text_size));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.singer_name_text));
        // The singer line starts one title line plus the gap below the block's top, which matches
        // the single line getTextLines can return.
        float singerTop = (centerY - totalTextHeight / 2) + (textHeight + gap);
        float singerY = singerTop + secondTextHeight - secondFontMetrics.bottom;
        canvas.drawText(singerName, paddingLeft, singerY, textPaint);

        // 绘制免费标签
        textPaint.getTextBounds(singerName, 0, singerName.length(), textBounds);
        float freeTagLeft = paddingLeft + textBounds.width() + getResources().getDimensionPixelSize(R.dimen.song_item_text_margin);

        if (showFreeTag) {
            freeTagPaint.setTextSize(getResources().getDimension(R.dimen.free_tag_text_size));
            Rect freeTagBounds = new Rect();
            freeTagPaint.getTextBounds(freeTagText, 0, freeTagText.length(), freeTagBounds);
            // The tag is 1.5 times its text's ink height but never shorter than the subtitle line,
            // and it is centered on the middle of the singer line.
            float rectHeight = Math.max(freeTagBounds.height() * 1.5f, secondTextHeight);
            float tagPadding = getResources().getDimensionPixelSize(R.dimen.free_tag_padding);
            RectF freeTagRect = new RectF(freeTagLeft, singerTop + secondTextHeight / 2 - rectHeight / 2,
                freeTagLeft + freeTagBounds.width() + 2 * tagPadding , singerTop + secondTextHeight / 2 + rectHeight / 2);
            freeTagPaint.setColor(Color.GREEN);
            if(isLocal){
                freeTagPaint.setColor(Color.GRAY);
            }
            canvas.drawRoundRect(freeTagRect, 4, 4, freeTagPaint);
            freeTagPaint.setColor(Color.WHITE);
            float tagTextY = freeTagRect.centerY() + freeTagBounds.height() / 2f - freeTagBounds.bottom;
            canvas.drawText(freeTagText, freeTagRect.left + tagPadding, tagTextY, freeTagPaint);
        }

        // ---------------绘制操作按钮---------------
        if (isFavorited) {
            drawFavoriteButton(canvas, "\ue620", favoriteRect, isFavoriteBtnPressed, isFavoriteBtnFocused);
        } else {
            drawOperationButton(canvas, "\ue66c", favoriteRect, isFavoriteBtnPressed, isFavoriteBtnFocused);
        }

        // 绘制删除按钮
        if (showDelButton) {
            drawOperationButton(canvas, "\ue608", delBtnRect, isDelBtnPressed, isDelBtnFocused);
        }

        if(showDownloadButton){
            drawOperationButton(canvas, "\uec1d", downloadRect, isDownloadBtnPressed, isDownloadBtnFocused);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (mainButtonFocusable) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
        Log.d("onFocusChanged", (mainButtonFocusable == false && (showDelButton || showDownloadButton))+"" );
        // 焦点丢失时，重置各按钮的聚焦状态
        if (!gainFocus) {
            isDelBtnFocused = false;
            isDownloadBtnFocused = false;
            isFavoriteBtnFocused = false;
        } else {
            // 获得焦点时，特殊处理，设置FavoriteBtn的焦点状态和drawbleState
            if (!mainButtonFocusable & (showDelButton || showDownloadButton)) {
                isFavoriteBtnFocused = true;
                isDelBtnFocused = showDelButton && !showDownloadButton;
                isDownloadBtnFocused = showDownloadButton;
                Log.d("onFocusChanged",isDownloadBtnFocused+" isDownloadBtnFocused");
                Log.d("onFocusChanged",isDelBtnFocused+" isDelBtnFocused");
                setPressed(false);
                updateButtonState(true);
            }
        }
        invalidate();
    }


    /**
     * true puts the row's own background in a state without selected and pressed; false puts it in
     * a selected and pressed state. The minus signs mark states that must be absent for a
     * state-list match. Nothing happens without a background.
     */
    private void updateButtonState(boolean isDefault){
        Drawable background = getBackground();
        if (background != null) {
            if(isDefault){
                background.setState(new int[]{
                        android.R.attr.state_enabled,
                        -android.R.attr.state_selected,
                        -android.R.attr.state_pressed
                });
            }else {
                background.setState(new int[]{
                        android.R.attr.state_enabled,
                        android.R.attr.state_selected,
                        android.R.attr.state_pressed
                });
            }
            invalidate(); // 重绘以应用选中效果
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 向左键：如果焦点在收藏图标上，则切回主按钮
                if (isFavoriteBtnFocused) {
                    // 切换焦点回主按钮
                    isFavoriteBtnFocused = false;
                    // Going back to the main face marks it pressed and selected so it looks
                    // highlighted; when the main button is not focusable, the setPressed call has
                    // no effect.
                    setPressed(true);
                    updateButtonState(false);
                    invalidate();
                    return true;
                } else if((showDelButton||showDownloadButton)&&(isDelBtnFocused||isDownloadBtnFocused)&& mainButtonFocusable){
                    isDelBtnFocused = false;
                    isDownloadBtnFocused = false;
                    isFavoriteBtnFocused = true;
                    invalidate();
                    return true;
                }
                else {
                    // 其他情况执行默认行为
                    return super.onKeyDown(keyCode, event);
                }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With no icon flag set, right moves to favorite.
                if (!isFavoriteBtnFocused&&!isDelBtnFocused&&!isDownloadBtnFocused) {
                    // 当前没有焦点在任何按钮上，切换到收藏按钮
                    isFavoriteBtnFocused = true;
                    setPressed(false);
                    updateButtonState(true);
                    invalidate();
                    return true;
                } else if ((showDelButton ||showDownloadButton)&&!isDelBtnFocused&&!isDownloadBtnFocused) {
                    // 焦点从收藏按钮向删除/下载按钮切换
                    isFavoriteBtnFocused = false;
                    // Only one of the two flags is set: download whenever it is shown, so with
                    // both shown the keys reach download only.
                    isDelBtnFocused = showDelButton && !showDownloadButton;
                    isDownloadBtnFocused = showDownloadButton;
                    setPressed(false);
                    updateButtonState(true);
                    invalidate();
                    return true;
                }else {
                    // 焦点在删除/下载按钮，或者没有删除/下载按钮，执行默认行为
                    return super.onKeyDown(keyCode, event);
                }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // If the focused icon has no listener, the key drops to super at the end and gets
                // the normal button handling.
                if (isDelBtnFocused && delButtonListener != null) {
                    delButtonListener.onClick(this);
                    return true;
                }
                if(isDownloadBtnFocused && downloadButtonListener != null){
                    downloadButtonListener.onClick(this);
                    return true;
                }
                if(isFavoriteBtnFocused && favoriteButtonListener != null){
                    favoriteButtonListener.onClick(this);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Returns an empty array for null or empty text, the whole text when it fits, and otherwise
     * the longest prefix that fits next to "...". Example: maxWidth 100 and dots 12 wide leave 88
     * for the prefix.
     */
    private String[] getTextLines(String text, Paint paint, float maxWidth) {
        if (TextUtils.isEmpty(text)) {
            return new String[0];
        }
        if (paint.measureText(text) <= maxWidth) {
            return new String[]{text};
        }

        String dots = "...";
        float dotsWidth = paint.measureText(dots);
        float availableWidth = maxWidth - dotsWidth;

        // breakText counts forward how many characters fit in the width; null means the measured
        // width is not needed.
        int charCount = paint.breakText(text, true, availableWidth, null);
        String substring = text.substring(0, charCount);
        return new String[]{substring + dots};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width from the spec is kept as is. The width used to split the title repeats
        // onDraw's reservations (favorite always, then delete, download, VIP), but it takes the
        // padding dimension on both sides and ignores the serial number. Height is the title
        // lines, line gap, subtitle and twice the vertical padding, and never less than one
        // button. Example: title 30, gap 4, subtitle 24, padding 10 give 78.
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.song_item_padding_horizontal);
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.song_item_padding_vertical);
        int width = MeasureSpec.getSize(widthMeasureSpec) - 2* paddingHorizontal
                - (getResources().getDimensionPixelSize(R.dimen.song_item_button_size) + getResources().getDimensionPixelSize(R.dimen.song_item_gap));
        if (showDelButton) {
            width -= getResources().getDimensionPixelSize(R.dimen.song_item_button_size) + getResources().getDimensionPixelSize(R.dimen.song_item_gap);
        }
        if(showDownloadButton){
            width -= getResources().getDimensionPixelSize(R.dimen.song_item_button_size) + getResources().getDimensionPixelSize(R.dimen.song_item_gap);
        }
        if (showVipIcon) {
            width -= getResources().getDimension(R.dimen.vip_icon_size) + getResources().getDimensionPixelSize(R.dimen.song_item_gap);
        }


        textPaint.setTextSize(getResources().getDimension(R.dimen.song_item_title_text_size));
        String[] songNameLines = getTextLines(songName, textPaint, width);
        float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
        float songNameHeight = songNameLines.length * textHeight;

        textPaint.setTextSize(getResources().getDimension(R.dimen.song_item_subtitle_text_size));
        Paint.FontMetrics firstFontMetrics = textPaint.getFontMetrics();
        float simpleHeight = (firstFontMetrics.bottom - firstFontMetrics.top);

        // 计算总高度
        int totalHeight = (int) Math.max(songNameHeight + getResources().getDimensionPixelSize(R.dimen.song_item_line_gap) + simpleHeight + 2 * paddingVertical
                , getResources().getDimensionPixelSize(R.dimen.song_item_button_size));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // 检查触摸点是否在各按钮内
        boolean isInDelBtn = showDelButton && delBtnRect.contains(x, y);
        boolean isInDownloadRect = showDownloadButton && downloadRect.contains(x,y);
        boolean isInFavoriteRect = favoriteRect.contains(x,y);
        // 事件消费策略：触摸点在任一按钮内，或触摸从按钮上开始时，由自身处理事件；
        // 否则不消费事件，交给常规处理
        if (isInDelBtn || isInDownloadRect || isInFavoriteRect|| isTouchStartedOnButton) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // If rectangles overlap, one down can set several pressed flags, and each is
                    // checked on its own at up.
                    if (isInDelBtn) {
                        isDelBtnPressed = true;
                        isTouchStartedOnButton = true;
                    }
                    if(isInDownloadRect){
                        isDownloadBtnPressed = true;
                        isTouchStartedOnButton = true;
                    }
                    if(isInFavoriteRect){
                        isFavoriteBtnPressed = true;
                        isTouchStartedOnButton= true;
                    }
                    invalidate();
                    return true; // 消费按下事件

                case MotionEvent.ACTION_UP:
                    // A listener fires only if the finger is still in the rectangle it pressed.
                    // All flags are reset, and up returns false when no listener ran.
                    boolean clickConsumed = false;
                    // 检查是否是有效的点击
                    if (isDelBtnPressed && delBtnRect.contains(x, y)) {
                        if (delButtonListener != null) {
                            delButtonListener.onClick(this);
                            clickConsumed = true;
                        }
                    }
                    if(isDownloadBtnPressed && downloadRect.contains(x,y)){
                        if(downloadButtonListener!=null){
                            downloadButtonListener.onClick(this);
                            clickConsumed = true;
                        }
                    }
                    if(isFavoriteBtnPressed && favoriteRect.contains(x,y)){
                        if(favoriteButtonListener!=null){
                            favoriteButtonListener.onClick(this);
                            clickConsumed=true;
                        }
                    }
                    // 重置按钮状态
                    isDelBtnPressed = false;
                    isDownloadBtnPressed = false;
                    isFavoriteBtnPressed = false;
                    isTouchStartedOnButton = false;
                    invalidate();

                    return clickConsumed;

                case MotionEvent.ACTION_MOVE:
                    // 处理移动事件，检查是否滑出按钮范围
                    if(isDelBtnPressed && !delBtnRect.contains(x, y)){
                        isDelBtnPressed = false;
                        invalidate();
                    }

                    if(isDownloadBtnPressed && !downloadRect.contains(x,y)){
                        isDownloadBtnPressed = false;
                        invalidate();
                    }

                    if(isFavoriteBtnPressed && !favoriteRect.contains(x,y)){
                        isFavoriteBtnPressed = false;
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // 重置所有按钮状态
                    isDelBtnPressed = false;
                    isDownloadBtnPressed = false;
                    isFavoriteBtnPressed = false;
                    isTouchStartedOnButton = false;
                    invalidate();
                    break;
            }

            // 如果初始按下在按钮范围内，后续事件都由自身处理，防止滑动冲突
            // 即使移动到按钮外，也要确保ACTION_UP事件能被正确处理
            if (isTouchStartedOnButton) {
                return true;
            }
        }

        // 如果没有处理该事件，继续常规处理
        return super.onTouchEvent(event);
    }
    // 追踪触摸事件是否在按钮上开始
    private boolean isTouchStartedOnButton = false;

    /**
     * Every listener gets this row view as its argument, so it cannot tell which icon was hit;
     * each icon needs its own listener.
     */
    public void setDeleteButtonClickListener(View.OnClickListener listener) {
        this.delButtonListener = listener;
    }

    public void setDownloadButtonClickListener(View.OnClickListener listener){
        this.downloadButtonListener = listener;

    }

    public void setFavoriteButtonListener(View.OnClickListener listener){
        this.favoriteButtonListener = listener;
    }

    public void showVipIcon(boolean isVip) {
        showVipIcon = isVip;
        invalidate();
    }

    public void showPlayIcon(boolean show) {
        showPlayIcon = show;
        invalidate();
    }

    public void switchFavorite(boolean isFavorite){
        this.isFavorited =isFavorite;
        invalidate();
    }

    public void showFreeTag(boolean isFree) {
        showFreeTag = isFree;
        invalidate();
    }
    /**
     * Replaces the tag text without setting isLocal, unlike setFreeTagText.
     */
    public void showFreeTag(boolean isFree, String text) {
        showFreeTag = isFree;
        freeTagText = text;
        invalidate();
    }
    /**
     * Besides the text, it marks the row as local, which turns the tag background gray for the
     * rest of this view's life.
     */
    public void setFreeTagText(String text){
        this.freeTagText = text;
        isLocal=true;
        invalidate();
    }
    public void showDeleteButton(boolean show) {
        showDelButton = show;
        invalidate();
    }

    public void showDownload(boolean show){
        showDownloadButton=show;
        invalidate();
    }

    /**
     * The title goes through getTextLines and drawScrollingText; the singer name is drawn
     * unclipped.
     */
    public void setSongInfo(String songName, String singerName) {
        this.songName = songName;
        this.singerName = singerName;
        invalidate();
    }

    /**
     * A null or empty number skips the number and leaves the title at the left padding.
     */
    public void setSerialNumber(String number) {
        this.serialNumber = number;
        invalidate();
    }

    /**
     * Holds the icon font loaded from assets and a paint that draws one glyph from a given top
     * position; getIconTypeface lets the outer class build its own paints with the same font.
     */
    static class IconFontTextHelper {
        private Typeface iconTypeface;
        private Paint iconPaint;

        IconFontTextHelper(Context context) {
            iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
            iconPaint.setTypeface(iconTypeface);
        }

        void drawIcon(Canvas canvas, String icon, float x, float y, int color, float textSize) {
            iconPaint.setColor(color);
            iconPaint.setTextSize(textSize);

            Rect bounds = new Rect();
            iconPaint.getTextBounds(icon, 0, icon.length(), bounds);

            // The baseline is y + textSize/2 + ink height/2; when y is center minus textSize/2, as
            // in onDraw, the baseline sits half the ink height below the center.
            canvas.drawText(icon, x, y + textSize / 2 + bounds.height() / 2, iconPaint);
        }

        public Typeface getIconTypeface(){
            return iconTypeface;
        }
    }

    /**
     * Only stores the flag; it takes effect at the next setPressed, drawable state change, focus
     * change or key event, with no redraw.
     */
    public void setMainButtonFocusable(boolean isFocusable) {
        this.mainButtonFocusable = isFocusable;
    }
}
