/*
 * Turns voice-assistant broadcasts into player messages and popup actions. onReceive accepts only
 * the voice-action broadcast, parses its "uri" extra, requires the expected scheme and a
 * hierarchical URI, and passes the "action" query parameter to handleAction. Playback commands go
 * to VideoPlayerManager as Messages whose what is a button ID, with a Boolean in the data bundle
 * where needed, while search commands drive a VoiceSearchPopup kept between broadcasts. The latest
 * broadcast's context becomes the host for popups.
 */
package app.karaoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.dialog.VoiceSearchPopup;

import java.util.Set;

public class VoiceActionReceiver extends BroadcastReceiver {
    private Context context;
    private final VideoPlayerManager playerController;
    private final SystemHelper helper;
    /**
     * Kept across broadcasts, so later paging, selection and close commands act on the popup
     * opened by an earlier order_song.
     */
    private VoiceSearchPopup voiceSearchPopup;

    public VoiceActionReceiver() {
        playerController = VideoPlayerManager.getInstance();
        helper = SystemHelper.getInstance();
    }

    /**
     * A pooled Message and a Bundle are taken on every call, even for cases that never send them;
     * an action that matches no case does nothing.
     */
    private void handleAction(String action, Uri uri) {
        Message msg = Message.obtain();
        Bundle extras = new Bundle();
        Set<String> params = uri.getQueryParameterNames();
        Log.d("setVoiceAction", action);
        switch (action) {
            case "open_ordered":
                // The cast requires the broadcast's context to be MainActivity; any other context
                // throws ClassCastException.
                helper.showOrderedPopupOnUi((MainActivity) context);
                break;
            case "enter_full_screen":
                helper.dismissOrderedPopup();
                playerController.setScoreVisible(true);
                break;
            case "exit_full_screen":
                playerController.setScoreVisible(false);
                break;
            case "replay":
                msg.what = R.id.reset_btn;
                playerController.sendMessage(msg);
                break;
            case "play_switch":
                msg.what = R.id.play_btn;
                // Toggle: requests the opposite of the current playing state.
                extras.putBoolean("isPlaying", !playerController.getPlayingState().getValue());
                msg.setData(extras);
                playerController.sendMessage(msg);
                break;
            case "play":
                msg.what = R.id.play_btn;
                extras.putBoolean("isPlaying", true);
                msg.setData(extras);
                playerController.sendMessage(msg);
                break;
            case "pause":
                msg.what = R.id.play_btn;
                extras.putBoolean("isPlaying", false);
                msg.setData(extras);
                playerController.sendMessage(msg);
                break;
            case "next":
                msg.what = R.id.next_btn;
                playerController.sendMessage(msg);
                break;
            case "track_switch":
                msg.what = R.id.track_btn;
                // Toggle: requests the opposite of the current original-track state.
                extras.putBoolean("isOriginal", !playerController.getOriginalTrackState().getValue());
                msg.setData(extras);
                playerController.sendMessage(msg);
                break;
            case "original":
                msg.what = R.id.track_btn;
                extras.putBoolean("isOriginal", true);
                msg.setData(extras);
                playerController.sendMessage(msg);
                break;
            case "accomp":
                msg.what = R.id.track_btn;
                extras.putBoolean("isOriginal", false);
                msg.setData(extras);
                playerController.sendMessage(msg);
                break;
            case "order_song":
                // m0 and m1 are joined without a separator as the search text; a missing parameter
                // contributes an empty string.
                String key = "";
                String title = "";
                if (params.contains("m0")) {
                    key = uri.getQueryParameter("m0");
                }
                if (params.contains("m1")) {
                    title = uri.getQueryParameter("m1");
                }
                if (voiceSearchPopup != null && voiceSearchPopup.isShowing()) {
                    voiceSearchPopup.search(key + title);
                } else {
                    // showVoicePopup always leaves a non-null popup, so the search below has an
                    // instance to run on.
                    showVoicePopup();
                    voiceSearchPopup.search(key + title);
                }
                break;
            case "select_item":
                if (params.contains("m0")) {
                    String data = uri.getQueryParameter("m0");
                    if (voiceSearchPopup != null && voiceSearchPopup.isShowing()) {
                        int index;
                        try {
                            // Selection happens only while the popup is showing; a non-numeric
                            // value is logged and the break leaves the switch without selecting.
                            index = Integer.parseInt(data);
                        } catch (NumberFormatException e) {
                            Log.w("setVoiceAction", "invalid item: " + data);
                            break;
                        }
                        voiceSearchPopup.selectSong(index);
                    }
                }
                break;
            case "prev_page":
                if (voiceSearchPopup != null && voiceSearchPopup.isShowing()) {
                    voiceSearchPopup.onPrevPage(null);
                }
                break;
            case "next_page":
                if (voiceSearchPopup != null && voiceSearchPopup.isShowing()) {
                    voiceSearchPopup.onNextPage(null);
                }
                break;
            case "close_page":
                if (voiceSearchPopup != null && voiceSearchPopup.isShowing()) {
                    voiceSearchPopup.onCloseClick(null);
                }
                break;
        }
    }

    /**
     * Closes the ordered-song popup first so the two do not overlap. While the score view is
     * visible a new popup is always built on the player fragment; otherwise the activity popup is
     * reused unless none exists or the previous one came from the fragment.
     */
    private void showVoicePopup() {
        helper.dismissOrderedPopup();
        if (Boolean.TRUE.equals(playerController.getScoreVisible().getValue())) {
            voiceSearchPopup = new VoiceSearchPopup(helper.getPlayerContext());
        } else if (voiceSearchPopup == null || voiceSearchPopup.isFromFragment()) {
            voiceSearchPopup = new VoiceSearchPopup(context);
        }

        if (!voiceSearchPopup.isShowing()) {
            voiceSearchPopup.showPopupWindow();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Saved before the action check so that handleAction and showVoicePopup use the current
        // broadcast's context.
        this.context = context;
        if ("com.pelmezo.ktvplayer.VOICE_ACTION".equals(intent.getAction())) {
            String uriString = intent.getStringExtra("uri");
            if (uriString == null) {
                return;
            }
            Uri uri = Uri.parse(uriString);
            // Opaque URIs are rejected because getQueryParameter throws on them.
            if ("leishikge".equals(uri.getScheme()) && uri.isHierarchical()) {
                String command = uri.getQueryParameter("action");
                if (command != null) {
                    handleAction(command, uri);
                }
            }
        }
    }
}
