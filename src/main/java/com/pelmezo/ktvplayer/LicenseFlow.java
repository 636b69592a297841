/*
 * Drives app start-up around license verification. The constructor subscribes to LicenseViewModel
 * state and then starts verification, and the VERIFIED state triggers the rest of initialisation.
 * After that, config flags choose between polling the charge endpoint every five seconds on a
 * background scheduler and registering with ChargeSdk, whose callbacks report the charge state
 * back to the server. Polling calls VideoPlayerManager.handleChargeFlag once the code reads 1, and
 * the SDK path calls it after each report. The flow also uploads stored favorites, starts the
 * player SDK and WebSocket, and turns launch-intent extras into a voice search, using
 * VideoPlayerManager as the shared cache for charge values and image URLs.
 */
package com.pelmezo.ktvplayer;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import callback.ChargeCallback;
import charge.ChargeSdk;
import app.karaoke.HttpClient;
import app.karaoke.LogUploader;
import app.karaoke.SystemHelper;

import com.pelmezo.ktvplayer.Video.PlayerView;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.dialog.UnActivePopup;
import com.pelmezo.ktvplayer.dialog.VoiceSearchPopup;
import com.pelmezo.ktvplayer.objectbox.FavoriteModel;

import io.objectbox.Box;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseFlow {
    private final MainActivity activity;
    private final LicenseViewModel licenseModel;
    private final SystemHelper account;
    private final VideoPlayerManager playerHub;
    PlayerView videoPlayer;//视频播放器
    private final String packageName = "ybtv.icntv.ott";
    private final String loginAction = "android.intent.action.YSTLOGIN";//登录action
    private final String messageAction = "ybtv.icntv.ott.action.messageservice";//消息action
    private final String logTag = "LicenseInit";//日志tag
    private final int requestCode = 100001;
    private final String statusAction = "com.ybtv.loginStatus.change";//登录状态改变
    private final String statusKey = "loginStatus";//登录状态key
    private final String onlineValue = "Online";//在线状态值
    /**
     * Created by startChargePolling and shut down by stopChargePolling; each start builds a fresh
     * single-thread scheduler.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Handle to the repeating poll, cancelled together with the scheduler.
     */
    private ScheduledFuture<?> pollTask;
    /**
     * Title and singer read from the launch intent's m0 and m1 extras after verification, kept
     * only until the voice search starts and then reset to null.
     */
    private String pendingTitle;
    private String pendingSinger;
    /**
     * Reused between voice searches unless the score view is visible or the popup came from a
     * fragment; see showVoiceSearchPopup.
     */
    private VoiceSearchPopup voiceSearchPopup;



    /**
     * Observers are attached before verifyStoredLicense so that the state verification produces
     * reaches the switch in observeLicenseState; the ViewModel is obtained through the activity's
     * ViewModelProvider, so it is scoped to that activity.
     */
    public LicenseFlow(MainActivity activity) {
        this.activity = activity;
        // 初始化 ViewModel（绑定 Activity 生命周期）
        licenseModel = new ViewModelProvider(activity).get(LicenseViewModel.class);
        account = SystemHelper.getInstance();
        videoPlayer = account.getVideoView();
        Log.d(logTag, account.getMacAddress()+"mac");
        playerHub = VideoPlayerManager.getInstance();
        observeLicenseState(); // 监听 License 状态变化
        licenseModel.verifyStoredLicense(); // 启动 License 校验流程
    }


    /**
     * 定时查询充值状态
     */
    private void pollChargeStatus() {
        // Called from the scheduler thread every five seconds; the query identifies the device by
        // license, fixed company and app names, and MAC address.
        String getUrl = "https://api.songvendor.example/yjx/pay/get?" +
                "license=" + SystemHelper.getInstance().getExtraInfo() +
                "&company=acmetv"+
                "&app_name=pad1"+
                "&macid=" + account.getMacAddress();
        // 发起请求
        HttpClient.getInstance().get(getUrl, new Callback() {

            // Failures are ignored; the next scheduled tick simply tries again.
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 获取响应数据
                String responseData = response.body().string();
                Log.d("responseData",responseData);
                // 解析数据
                try {
                    // Only a reply with a code field acts; without one nothing is cached and
                    // polling goes on, and a non-JSON body lands in the catch and is logged.
                    JSONObject jsonObject = new JSONObject(responseData);
                    if(jsonObject.has("code")){
                        int chargeStatus = jsonObject.getInt("code");
                        // 保存到缓存
                        playerHub.setSongParam("chargeStatus", chargeStatus);
                        // A charge number is generated only while the cached value reads 0, so
                        // once set it is kept across polls.
                        if(playerHub.queryCacheFlag("chargeNumber") == 0){
                            Random random = new Random();
                            // 生成随机数
                            int chargeNumber = random.nextInt(900000000) + 100000000;
                            playerHub.setSongParam("chargeNumber", chargeNumber);
                        }
                        // Code 1 ends polling from within this reply and tells the player manager
                        // to apply the charge flag; any other code leaves the five-second loop
                        // running.
                        if(chargeStatus == 1){
                            stopChargePolling();
                            playerHub.handleChargeFlag();
                        }


                    }
                } catch (JSONException e) {
                    Log.d("getChargeStatus", e.getMessage());
                }

            }
        });




    }

    /**
     * Null parts become empty strings, and title and singer are joined with no separator, e.g.
     * "Song" and "Singer" search for "SongSinger", while "Song" with a null singer searches for
     * "Song".
     */
    private void searchByVoice(String pendingTitle, String pendingSinger) {
        String title = pendingTitle == null ? "" : pendingTitle;
        String singer = pendingSinger == null ? "" : pendingSinger;
        // 搜索
        showVoiceSearchPopup();
        if(voiceSearchPopup != null){
            voiceSearchPopup.search(title+singer);
        }

    }

    /**
     * Used when charging is enabled but not owner-provided; passes Build.DEVICE, Build.MODEL and
     * the MAC address with its colons removed to ChargeSdk, which answers through one of three
     * callbacks.
     */
    private void registerDevice() {
        String brand = Build.DEVICE;
        String model = Build.MODEL; //手机型号
        Log.d("initChargeSDK",brand+"--"+model+"--"+account.getMacAddress().replace(":", ""));
        ChargeSdk.getInstance().register(activity.getApplicationContext(), new ChargeCallback() {
            // SDK errors are dropped, so neither meta values nor a charge report are written.
            @Override
            public void onError(String json) {

            }

            @Override
            public void onPaid(String paymentInfoImageUrl , String expireData,String cardNo) {
                Log.d("registerDevice",paymentInfoImageUrl+"---"+expireData+"---"+cardNo);
                playerHub.setSongMeta("expireData", expireData);
                playerHub.setSongMeta("paymentInfoImageUrl", paymentInfoImageUrl);
                reportChargeState(1,expireData);
            }

            @Override
            public void onFreeTrial(String freeTrailImageUrl, String maskImageUrl) {
                Log.d("registerDevice",freeTrailImageUrl+"---"+maskImageUrl);
                playerHub.setSongMeta("expireData", "");
                playerHub.setSongMeta("freeTrailImageUrl", freeTrailImageUrl);
                playerHub.setSongMeta("maskImageUrl", maskImageUrl);
                reportChargeState(0,"");
            }
        },brand,model,account.getMacAddress().replace(":", ""));
    }

    /**
     * License 验证通过后的初始化流程
     */
    private void onLicenseVerified() {

        // Reached only from the VERIFIED branch of the state observer. When getConfig returns
        // null, neither charging nor log upload starts, but the steps after the try block still
        // run.
        JSONObject jsonObject = account.getConfig();
        try {
            // Charging needs the enable flag, and the owner flag then picks server polling over
            // ChargeSdk registration. A JSONException from any flag skips the remaining flag
            // checks but not the steps after the try block.
            if (jsonObject != null && jsonObject.has("is_yinjixie_charge") && jsonObject.getBoolean("is_yinjixie_charge")) { //判断是否启用计费逻辑
                if (jsonObject.has("is_yinjixie_charge_owner") && jsonObject.getBoolean("is_yinjixie_charge_owner")) { //判断是否是平台内提供
                    startChargePolling();
                } else {
                    registerDevice();
                }
            }
            if (jsonObject != null && jsonObject.has("is_log_upload") && jsonObject.getBoolean("is_log_upload")) {
                LogUploader logUploader = new LogUploader();
                logUploader.startLogging();
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        // The favorites upload is posted to run after this method returns, so it comes after the
        // player SDK and WebSocket calls below.
        postInit();
        // 初始化 PlayerSDK
        VideoPlayerManager.getInstance().initPlayerSdk(activity, account.getExtraInfo());
        // 恢复视频二维码显示
        activity.runOnUiThread(() -> resumeVideo());
        // 初始化 WebSocket
        playerHub.initWebSocket();
        account.scheduleHide(); // 调度系统隐藏
        // Extras are removed once read so the same launch intent does not start the search again
        // on a later verification.
        Intent intent = activity.getIntent();
        if (intent != null) {
            if (intent.hasExtra("m0")) {
                pendingTitle = intent.getStringExtra("m0");
                intent.removeExtra("m0");
            }
            if (intent.hasExtra("m1")) {
                pendingSinger = intent.getStringExtra("m1");
                intent.removeExtra("m1");
            }

            // 有待处理数据时执行语音搜索
            if (pendingTitle != null || pendingSinger != null) {
                searchByVoice(pendingTitle, pendingSinger);
                // 清空
                pendingTitle = null;
                pendingSinger = null;
            }
        }
        // Any account status other than 2 shows the VIP popup, after all the other start-up steps.
        if (account.getStatus() != 2) { account.showVipPopupOnUi(activity); }
    }

    private void postInit() {
        // new Handler() binds to the calling thread's looper; this runs from the LiveData observer
        // on the main thread, so the upload becomes a later main-thread message.
        new Handler().post(() -> {
            uploadFavorites();
        });

    }

    /**
     * 启动充值状态轮询
     */
    private void startChargePolling() {
        // With an initial delay of 0 the first poll happens at once, then every 5 seconds at a
        // fixed rate until stopChargePolling.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        pollTask = scheduler.scheduleAtFixedRate(
                () -> pollChargeStatus(),
                0, 5, TimeUnit.SECONDS
        );
    }




    /**
     * 恢复视频二维码显示
     */
    private void resumeVideo() {
        // The view comes from SystemHelper in the constructor and may be null, in which case no QR
        // code is shown.
        if (videoPlayer != null) {
            videoPlayer.showQrcode();
        }
    }

    private void uploadFavorites() {
        // Reads every stored FavoriteModel and sends the whole set in one POST, with the token in
        // the query.
        Box<FavoriteModel> favoriteBox = ((MainApplication) activity.getApplication()).getBoxStore().boxFor(FavoriteModel.class);
        if(favoriteBox != null) {
            List<FavoriteModel> favorites = (ArrayList<FavoriteModel>) favoriteBox.query().build().find();
            Log.d("addFavoriteSong",""+favorites.size());
            JSONArray jsonArray = new JSONArray();
            // Each favorite becomes an object with songName, singerName, songId, is_vip and
            // isFree; one that fails to serialise is logged and left out while the rest are still
            // sent.
            if (favorites.size() > 0) {
                for (FavoriteModel favorite : favorites) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("songName",favorite.songName);
                        object.put("singerName", favorite.singerName);
                        object.put("songId", favorite.songId);
                        object.put("is_vip", favorite.is_vip);
                        object.put("isFree", favorite.isFree);
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());

                    }
                }
            }
            // The POST is sent even with zero favorites, as an empty JSON array, and its reply is
            // only logged by FavoriteUploadCallback.
            HttpClient.getInstance().postJson("https://api.songvendor.example/karaoke_sdk/t/like/set?option=0&token="+ SystemHelper.getInstance().getToken(),jsonArray.toString(), new FavoriteUploadCallback(this));
        }
    }



    /**
     * 监听 License 状态变化，根据不同状态执行对应逻辑
     */
    private void observeLicenseState() {
        // Both observers are bound to the activity's lifecycle, so they fire only while it is
        // started and are removed when it is destroyed.
        licenseModel.getState().observe(activity, new Observer<LicenseViewModel.LicenseState>() {
            @Override
            public void onChanged(LicenseViewModel.LicenseState state) {
                Log.d("observeLicenseState",state+"");
                // Only the three listed states act, and any other value is just logged. ERROR sets
                // the account status to -99 before showing the message the ViewModel currently
                // holds.
                switch (state) {
                    case NEED_INPUT: // 显示 License 输入弹窗
                        account.showLicense(activity);
                        break;
                    case VERIFIED: // 验证通过，初始化后续流程
                        onLicenseVerified();
                        break;
                    case ERROR: // 验证失败，显示提示弹窗
                        account.setStatus(-99);
                        showUnactivePopup(licenseModel.getMessage().getValue());
                        break;
                }
            }
        });
        licenseModel.getUpdateMessage().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String updateMessage) {
               // The literal string "null" is treated like no message, so only real update text
               // opens the popup.
               if(updateMessage != null && !updateMessage.equals("null")){
                   account.showUpdatePopupOnUi(activity,updateMessage);
               }
            }
        });
    }

    /**
     * 显示 License 提示弹窗（验证失败时）
     */
    private void showUnactivePopup(String message) {
        // A new popup is built on each call and shown with the message passed in.
        UnActivePopup unActivePopup = new UnActivePopup(activity);
        unActivePopup.setMessage(message);
        Log.d("showActivePopup",unActivePopup.isShowing()+"");
        if(!unActivePopup.isShowing()){
            unActivePopup.showPopupWindow();
        }
    }

    private void showVoiceSearchPopup() {
        // While the score view is visible the popup is rebuilt on the player context each time;
        // otherwise the existing one is kept unless it is missing or was created from a fragment.
        if (Boolean.TRUE.equals(playerHub.getScoreVisible().getValue())) {
            voiceSearchPopup = new VoiceSearchPopup(account.getPlayerContext());
        } else {
            if (voiceSearchPopup == null || voiceSearchPopup.isFromFragment()) {
                voiceSearchPopup = new VoiceSearchPopup(activity);
            }
        }
        if(!voiceSearchPopup.isShowing()){
            voiceSearchPopup.showPopupWindow();
        }
    }

    /**
     * 停止充值状态轮询
     */
    private void stopChargePolling() {
        // The null checks let this run before polling has started. cancel(true) interrupts a poll
        // in progress, and shutdownNow stops the scheduler for good, so a later start has to build
        // a new one.
        if (pollTask != null) {
            pollTask.cancel(true);
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    /**
     * 上报充值状态
     */
    private void reportChargeState(int state,String expireData) {
        // state is 1 for a paid device and 0 for a free trial; expireData is the SDK's expiry or
        // an empty string.
        String getUrl = "https://api.songvendor.example/karaoke_sdk/t/yinjixie?" +
                "license=" + SystemHelper.getInstance().getExtraInfo() +
                "&company=acmetv"+
                "&app_name=pad1"+
                "&macid=" + account.getMacAddress() +
                "&yinjixie=" +state+
                "&expireData="+expireData;
        // 发起请求
        HttpClient.getInstance().get(getUrl, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
            }

            // Any reply, successful or not, makes the player manager apply the charge flag;
            // transport failures do nothing.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 获取响应数据
                String responseData = response.body().string();
                Log.d("responseData",responseData);
                playerHub.handleChargeFlag();

            }
        });

    }

}
