/*
 * Shows either the user agreement or the privacy policy in a centred popup sized to 90% of the
 * display, choosing by agreementType when the popup is shown. The back button closes it. The
 * shared hide is cancelled while the popup is visible and rescheduled on dismiss.
 */
package com.pelmezo.ktvplayer.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.HeaderBarBinding;

import app.karaoke.SystemHelper;
import com.pelmezo.ktvplayer.R;

public class UserAgreementPopup extends CustomBasePopupWindow {
    @Nullable
    private HeaderBarBinding binding;
    private final SystemHelper settings = SystemHelper.getInstance();
    /**
     * Only "user_agreement" selects the user agreement; any other value shows the privacy policy.
     * It must be non-null, since onShowing calls equals on it.
     */
    private String agreementType;

    public UserAgreementPopup(@NonNull Context mContext, String agreementType) {
        super(mContext);
        this.agreementType = agreementType;
        this.setContentView(this.createPopupById(R.layout.user_agreement));
        this.setBackgroundColor(getContext().getColor(R.color.popup_background));
        this.setPopupGravity(Gravity.CENTER);
        // The size is 90% of the display, e.g. 1920x1080 gives 1728x972.
        this.setWidth((int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.9));
        this.setHeight((int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.9));
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    @Override
    public void onShowing() {
        super.onShowing();
        settings.cancelHide();
        // The subtitle view receives the title and the title view receives the body text.
        if (agreementType.equals("user_agreement")) {
            binding.subtitleText.setText(getContext().getString(R.string.user_agreement_title));
            binding.titleText.setText(getContext().getString(R.string.user_agreement_content));
        } else {
            binding.subtitleText.setText(getContext().getString(R.string.privacy_policy_title));
            binding.titleText.setText(getContext().getString(R.string.privacy_policy_content));
        }
        binding.backButton.setOnClickListener(this::onCloseClick);
        binding.backButton.requestFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        // onShowing uses this binding, so the view must be created before the popup shows.
        this.binding = HeaderBarBinding.bind(view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Counterpart of the cancelHide in onShowing.
        settings.scheduleHide();
    }
}
