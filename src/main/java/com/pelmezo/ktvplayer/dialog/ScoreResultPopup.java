/*
 * Shows a singing-score card on the right edge: the score, calories, beat percentage, a rank name,
 * three rows of five stars and a share QR code. showScore scales the raw score by ten, rounds it,
 * derives every other value from it, writes them into the bound views, and 500 ms later renders a
 * QR code whose URL carries the same values. The window takes touches but not key focus, and
 * ignores outside touches.
 */
package com.pelmezo.ktvplayer.dialog;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import com.pelmezo.ktvplayer.R;

import app.binding.DetailPanelBinding;

import app.karaoke.SystemHelper;

public class ScoreResultPopup extends CustomBasePopupWindow {
    private DetailPanelBinding binding;
    /**
     * Holds the rounded score multiplied by ten, for example 8.76 becomes 88.0.
     */
    private double score = 0;
    private int starCount = 0;   // 1–5
    private int skillStars = 0;
    private int emotionStars = 0;
    private int calories = 0;
    private int beatPercentage = 0;
    private String scoreText;
    /**
     * levelNames[i] names the band from scoreThresholds[i] up to, but not including,
     * scoreThresholds[i + 1].
     */
    private String[] levelNames = {"青铜", "白银", "黄金", "铂金", "钻石", "星耀", "王者"};
    private boolean enabled = true;

    // 职业级别阈值
    private static final int[] scoreThresholds = {0, 150, 300, 450, 600, 750, 900, 1001};

    public ScoreResultPopup(Fragment fragment) {
        super(fragment);
        configureWindow();

        SystemHelper.setImmersive(getContext());
    }

    //辅助方法
    private int clampStars(int stars) {
        // Every row shows at least one lit star, even for a zero or negative result.
        if (stars < 1) return 1;
        if (stars > 5) return 5;
        return stars;
    }

    // 根据分数返回职业级别
    private String getLevelName(int score) {
        // 限制分数范围
        int clamped = Math.max(scoreThresholds[0],
                Math.min(scoreThresholds[scoreThresholds.length - 1] - 1, score));
        // The score is first clamped to 0..1000: -20 becomes 0, giving index 0; 1234 becomes 1000,
        // giving index 6; 475 falls in 450..600, giving index 3.
        for (int i = 0; i < scoreThresholds.length - 1; i++) {
            if (clamped >= scoreThresholds[i] && clamped < scoreThresholds[i + 1]) {
                return levelNames[i];
            }
        }
        // Not reached once the score is clamped, because the bands cover 0..1000 with no gaps.
        return levelNames[levelNames.length - 1];
    }


    private void configureWindow() {
        setContentView(inflateLayout(R.layout.score_result_layout));

        setAnimationStyle(2131034772);

        // 设置位置：右侧垂直居中
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // 可触摸，外部不可触摸，不获取焦点
        setTouchable(true);
        setOutsideTouchable(false);
        // Not focusable, so the popup does not take key focus from the window beneath it.
        setFocusable(false);

        // 设置popup尺寸
        setWidth((int) getContext().getResources().getDimension(R.dimen.framework_setting_width));
        setHeight((int) (getContext().getResources().getDimension(R.dimen.framework_setting_tab_height) +
                getContext().getResources().getDimension(R.dimen.framework_setting_left_unfoldrow_height)));
    }

    // drawStars 方法：只在 databinding 的 LinearLayout 中填充星星
    // stars 参数是点亮的数量，其余显示为未点亮
    private void drawStars(LinearLayout container, int stars) {
        // 清除已有视图
        container.removeAllViews();

        // Always five stars: stars of 0 or less shows all dark, 5 or more all lit.
        final int count = 5; // 固定渲染 5 颗
        for (int i = 0; i < count; i++) {
            ImageView star = new ImageView(getContext());
            int size = (int)getContext().getResources().getDimension(R.dimen.framework_setting_seek_bar_dismiss);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Margins are raw pixels, not dp.
            params.setMargins(5, 0, 5, 0); // 间距
            star.setLayoutParams(params);

            if (i < stars) {
                star.setImageResource(R.drawable.music_star_list_white);
            } else {
                star.setImageResource(R.drawable.music_star_list_black);
            }

            container.addView(star);
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        SystemHelper.getInstance().cancelHide();

        Glide.with(getContext())
                .load(R.drawable.rank_2)
                .circleCrop()
                .into(binding.avatarImage);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        binding = DetailPanelBinding.bind(view);
    }

    @Override
    public void dismiss() {

        super.dismiss();

        SystemHelper.getInstance().scheduleHide();
    }

    public void generateShareQrcode() {
        // Built from scoreText and the current values; starCount is sent under the infectionStars
        // parameter.
        String url = "https://share.example/mobile_music/share?score=" + scoreText + "&infectionStars=" + starCount + "&skillStars=" + skillStars + "&calories=" + calories + "&beatPercentage=" + beatPercentage + "&emotionStars=" + emotionStars;
        int imageWidth = binding.logoImage.getWidth();
        int imageHeight = binding.logoImage.getHeight();

        // The QR code uses logoImage's width, so it must run after layout; showScore delays it for
        // that.
        Bitmap qrBitmap = SystemHelper.createQrCode(url, 1, imageWidth);
        binding.logoImage.setImageBitmap(qrBitmap);
    }

    public void showScore(double score) {
        // Example: 8.76 gives 87.6, formatted as "88" and parsed back to 88.0; scoreText holds the
        // same "88".
        this.score = Double.parseDouble(String.format("%.0f", score * 10));
        this.scoreText = String.format("%.0f", score * 10);
        // 星级计算（clampStars 保证返回 1..5）
        this.starCount = clampStars((int) Math.ceil(this.score / (900.0 / 5)));
        this.skillStars = clampStars((int) Math.ceil(this.score / (1100.0 / 5)));
        this.emotionStars = clampStars((int) Math.ceil((this.score - 100.0) / (1000.0 / 5)));
        // The int cast applies to score*0.9+10 and the division by ten is integer division: 500
        // gives 460/10 = 46; 88 gives 89/10 = 8, raised to the minimum of 10.
        this.calories = Math.max(10, (int) (this.score * 0.9 + 10.0) / 10);
        // One percent per ten points, kept within 0..100: 500 gives 50%.
        this.beatPercentage = Math.max(0, Math.min(100, (int) (this.score / 10.0)));

        // 文本赋值（根据 XML id）
        binding.statusText.setText(this.scoreText);
        binding.nameText.setText(String.valueOf(this.calories));
        binding.priceText.setText(this.beatPercentage + "%");
        binding.dateText.setText(getLevelName((int)this.score));

        drawStars(binding.row1, this.starCount);
        drawStars(binding.row3, this.skillStars);
        drawStars(binding.row5, this.emotionStars);

        // The half-second delay lets logoImage get its laid-out width before the QR code is drawn.
        binding.getRoot().postDelayed(this::generateShareQrcode, 500);
    }

}
