/*
 * Offers reboot and shutdown from a centered popup whose size comes from dimension resources. The
 * left button reboots and the right one shuts down, both through PowerManager.reboot, and focus
 * starts on the reboot button. Opening cancels the pending system-UI hide, and dismissing
 * schedules it again.
 */
package com.pelmezo.ktvplayer.dialog;

import android.content.Context;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;

import app.binding.ButtonBarBinding;
import app.karaoke.SystemHelper;

import com.pelmezo.ktvplayer.R;

public class PowerPopup extends CustomBasePopupWindow {

    private ButtonBarBinding binding;

    public PowerPopup(Context context) {
        super(context);
        setContentView(inflateLayout(R.layout.power_layout));
        setAnimationStyle(2131034210);

        setGravity(Gravity.CENTER);

        setWidth((int) context.getResources().getDimension(R.dimen.framework_setting_select_font_size_width));
        setHeight((int) context.getResources().getDimension(R.dimen.framework_setting_select_font_size_height));
    }

    private void onRebootClick(View v) {
        reboot();
    }

    private void onShutdownClick(View v) {
        shutdown();
    }

    private void reboot() {
        PowerManager pm = (PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE);
        // A null reason asks for a plain reboot; the dismiss that follows only runs if reboot
        // returns.
        pm.reboot(null);

        this.dismiss();
    }

    private void shutdown() {
        PowerManager pm = (PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE);
        // Shutdown is requested as a reboot call with the reason string "shutdown".
        pm.reboot("shutdown");

        this.dismiss();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        SystemHelper.getInstance().cancelHide();

        // Focus starts on reboot, so a remote can act on it at once.
        binding.leftButton.requestFocus();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        // The click listeners are attached here, right after binding, so both buttons work before
        // onViewCreated runs.
        binding = ButtonBarBinding.bind(view);

        binding.leftButton.setOnClickListener(this::onRebootClick);
        binding.rightButton.setOnClickListener(this::onShutdownClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        SystemHelper.getInstance().scheduleHide();
    }
}
