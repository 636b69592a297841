/*
 * Centered prompt that shows a message set through setMessage and offers two choices: confirm
 * opens the license screen through SystemHelper and closes, cancel finishes all activities and
 * ends the process half a second later. It ignores outside touches and is not focusable. Opening
 * cancels the pending system-UI hide and puts focus on confirm; dismissing schedules the hide
 * again.
 */
package com.pelmezo.ktvplayer.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;

import app.binding.ButtonPanelBinding;

import app.karaoke.SystemHelper;

public class UnActivePopup extends CustomBasePopupWindow  implements View.OnClickListener {
    private ButtonPanelBinding binding;
    /**
     * Copied into the view only in onViewCreated, so setMessage has to be called before the popup
     * is shown.
     */
    private String message;

    public UnActivePopup(Context context) {
        super(context);


        setContentView(inflateLayout(R.layout.unactive_dialog));
        setAnimationStyle(2131034145);
        setGravity(Gravity.CENTER);
        setWidth((int) getContext().getResources().getDimension(R.dimen.framework_setting_select_font_size_width));
        setHeight((int) getContext().getResources().getDimension(R.dimen.framework_setting_select_font_size_height));
        setOutsideTouchable(false);
        setFocusable(false);
    }

    private static void exitApp() {
        // Status 0 ends the process outright.
        System.exit(0);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        binding.messageText.setText(message);
        SystemHelper.getInstance().cancelHide();
        binding.confirmButton.requestFocus();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        binding = ButtonPanelBinding.bind(view);

        binding.confirmButton.setOnClickListener(this);
        binding.cancelButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        SystemHelper.getInstance().scheduleHide();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // finishAffinity closes this task's activities first; the exit is delayed 500 ms
                // so that can proceed.
                getContext().finishAffinity();
                new Handler().postDelayed(() -> {
                    exitApp();
                }, 500); // 延时 500ms 再退出
                break;
            case R.id.confirm_button:
                // The context has to be a MainActivity, or this cast throws.
                SystemHelper.getInstance().showLicense((MainActivity) getContext());
                dismiss();
                break;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
