package keyboard;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.PopupWindow;

/**
 * 弹出式九宫格键盘：按键输入字母或数字；同一键在 1 秒内连按时在该键的字符间切换，替换刚输入的字符
 */
public class KeyboardPopup {

    public interface Listener {
        void onKey(String text);

        void onKeyReplace(String text);

        void onDelete();

        void onClear();

        void onDismiss();
    }

    private static final String DELETE = "删除";
    private static final String CLEAR = "清空";
    private static final String[] KEYS = {"1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", DELETE, "0", CLEAR};
    private static final long MULTI_TAP_TIMEOUT = 1000;

    private final PopupWindow window;
    private final Listener listener;
    private String text = "";   // 输入框当前内容
    private int lastKey = -1;
    private int tapCount;
    private long lastTapTime;

    public KeyboardPopup(Activity activity, Listener listener) {
        this.listener = listener;
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(3);
        for (int i = 0; i < KEYS.length; i++) {
            int index = i;
            Button button = new Button(activity);
            button.setText(KEYS[i]);
            button.setAllCaps(false);
            button.setOnClickListener(v -> onKeyClick(index));
            grid.addView(button);
        }
        window = new PopupWindow(grid, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOnDismissListener(listener::onDismiss);
    }

    private void onKeyClick(int index) {
        String key = KEYS[index];
        long now = SystemClock.uptimeMillis();
        if (key.equals(DELETE)) {
            text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
            lastKey = -1;
            listener.onDelete();
        } else if (key.equals(CLEAR)) {
            text = "";
            lastKey = -1;
            listener.onClear();
        } else if (index == lastKey && now - lastTapTime < MULTI_TAP_TIMEOUT && !text.isEmpty()) {
            tapCount = (tapCount + 1) % key.length();
            String letter = key.substring(tapCount, tapCount + 1);
            text = text.substring(0, text.length() - 1) + letter;
            lastKey = index;
            lastTapTime = now;
            listener.onKeyReplace(letter);
        } else {
            tapCount = 0;
            String letter = key.substring(0, 1);
            text = text + letter;
            lastKey = index;
            lastTapTime = now;
            listener.onKey(letter);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void show(Activity activity) {
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 同步输入框内容（连按替换需要已有的字符）
     */
    public void setInitialText(String text) {
        this.text = text;
        lastKey = -1;
    }

    public void dismiss() {
        window.dismiss();
    }
}
