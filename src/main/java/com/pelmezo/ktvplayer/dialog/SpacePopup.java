/*
 * Saves one checkbox as the player's local "notice" setting when its button is pressed, then
 * closes. Opening cancels the pending system-UI hide and puts focus on that button; dismissing
 * schedules the hide again and restores immersive mode.
 */
package com.pelmezo.ktvplayer.dialog;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;

import app.binding.OptionRowBinding;

import app.karaoke.SystemHelper;

public class SpacePopup extends CustomBasePopupWindow {
    private OptionRowBinding binding;

    private void onConfirmClick(View v) {
        // The checkbox is read only at click time; checked stores true, unchecked false.
        if(binding.enabledCheck.isChecked()){
            VideoPlayerManager.getInstance().updateSongLocal("notice", true);
        }else{
            VideoPlayerManager.getInstance().updateSongLocal("notice", false);
        }
        dismiss();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        SystemHelper.getInstance().cancelHide();

        binding.toggleButton.requestFocus();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        binding = OptionRowBinding.bind(view);

        binding.toggleButton.setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        SystemHelper.getInstance().scheduleHide();
        SystemHelper.setImmersive(getContext());
    }

    protected SpacePopup() {
        // The protected no-argument constructor hands the base a null context.
        super((Context) null);
    }
}
