/*
 * Runs a full-screen karaoke player as a dialog over the main activity, borrowing the shared video
 * output on start and handing it back to the activity's container on dismiss. Buttons and remote
 * keys send Messages, whose what field is the view id, to the VideoPlayerManager singleton.
 * LiveData observers, registered once the dialog has been shown, refresh the play, track, score
 * and queue widgets from that manager's state. Progress, score and song-info callbacks are
 * re-posted to the main looper before any view is touched, and charge images are composed on a
 * private HandlerThread. Finished lyric lines are graded from B to SSS with a random comment, and
 * a result popup covers the last 20 seconds of a scored song.
 */
package com.pelmezo.ktvplayer.Video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.banner.CustomMarqueeTextAdapter;
import com.pelmezo.ktvplayer.common.LyricLine;
import com.pelmezo.ktvplayer.common.LyricLineView;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.pelmezo.ktvplayer.dialog.ScoreResultPopup;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import app.binding.PlayerActivityBinding;

import app.karaoke.SystemHelper;

/**
 * Also acts as the single click listener for the control buttons, so onClick tells them apart by
 * view id.
 */
public class FullscreenPlayerFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Obtained in onCreateDialog from VideoPlayerManager.getInstance(); every control and observer
     * goes through it, so no method that uses it may run before the dialog is created.
     */
    private VideoPlayerManager playerController;
    /**
     * Created and started anew in each onCreateDialog; its looper backs workerHandler, which runs
     * bitmap composition away from the UI thread.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Bound to the main looper so that callbacks arriving on other threads can update views; set
     * in onCreateDialog, so posting before that would fail.
     */
    Handler mainHandler;
    SystemHelper sdkHelper = SystemHelper.getInstance();
    /**
     * Inflated in onCreateDialog and used as the dialog's whole content view; getLyricView and
     * every UI method read it.
     */
    private PlayerActivityBinding binding;
    /**
     * Last score passed to onScoreChanged; showScorePopup reads it on each progress tick to
     * refresh the popup.
     */
    private double currentScore = 0.0;
    /**
     * Each level array holds three comments; getRandomComment picks one uniformly, and unknown
     * levels fall back to this B array.
     */
    private final String[] bLevelComments = {
            "热身不错，再来一首就能更上一层楼！",
            "你已经抓到旋律啦，保持节奏，下一次更稳！",
            "离好声音只差一步，坚持就是胜利！"
    };
    private final String[] aLevelComments = {
            "唱功稳定，已经接近专业水准了！",
            "这感觉对味儿了，再磨一磨就能冲击高分！",
            "A档实力，继续发力就是S！"
    };
    private final String[] sLevelComments = {
            "全场焦点！这就是舞台的感觉！",
            "高手气场拉满，差一点就是神级！",
            "S级歌手，下一次就是传奇！"
    };
    private final String[] ssLevelComments = {
            "SS级歌神，注定属于舞台！",
            "全场起立鼓掌！这表现堪称经典！",
            "这首歌已经被你唱进灵魂了，大神就是你！"
    };
    private final String[] sssLevelComments = {
            "传说中的 SSS！你就是麦霸中的麦霸！",
            "百分之一的巅峰成绩，歌坛欠你一个舞台！",
            "无可挑剔！这才是真正的灵魂歌者！"
    };



    /**
     * Observers are kept in fields so onDismiss can remove the very same instances that
     * bindControls registered against the activity's lifecycle.
     */
    private Observer<Boolean> controlsVisibilityObserver;
    private Observer<Boolean> playStateObserver;
    private Observer<Boolean> trackStateObserver;
    private Observer<Integer> queueSizeObserver;
    private Observer<Boolean> scoreObserver;
    /**
     * Created lazily by showScorePopup and set back to null by dismissScorePopup, so a later
     * showing builds a fresh popup.
     */
    private ScoreResultPopup scorePopup;




    /**
     * Safe to call repeatedly: with no popup it does nothing, and it always drops the reference
     * after dismissing.
     */
    private void dismissScorePopup() {
        if (scorePopup != null) {
            if (scorePopup.isShowing()) {
                scorePopup.dismiss();
            }
            scorePopup = null;
        }
    }

    /**
     * Runs after the dialog is shown, not in onCreateDialog, so the views are attached before
     * listeners, the banner and observers are set up.
     */
    private void bindControls() {
        try {
            JSONObject config = SystemHelper.getInstance().getConfig();
            // Only when the config marks charging as on does either charge path run: the owner
            // flag picks background composition (requestChargeImage), otherwise images are loaded
            // from cached URLs (setChargeImage). A missing or false flag skips both.
            if (config != null && config.has("is_yinjixie_charge") && config.getBoolean(
                    "is_yinjixie_charge")) {
                if (config.has("is_yinjixie_charge_owner") && config.getBoolean(
                        "is_yinjixie_charge_owner")) {
                    requestChargeImage();
                } else {
                    setChargeImage();
                }
            }
        } catch (JSONException e) {
            // A malformed config is only logged; binding carries on so the player controls still
            // work.
            Log.e("JSONException", e.getMessage());
        }
        List<String> datas = new ArrayList<>();
        MediaItem currentItem = playerController.getCurrentItem();

        ArrayList<MediaItem> playList = playerController.getPlaylist();

        // Builds the marquee lines from the playlist, where index 1 is treated as the next song.
        // With three queued items the list is "now playing" plus item 1; with one item it shows
        // the no-next-song text; with no current item only the nothing-ordered line appears.
        if (currentItem != null) {
            datas.add("正在播放：" + currentItem.getSingerName() + " " + currentItem.getSongName());
            if (playList.size() > 1) {
                // On API 19 (KitKat) an empty string is put after the now-playing line and after
                // the next-song line, so the banner gets four entries instead of two.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    datas.add("");
                }
                datas.add("下一曲：" + playList.get(1).getSingerName() + " " + playList.get(1).getSongName());
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    datas.add("");
                }
            } else {
                datas.add("下一曲：未点歌");
            }
        } else {
            datas.add("未点歌");
        }


        CustomMarqueeTextAdapter customMarqueeTextAdapter = new CustomMarqueeTextAdapter(datas);
        // Vertical banner that switches entries every 10 seconds with a 1 ms scroll, so each
        // change is near instant; user swiping is turned off so D-pad focus is not taken by the
        // banner.
        binding.songBanner.setAdapter(customMarqueeTextAdapter)
                .isAutoLoop(true)
                .setLoopTime(10_000L)
                .setOrientation(Banner.VERTICAL)
                .setScrollTime(1)
                .setUserInputEnabled(false)
                .start();

        binding.backButton.setOnClickListener(this);
        binding.orderButton.setOnClickListener(this);
        binding.nextButton.setOnClickListener(this);
        binding.trackButton.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
        binding.soundButton.setOnClickListener(this);
        binding.deleteButton.setOnClickListener(this);
        binding.scoreButton.setOnClickListener(this);

        // Seeds the badge with the current playlist size; later changes arrive through
        // queueSizeObserver.
        binding.orderButton.setBadge(String.valueOf(playList.size()));

        // Opens the system cast settings by action string; if no activity handles it, the
        // exception is caught and a tip is shown for 3 units through the manager.
        binding.castButton.setOnClickListener(v -> {
            try {
                Intent intent = new Intent("android.settings.CAST_SETTINGS");
                this.startActivity(intent);
            } catch (Exception e) {
                playerController.showTip(
                        "无法打开系统投屏页", 3
                );
            }
        });
        // Posted to the root view so it runs after layout, when video_view can be found and
        // focused.
        binding.getRoot().post(this::initScoreView);

        controlsVisibilityObserver = this::onControlsVisibilityChanged;
        playStateObserver = this::onPlayStateChanged;
        trackStateObserver = this::onTrackChanged;
        scoreObserver = this::onScoreStateChanged;
        queueSizeObserver = this::onQueueChanged;

        // Observing with the activity as owner keeps these observers active beyond the dialog's
        // own lifetime, which is why onDismiss must remove each of them explicitly.
        playerController.getControlsVisible().observe(requireActivity(), controlsVisibilityObserver);
        // Starts the auto-hide timer right away, so the controls shown on entry disappear unless
        // the user interacts.
        playerController.scheduleHideControls();
        playerController.getPlayingState().observe(requireActivity(), playStateObserver);
        playerController.getOriginalTrackState().observe(requireActivity(), trackStateObserver);
        playerController.getMediaListSize().observe(requireActivity(), queueSizeObserver);
        playerController.getScoreEnabled().observe(requireActivity(), scoreObserver);
    }





    /**
     * The new value is ignored; updateScoreButton reads the current LiveData value itself once the
     * post runs.
     */
    private void onScoreStateChanged(Boolean open) {
        mainHandler.post(this::updateScoreButton);
    }


    private void setQueueBadge(Integer count) {
        binding.orderButton.setBadge(String.valueOf(count));
    }


    private void onQueueChanged(Integer count) {
        mainHandler.post(() -> setQueueBadge(count));
    }


    /**
     * Lyric-line listener that initScoreView sets: maps the line's overlap percentage to a level
     * and shows it with an empty message.
     */
    private void onLyricFinished(LyricLine line, double overlap) {
        String level = getScoreLevel(overlap);
        // Example: overlap 87.34 is logged as "87.3%" with level SS.
        android.util.Log.d("FullscreenView","Line finished overlap="+String.format("%.1f",overlap)+"% level="+level);
        notifyScoreLevel(level, "");
    }

    /**
     * Swaps video_view's background to the player drawable (onDismiss puts the card drawable back)
     * and gives it focus. The lyric view is tied to the manager only when scoring is on at this
     * moment.
     */
    private void initScoreView() {
        binding.getRoot().findViewById(R.id.video_view).setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.player_background));
        binding.getRoot().findViewById(R.id.video_view).requestFocus();
        if(Boolean.TRUE.equals(playerController.getScoreEnabled().getValue())){
            playerController.attachLyricView(binding.lyricView);
            binding.lyricView.setOnLineFinishedListener(this::onLyricFinished);
        }

    }

    /**
     * Called by LiveData on the main thread, so it changes visibility directly. The cast button is
     * shown only when the system reports cast settings available, but is always hidden with the
     * controls.
     */
    private void onControlsVisibilityChanged(Boolean visible) {
        if (visible) {
            binding.controlBar.setVisibility(View.VISIBLE);
            binding.sidePanel.setVisibility(View.VISIBLE);
            binding.orderButton.requestFocus();
            if (SystemHelper.isCastSettingsAvailable(getContext())) {
                binding.castButton.setVisibility(View.VISIBLE);
            }
        } else {
            binding.controlBar.setVisibility(View.GONE);
            binding.sidePanel.setVisibility(View.GONE);
            binding.castButton.setVisibility(View.GONE);
        }
    }

    private void onPlayStateChanged(Boolean isPlaying) {
        mainHandler.post(this::updatePlayButton);
    }

    private void onTrackChanged(Boolean isOriginal) {
        mainHandler.post(this::updateTrackButton);
    }

    /**
     * A fresh dialog binds on the next message loop pass; a restored one (non-null
     * savedInstanceState) waits 500 ms before binding.
     */
    private void onDialogShow(Bundle savedInstanceState, DialogInterface dialogInterface) {
        binding.getRoot().postDelayed(this::bindControls, savedInstanceState == null ? 0L : 500L);
    }

    /**
     * Same message the play button sends: the "isPlaying" extra is the inverse of the current
     * playing state, and the manager acts on it.
     */
    private void togglePlayFromKey() {
        Message message = Message.obtain();
        message.what = R.id.play_btn;
        Bundle data = new Bundle();
        data.putBoolean("isPlaying", !playerController.getPlayingState().getValue());
        message.setData(data);
        playerController.sendMessage(message);

        // Refreshes the label from the current LiveData value; playStateObserver refreshes it
        // again when the state actually changes.
        updatePlayButton();
    }

    private void sendNextFromKey() {
        Message message = Message.obtain();
        message.what = R.id.next_btn;
        playerController.sendMessage(message);
    }

    /**
     * Dialog key listener; only ACTION_DOWN is handled, so the matching key-up events fall through
     * and return false.
     */
    private boolean onKeyDown(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        Log.d("keyCode---",""+keyCode);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back or Escape first hides the controls if they are showing; a second press with the
            // controls hidden turns score display off and closes the dialog. Both branches consume
            // the key.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                if (Boolean.TRUE.equals(playerController.getControlsVisible().getValue())) {
                    playerController.setControlsState(false);
                } else {
                    playerController.setScoreVisible(false);
                    dismiss();
                }
                return true;
            }
            // Media keys are run on the UI thread through the activity and always consumed,
            // whether or not the controls are visible.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                requireActivity().runOnUiThread(this::togglePlayFromKey);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                requireActivity().runOnUiThread(this::sendNextFromKey);
                return true;
            }
            // Any D-pad arrow restarts the auto-hide timer. If the control bar was hidden, this
            // press only brings the controls back, focuses the order button and is consumed; if
            // already visible, returning false lets the dialog move focus normally.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                playerController.scheduleHideControls();
                View toolbar = binding.controlBar;
                if (toolbar.getVisibility() == View.GONE) {
                    toolbar.setVisibility(View.VISIBLE);
                    if (SystemHelper.isCastSettingsAvailable(getContext())) {
                        binding.castButton.setVisibility(View.VISIBLE);
                    }
                    binding.sidePanel.setVisibility(View.VISIBLE);
                    playerController.setControlsState(true);
                    binding.orderButton.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the composed image (dynamic-code variant) in place of the mask; Integer.MIN_VALUE is
     * Glide's original-size marker, so the bitmap is not rescaled.
     */
    private void showChargeImage(Bitmap composedImage) {
        binding.chargeMaskImage.setVisibility(View.GONE);
        binding.paymentImage.setVisibility(View.VISIBLE);
        Glide.with(requireContext())
                .load(composedImage)
                .dontAnimate()
                .override(Integer.MIN_VALUE)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.paymentImage);
    }

    /**
     * Used for the QR variant: the result fills the mask view with CENTER_CROP, which can trim the
     * edges on screens with another aspect ratio.
     */
    private void showGeneratedImage(Bitmap generatedImage) {
        binding.chargeMaskImage.setVisibility(View.VISIBLE);
        binding.chargeMaskImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        binding.chargeMaskImage.setImageBitmap(generatedImage);
    }

    /**
     * Runs on workerThread via requestChargeImage; resources are decoded and drawn off the UI
     * thread and only the finished bitmap is posted to mainHandler.
     */
    private void generateChargeImage() {
        // The cached charge status picks the variant: 1 stamps a dynamic code onto the mask image;
        // any other value overlays a payment QR code onto the cut image.
        if (playerController.queryCacheFlag("chargeStatus") == 1) {
            BitmapFactory.Options baseOptions = new BitmapFactory.Options();
            // inScaled false keeps the resource at its pixel size, so the fixed text and QR
            // coordinates below land in the same place at every screen density.
            baseOptions.inScaled = false;
            baseOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_charge, baseOptions);
            Bitmap result = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            // Scale 1 with translate 0 is the identity, so the base image is copied unchanged to
            // the top-left of the result.
            Matrix matrix = new Matrix();
            matrix.setScale(1.0F, 1.0F);
            matrix.postTranslate(0.0F, 0.0F);
            canvas.drawBitmap(baseBitmap, matrix, null);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(24.0F);
            // White 24 px text at baseline (12, 92) in the base image's pixel space, reading the
            // cached chargeNumber value after the label.
            canvas.drawText("动态码：" + playerController.queryCacheFlag("chargeNumber"), 12.0F, 92.0F, paint);

            mainHandler.post(() -> showChargeImage(result));
        } else {
            BitmapFactory.Options baseOptions = new BitmapFactory.Options();
            baseOptions.inScaled = false;
            baseOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.charge_cut, baseOptions);
            // The payment link carries the helper's extra info and MAC address as query
            // parameters; a plain string concatenation means those values are inserted as they
            // are.
            Bitmap qrBitmap = SystemHelper.createQrCode("https://pay.example/yjx/pay?license="
                    + sdkHelper.getExtraInfo()
                    + "&company=partner&app_name=pad1&macid="
                    + sdkHelper.getMacAddress(), 0, 196);

            Bitmap result = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Matrix matrix = new Matrix();
            matrix.setScale(1.0F, 1.0F);
            matrix.postTranslate(0.0F, 0.0F);
            canvas.drawBitmap(baseBitmap, matrix, null);
            // The QR bitmap's top-left corner is fixed at (1220, 430) of the base image, so a
            // smaller base image would clip or lose it.
            canvas.drawBitmap(qrBitmap, 1220.0F, 430.0F, null);

            mainHandler.post(() -> showGeneratedImage(result));
        }
    }

    /**
     * Takes seconds as doubles; the bar's max and progress are truncated to int seconds. Example:
     * total 240.9, played 225.4 shows "04:00" and "03:45", with max 240 and progress 225.
     */
    private void updateProgress(double total, double played) {
        binding.totalTimeText.setText(formatTime((long) total));
        binding.currentTimeText.setText(formatTime((long) played));
        binding.progressBar.setMax((int) total);
        binding.progressBar.setProgress((int) played);

        // Show the score result popup during the last 20 seconds of a scored song
        if (Boolean.TRUE.equals(playerController.getScoreEnabled().getValue()) && playerController.queryCacheBoolean("scoreChecked")) {
            // With total 240 and played 225, 15 seconds remain (under 20), so the popup is shown
            // or refreshed; at played 0 or with 20 or more seconds left it is dismissed. It also
            // closes whenever scoring is off or "scoreChecked" is false.
            if (played > 0 && total - played < 20) {
                showScorePopup();
            } else {
                dismissScorePopup();
            }
        } else {
            dismissScorePopup();
        }
    }

    /**
     * Shows the score times ten rounded to a whole number: 8.57 becomes "86".
     */
    private void updateScoreText(double score) {
        binding.scoreValueView.setValue(String.format("%.0f", score * 10));

    }

    private void hideScoreLevel() {
        binding.scoreCommentText.setVisibility(View.GONE);
    }

    /**
     * A new Random is made on each call; the level string picks the array, and any other string
     * uses the B comments.
     */
    private String getRandomComment(String scoreLevel) {
        Random random = new Random();
        String[] comments;

        switch (scoreLevel) {
            case "B":
                comments = bLevelComments;
                break;
            case "A":
                comments = aLevelComments;
                break;
            case "S":
                comments = sLevelComments;
                break;
            case "SS":
                comments = ssLevelComments;
                break;
            case "SSS":
                comments = sssLevelComments;
                break;
            default:
                // 默认评语
                comments = bLevelComments;
                break;
        }

        return comments[random.nextInt(comments.length)];
    }

    /**
     * Highlights the level, shows a random comment and schedules its hiding 2 seconds later. Each
     * call schedules its own hide, so a comment shown less than 2 seconds after another disappears
     * when the earlier timer fires.
     */
    private void showScoreLevel(String scoreLevel, String msg) {
        updateLevelSelection(scoreLevel);

        Log.d("ScoreLevel", "等级: " + scoreLevel + " - " + msg);

        // 显示随机评语
        binding.scoreCommentText.setVisibility(View.VISIBLE);
        binding.scoreCommentText.setText(getRandomComment(scoreLevel));

        // 2秒后隐藏评语
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::hideScoreLevel, 2000L); // 2000毫秒 = 2秒
    }
    /**
     * Listener body for system UI changes: once the FULLSCREEN bit is clear (the system bars came
     * back), the full immersive flag set is applied again; otherwise nothing changes.
     */
    private static void restoreSystemUi(View decorView, int hideFlags, int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.setSystemUiVisibility(hideFlags);
        }
    }
    /**
     * Whole seconds to zero-padded mm:ss; minutes are not wrapped into hours, so 3725 gives
     * "62:05".
     */
    private String formatTime(long totalSeconds) {
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
    @SuppressLint("DefaultLocale")
    public void onScoreChanged(double score) {
        this.currentScore = score;
        mainHandler.post(() -> updateScoreText(score));
    }

    /**
     * Called on every progress tick inside the final 20 seconds: the popup is created once, shown
     * if hidden, and given the latest currentScore each time.
     */
    private void showScorePopup() {
        if (scorePopup == null) {
            scorePopup = new ScoreResultPopup(this);
        }
        if (!scorePopup.isShowing()) {
            scorePopup.showPopupWindow();
        }
        scorePopup.showScore(currentScore);
    }

    /**
     * Listener set by updateScoreButton when scoring turns on; it grades and reports a line just
     * as onLyricFinished does.
     */
    private void onLyricFinishedAlt(LyricLine line, double overlap) {
        String level = getScoreLevel(overlap);
        Log.d("FullscreenView","Line finished overlap="+String.format("%.1f",overlap)+"% level="+level);
        notifyScoreLevel(level, "");
    }

    private void updatePlayButton() {
        Log.d("updatePlayButton","updatePlayButton");
        // Boolean.TRUE.equals treats a null playing state as paused.
        if (Boolean.TRUE.equals(playerController.getPlayingState().getValue())) {

            binding.playButton.setValue("暂停","\ue641");
        } else {
            binding.playButton.setValue("播放","\ue646");
        }
    }
    /**
     * Besides the button text, this toggles the score panel and lyric view together, clears any
     * comment left from before and attaches the lyric-line listener when scoring turns on.
     */
    private void updateScoreButton() {
        Log.d("updateScoreButton","updateScoreButton");
        if (Boolean.TRUE.equals(playerController.getScoreEnabled().getValue())) {

            binding.scoreButton.setValue("关闭评分","\ue60e");

            binding.scorePanel.setVisibility(View.VISIBLE);
            binding.lyricView.setVisibility(View.VISIBLE);
            binding.scoreCommentText.setVisibility(View.GONE);
            binding.lyricView.setOnLineFinishedListener(this::onLyricFinishedAlt);

        } else {
            binding.scoreButton.setValue("打开评分","\ue60e");
            binding.scorePanel.setVisibility(View.GONE);
            binding.lyricView.setVisibility(View.GONE);
        }
    }
    private void updateTrackButton() {
        Log.d("updateTrackButton","updateTrackButton");
        // The button names the track a press would switch to: while the original track plays it
        // offers the accompaniment, and the other way round.
        if (Boolean.TRUE.equals(playerController.getOriginalTrackState().getValue())) {
            binding.trackButton.setValue("伴唱","\ue610");
        } else {
            binding.trackButton.setValue("原唱","\ue63a");
        }
    }

    /**
     * Stops the banner before swapping its data so the loop restarts cleanly on the new two
     * entries; unlike bindControls, no KitKat padding entries are added here.
     */
    private void showSongTitles(String currentSong, String nextSong) {
        binding.songBanner.stop();

        binding.songBanner.setDatas(new ArrayList<>(Arrays.asList(currentSong, nextSong)));
        binding.songBanner.setScrollTime(1);
        binding.songBanner.start();
    }

    /**
     * Lower bounds are inclusive: 95 and above is SSS, 85 up to 95 is SS, 75 up to 85 is S, 60 up
     * to 75 is A, and anything lower is B. Example: 74.9 gives A, and 75 gives S.
     */
    private String getScoreLevel(double overlapPercent) {
        if (overlapPercent >= 95) {
            return "SSS";
        } else if (overlapPercent >= 85) {
            return "SS";
        } else if (overlapPercent >= 75) {
            return "S";
        } else if (overlapPercent >= 60) {
            return "A";
        } else {
            return "B";
        }
    }

    /**
     * All five level views are cleared first so exactly one stays selected; an unknown string
     * selects B.
     */
    private void updateLevelSelection(String scoreLevel) {
        binding.levelSssView.setSelected(false);
        binding.levelSsView.setSelected(false);
        binding.levelSView.setSelected(false);
        binding.levelAView.setSelected(false);
        binding.levelBView.setSelected(false);

        switch (scoreLevel) {
            case "SSS":
                binding.levelSssView.setSelected(true);
                break;
            case "SS":
                binding.levelSsView.setSelected(true);
                break;
            case "S":
                binding.levelSView.setSelected(true);
                break;
            case "A":
                binding.levelAView.setSelected(true);
                break;
            case "B":
            default:
                binding.levelBView.setSelected(true);
                break;
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        // The immersive flags are set first, then the video output is moved into this dialog's
        // container and the window is made full size, black, undimmed and without animations.
        super.onStart();
        setupFullscreenWindow();
        Window window = requireDialog().getWindow();
        if (window != null) {
            sdkHelper.attachVideoView(binding.videoContainer);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setDimAmount(0.0F);
            window.setWindowAnimations(0);
        }
        // Key handling goes through the dialog, which receives key events while it holds focus.
        requireDialog().setOnKeyListener(this::onKeyDown);
        if (this.getDialog() != null) {
            android.util.Log.d("fullscreenView",""+binding.videoContainer);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        workerThread = new HandlerThread("firstFragmentBackground");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        binding = PlayerActivityBinding.inflate(getLayoutInflater());
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setView(binding.getRoot());
        DialogInterface.OnShowListener onShowListener = dialogInterface -> onDialogShow(savedInstanceState, dialogInterface);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(onShowListener);
        playerController = VideoPlayerManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        return dialog;
    }

    public void setChargeImage() {
        // The "expireData" cache value decides the mode: empty or null shows the full-screen mask
        // from maskImageUrl; otherwise the mask is hidden and the payment info image is shown.
        String countdown = playerController.queryCacheKey("expireData");
        String maskImageUrl = playerController.queryCacheKey("maskImageUrl");
        Log.d("setChargeImage",""+maskImageUrl);
        String paymentInfoImageUrl = playerController.queryCacheKey("paymentInfoImageUrl");

        if (TextUtils.isEmpty(countdown)) {

            binding.chargeMaskImage.setVisibility(View.VISIBLE);
            binding.chargeMaskImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Clears any earlier bitmap, such as one from showGeneratedImage, before Glide loads
            // the URL image.
            binding.chargeMaskImage.setImageBitmap(null);

            Glide.with(requireContext())
                    .load(maskImageUrl)
                    .dontAnimate()
                    .override(Integer.MIN_VALUE)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(binding.chargeMaskImage);
        } else {
            binding.chargeMaskImage.setVisibility(View.GONE);
            binding.paymentImage.setVisibility(View.VISIBLE);

            // With a null payment URL the payment view is still made visible, but nothing new is
            // loaded into it.
            if (paymentInfoImageUrl != null) {
                Glide.with(requireContext())
                        .load(paymentInfoImageUrl)
                        .dontAnimate()
                        .override(Integer.MIN_VALUE)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(binding.paymentImage);
            }
        }
    }



    /**
     * Must run after onCreateDialog, since workerHandler is made there; composition and display
     * then finish asynchronously.
     */
    public void requestChargeImage() {
        workerHandler.post(this::generateChargeImage);
    }
    /**
     * Argument order is (current, total), while updateProgress takes (total, played); the lambda
     * swaps them.
     */
    public void onProgressChanged(double current, double total) {
        mainHandler.post(() -> updateProgress(total, current));
    }

    /**
     * Only an explicit FALSE score state hides the comment here, directly on the calling thread;
     * TRUE or a null state posts showScoreLevel to the main thread.
     */
    public void notifyScoreLevel(String scoreLevel, String msg) {
        if (Boolean.FALSE.equals(playerController.getScoreEnabled().getValue())) {
            binding.scoreCommentText.setVisibility(View.GONE);
        } else {
            mainHandler.post(() -> showScoreLevel(scoreLevel, msg));
        }

    }

    /**
     * The listener added here reapplies these flags whenever the system bars reappear, keeping the
     * player immersive; FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen insets.
     */
    public void setupFullscreenWindow() {
        Window window = requireDialog().getWindow();
        View decorView = window.getDecorView();
        int hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(hideFlags);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> restoreSystemUi(decorView, hideFlags, visibility));
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Defaults cover every null case. With no current song both lines read as not ordered; with a
     * current song but no next, the next line says none. A non-null next always sets the next
     * line, even when current is null.
     */
    public void updateSongInfo(MediaItem current, MediaItem next) {
        String currentText = "未点歌";
        String nextText = "未点歌";
        if (current == null) {
            // keep default
        } else {
            currentText = "正在播放：" + current.getSingerName() + " " + current.getSongName();
            nextText = "下一曲：未点歌";
        }
        if (next != null) {
            nextText = "下一曲：" + next.getSingerName() + " " + next.getSongName();
        }
        String finalCurrentText = currentText;
        String finalNextText = nextText;
        mainHandler.post(() -> showSongTitles(finalCurrentText, finalNextText));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Any click restarts the auto-hide timer. The message's what field is the clicked view id,
        // which the manager uses to choose the action.
        playerController.scheduleHideControls();
        Message message = Message.obtain();
        message.what = v.getId();
        switch (v.getId()) {
            // The back button only turns score display off here; closing the dialog happens
            // through the back key in onKeyDown.
            case R.id.back_btn:
                playerController.setScoreVisible(false);
                break;
            case R.id.next_btn:
            case R.id.del_btn:

                playerController.sendMessage(message);
                break;
            case R.id.play_btn:
                // Play, track and score send the inverse of the current LiveData value as a Bundle
                // extra. Play and track refresh their buttons right away; the score button waits
                // for scoreObserver.
                Bundle data = new Bundle();
                data.putBoolean("isPlaying", !playerController.getPlayingState().getValue());
                message.setData(data);
                playerController.sendMessage(message);
                updatePlayButton();
                break;
            case R.id.track_btn:
                Bundle trackData = new Bundle();
                trackData.putBoolean("isOriginal", !playerController.getOriginalTrackState().getValue());
                message.setData(trackData);
                playerController.sendMessage(message);
                updateTrackButton();
                break;
            case R.id.score_btn:
                Bundle scoreData = new Bundle();
                scoreData.putBoolean("isOpenScore", !playerController.getScoreEnabled().getValue());
                message.setData(scoreData);
                playerController.sendMessage(message);
                break;
            case R.id.tuning_btn:
                // Both popups are opened through the helper with the host activity, which must be
                // MainActivity or the cast fails.
                sdkHelper.showTuningPopupOnUi((MainActivity) requireActivity());
                break;
            case R.id.order_btn:
                sdkHelper.showOrderedPopupOnUi((MainActivity) requireActivity());
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Undoes onStart and bindControls: the video returns to the activity's container, lyrics
        // stop and hide, video_view gets the card background back, and every observer added in
        // bindControls is removed.
        super.onDismiss(dialog);
        android.util.Log.d("Dialog","Dialog 即将关闭");
        sdkHelper.attachVideoView(requireActivity().findViewById(R.id.video_container));
        binding.lyricView.pause();
        binding.lyricView.setVisibility(View.GONE);
        requireActivity().findViewById(R.id.video_view).setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.player_card_background));

        sdkHelper.scheduleHide();
        if (playerController != null) {
            if (controlsVisibilityObserver != null) playerController.getControlsVisible().removeObserver(controlsVisibilityObserver);
            if (playStateObserver != null) playerController.getPlayingState().removeObserver(playStateObserver);
            if (queueSizeObserver != null) playerController.getMediaListSize().removeObserver(queueSizeObserver);
            if (trackStateObserver != null) playerController.getOriginalTrackState().removeObserver(trackStateObserver);
            if (scoreObserver != null) playerController.getScoreEnabled().removeObserver(scoreObserver);
        }
        // Destroyed last, after the observers are gone, so no queue or song update reaches the
        // banner from this dialog again.
        binding.songBanner.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FullscreenView","onDestroyView");
    }

    @Override
    public void onPause() {
        Log.d("FullscreenView","onPause");
        // Closes the score popup before the fragment pauses so it is not left showing over other
        // screens.
        dismissScorePopup();
        super.onPause();
    }

    /**
     * Gives callers the lyric view inside this dialog; it is null until onCreateDialog has
     * inflated the binding.
     */
    public LyricLineView getLyricView() {
        return binding.lyricView;
    }
}
