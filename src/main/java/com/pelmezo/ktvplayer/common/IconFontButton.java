/*
 * Renders an icon-font glyph beside or above a text label and can paint a pill-shaped badge at the
 * top-right corner. init reads the layout attributes once and then calls setCustomText, and each
 * setValue call runs setCustomText again. In horizontal mode the whole label becomes spanned text
 * that AppCompatButton draws itself. In vertical mode the text is cleared, and onDraw and
 * onMeasure stack the icon over the label by hand. setBadge and clearBadge only change state and
 * invalidate; onDraw paints the badge last, on top of either mode.
 */
package com.pelmezo.ktvplayer.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.pelmezo.ktvplayer.R;

public class IconFontButton extends AppCompatButton {
    private final String TAG="IconFontButton";
    /**
     * Icon-font glyph text, drawn at size times the button's text size.
     */
    private String icon;
    private String value;
    /**
     * Icon scale relative to the text size: 1.0 draws icon and label at the same size, and 1.5
     * gives a 30px icon beside a 20px label.
     */
    private float size = 1.0f;
    /**
     * False shows one spanned line drawn by the superclass; true stacks icon over label in onDraw.
     */
    private boolean vertical = false;
    /**
     * Used only by the vertical layout; horizontal mode separates icon and label with a single
     * space character.
     */
    private int spacing; // 图标和文本之间的间距

    // 角标相关属性
    private boolean showBadge = false;
    private String badgeText;
    private Paint badgePaint;
    private Paint badgeTextPaint;
    private Paint badgeBorderPaint;
    private int badgeHeight;
    /**
     * Both values read badge_height, so a badge is never narrower than it is tall and short text
     * gives a circle.
     */
    private int badgeMinWidth;
    private int badgePadding;
    private int badgeOffsetX;
    /**
     * A positive X offset pushes the badge's right edge past the view's width; the negated Y
     * offset lifts its top above the view's top edge.
     */
    private int badgeOffsetY;
    /**
     * Built in vertical mode; onDraw only checks that both are non-null and then draws with the
     * paints directly.
     */
    private StaticLayout iconLayout;
    private StaticLayout textLayout;
    private TextPaint iconPaint;
    private TextPaint textPaint;

    /**
     * Does not call init, so every field keeps its declared default.
     */
    public IconFontButton(Context context) {
        super(context);
    }

    public IconFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

     /**
      * Without an attribute set this returns at once, so not even the icon typeface is applied.
      */
     @SuppressLint("NonConstantResourceId")
     private void init(Context context, AttributeSet attrs) {
         if (attrs==null)
             return ;
        // The typeface is set on the button's own paint, and the vertical paints copy that paint,
        // so the label uses this typeface in both modes.
        setTypeface(new SongItemButton.IconFontTextHelper(context).getIconTypeface());

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconFontButton);
                icon=a.getString(R.styleable.IconFontButton_iconfont);
                value=a.getString(R.styleable.IconFontButton_value);
                size=a.getFloat(R.styleable.IconFontButton_iconsize,1f);
                vertical=a.getBoolean(R.styleable.IconFontButton_vertical,false);
                 // The cast to int drops fractional pixels; when the spacing attribute is absent,
                 // the icon_font_spacing dimen is used.
                 spacing = (int) a.getDimension(R.styleable.IconFontButton_spacing, getResources().getDimension(R.dimen.icon_font_spacing));
                 // Runs before the badge fields below are set up; it touches only the icon and
                 // label state.
                 setCustomText();
                 // 初始化角标相关参数
                 badgeHeight = (int) getResources().getDimension(R.dimen.badge_height);
                 badgeMinWidth = (int) getResources().getDimension(R.dimen.badge_height);
                 badgePadding = (int) getResources().getDimension(R.dimen.badge_padding);
                 badgeOffsetX = (int) getResources().getDimension(R.dimen.badge_offset);
                 badgeOffsetY = -(int) getResources().getDimension(R.dimen.badge_offset);

                 badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                 badgePaint.setColor(Color.RED);

                 badgeBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                 badgeBorderPaint.setColor(Color.WHITE);
                 badgeBorderPaint.setStyle(Paint.Style.STROKE);
                 // Draws a 2px white ring; onDraw insets the ring by half this width.
                 badgeBorderPaint.setStrokeWidth(2f);

                 badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                 badgeTextPaint.setColor(Color.WHITE);
                 badgeTextPaint.setTextSize(getResources().getDimension(R.dimen.badge_text_size));
                 // CENTER alignment lets onDraw pass the badge's horizontal midpoint as the x
                 // coordinate.
                 badgeTextPaint.setTextAlign(Paint.Align.CENTER);

                // Called only after every attribute has been read.
                a.recycle();


    }
    /**
     * Both null and the empty string count as empty.
     */
    private boolean isNotEmpty(String value) {
          return value!=null && !value.isEmpty();
    }
    /**
     * Rebuilds the displayed content from icon, value, size and vertical, then invalidates so the
     * change is drawn.
     */
    private void setCustomText() {
        // Turns a null label into an empty string, so onDraw and onMeasure can always measure
        // value.
        if (value == null) value = "";
        if (vertical){//竖向布局
            // The paints copy the button's current paint, so the text color is captured now; a
            // later color change reaches them only when setCustomText runs again.
            iconPaint = new TextPaint(getPaint());
            iconPaint.setTextSize(getTextSize() * size);
            iconPaint.setColor(getCurrentTextColor());

            textPaint = new TextPaint(getPaint());
            textPaint.setTextSize(getTextSize());
            textPaint.setColor(getCurrentTextColor());
            // getWidth() is 0 before layout, so during init this width is clamped to 1 pixel.
            int width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
            iconLayout = new StaticLayout(icon, iconPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            textLayout = new StaticLayout(value, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            // Empty text keeps super.onMeasure from sizing for the label; onMeasure then adds the
            // stacked size itself.
            setText("");
        }else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            SpannableString iconSpan = new SpannableString(icon);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(size);
            // The span covers only the icon characters, so only the glyph is scaled by size.
            iconSpan.setSpan(sizeSpan, 0, icon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString lengthSpan = new SpannableString(" ");

            SpannableString textSpan = new SpannableString(value);
            spannableStringBuilder.append(iconSpan);
            // An empty label shows the icon alone with no trailing space; a label of Play gives
            // icon, space, Play.
            if (isNotEmpty(value)){
                spannableStringBuilder.append(lengthSpan);
                spannableStringBuilder.append(textSpan);
            }
            setText(spannableStringBuilder);
        }
        invalidate();

    }

    /**
     * Null is accepted and shown as an empty label.
     */
    public void setValue(String value) {
        this.value = value;
        setCustomText();
    }
    public void setValue(String label,String icon) {
        this.value = label;
        this.icon=icon;
        setCustomText();
    }
    /**
     * Any non-null string shows a badge; with null, showBadge is set but onDraw skips the badge.
     */
    public void setBadge(String value){
        this.badgeText=value;
        this.showBadge=true;
        invalidate();
    }
    public void clearBadge(){
        this.showBadge=false;
        this.badgeText=null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertical drawing needs the layouts built by setCustomText; without them the normal
        // button drawing is used.
        if (vertical && iconLayout != null && textLayout != null) {
            int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // Each line's height is taken as its font size, so the stacked block is icon size plus
            // spacing plus text size.
            int iconHeight = (int) iconPaint.getTextSize();
            int textHeight = (int) textPaint.getTextSize();
            int totalHeight = iconHeight + textHeight + spacing;
            // For example, content height 100, icon 40, text 20 and spacing 10 give a total of 70,
            // so the block starts at paddingTop + 15.
            int startY = getPaddingTop() + (contentHeight - totalHeight) / 2;

            float iconX = getPaddingLeft() + (contentWidth - iconPaint.measureText(icon)) / 2;
            // The baseline sits one descent above startY plus the icon size, so the icon fills the
            // first iconHeight pixels of the block.
            float iconY = startY + iconPaint.getTextSize() - iconPaint.getFontMetrics().descent;
            canvas.drawText(icon, iconX, iconY, iconPaint);

            float textX = getPaddingLeft() + (contentWidth - textPaint.measureText(value)) / 2;
            // The label's baseline follows the same rule, shifted down by the icon height plus
            // spacing.
            float textY = startY + iconHeight + spacing + textPaint.getTextSize() - textPaint.getFontMetrics().descent;
            canvas.drawText(value, textX, textY, textPaint);
        } else {
            super.onDraw(canvas);
        }
        // 绘制角标
        if (showBadge && badgeText != null) {
            // Drawn after the content, so the badge lies on top of it in both modes.
            float textWidth = badgeTextPaint.measureText(badgeText);
            int calculatedWidth = (int) (textWidth + badgePadding * 2);
            // With min width 20 and padding 4, text 6px wide gives 14, so the badge is 20 wide;
            // text 30px wide gives 38.
            int badgeWidth = Math.max(badgeMinWidth, calculatedWidth);

            // A radius of half the height makes the ends fully round: a circle when width equals
            // height, a pill otherwise.
            float radius = badgeHeight / 2f;
            float borderStrokeWidth = badgeBorderPaint.getStrokeWidth();

            // 计算背景矩形（右边缘位于控件宽度加水平偏移处）
            float left = getWidth() + badgeOffsetX - badgeWidth;
            // top is the negated offset, so the badge begins above the view's top edge.
            float top = badgeOffsetY;
            RectF badgeRect = new RectF(left, top, left + badgeWidth, top + badgeHeight);

            // 绘制背景
            canvas.drawRoundRect(badgeRect, radius, radius, badgePaint);
            // 边框按描边宽度的一半内缩
            float inset = borderStrokeWidth / 2f;
            RectF borderRect = new RectF(
                    badgeRect.left + inset,
                    badgeRect.top + inset,
                    badgeRect.right - inset,
                    badgeRect.bottom - inset
            );
            // The radius shrinks by the same inset, so the ring follows the fill's curve.
            float adjustedRadius = radius - inset;
            canvas.drawRoundRect(borderRect, adjustedRadius, adjustedRadius, badgeBorderPaint);

            // 绘制文字
            Paint.FontMetrics fontMetrics = badgeTextPaint.getFontMetrics();
            // Subtracting the midpoint of the font's top and bottom from the badge center puts the
            // text's vertical center on the badge center.
            float centerY = top + radius - (fontMetrics.top + fontMetrics.bottom) / 2;
            canvas.drawText(badgeText, left + badgeWidth / 2f, centerY, badgeTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measurement runs first; vertical mode can only enlarge it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (vertical) {
            int measuredWidth = getMeasuredWidth();
            // Width fits the wider of icon and label: an icon 40px and a label 90px wide with 8px
            // padding on each side give 106.
            int maxWidth = (int) Math.max(iconPaint.measureText(icon), textPaint.measureText(value));
            int width = getPaddingLeft() + maxWidth + getPaddingRight();
            // Uses the same stacked height that onDraw centers within.
            int height = getPaddingTop() + (int) iconPaint.getTextSize() + spacing + (int) textPaint.getTextSize() + getPaddingBottom();
            // Taking the max with super's result means this only ever grows the button.
            setMeasuredDimension(Math.max(measuredWidth, width), Math.max(getMeasuredHeight(), height));
        }
    }
}
