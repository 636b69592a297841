/*
 * Settings popup that, each time it is shown, suspends the system auto-hide, installs a key
 * listener and rebinds its views; dismissing it schedules the hide again. The view binding is
 * created in onViewCreated and used by initViews from onShowing, so initViews depends on that
 * order. Checkboxes take their initial state from the VideoPlayerManager cache and send changes
 * back through it. Buttons open the update check, the DNS, help and agreement popups, and system
 * settings. Remote-control play/pause and next keys are turned into messages to
 * VideoPlayerManager.
 */
package com.pelmezo.ktvplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import app.binding.SettingsPanelBinding;
import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.dialog.CustomBasePopupWindow;
import com.pelmezo.ktvplayer.dialog.DNSConfigPopup;
import com.pelmezo.ktvplayer.dialog.UserAgreementPopup;
import com.pelmezo.ktvplayer.dialog.VoiceHelpPopup;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import razerdp.basepopup.BasePopupWindow;

public class SettingPopup extends CustomBasePopupWindow {
    /**
     * Shared SystemHelper singleton, used for the token, the license text, hide scheduling and
     * update popups.
     */
    private SystemHelper account = SystemHelper.getInstance();
    private VoiceHelpPopup voiceHelpPopup;
    private UserAgreementPopup agreementPopup;
    private SettingsPanelBinding binding;
    private Handler handler;
    private DNSConfigPopup dnsPopup;
    private Context context;
    /**
     * The layout is set here, and its view is bound later in onViewCreated. context must be a
     * MainActivity for the cast in checkUpdate to succeed.
     */
    public SettingPopup(Context context) {
        super(context);
        this.context = context;
        setContentView(createPopupById(R.layout.set_layout));
        handler = new Handler(Looper.getMainLooper());
    }

    private void checkUpdate() {
        // The query sends the platform, token, app version, license, company and app name. A body
        // that is the string "null" means no update and shows a tip, and any other body goes to
        // the update popup.
        HttpClient.getInstance().get("https://api.songvendor.example/karaoke_sdk/vod_update?platform=4.4&token=" + account.getToken() + "&vn=1.2.23&license=" + account.getExtraInfo()+ "&company=acmetv&app_name=pad1", new Callback() {
            // Network failures give the user no feedback.
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String vipScene = response.body().string();
                if (vipScene!=null && !vipScene.equals("null")){
                    account.showUpdatePopupOnUi((MainActivity)context,vipScene);
                }else{
                    VideoPlayerManager.getInstance().showTip("当前已是最新版本",1);
                }
            }
        });


    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Runs on every show, so labels and check states are refreshed from the cache and
        // listeners are set again each time.
        binding.firstRow.setVisibility(View.GONE);
        binding.closeButton.setOnClickListener(v -> onVoiceHelpClick(v));

        binding.soundCheck.setButtonDrawable(R.drawable.check_button_bg);
        binding.autoSaveCheck.setButtonDrawable(R.drawable.check_button_bg);
        binding.vibrateCheck.setButtonDrawable(R.drawable.check_button_bg);

        // The three labels show the license, the fixed version string and the cached DNS address.
        binding.thirdLabel.setText("LICENSE：" + account.getExtraInfo());
        binding.footerText.setText("版本号：1.2.23"+"_release_20260602");
        binding.secondLabel.setText("曲目DNS：" + VideoPlayerManager.getInstance().queryCacheKey("dnsAddress"));
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check runs only when account.isEnabled() reports a connection;
                // otherwise a no-network tip is shown.
                if(account.isEnabled()){
                    checkUpdate();
                }else{
                    VideoPlayerManager.getInstance().showTip("当前无网络连接，连接网络后重试",3);
                }
            }
        });
        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DNS popup is created once and reused, and opening it closes this popup.
                if(dnsPopup == null){
                    dnsPopup = new DNSConfigPopup(getContext());
                }

                if(!dnsPopup.isShowing()){
                    dnsPopup.showPopupWindow();
                    dismiss();
                }
            }
        });
        // Each checkbox is set from its cached value before its listener is attached, so restoring
        // the value on first show is not reported as a change.
        boolean hideQrcode = VideoPlayerManager.getInstance().queryCacheBoolean("hideQrcode");
        binding.soundCheck.setChecked(hideQrcode);
        binding.soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This box shows the hideQrcode cache value but reports changes through
                // notifyScoreVisibility, not through updateSongLocal like the other two boxes.
                VideoPlayerManager.getInstance().notifyScoreVisibility(isChecked);
            }
        });
        boolean delLocalSong = VideoPlayerManager.getInstance().queryCacheBoolean("delLocalSong");
        binding.autoSaveCheck.setChecked(delLocalSong);
        binding.autoSaveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VideoPlayerManager.getInstance().updateSongLocal("delLocalSong",isChecked);
            }
        });
        boolean scoreChecked = VideoPlayerManager.getInstance().queryCacheBoolean("scoreChecked");
        binding.vibrateCheck.setChecked(scoreChecked);
        binding.vibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VideoPlayerManager.getInstance().updateSongLocal("scoreChecked",isChecked);
            }
        });

        // 跳转到系统设置页面
        binding.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the platform's main Settings screen from this popup's context.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                getContext().startActivity(intent);
            }
        });
        binding.resetButton.setOnClickListener(v -> onPrivacyClick(v));
        binding.testButton.setOnClickListener(v -> onAgreementClick(v));
    }


    private void onVoiceHelpClick(View anchorView) {
        showVoiceHelp();
    }

    private void onPrivacyClick(View anchorView) {
        showAgreement("privacy_policy");
    }

    private void onAgreementClick(View anchorView) {
        showAgreement("user_agreement");
    }
    /**
     * Asks VideoPlayerManager to flip playback: what carries the play button id and isPlaying the
     * inverse of the current state, so a player that is currently playing is sent false.
     */
    private static void sendTogglePlay() {
        Message message = Message.obtain();
        message.what = R.id.play_btn;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPlaying", !VideoPlayerManager.getInstance().getPlayingState().getValue());
        message.setData(bundle);
        VideoPlayerManager.getInstance().sendMessage(message);
    }

    /**
     * Sends a message whose what is the next-button id, with no data attached.
     */
    private static void sendSkipNext() {
        Message message = Message.obtain();
        message.what = R.id.next_btn;
        VideoPlayerManager.getInstance().sendMessage(message);
    }
    /**
     * Only key-up events for play/pause and next are consumed by returning true; key-downs and all
     * other keys return false and pass through. The work runs on the UI thread of the popup's
     * context.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        Log.d("setKeyEventListener", "" + event.getKeyCode());
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                getContext().runOnUiThread(() ->  sendTogglePlay());
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                getContext().runOnUiThread(() ->  sendSkipNext());
                return true;
            }
        }
        return false;
    }
    /**
     * Each call builds a new agreement popup for the given page key, shows it and closes the
     * settings popup; its dismiss listener then clears the field.
     */
    private void showAgreement(String url) {
         agreementPopup = new UserAgreementPopup(getContext(),url);
        if(!agreementPopup.isShowing()){
            agreementPopup.showPopupWindow();
            dismiss();
        }
        agreementPopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                agreementPopup = null;
            }
        });
    }


    private void showVoiceHelp() {
        // While the score view is visible the help popup is rebuilt on the player context;
        // otherwise one created earlier is reused unless it came from a fragment.
        if (Boolean.TRUE.equals(VideoPlayerManager.getInstance().getScoreVisible().getValue())) {
            voiceHelpPopup = new VoiceHelpPopup(account.getPlayerContext());
        } else {
            if (voiceHelpPopup == null || voiceHelpPopup.isFromFragment()) {
                voiceHelpPopup = new VoiceHelpPopup(getContext());
            }
        }
        if(!voiceHelpPopup.isShowing()){
            voiceHelpPopup.showPopupWindow();
        }
    }

    @Override
    public void onShowing() {
        // cancelHide here pairs with scheduleHide in dismiss, so auto-hide is held off only while
        // settings are open.
        account.cancelHide();
        setKeyEventListener(event -> handleKeyEvent(event));
        initViews();
    }
    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view); // 调用父类默认实现
        // binding must exist before onShowing calls initViews.
        binding = SettingsPanelBinding.bind(view); // 绑定XML布局
    }
    @Override
    public void dismiss() {
        super.dismiss();
        account.scheduleHide();
    }

}
