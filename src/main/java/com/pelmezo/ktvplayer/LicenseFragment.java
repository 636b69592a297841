/*
 * Full-screen popup for entering a license key with an on-screen key grid; back press and outside
 * taps can't dismiss it. onViewCreated binds the layout, and each onShowing rebuilds the adapter
 * and listeners and pre-fills the text from SystemHelper. verifyLicense sends the typed key and
 * the device MAC to a check service, and onClick routes button ids to editing, verifying, case
 * toggling or exiting the process. A parsed reply with errcode 100001 shows the server's message
 * and keeps the popup open; any other parsed reply stores the key in LicenseViewModel and
 * dismisses the popup.
 */
package com.pelmezo.ktvplayer;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

import app.adapter.StringButtonAdapter;
import app.binding.RelativeListBinding;
import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;

public class LicenseFragment extends BasePopupWindow implements View.OnClickListener {

    private final String tag = "LicenseFragment";
    private LicenseViewModel viewModel;
    /**
     * Server errcode that keeps the popup open and shows the server's message instead of accepting
     * the key.
     */
    private final int alreadyActivatedCode = 100001;

    private RelativeListBinding binding;
    /**
     * Mutable labels shared with keyAdapter; the case toggle edits them in place, and digits pass
     * through swapLetterCase unchanged.
     */
    private ArrayList<String> keyLabels = new ArrayList<>(Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"
    ));
    private ArrayAdapter<String> keyAdapter;

    /**
     * Full-screen, translucent and modal: with back press and outside dismissal disabled, the
     * popup closes only through dismiss().
     */
    public LicenseFragment(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.fragment_license));
        setBackgroundColor(getContext().getColor(R.color.color_98000000));
        setPopupGravity(Gravity.CENTER);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackPressEnable(false);
        setOutSideDismiss(false);
    }

    private void setupViews() {
        // TYPE_NULL plus a null key listener keep the system keyboard closed; the text changes
        // only through setText from the grid and buttons.
        binding.searchEdit.setInputType(InputType.TYPE_NULL);//禁止弹出系统键盘
        binding.searchEdit.setKeyListener(null);
        // The popup's context must be a ViewModelStoreOwner, so the ViewModel is shared with that
        // owner rather than created per popup.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getContext()).get(LicenseViewModel.class);

        keyAdapter = new StringButtonAdapter(getContext(), keyLabels, new StringButtonAdapter.OnStringClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onStringClicked(String s) {
                Log.d("onItemClick", s);
                // Appends the tapped label, so "AB" plus "3" gives "AB3".
                binding.searchEdit.setText(binding.searchEdit.getText() + s);
            }
        });
        binding.gridView.setAdapter(keyAdapter);
        SystemHelper systemHelper = SystemHelper.getInstance();
        if (systemHelper.getExtraInfo() != null) {
            binding.searchEdit.setText(systemHelper.getExtraInfo());
        }
        binding.searchEdit.setOnClickListener(this);
        binding.bottomRightButton.setOnClickListener(this);
        binding.leftButton.setOnClickListener(this);
        binding.submitButton.setOnClickListener(this);
        binding.topButton.setOnClickListener(this);
        binding.rightIconButton.setOnClickListener(this);
        binding.bottomLeftButton.setOnClickListener(this);

        // Focusing the field slides the header from its own height back to 0 over 200 ms;
        // verifying slides it down again.
        binding.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(binding.headerLayout, "translationY",
                            binding.headerLayout.getHeight(), 0);
                    animator.setDuration(200); // 动画持续时间
                    animator.start();
                }
            }
        });

        binding.searchEdit.requestFocus();
    }

    private void dismissAndHideLoading() {
        dismiss();
        SystemHelper.getInstance().scheduleHide();
    }

    /**
     * The key and MAC are URL-encoded so characters such as & or spaces can't break the query
     * string.
     */
    private void verifyLicense() {
        String serialNumber = binding.searchEdit.getText().toString();

        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.headerLayout, "translationY",
                0, binding.headerLayout.getHeight());
        animator.setDuration(200); // 动画持续时间
        animator.start();

        String url = "https://license-server.example/karaoke_v3/mac_key/check?key=" + Uri.encode(serialNumber) +
                "&macid=" + Uri.encode(SystemHelper.getInstance().getMacAddress()) +
                "&company=democo&app_name=pad1";

        HttpClient.getInstance().get(url, new Callback() {
            // On a network failure nothing happens: no message is shown and the popup stays open.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread, which is why the dismissal is posted with
                // runOnUiThread.
                String responseBody = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // A missing errcode counts as 0; every value except 100001 takes the accept
                    // path.
                    int errcode = json.has("errcode") ? json.getInt("errcode") : 0;
                    if(errcode==alreadyActivatedCode){
                        VideoPlayerManager.getInstance().showTip(json.getString("errmsg"),3);
                    }else{
                        viewModel.submitLicense(serialNumber);
                        getContext().runOnUiThread(() -> dismissAndHideLoading());
                    }
                } catch (JSONException e) {
                    // An unparseable body is only logged, and the popup stays open.
                    Log.e("JSONException", e.getMessage());
                }
            }
        });
    }

    // 封装字符串，大小写互换
    public static String swapLetterCase(String str) {
        // Inverts the case of each letter and passes other characters through, so "aB3" becomes
        // "Ab3".
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    @Override
    public void onShowing() {
        super.onShowing();
        // Runs after onViewCreated has bound the layout; the views are set up anew on every
        // showing.
        setupViews();
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        binding = RelativeListBinding.bind(contentView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // done_btn removes the last character, so "AB12" becomes "AB1"; an empty field stays
        // empty.
        if(v.getId()==R.id.done_btn){
            String serialNumber = binding.searchEdit.getText().toString();
            if (serialNumber.length() > 0) {
                // 删除最后一个字符
                serialNumber = serialNumber.substring(0, serialNumber.length() - 1);
                binding.searchEdit.setText(serialNumber);
            }
        }else if(v.getId()==R.id.switch_letter) {
            // switch_letter starts verification and takes focus off the field.
            verifyLicense();
            binding.searchEdit.clearFocus();
        }else if(v.getId()==R.id.del_btn){
            // del_btn ends the whole process.
            System.exit(0);
        }else if(v.getId()==R.id.exit_btn){
            // exit_btn flips the case of every key label and refreshes the grid.
            for (int i = 0; i < keyLabels.size(); i++) {
                String originalLabel = keyLabels.get(i);
                String modifiedLabel = swapLetterCase(originalLabel);
                keyLabels.set(i, modifiedLabel);
            }
            keyAdapter.notifyDataSetChanged();
        }else if(v.getId()==R.id.bksp_btn){
            // bksp_btn clears the whole field.
            binding.searchEdit.setText("");
        }else if(v.getId()==R.id.license_textview){
            // license_textview focuses the field and slides the header in; confirm_button slides
            // it out and moves focus to the left button.
            binding.searchEdit.requestFocus();
            ObjectAnimator animator = ObjectAnimator.ofFloat(binding.headerLayout, "translationY",
                    binding.headerLayout.getHeight(), 0);
            animator.setDuration(200); // 动画持续时间
            animator.start();
        }else if(v.getId()==R.id.confirm_button){
            ObjectAnimator animator = ObjectAnimator.ofFloat(binding.headerLayout, "translationY",
                    0, binding.headerLayout.getHeight());
            animator.setDuration(200); // 动画持续时间
            animator.start();
            binding.leftButton.requestFocus();
        }
    }


}
