package com.pelmezo.ktvplayer;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.Toaster;
import com.pelmezo.ktvplayer.Video.PlayerView;
import com.pelmezo.ktvplayer.Video.VideoPlayer;

import app.binding.ConstraintPanelBinding;
import app.karaoke.StorageReceiver;
import app.karaoke.SystemHelper;
import app.karaoke.VoiceActionReceiver;
import app.ui.MainBarClickHandler;
import app.ui.SplashScreenManager;

/**
 * 主界面：工具栏、视频区域和导航宿主（activity_main）
 */
public class MainActivity extends AppCompatActivity {
    private ConstraintPanelBinding binding;
    private VideoPlayer videoPlayer;
    private MainBarClickHandler mainBarClickHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemHelper helper = SystemHelper.getInstance();
        helper.init();
        binding = ConstraintPanelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        SplashScreenManager splash = SplashScreenManager.getInstance();
        splash.setContentView(binding.getRoot());
        splash.setSplashContent(getLayoutInflater().inflate(R.layout.splash_screen, null));
        splash.showSplash();

        // 存储路径、设备 MAC、外接存储，以及主界面的视频区域和播放器
        helper.setStoragePath(getExternalFilesDir(null).getAbsolutePath());
        helper.readMacAddress(this);
        helper.scanStorageDevices(this);
        Toaster.init(getApplication());
        PlayerView playerView = new PlayerView(this);
        binding.frameLayout.addView(playerView);
        helper.setVideoView(playerView);
        videoPlayer = new VideoPlayer(this);
        mainBarClickHandler = new MainBarClickHandler(this, binding);
        IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageFilter.addDataScheme("file");
        registerReceiver(new StorageReceiver(this, helper.hasStoragePaths()), storageFilter);
        // 语音助手的指令 (从别的应用来, API 33 起须注明 exported)
        IntentFilter voiceFilter = new IntentFilter("com.pelmezo.ktvplayer.VOICE_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new VoiceActionReceiver(), voiceFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(new VoiceActionReceiver(), voiceFilter);
        }
        new LicenseFlow(this);
    }

    @Override
    public void onBackPressed() {
        mainBarClickHandler.handleBackPress();
    }
}
