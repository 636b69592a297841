/*
 * Routes clicks from the main toolbar and menu buttons to player commands, popups and fragment
 * navigation, and keeps button labels in step with player state. The constructor registers this
 * object as click listener on the binding's buttons and observes the player's playing,
 * original-track and playlist-size LiveData to update labels and the badge. Every click restarts
 * the auto-hide timer. Clicks are dispatched by view id: playback ids become a Message whose what
 * is the view id, sent to the player; list ids build a bundle and navigate between FirstFragment
 * and SecondFragment. Favorite and history require a status of 2, otherwise a VIP popup is shown
 * instead. Back hides the score view first; otherwise it navigates back or shows an exit popup.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.pelmezo.ktvplayer.FirstFragment;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.SecondFragment;
import com.pelmezo.ktvplayer.SettingPopup;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.pelmezo.ktvplayer.dialog.ExitPopup;
import com.pelmezo.ktvplayer.dialog.ExitVipPopup;
import com.pelmezo.ktvplayer.dialog.PowerPopup;

import java.util.ArrayList;

import app.binding.ConstraintPanelBinding;
import app.karaoke.SystemHelper;

public class MainBarClickHandler implements View.OnClickListener {
    private MainActivity activity;
    private ConstraintPanelBinding views;
    private SettingPopup settingPopup;
    private Handler handler;
    VideoPlayerManager playerController;
    SystemHelper appState =SystemHelper.getInstance();
    ExitPopup exitPopup;
    ExitVipPopup exitVipPopup;
    PowerPopup powerPopup;

    public MainBarClickHandler(MainActivity activity, ConstraintPanelBinding views) {
        this.activity= activity;
        this.views = views;
        this.playerController= VideoPlayerManager.getInstance();
        // Main-looper handler used only by scheduleRefresh to delay the fragment refresh.
        handler = new Handler(Looper.getMainLooper());
        bindListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        views.closeButton.setVisibility(View.VISIBLE);
        ArrayList<MediaItem> list = playerController.getPlaylist();
        // The badge starts from the playlist size at bind time; later changes arrive through the
        // getMediaListSize observer.
        views.nextButton.setBadge(String.valueOf(list.size()));
        // 设置工具栏按钮点击事件
        views.backButton.setOnClickListener(this);
        views.nextButton.setOnClickListener(this);
        views.playButton.setOnClickListener(this);
        views.tempoButton.setOnClickListener(this);
        views.previousButton.setOnClickListener(this);
        views.volumeButton.setOnClickListener(this);
        views.effectButton.setOnClickListener(this);
        views.closeButton.setOnClickListener(this);
        views.pitchButton.setOnClickListener(this);
        views.secondButton.setOnClickListener(this);
        views.cancelButton.setOnClickListener(this);
        views.confirmButton.setOnClickListener(this);
        views.firstButton.setOnClickListener(this);
        views.lyricText.setOnClickListener(this); // 关机按钮 power_off
        // 监听播放状态
        playerController.getPlayingState().observe(activity, this::updatePlayState);
        // 监听原唱/伴唱状态
        playerController.getOriginalTrackState().observe(activity, this::postVocalState);
        playerController.getMediaListSize().observe(activity, this::updateBadge);
        // Any touch on the panel restarts the auto-hide timer without consuming the event.
        views.getRoot().setOnTouchListener(this::onTouchActivity);
        // 在SplashScreen中设置设置按钮的点击监听器
        if (SplashScreenManager.getInstance().isShowing()) {
            Button btnSettings=activity.findViewById(R.id.splash_system_set);
            // 设置按钮点击事件
            if (btnSettings != null) {
                btnSettings.setOnClickListener(this::openSettingsIntent);
            }
        }
    }
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // The message carries the clicked view id as what, so the player can tell next, reset,
        // play and track apart.
        Message handlerMsg = Message.obtain();
        handlerMsg.what = v.getId();
        appState.scheduleHide();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.favorite_btn:
                // 状态不为 2 时提示开通会员
                if (appState.getStatus() != 2){
                    appState.showVipPopupForOnUi(activity, true,true);
                    return;
                }else {
                    bundle.putString("type", "favorite");
                    bundle.putString("name", "我的收藏");
                }
                break;
            case R.id.history_btn:
                if (appState.getStatus() != 2){
                    appState.showVipPopupForOnUi(activity, true,true);
                    return;
                }else {
                    bundle.putString("type", "history");
                    bundle.putString("name", "历史记录");
                }
                break;
            // Unlike favorite and history, this list opens without a status check.
            case R.id.like_btn:
                bundle.putString("type", "like");
                bundle.putString("name", "猜你喜欢");
                break;
            case R.id.back_btn:
                handleBackPress();
                break;
            // Both ids are forwarded to the player unchanged, with no bundle data.
            case R.id.next_btn:
            case R.id.reset_btn:
                playerController.sendMessage(handlerMsg);
                break;
            case R.id.play_btn:
                togglePlayback(handlerMsg);
                break;
            case R.id.track_btn:
                toggleVocal(handlerMsg);
                break;
            case R.id.tuning_btn:
                openTuningPopup();
                break;
            case R.id.set_btn:
                showSettingPopup();
                break;
            case R.id.order_btn:
                openOrderedPopup();
                break;
            case R.id.vip_btn:
                appState.showVipPopupOnUi(activity);
                break;
            case R.id.power_off:
                // The power popup is created on first use and reused afterwards.
                if (powerPopup == null)
                    powerPopup = new PowerPopup(activity);
                powerPopup.showPopupWindow();
                break;
            default:
                break;
        }
        // These four buttons are deselected on every click that gets here; the list and home
        // branches below then select the clicked view.
        views.firstButton.setSelected(false);
        views.cancelButton.setSelected(false);
        views.confirmButton.setSelected(false);
        views.secondButton.setSelected(false);
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main);
        NavHostFragment navHostFragment = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main);
        if (navHostFragment != null) {
            Fragment currentFragment = navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
            // From SecondFragment the list buttons navigate to itself with the new bundle, and
            // from FirstFragment they open SecondFragment. Any other fragment only gets the
            // selection change.
            if (v.getId() == R.id.like_btn || v.getId() == R.id.favorite_btn || v.getId() == R.id.history_btn) {
                v.setSelected(true);
                if (currentFragment instanceof SecondFragment){
                    navController.navigate(R.id.action_SecondFragment_to_Self, bundle);
                }
                else if (currentFragment instanceof FirstFragment){
                    navController.navigate(R.id.action_FirstFragment_to_SecondFragment, bundle);
                }
            }else if (v.getId() == R.id.home_btn) {
                v.setSelected(true);
                if (currentFragment instanceof SecondFragment){
                    navController.navigate(R.id.action_SecondFragment_to_FirstFragment, bundle);
                }
            }
        }
    }
    /**
     * 切换播放/暂停
     */
    public void togglePlayback(Message handlerMsg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPlaying", !playerController.getPlayingState().getValue());
        handlerMsg.setData(bundle);
        playerController.sendMessage(handlerMsg);
        views.previousButton.setValue(Boolean.TRUE.equals(playerController.getPlayingState().getValue()) ? "暂停" : "播放"
                ,Boolean.TRUE.equals(playerController.getPlayingState().getValue()) ? "\ue641" : "\ue646");
    }
    /**
     * Mirrors togglePlayback for the track: it sends the negated original-track state as
     * "isOriginal", so that LiveData must also hold a value.
     */
    private void toggleVocal(Message handlerMsg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOriginal", !playerController.getOriginalTrackState().getValue());
        handlerMsg.setData(bundle);
        playerController.sendMessage(handlerMsg);
        views.tempoButton.setValue(Boolean.TRUE.equals(playerController.getOriginalTrackState().getValue()) ? "伴唱" : "原唱"
                ,Boolean.TRUE.equals(playerController.getOriginalTrackState().getValue()) ? "\ue610" : "\ue63a");
    }
    /**
     * On SecondFragment, back navigates back. Elsewhere status 2 gets the exit popup and any other
     * status gets the VIP exit popup; each popup is created lazily and not shown again while it is
     * already showing.
     */
    private void showExitDialog() {
        // 获取Fragment管理器和当前fragment
        NavHostFragment fragment = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        if (fragment == null) return;

        Fragment currentFragment = fragment.getChildFragmentManager().getPrimaryNavigationFragment();

        if (currentFragment instanceof SecondFragment) {
            // 当前是SecondFragment - 返回
            ((SecondFragment)currentFragment).navigateBack();
        } else {
            // 其他界面 - 显示退出弹窗
            int status= appState.getStatus();
            if (status != 2) {
                if(exitVipPopup==null)
                    exitVipPopup=new ExitVipPopup(activity);
                if (!exitVipPopup.isShowing())
                    exitVipPopup.showPopupWindow();
            }else {
                // 显示退出对话框
                if(exitPopup==null)
                    exitPopup=new ExitPopup(activity);
                if (!exitPopup.isShowing()) {
                    exitPopup.showPopupWindow();
                }
            }
        }
    }
    private boolean onTouchActivity(View v, MotionEvent event) {
        appState.scheduleHide();
        return false; // 返回false让事件继续传递给其他监听器
    }
    /**
     * 打开系统设置
     */
    private void openSettingsIntent(View view) {
        // 跳转到Android设置界面
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        activity.startActivity(intent);
    }
    /**
     * Observer callback; the badge text is set via runOnUiThread.
     */
    private void updateBadge(Integer count) {
        activity.runOnUiThread(()->setBadgeCount(count));
    }
    private void setBadgeCount(Integer count) {
        views.nextButton.setBadge(String.valueOf(count));
    }
    /**
     * Label changes from observers are posted to the button's own view queue rather than applied
     * inline.
     */
    private void updatePlayState(Boolean isPlaying) {
        views.previousButton.post(()->setPlayState(isPlaying));
    }
    private void postVocalState(Boolean state){
        views.tempoButton.post(()->setVocalState(state));
    }
    private void setPlayState(Boolean isPlaying) {
        views.previousButton.setValue(isPlaying ? "暂停" : "播放",isPlaying ? "\ue641" : "\ue646");
    }
    private void setVocalState(Boolean isOriginal) {
        views.tempoButton.setValue(isOriginal ? "伴唱" : "原唱",isOriginal ? "\ue610" : "\ue63a");
    }
    /**
     * Re-initialises the current fragment's video view 200 ms later on the main thread.
     */
    public void scheduleRefresh() {
        handler.postDelayed(this::refreshFragmentState, 200);
    }
    //强制刷新
    private void refreshFragmentState() {
        NavHostFragment fragment = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        if (fragment == null) return;

        Fragment currentFragment = fragment.getChildFragmentManager().getPrimaryNavigationFragment();
        // Only the two known fragment types are refreshed; any other primary fragment is left
        // alone.
        if (currentFragment instanceof SecondFragment) {
            // 刷新SecondFragment
            ((SecondFragment)currentFragment).initVideoView();
        } else if (currentFragment instanceof FirstFragment) {
            ((FirstFragment)currentFragment).initVideoLayout();
        }
    }
    private void openOrderedPopup() {
        appState.showOrderedPopupOnUi(activity);
    }

    private void showSettingPopup() {
        if (settingPopup == null) {
            settingPopup = new SettingPopup(activity);
        }
        // The popup is anchored to the set button, and its gravity is applied after the show call.
        settingPopup.setBackgroundColor(Color.TRANSPARENT);
        View view=activity.findViewById(R.id.set_btn);
        settingPopup.showPopupWindow(view);
        settingPopup.setPopupGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }
    private void openTuningPopup() {
        appState.showTuningPopupOnUi(activity);
    }
    public void handleBackPress() {
        // A visible score view takes priority over leaving; a null value counts as not visible.
        if (Boolean.TRUE.equals(playerController.getScoreVisible().getValue())){
            playerController.setScoreVisible(false);
        }else {
            // 在主线程显示退出弹窗
            activity.runOnUiThread(this::showExitDialog);
        }
    }
}
