package com.pelmezo.ktvplayer.dialog;

import static com.pelmezo.ktvplayer.Popups.await;
import static com.pelmezo.ktvplayer.Popups.awaitView;
import static com.pelmezo.ktvplayer.Popups.find;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.LicenseRepository;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.karaoke.SystemHelper;
import standin.StandIns;

/** VipPopup, tested from behind the licence check: with the config the licence server gives after a pass. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land") // a TV screen: the three packages fit
public class VipPopupTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void showsTheConfigsPackagesAndPurchaseStaysUnpaid() {
        SystemHelper.instance = null;
        MainActivity activity = Start.launch().get();
        SystemHelper helper = SystemHelper.getInstance();
        // behind the check: LicenseViewModel stores vod_conf after a pass
        new LicenseRepository(activity).fetchConfig(helper.getToken(), new LicenseRepository.LicenseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject config) {
                helper.setConfig(config);
            }

            @Override
            public void onFailure2(String error) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        await(() -> helper.getConfig() != null);

        helper.showVipPopupOnUi(activity);

        RecyclerView packages = awaitView(R.id.packageRecyclerView);
        await(() -> packages.getChildCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < packages.getChildCount(); i++) {
            titles.add(((TextView) packages.getChildAt(i).findViewById(R.id.period_text)).getText().toString());
        }
        assertEquals(Arrays.asList("月卡", "季卡", "年卡"), titles);
        assertEquals("解锁VIP 无限唱嗨", ((TextView) awaitView(R.id.tip_text)).getText().toString());

        // paid or not, closing asks the licence server again: it finds no payment
        ((View) awaitView(R.id.close_btn)).performClick();
        TextView refusal = awaitView(R.id.dialog_text);
        assertEquals("授权验证失败", refusal.getText().toString());
        assertEquals(-99, helper.getStatus());
    }

    /** Asked twice in a row (a VIP song's button pressed twice): the first popup goes before it has shown. */
    @Test
    public void askedTwiceQuicklyTheFirstGoesAndTheLicenceIsCheckedAgain() {
        SystemHelper.instance = null;
        MainActivity activity = Start.launch().get();
        SystemHelper helper = SystemHelper.getInstance();

        helper.showVipPopupForOnUi(activity, true, true);
        helper.showVipPopupForOnUi(activity, true, true);

        assertEquals("尊敬的用户，该功能为会员功能", ((TextView) awaitView(R.id.tip_text1)).getText().toString());
        await(() -> find(R.id.dialog_text) != null
                && "授权验证失败".equals(((TextView) find(R.id.dialog_text)).getText().toString()));
    }
}
