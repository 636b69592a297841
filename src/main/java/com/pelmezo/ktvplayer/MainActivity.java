package com.pelmezo.ktvplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ConstraintPanelBinding;
import app.ui.SplashScreenManager;

/**
 * 主界面：工具栏、视频区域和导航宿主（activity_main）
 */
public class MainActivity extends AppCompatActivity {
    private ConstraintPanelBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ConstraintPanelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        SplashScreenManager splash = SplashScreenManager.getInstance();
        splash.setContentView(binding.getRoot());
        splash.setSplashContent(getLayoutInflater().inflate(R.layout.splash_screen, null));
        splash.showSplash();
    }
}
