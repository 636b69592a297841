/*
 * Keeps one shared splash view over the app content and removes it once initialisation succeeds.
 * Before use, setContentView and setSplashContent must be called. showSplash makes the content
 * transparent and adds the splash beside it in the same parent. postStatus updates the loading
 * text on the main thread. onInitSuccess shows a final status, waits 500 ms, restores the
 * content's opacity, fades the splash out over 500 ms and detaches it, which clears the showing
 * flag.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvplayer.R;

/**
 * 管理启动画面的显示和隐藏
 */
public class SplashScreenManager {
    public static SplashScreenManager instance;
    private final String TAG = "SplashScreenManager";
    private View splashContent;
    private boolean showing=false;
    private View contentView;

    /**
     * Lazily creates the single instance; the method is synchronized so concurrent first calls
     * share one object.
     */
    public static synchronized SplashScreenManager getInstance() {
        if (instance == null) {
            instance = new SplashScreenManager();
        }
        return instance;
    }
    /**
     * 安全移除 splashContent
     */
    private void removeSplashContent() {
        // Removes the splash only if it is still attached to its parent; showing is cleared only
        // when the removal succeeds, and a failure is logged.
        if (splashContent != null) {
            // 检查 splashContent 是否还在视图中
            if (splashContent.getParent() != null &&
                    ((ViewGroup) splashContent.getParent()).indexOfChild(splashContent) != -1) {

                try {
                    ((ViewGroup) splashContent.getParent()).removeView(splashContent);
                    showing=false;
                } catch (Exception e) {
                    Log.e("MainActivity", "移除 splashContent 失败: " + e.getMessage());
                }
            }
        }
    }
    /**
     * The content is made opaque at once, and the splash fades over it. If the splash alpha is
     * already 0, neither the fade nor the removal runs.
     */
    private void fadeOutSplash() {
        contentView.setAlpha(1f);
        if (splashContent != null && splashContent.getAlpha() > 0) {
            splashContent.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .withEndAction(this::removeSplashContent);
        }
    }
    private void setStatusText(String text){
        ((TextView) splashContent.findViewById(R.id.loading_text)).setText(text);
    }
    /**
     * Timeline: the status text is posted now, the fade starts 500 ms later, and the splash is
     * detached about 1000 ms after this call.
     */
    public void onInitSuccess() {
        postStatus("初始化成功");
        // 使用Handler在主线程延迟执行
        new Handler(Looper.getMainLooper()).postDelayed(this::fadeOutSplash, 500); // 500ms后渐变隐藏
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Requires contentView to have a ViewGroup parent and splashContent to be detached, since
     * Android's addView throws for a view that already has a parent.
     */
    public void showSplash()
    {
        contentView.setAlpha(0f);
        ((ViewGroup) contentView.getParent()).addView(splashContent);
        showing=true;
    }
    /**
     * Does nothing until a splash view is set. The text is posted to the main looper, so callers
     * can be on any thread.
     */
    public void postStatus(String text) {
        if (splashContent != null)
            new Handler(Looper.getMainLooper()).post(()->setStatusText(text));
    }
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
    public void setSplashContent(View splashContent) {
        this.splashContent = splashContent;
    }
}
