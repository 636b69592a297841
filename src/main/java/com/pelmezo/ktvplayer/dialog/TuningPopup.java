/*
 * Centered panel for volume and key shift. setupControls, run from onViewCreated, starts a
 * background HandlerThread, picks a volume listener by Android version, wires the buttons, and
 * syncs both seek bars from current values. The volume bar follows the music stream as a
 * percentage and sends a message to the player when a drag ends. The key bar maps progress 0..100
 * to offsets 24..-24 and applies the offset on release. Buttons send their view id as the message
 * code. dismiss unregisters the listener and quits the thread, so each setupControls call needs a
 * matching dismiss.
 */
package com.pelmezo.ktvplayer.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;

import app.binding.PlayerControlsBinding;

import app.karaoke.SystemHelper;

public class TuningPopup extends CustomBasePopupWindow implements View.OnClickListener {
    private PlayerControlsBinding binding;
    private AudioManager audioManager;      // 音量管理对象
    private ContentObserver volumeObserver; // 低版本监听
    private final VideoPlayerManager player = VideoPlayerManager.getInstance();
    /**
     * Bound to volumeThread's looper in setupControls.
     */
    private Handler volumeHandler;
    private HandlerThread volumeThread;
    /**
     * Set by the constructors and read through isFragmentMode.
     */
    private boolean fragmentMode = false;

    // 高版本广播接收器
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the volume-change action updates the bar; other intents are ignored.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // Example: stream volume 7 of 15 gives 46.67, shown as progress 46 because the
                // cast truncates.
                double percent = (double) current / max * 100.0;
                binding.volumeSeekBar.setProgress((int) percent);
            }
        }
    };

    // 获取系统音量百分比
    private double getSystemVolumePercent() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The cast to double comes before the division; with ints, 7/15 would be 0.
        return (double) current / max * 100.0;
    }


    public TuningPopup(Context context) {
        super(context);
        fragmentMode = false;
        configureWindow();
    }

    public TuningPopup(Fragment fragment) {
        super(fragment);
        fragmentMode = true;
        configureWindow();

        SystemHelper.setImmersive(getContext());
    }

    private void configureWindow() {
        setContentView(inflateLayout(R.layout.tuning_dialog));

        setAnimationStyle(2131034210);

        setGravity(Gravity.CENTER);

        setWidth((int) getContext().getResources().getDimension(R.dimen.framework_setting_left_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @SuppressLint("SetTextI18n")
    private void setupControls() {
        // 启动子线程
        volumeThread = new HandlerThread("TuningVolumeThread");
        volumeThread.start();
        volumeHandler = new Handler(volumeThread.getLooper());

        // 初始化音量管理器
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // 根据 Android 版本选择监听方式
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // 4.4 及以下：ContentObserver
            registerVolumeObserver();
        } else {
            // 4.4 以上：BroadcastReceiver
            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            // From Android 13 the export flag is passed explicitly; RECEIVER_EXPORTED lets
            // broadcasts sent from outside the app, such as this system one, reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
                getContext().registerReceiver(volumeReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(volumeReceiver, filter);
            }
        }

        binding.iconButton.setOnClickListener(this);
        binding.settingsButton.setOnClickListener(this);
        // Explicit D-pad neighbours: left from settingsButton goes to volume_decrease, right from
        // muteButton to volume_increase; the next pair does the same for the stone ids.
        binding.settingsButton.setNextFocusLeftId(R.id.volume_decrease);
        binding.muteButton.setOnClickListener(this);
        binding.muteButton.setNextFocusRightId(R.id.volume_increase);
        // All listed views go through onClick, which acts only on the ids in its switch.
        binding.recyclerView.setOnClickListener(this);
        binding.recyclerView.setNextFocusLeftId(R.id.stone_decrease);
        binding.playButton.setOnClickListener(this);
        binding.playButton.setNextFocusRightId(R.id.stone_increase);

        // -----------------------
        // 初次同步 UI 与当前值
        // -----------------------
        // 系统音量 -> UI（百分比）
        double sysPercent = getSystemVolumePercent();
        // Initial sync; later changes come from the receiver or the observer.
        binding.volumeSeekBar.setProgress((int) sysPercent);
        binding.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑动停止后发音量消息给 player
                sendVolumeMessage(seekBar.getProgress());
            }
        });

        // 当前升降调 -> UI progress
        binding.progressSeekBar.setProgress(keyOffsetToProgress(player.getToneValue()));
        // The label shows the negated tone value, so an offset of 2 reads "升降调 -2".
        binding.currentTimeText.setText("升降调 " + (-player.getToneValue()));

        // 拖动 SeekBar 调整升降调
        binding.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 拖动过程中显示当前值（可用于预览）
                binding.currentTimeText.setText("升降调 " + (-percentToKeyOffset(seekBar.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 用户松手后正式应用到 player
                player.setToneValue(percentToKeyOffset(seekBar.getProgress()));
            }

        });

    }

    private void refreshToneUi() {
        binding.progressSeekBar.setProgress(keyOffsetToProgress(player.getToneValue()));
        binding.currentTimeText.setText("升降调 " + (-player.getToneValue()));
    }

    private void refreshToneUiOnMain() {
        // getContext() here returns an Activity, whose runOnUiThread moves the refresh onto the
        // main thread.
        getContext().runOnUiThread(this::refreshToneUi);
    }

    private void updateVolumeProgress(double percent) {
        binding.volumeSeekBar.setProgress((int) percent);
    }

    public static int percentToKeyOffset(int percent) {
        // 保证百分比在 0-100 内
        percent = Math.max(0, Math.min(100, percent));

        // 24（常量） - round(percent * 0.48)
        return 24 - (int)Math.round(percent * 0.48);
    }

    public static int keyOffsetToProgress(int keyOffset) {
        // 限制升降调范围 [-24..24]
        keyOffset = Math.max(-24, Math.min(24, keyOffset));
        // -24 -> 100, 0 -> 50, 24 -> 0
        return (int)Math.round((24 - keyOffset) * 25 / 12.0);
    }

    // Android 4.4 及以下用 ContentObserver
    private void registerVolumeObserver() {
        // new Handler() binds to the calling thread's looper, so onChange is delivered there.
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onSystemVolumeChanged();
            }
        };
        // Watches all of Settings.System, descendants included, so any system setting change
        // re-reads the volume.
        getContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI,
                true,
                volumeObserver
        );
    }

    // SeekBar发送音量消息给 player
    private void sendVolumeMessage(int progress) {
        Message msg = Message.obtain();
        // Sent only from the volume bar's drag end, with the bar progress under the "volume" key.
        msg.what = 10002;
        Bundle data = new Bundle();
        data.putInt("volume", progress);
        msg.setData(data);
        player.sendMessage(msg);
    }

    // 音量变化处理（监听后更新百分比并返回主线程更新SeekBar）
    private void onSystemVolumeChanged() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Same percentage formula as getSystemVolumePercent; the seek bar update is then posted to
        // the UI thread.
        double percent = (double) current / max * 100.0;

        getContext().runOnUiThread(() -> {
            updateVolumeProgress(percent);
        });
    }


    public boolean isFragmentMode() {
        return fragmentMode;
    }


    @Override
    public void onViewCreated() {
        super.onViewCreated();

        setupControls();

        SystemHelper.getInstance().cancelHide();

        binding.iconButton.requestFocus();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        binding = PlayerControlsBinding.bind(view);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        SystemHelper.showSystemUi(getContext());

        SystemHelper.getInstance().scheduleHide();

        // 根据版本解绑
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            if (volumeObserver != null) {
                getContext().getContentResolver().unregisterContentObserver(volumeObserver);
            }
        }else{
            getContext().unregisterReceiver(volumeReceiver);
        }

        if (volumeThread != null) {
            // volumeThread is null if setupControls never ran.
            volumeThread.quit();
        }
    }

    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    @Override
    public void onClick(View v) {
        Message message = Message.obtain();
        // The message code is the clicked view's resource id, so the player has to recognise these
        // ids.
        message.what = v.getId();
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.stone_decrease:
            case R.id.stone_increase:
                player.sendMessage(message);
                // The key UI is re-read from the player 100 ms after the message is sent, not at
                // once.
                new Handler().postDelayed(this::refreshToneUiOnMain, 100);
                break;
            case R.id.volume_decrease:
            case R.id.volume_increase:
                // Volume buttons only forward the id.
                player.sendMessage(message);
                break;
        }
    }
}
