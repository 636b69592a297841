/*
 * Shows VIP packages with a QR code for the selected one. onShowing picks the layout from
 * playingDurationMode, then loads the "vip_dialog" array from the config on a single background
 * executor. It posts showVipInfo to the main thread, which sets the expiry text and builds the
 * list. The first entry's "qr" value, and any clicked entry's, becomes a bitmap through a chain of
 * hops: executor, then main thread to read the cover view's size, then executor to draw, then main
 * thread to display. dismiss restores the system UI and starts license verification through the
 * activity-scoped view model.
 */
package com.pelmezo.ktvplayer.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelmezo.ktvplayer.LicenseViewModel;
import com.pelmezo.ktvplayer.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.PackageAdapter;

import app.binding.SongListBinding;

import app.karaoke.SystemHelper;

public class VipPopup extends CustomBasePopupWindow {
    private final SystemHelper settings = SystemHelper.getInstance();
    @Nullable
    private SongListBinding binding;
    private PackageAdapter adapter;
    private LicenseViewModel licenseViewModel;
    /**
     * Fallback sizes used when the cover view has not been laid out yet. Both are overwritten on
     * each generateQrCode call.
     */
    private int qrWidth = 130;
    private int qrHeight = 130;
    /**
     * One thread, so data loading and QR work run in the order they were submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final boolean hostedInFragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the executor thread in loadVipData and read on the main thread after the post. It
     * stays null when the config lacks "vip_dialog".
     */
    private JSONArray vipDialogs;
    /**
     * Only read in onShowing, where it chooses between two layouts.
     */
    private boolean playingDurationMode = false;

    public VipPopup(@NonNull Context mContext) {
        super(mContext);
        this.hostedInFragment = false;
        initPopup();
    }

    public VipPopup(@NonNull Context mContext, boolean _playingDurationMode) {
        super(mContext);
        this.hostedInFragment = false;
        this.playingDurationMode = _playingDurationMode;
        initPopup();
    }

    /**
     * The Fragment-hosted constructors also switch to immersive mode after building the popup.
     */
    public VipPopup(@NonNull Fragment mFragment) {
        super(mFragment);
        this.hostedInFragment = true;
        initPopup();
        SystemHelper.setImmersive(getContext());
    }

    public VipPopup(@NonNull Fragment mFragment, boolean _playingDurationMode) {
        super(mFragment);
        this.hostedInFragment = true;
        this.playingDurationMode = _playingDurationMode;
        Log.d("isPlayingDurationMode", _playingDurationMode + "1111");
        initPopup();
        SystemHelper.setImmersive(getContext());
    }

    private void initPopup() {
        this.setContentView(this.createPopupById(2131427483));
        this.setBackgroundColor(getContext().getColor(2131034210));
        this.setPopupGravity(Gravity.CENTER);
        // The size is 90% of the display in each dimension.
        this.setWidth((int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.9));
        this.setHeight((int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.9));
    }

    @SuppressLint("SetTextI18n")
    private void showVipInfo() {
        binding.backButton.setOnClickListener(this::onCloseClick);
        String expireTimeStr = settings.getExpireTime();
        // A blank expiry time shows the unlock prompt. Otherwise the expiry date is shown.
        binding.nameText.setText(settings.isBlank(expireTimeStr) ? "解锁VIP 无限唱嗨" : "会员到期时间：" + expireTimeStr);
        setupVipList();
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    /**
     * A missing "qr" key is only logged, and the current image stays.
     */
    private void onVipItemClick(JSONObject item, int position) {
        try {
            fetchQrCode(item.getString("qr"));
        } catch (JSONException e) {
            Log.e("VipPopup", "Error setting QR code", e);
        }
    }

    /**
     * Runs on the executor. showVipInfo is posted only when the key exists, but cancelHide is
     * posted in every case.
     */
    private void loadVipData() {
        try {
            if (settings.getConfig() != null && settings.getConfig().has("vip_dialog")) {
                vipDialogs = settings.getConfig().getJSONArray("vip_dialog");
                mainHandler.post(this::showVipInfo);
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        mainHandler.post(settings::cancelHide);
    }

    /**
     * Runs on the main thread so it can read the laid-out size. A view not yet laid out reports 0,
     * which falls back to 130.
     */
    private void generateQrCode(String qrcode) {
        qrWidth = binding.coverImage.getWidth();
        qrHeight = binding.coverImage.getHeight();

        if (qrWidth <= 0) qrWidth = 130;
        if (qrHeight <= 0) qrHeight = 130;

        executor.execute(() -> createQrBitmap(qrcode));
    }

    private void createQrBitmap(String qrcode) {
        // Only the width is passed as the size. This runs on the executor, off the main thread.
        Bitmap qrBitmap = SystemHelper.createQrCode(qrcode, 1, qrWidth);
        mainHandler.post(() -> showQrBitmap(qrBitmap));
    }

    private void showQrBitmap(Bitmap bitmap) {
        binding.coverImage.setImageBitmap(bitmap);
    }

    /**
     * Queues behind any earlier executor work, so QR requests are handled in order.
     */
    private void fetchQrCode(String qrcode) {
        executor.execute(() -> postQrCode(qrcode));
    }

    private void postQrCode(String qrcode) {
        try {
            mainHandler.post(() -> generateQrCode(qrcode));
        } catch (Exception e) {
            Log.e("QRCode", "Error in setQrcode", e);
        }
    }

    /**
     * The gradient runs diagonally from (0,0) to (text width, text size), and CLAMP holds the end
     * colours beyond it. It uses the current text, so it must be called after the text is set.
     * parseColor throws on a malformed colour string.
     */
    private void applyGradientText(TextView textView, String startColor, String endColor) {
        if (textView == null) return;

        // Get the Paint object (for text rendering) of the TextView
        Paint paint = textView.getPaint();

        String text = textView.getText().toString();
        if (text.isEmpty()) return;

        // Calculate the width of the text based on the TextView's Paint
        float textWidth = paint.measureText(text);

        // Create the LinearGradient for the text
        LinearGradient gradient = new LinearGradient(0, 0, textWidth, textView.getTextSize(),
                new int[]{
                        android.graphics.Color.parseColor(startColor), // Start color
                        android.graphics.Color.parseColor(endColor)  // End color
                }, null, Shader.TileMode.CLAMP);

        // Apply the gradient as the shader for the text color
        textView.getPaint().setShader(gradient);
    }


    public void setVipFeatureTexts() {
        // Fills the five feature lines that onShowing hides outside playing-duration mode.
        binding.artistText.setText("尊敬的用户，该功能为会员功能");
        binding.durationText.setText("- 畅享无限收藏，轻松管理你的专属内容");
        binding.indexText.setText("- 邀请好友实时PK，赢取成就徽章");
        binding.statusText.setText("- 解锁专属战绩榜单，登上金榜之巅");
        binding.tagText.setText("- 完整历史记录，无限制回顾，轻松管理每一次精彩");
    }

    /**
     * Change animations are turned off, the list has a fixed size, and four item views are cached.
     * The adapter gets vipDialogs as it is, which may be null, and the first entry's QR code is
     * requested right away.
     */
    private void setupVipList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.songList.setLayoutManager(layoutManager);

        // Disable change animations
        RecyclerView.ItemAnimator animator = binding.songList.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        binding.songList.setHasFixedSize(true); // Optimize if size is static
        binding.songList.setItemViewCacheSize(4);

        adapter = new PackageAdapter(vipDialogs, this::onVipItemClick);
        binding.songList.setAdapter(adapter);

        // Fetch initial QR code
        if (vipDialogs != null && vipDialogs.length() > 0) {
            try {
                fetchQrCode(vipDialogs.getJSONObject(0).getString("qr"));
            } catch (JSONException e) {
                Log.e("VipPopup", "Error setting initial QR code", e);
            }
        }
    }

    @Override
    public void onShowing() {
        super.onShowing();
        Log.d("isPlayingDurationMode", String.valueOf(playingDurationMode));
        // These casts require both views to sit directly inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.songList.getLayoutParams();
        RelativeLayout.LayoutParams coverImageParams = (RelativeLayout.LayoutParams) binding.coverImage.getLayoutParams();

        // Default mode shows the gradient headings, hides the five feature lines, and anchors the
        // list and cover below gradientTextView1. Playing-duration mode hides the headings and
        // anchors them below tip_text5.
        if(!playingDurationMode)
        {
            applyGradientText(binding.titleText, "#FFE8AD", "#FF7562");
            applyGradientText(binding.countText, "#FFE8AD", "#FFF0B9");
            binding.artistText.setVisibility(View.GONE);
            binding.albumText.setVisibility(View.GONE);
            binding.durationText.setVisibility(View.GONE);
            binding.indexText.setVisibility(View.GONE);
            binding.statusText.setVisibility(View.GONE);
            binding.tagText.setVisibility(View.GONE);

             params.addRule(RelativeLayout.BELOW, R.id.gradientTextView1);
             coverImageParams.addRule(RelativeLayout.BELOW, R.id.gradientTextView1);
            binding.songList.setLayoutParams(params);
            binding.coverImage.setLayoutParams(coverImageParams);
        }
        else
        {
            binding.titleText.setVisibility(View.GONE);
            binding.countText.setVisibility(View.GONE);
            params.addRule(RelativeLayout.BELOW, R.id.tip_text5);
            coverImageParams.addRule(RelativeLayout.BELOW, R.id.tip_text5);
            binding.songList.setLayoutParams(params);
            binding.coverImage.setLayoutParams(coverImageParams);
        }

        // The data is loaded after the layout is set, so showVipInfo fills views that are already
        // arranged.
        executor.execute(this::loadVipData);
    }

    @Override
    public void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        this.binding = SongListBinding.bind(view);
        // The context must be a ViewModelStoreOwner, such as the hosting activity, so this view
        // model is shared with that activity.
        licenseViewModel = new ViewModelProvider((ViewModelStoreOwner) getContext()).get(LicenseViewModel.class);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        settings.scheduleHide();
        SystemHelper.showSystemUi(getContext());
        // Every close triggers verification with the config's extra info and false.
        licenseViewModel.verifyLicense(settings.getExtraInfo(), false);
    }
}
