/*
 * Process-wide singleton that holds session values (token, config, status, expiry), the player
 * view and popups, and storage-path logic for downloaded songs. Storage setup runs in order:
 * setStoragePath supplies the internal root, scanStorageDevices collects writable extra volumes,
 * and getHashPath picks between them and records the choice in pathType. The ordered, tuning and
 * VIP popups are shown through OnUi methods that switch to the activity's UI thread and host the
 * popup on the player fragment while the score view is visible. init must run before scheduleHide
 * or cancelHide because it creates their handler and task.
 */
package app.karaoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvplayer.LicenseFragment;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.Video.FullscreenPlayerFragment;
import com.pelmezo.ktvplayer.Video.PlayerView;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.dialog.ConfirmPopup;
import com.pelmezo.ktvplayer.dialog.OrderedPopup;
import com.pelmezo.ktvplayer.dialog.TuningPopup;
import com.pelmezo.ktvplayer.dialog.UpdatePopup;
import com.pelmezo.ktvplayer.dialog.VipPopup;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

public class SystemHelper {
    private final String tag = "Utils";
    private final String unknownValue = "N/A";
    /**
     * Public and assigned lazily by getInstance, so code reading this field directly sees null
     * until getInstance has run once.
     */
    public static SystemHelper instance;
    private String macAddress = null;
    private LicenseFragment licenseFragment;
    private UpdatePopup updatePopup;
    private VipPopup vipPopup;
    private OrderedPopup orderedPopup;
    private FullscreenPlayerFragment playerContext;
    private TuningPopup tuningPopup;
    /**
     * Held weakly so this singleton does not keep the player view alive; getVideoView returns null
     * once the view has been collected.
     */
    private WeakReference<PlayerView> videoViewRef;
    private String sessionKey;
    private String token;
    /**
     * Stays -99 until setStatus is called, so callers can tell an unset status from the values
     * they store.
     */
    private int status = -99;
    private JSONObject config;
    private String expireTime;
    private Handler handler;
    private Runnable hideTask;
    /**
     * Chooses the token source in getToken: true returns the field set by setToken, false reads
     * the value cached under "token" in VideoPlayerManager.
     */
    private boolean enabled = true;
    /**
     * Null until scanStorageDevices runs; hasStoragePaths and getHashPath call size() on it, so
     * the scan must come first.
     */
    private List<String> storagePaths;
    /**
     * Rewritten by every getHashPath call: 1 when the returned path is on the first extra volume,
     * 2 when it is under storageRoot.
     */
    private int pathType = 2;
    private String extraInfo;
    private String storageRoot;

    public SystemHelper() {
    }

    /**
     * Fallback used by readMacAddress when the sysfs file yields nothing; returns null when there
     * is no connection info.
     */
    private String getWifiMac(Context context) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (info == null) {
            return null;
        }
        return info.getMacAddress();
    }

    /**
     * Free space in decimal gigabytes (10^9 bytes), from block size times available blocks; for
     * example 4096-byte blocks with 500000 free give 2.048. The product is taken in long before
     * the division, so large volumes do not overflow int.
     */
    public static double getAvailableGb(String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        return (double) (blockSize * availableBlocks) / 1000000000;
    }

    /**
     * Sticky immersive mode hides the status and navigation bars; they reappear briefly on a swipe
     * and then hide again without the app reapplying the flags.
     */
    public static void setImmersive(Activity context) {
        // 全屏
        context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * True when at least one activity can handle the cast-settings action with the default
     * category, so callers can avoid launching an intent that nothing resolves.
     */
    public static boolean isCastSettingsAvailable(Context context) {
        Intent castSettingsIntent = new Intent("android.settings.CAST_SETTINGS");
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(castSettingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && !activities.isEmpty();
    }

    /**
     * Parses only as an object, so a valid JSON array or a bare value still yields false.
     */
    public static boolean isValidJson(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return true;
        } catch (JSONException e) {

            return false;
        }
    }

    /**
     * The outcome is only printed to standard output; callers get no result, and a missing file is
     * not an error.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                System.out.println("File deleted successfully");
            } else {
                System.out.println("Failed to delete the file");
            }
        } else {
            System.out.println("File does not exist");
        }
    }

    /**
     * Decodes percent escapes as UTF-8 and turns '+' into a space; on the checked exception the
     * input is returned unchanged.
     */
    public static String urlDecode(String encodedStr) {
        try {
            return URLDecoder.decode(encodedStr, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return encodedStr;
        }
    }

    /**
     * Body of hideTask: turns the score view back on only when it is hidden and playback is
     * running, and does nothing otherwise, including when either LiveData value is null, since
     * Boolean.equals handles null.
     */
    private static void resumePlayback(VideoPlayerManager helper) {
        if (Boolean.FALSE.equals(helper.getScoreVisible().getValue()) &&
                Boolean.TRUE.equals(helper.getPlayingState().getValue())) {
            helper.setScoreVisible(true);
        }
    }

    /**
     * Example: density 1.5 and 10 dp give 15 px; Math.round rounds half up, so 3 dp at 1.5 gives 5
     * px.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Low error correction keeps the module count small for a given content length; any encoding
     * failure is caught and returns null instead of throwing.
     */
    public static Bitmap createQrCode(String content, int widthPx, int heightPx) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            // Asking for size 0x0 makes ZXing return the minimal module matrix, and with margin 0
            // there is no quiet zone, so the loop below does all the scaling.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);

            // The enclosing rectangle is [left, top, width, height] of the dark pattern, so
            // sampling is offset by left and top.
            int[] rec = bitMatrix.getEnclosingRectangle();
            int left = rec[0];       // 获取二维码图案的属性
            int top = rec[1];
            int scaledWidth = rec[2];
            int scaledHeight = rec[3];

            // 生成边长为 heightPx 的正方形图片
            int[] pixels = new int[heightPx * heightPx];
            for (int y = 0; y < heightPx; y++) {
                for (int x = 0; x < heightPx; x++) {
                    // Nearest-neighbour sampling with integer division: with a 21-module matrix
                    // and heightPx 210, pixel x 15 maps to module 15*21/210 = 1, so each module
                    // becomes a 10-pixel block; since x < heightPx, the index stays below
                    // scaledWidth.
                    if (bitMatrix.get((x * scaledWidth / heightPx) + left,
                            (y * scaledHeight / heightPx) + top)) {
                        pixels[y * heightPx + x] = Color.BLACK;
                    } else {
                        pixels[y * heightPx + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(heightPx, heightPx, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, heightPx, 0, 0, heightPx, heightPx);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed; VISIBLE clears the immersive flags
     * set by setImmersive.
     */
    public static void showSystemUi(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Builds a search-style abbreviation. Example: "Hello 世界(Live)" yields 'H' for the word, the
     * first pinyin letter of each of 世 and 界, then "(Live)" copied verbatim; spaces and other
     * characters outside the three patterns are dropped.
     */
    public static String getPinyinInitials(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }

        StringBuilder initials = new StringBuilder();
        // 正则表达式匹配所有字母和汉字
        Pattern pattern = Pattern.compile("(\\w+)|([\\u4e00-\\u9fa5]+)|(\\([^)]*\\))");
        Matcher matcher = pattern.matcher(str);

        while (matcher.find()) {
            String word = matcher.group();
            if (word.startsWith("(") && word.endsWith(")")) {
                initials.append(word);
            } else if (Pinyin.isChinese(word.charAt(0))) {
                // 是汉字，转换为拼音首字母
                for (char c : word.toCharArray()) {
                    // Every character of a Chinese run contributes a letter, whereas an ASCII word
                    // contributes one letter in total.
                    initials.append(Pinyin.toPinyin(c).charAt(0));
                }
            } else {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }

        return initials.toString();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized SystemHelper getInstance() {
        if (instance == null) {
            instance = new SystemHelper();
        }
        return instance;
    }

    /**
     * Lower-case 32-character hex digest of the string's bytes in the default charset; returns ""
     * if MD5 is unavailable.
     */
    private String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Integer.toHexString drops leading zeros, so byte 0x0A prints "a" and is padded
                // to "0a" to keep two characters per byte.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getMacAddress() {
        return macAddress;
    }

    public OrderedPopup getOrderedPopup() {
        return orderedPopup;
    }

    public PlayerView getVideoView() {
        return videoViewRef != null ? videoViewRef.get() : null;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void scanStorageDevices(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<String> availableStorage = new ArrayList<>();

        try {
            // 使用反射获取存储卷信息
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);

            String[] paths = (String[]) getVolumePaths.invoke(storageManager);

            // 排除默认的内置存储（通常是/storage/emulated/0）
            for (int i = 1; i < paths.length; i++) {
                String state = (String) getVolumeState.invoke(storageManager, paths[i]);
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    // 检查路径是否可访问且可写
                    File dir = new File(paths[i] + "/Android/data/com.pelmezo.ktvplayer/files");
                    Log.d("getSDCardPath", dir.exists() + "--" + dir.canRead() + "--" + dir.canWrite());
                    if (dir.exists()) {
                        // 额外验证：尝试创建一个测试文件
                        File testFile = new File(dir, ".test_write_permission");
                        boolean canCreate = false;
                        try {
                            canCreate = testFile.createNewFile();
                            if (canCreate) {
                                testFile.delete();
                            }
                        } catch (IOException e) {
                            Log.e("StorageAccess", "Cannot write to storage: " + paths[i]);
                        }

                        if (canCreate) {
                            availableStorage.add(paths[i]);
                            Log.d("StorageAccess", "Storage accessible: " + paths[i]);
                        } else {
                            Log.e("StorageAccess", "Storage not writable: " + paths[i]);
                        }
                    } else {
                        Log.e("StorageAccess", "Storage not accessible: " + paths[i]);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("StorageAccess", "Error accessing storage: " + e.getMessage());
        }

        Log.d("StorageAccess", "Found " + availableStorage.size() + " accessible storage devices");
        // Replaces the list wholesale, so a rescan drops volumes that are no longer writable.
        storagePaths = availableStorage;
    }

    public String getToken() {
        if (!isEnabled()) {
            return VideoPlayerManager.getInstance().queryCacheKey("token");
        }
        return token;
    }

    public void dismissOrderedPopup() {
        if (orderedPopup != null && orderedPopup.isShowing()) {
            orderedPopup.dismiss();
        }
    }

    /**
     * Always false, so the early return in scheduleHide is never taken.
     */
    public boolean isSimulated() {
        return false;
    }

    public boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Copies asset fileName into dirName under storageRoot, which setStoragePath supplies; errors
     * are only printed.
     */
    public void copyAsset(Context context, String dirName, String fileName) {
        try {
            File targetDir = new File(storageRoot, dirName);
            if (!targetDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                targetDir.mkdirs();
            }
            File targetFile = new File(targetDir, fileName);
            Log.d("context.getAssets", "" + targetFile.getAbsolutePath());
            // Existence alone counts as done, so a later change to the asset is not copied over an
            // earlier copy.
            if (targetFile.exists()) {
                return;
            }
            InputStream inputStream = context.getAssets().open(fileName);
            OutputStream outputStream = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * handler is created by init, so calling this before init throws NullPointerException.
     */
    public void cancelHide() {
        handler.removeCallbacks(hideTask);
    }

    /**
     * Removing first means repeated calls restart the 60-second countdown rather than queueing
     * several runs.
     */
    public void scheduleHide() {
        handler.removeCallbacks(hideTask);
        if (isSimulated() && Boolean.TRUE.equals(VideoPlayerManager.getInstance().getSurfaceResetNeeded().getValue())) {
            return;
        }
        handler.postDelayed(hideTask, 60 * 1000);
    }

    public boolean hasStoragePaths() {
        return storagePaths.size() > 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * Kept here and also stored in VideoPlayerManager song metadata under "expireTime".
     */
    public void setExpireTime(String time) {
        Log.d("setExpireTime", time);
        expireTime = time;
        VideoPlayerManager.getInstance().setSongMeta("expireTime", time);
    }

    public void setStoragePath(String path) {
        storageRoot = path;

    }

    public void setPlayerContext(FullscreenPlayerFragment context) {
        playerContext = context;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * A view can have only one parent, so it is detached from its current container before being
     * added; if the weak reference is empty or cleared, nothing happens.
     */
    public void attachVideoView(ViewGroup container) {
        Log.d("addVideoView", videoViewRef + "--" + container);
        PlayerView videoView = getVideoView();
        if (videoView != null) {
            ViewGroup parent = (ViewGroup) videoView.getParent();
            Log.d("addVideoView", parent + "--");
            if (parent != null) {
                parent.removeView(videoView);
            }
            container.addView(videoView);
        }
    }

    public void setVideoView(PlayerView videoView) {
        this.videoViewRef = new WeakReference<>(videoView);
    }

    public void createDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("createDir--------", "create" + dir + "目录失败");
            }
        }
    }

    public void setToken(String token) {
        this.token = token;
        // Also stored in VideoPlayerManager song metadata under "token", besides the field that
        // getToken returns while enabled.
        VideoPlayerManager.getInstance().setSongMeta("token", token);
    }

    /**
     * Builds the handler on the main looper so hideTask runs on the UI thread whatever thread
     * calls, then starts the first 60-second countdown.
     */
    public void init() {
        VideoPlayerManager helper = VideoPlayerManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
        hideTask = () -> resumePlayback(helper);
        scheduleHide();
    }

    public void showConfirmPopupOnUi(MainActivity activity) {
        if (activity != null) {
            activity.runOnUiThread(() -> showConfirmPopup(activity));
        }
    }

    /**
     * A new ConfirmPopup is built on every call, so the isShowing check guards only this fresh
     * instance.
     */
    private static void showConfirmPopup(MainActivity context) {
        BasePopupWindow popup = new ConfirmPopup(context);
        if (!popup.isShowing()) {
            popup.showPopupWindow();
        }
    }


    public boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * The license popup is created once and reused; showing is skipped while it is already
     * visible.
     */
    public void showLicense(MainActivity context) {
        if (licenseFragment == null) {
            licenseFragment = new LicenseFragment(context);
        }
        if (!licenseFragment.isShowing()) {
            licenseFragment.showPopupWindow();
        }
    }

    public int getStatus() {
        return status;
    }

    public void showOrderedPopupOnUi(MainActivity context) {
        context.runOnUiThread(() -> showOrderedPopup(context));
    }

    public JSONObject getConfig() {
        return config;
    }

    /**
     * While the score view is visible a new popup is always built on the player fragment;
     * otherwise the activity popup is reused unless none exists or the last one was built in
     * fragment mode. It is shown even when already visible.
     */
    private void showOrderedPopup(MainActivity context) {
        if (Boolean.TRUE.equals(VideoPlayerManager.getInstance().getScoreVisible().getValue())) {
            orderedPopup = new OrderedPopup(playerContext);
        } else if (orderedPopup == null || orderedPopup.isFragmentMode()) {
            orderedPopup = new OrderedPopup(context);
        }

        orderedPopup.showPopupWindow();
    }

    public void showTuningPopupOnUi(MainActivity context) {
        context.runOnUiThread(() -> showTuningPopup(context));
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * Same construction rule as the ordered popup, but showPopupWindow is skipped while the popup
     * is visible.
     */
    private void showTuningPopup(MainActivity context) {
        if (Boolean.TRUE.equals(VideoPlayerManager.getInstance().getScoreVisible().getValue())) {
            tuningPopup = new TuningPopup(playerContext);
        } else if (tuningPopup == null || tuningPopup.isFragmentMode()) {
            tuningPopup = new TuningPopup(context);
        }
        if (!tuningPopup.isShowing()) {
            tuningPopup.showPopupWindow();
        }
    }

    /**
     * Created lazily on the UI thread and reused; the URL is applied only when the popup is not
     * showing, so a call made while it is visible keeps the earlier URL.
     */
    public void showUpdatePopupOnUi(MainActivity context, String url) {
        context.runOnUiThread(() -> {
            if (updatePopup == null) {
                updatePopup = new UpdatePopup(context);
            }
            showUpdatePopup(url);
        });
    }

    public String getStoragePath() {
        return storageRoot;
    }

    private void showUpdatePopup(String url) {
        if (!updatePopup.isShowing()) {
            updatePopup.setDownloadUrl(url);
            updatePopup.showPopupWindow();
        }
    }

    public void showVipPopupOnUi(MainActivity context) {
        context.runOnUiThread(() -> showVipPopup(context));
    }

    /**
     * Any previous VIP popup is dismissed and replaced on every call, so only one is tracked; the
     * host is the player fragment while the score view is visible, otherwise the activity.
     */
    private void showVipPopup(MainActivity context) {
        if (vipPopup != null) {
            vipPopup.dismiss();
        }
        if (Boolean.TRUE.equals(VideoPlayerManager.getInstance().getScoreVisible().getValue())) {
            vipPopup = new VipPopup(playerContext);
        } else {
            vipPopup = new VipPopup(context);
        }
        vipPopup.showPopupWindow();
    }

    public void showVipPopupForOnUi(MainActivity context, boolean keepDuringPlayback, boolean refreshContent) {
        context.runOnUiThread(() -> showVipPopupFor(keepDuringPlayback, context, refreshContent));
    }

    /**
     * Same replacement as showVipPopup, passing keepDuringPlayback to the popup constructor and
     * refreshing the feature texts before showing when refreshContent is true.
     */
    private void showVipPopupFor(boolean keepDuringPlayback, MainActivity context, boolean refreshContent) {
        if (vipPopup != null) {
            vipPopup.dismiss();
        }
        if (Boolean.TRUE.equals(VideoPlayerManager.getInstance().getScoreVisible().getValue())) {
            vipPopup = new VipPopup(playerContext, keepDuringPlayback);
        } else {
            vipPopup = new VipPopup(context, keepDuringPlayback);
        }
        if (refreshContent) {
            vipPopup.setVipFeatureTexts();
        }
        vipPopup.showPopupWindow();
    }

    public FullscreenPlayerFragment getPlayerContext() {
        return playerContext;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds a sharded download location for a song. Example: if the MD5 of the ID's decimal
     * string starts "0123456789abcdef", the directory is root + "012345/6789ab/cdef/", and the
     * file path adds the ID plus ".ts". The first extra volume is used when one exists, unless it
     * has under 2 GB free or the ID is the fixed one below.
     */
    public String getHashPath(int songId, boolean isDir) {
        // Reset on each call so pathType never carries over from a previous song.
        pathType = 2;
        String root = this.storageRoot + "/download/";
        Log.d("getHashPath--", storagePaths.size() + "");
        if (storagePaths.size() > 0) {
            pathType = 1;
            root = storagePaths.get(0) + "/Android/data/com.pelmezo.ktvplayer/files/download/";
            // 外部存储剩余空间不足 2GB 时改用内部存储
            if (getAvailableGb(storagePaths.get(0)) < 2) {
                root = this.storageRoot + "/download/";
                pathType = 2;
            }
            // 该 ID 固定使用内部存储
            if (songId == 7588436) {
                root = this.storageRoot + "/download/";
                pathType = 2;
            }
        }
        String hash = md5(String.valueOf(songId));
        root += hash.substring(0, 6) + "/" + hash.substring(6, 12) + "/" + hash.substring(12, 16) + "/";
        return isDir ? root : root + songId + ".ts";
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getPathType() {
        return pathType;
    }

    /**
     * Reads the wlan0 address from sysfs, joining all lines; on read failure or blank text it
     * falls back to WifiManager, which may give null. The result is cached for getMacAddress.
     */
    public String readMacAddress(Context context) {
        macAddress = null;
        StringBuilder builder = new StringBuilder();
        BufferedReader fr = null;
        try {
            // 打开 /sys/class/net/wlan0/address 文件
            fr = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            String line;
            while ((line = fr.readLine()) != null) {
                builder.append(line);   //多行读取，将所有行拼接为一行一起返回
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        macAddress = builder.toString();
        if (isBlank(macAddress)) {
            macAddress = getWifiMac(context);
        }
        return macAddress;
    }
}
