/*
 * Custom ConstraintLayout that shows the karaoke video surface together with song details, a play
 * button and a QR code, and passes user input and surface lifecycle to the shared
 * VideoPlayerManager singleton. Building it through either programmatic constructor inflates the
 * layout; initListeners then registers LiveData observers on the manager that drive visibility and
 * sizing, with the context as the LifecycleOwner. A preview instance gives its surface to the
 * manager as a secondary surface and skips the observers and tap handling of the main player.
 * Changes requested from outside are posted to a main-looper Handler, so they can be called from
 * any thread.
 */
package com.pelmezo.ktvplayer.Video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.MediaItem;

import org.json.JSONException;

import app.binding.VideoPlayerBinding;

import app.karaoke.SystemHelper;

public class PlayerView extends ConstraintLayout {

    /**
     * Main-looper handler created in initView; views built only through the AttributeSet
     * constructors leave it null.
     */
    Handler handler;
    private VideoPlayerBinding binding;
    private VideoPlayerManager playerManager;
    private Context context;
    private final SystemHelper appState = SystemHelper.getInstance();
    /**
     * Must be final before initListeners runs. It decides which manager surface slot the
     * SurfaceHolder callbacks use and whether the main-player observers are attached.
     */
    private boolean isPreview = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable surfaceTask = this::onSurfaceChanged;

    /**
     * The chained constructors only reach super; the layout, binding and listeners are built
     * afterwards by initView, here as a main (non-preview) player.
     */
    public PlayerView(Context context) {
        this(context, null);
        this.initView(context, false);
    }

    /**
     * The preview flag is set before initView, so initListeners and the surface callback both see
     * it.
     */
    public PlayerView(Context context, boolean isPreview) {
        this(context, null);
        this.isPreview = isPreview;
        this.initView(context, isPreview);
    }

    /**
     * The XML inflation path only reaches the ConstraintLayout constructor and never calls
     * initView, so a view created this way has no binding, handler or listeners.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requires binding to be set and the context to be a LifecycleOwner; the casts below throw
     * ClassCastException otherwise.
     */
    private void initListeners() {
        this.binding.playButton.setOnClickListener(v -> {
            this.onPlayClicked(v);
        });
        this.playerManager = VideoPlayerManager.getInstance();
        // Sets the control group from the current intro value right away; the observer registered
        // further down keeps it in step afterwards.
        if (Boolean.TRUE.equals(this.playerManager.getIntroVisible().getValue())) {
            this.binding.controlGroup.setVisibility(VISIBLE);
        } else {
            this.binding.controlGroup.setVisibility(GONE);
        }
        // Registered for both kinds of view; the callback itself picks the primary or secondary
        // surface slot from isPreview.
        this.binding.videoSurface.getHolder().addCallback(this.surfaceCallback);
        if (!this.isPreview) {
            this.updateLayoutSize();
            this.playerManager.getScoreVisible().observe((LifecycleOwner) this.context, v -> {
                this.onLayoutModeChanged(v);
            });
            this.playerManager.getPlayingState().observe((LifecycleOwner) this.context, v -> {
                this.onReadyStateChanged(v);
            });
            // The surface-reset observer is attached only in simulated mode, the only mode in
            // which surfaceCreated and onToggleClicked check that flag.
            if (this.appState.isSimulated()) {
                this.playerManager.getSurfaceResetNeeded().observe((LifecycleOwner) this.context, v -> {
                    this.onPreviewStateChanged(v);
                });
            }
            this.binding.videoSurface.setOnClickListener(v -> {
                this.onToggleClicked(v);
            });
        }
        // The paused-state and intro observers are attached for preview and main players alike.
        this.playerManager.getPausedState().observe((LifecycleOwner) this.context, v -> {
            this.onControlsVisibilityChanged(v);
        });
        this.playerManager.getIntroVisible().observe((LifecycleOwner) this.context, v -> {
            this.onLyricsVisibilityChanged(v);
        });
        // Shows the current item if there is one, otherwise the manager's fallback item. The
        // update is posted, so the text appears only after the current message finishes.
        this.updateSongInfo(this.playerManager.getCurrentItem() == null
                ? this.playerManager.getFallbackItem() : this.playerManager.getCurrentItem());
    }

    /**
     * The context and handler must be set before initListeners: the observers cast the context to
     * LifecycleOwner, and updateSongInfo posts to the handler. Inflating with attachToRoot true
     * adds the layout under this view and returns this view, which the binding is bound from.
     */
    private void initView(Context context, boolean isPreview) {
        this.context = context;
        this.isPreview = isPreview;
        this.handler = new Handler(Looper.getMainLooper());
        View view = LayoutInflater.from(context)
                .inflate(R.layout.video_view, this, true);
        this.binding = VideoPlayerBinding.bind(view);
        this.initListeners();
    }

    /**
     * Asks the manager to start playback with a Message whose what is the play button's id and
     * whose data holds isPlaying=true.
     */
    private void onPlayClicked(View view) {
        Message msg = Message.obtain();
        msg.what = R.id.play_btn;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPlaying", true);
        msg.setData(bundle);
        this.playerManager.sendMessage(msg);
    }

    /**
     * Recomputes every size whenever the score-visible value changes; updateLayoutSize reads the
     * value again itself.
     */
    private void onLayoutModeChanged(Boolean visible) {
        this.updateLayoutSize();
    }

    /**
     * The Boolean is unboxed. Ready hides the play button; not ready shows it again and sets the
     * manager's paused state to false.
     */
    private void onReadyStateChanged(Boolean isReady) {
        if (isReady) {
            this.binding.playButton.setVisibility(GONE);
        } else {
            VideoPlayerManager playerManager = this.playerManager;
            this.binding.playButton.setVisibility(VISIBLE);
            playerManager.setPausedState(false);
        }
    }

    /**
     * Observed only in simulated mode. true swaps the video surface for the poster image, turns
     * the score view off if it is on, and cancels the pending hide. false shows the surface again,
     * asks the manager to reattach it and schedules the hide. dismissPlayer runs in both cases.
     */
    private void onPreviewStateChanged(Boolean isPreview) {
        if (isPreview) {
            this.binding.posterImage.setVisibility(VISIBLE);
            this.binding.videoSurface.setVisibility(GONE);
            if (Boolean.TRUE.equals(this.playerManager.getScoreVisible().getValue())) {
                this.playerManager.setScoreVisible(false);
            }
            this.appState.cancelHide();
        } else {
            this.binding.posterImage.setVisibility(GONE);
            this.binding.videoSurface.setVisibility(VISIBLE);
            this.playerManager.reattachSurface();
            this.appState.scheduleHide();
        }
        this.playerManager.dismissPlayer();
    }

    /**
     * Taps are ignored while a surface reset is pending in simulated mode, the same case in which
     * surfaceCreated withholds the surface. With the score view on, a tap flips the
     * controls-visible value; with it off or unset, the tap turns the score view on and cancels
     * the pending hide.
     */
    private void onToggleClicked(View view) {
        if (Boolean.TRUE.equals(this.playerManager.getSurfaceResetNeeded().getValue())
                && this.appState.isSimulated()) {
            return;
        }
        if (Boolean.TRUE.equals(this.playerManager.getScoreVisible().getValue())) {
            Boolean controlsVisible = this.playerManager.getControlsVisible().getValue();
            this.playerManager.setControlsState(!controlsVisible);
        } else {
            this.playerManager.setScoreVisible(true);
            this.appState.cancelHide();
        }
    }

    /**
     * Driven by the paused-state LiveData: true shows the loading bar and false hides it.
     */
    private void onControlsVisibilityChanged(Boolean visible) {
        if (visible) {
            this.binding.loadingBar.setVisibility(VISIBLE);
        } else {
            this.binding.loadingBar.setVisibility(GONE);
        }
    }

    private void onLyricsVisibilityChanged(Boolean visible) {
        if (visible) {
            this.binding.controlGroup.setVisibility(VISIBLE);
        } else {
            this.binding.controlGroup.setVisibility(GONE);
        }
    }

    private void refreshSurface() {
        this.playerManager.refreshSurface();
    }

    /**
     * Logs, then posts refreshSurface to the main-looper handler, so the refresh runs on the UI
     * thread after the current message.
     */
    private void onSurfaceChanged() {
        Log.d("PlayerView---", "surfaceChanged----");
        this.handler.post(() -> {
            this.refreshSurface();
        });
    }

    /**
     * The mapping is inverted: visible=true hides infoLayout and false shows it.
     */
    private void setQrcodeVisible(boolean visible) {
        if (visible) {
            this.binding.infoLayout.setVisibility(GONE);
        } else {
            this.binding.infoLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Ties the SurfaceView's lifetime to the manager: creation hands the surface over, a change
     * refreshes it, and destruction releases the matching slot.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("PlayerView---", "surfaceChanged--" + holder.getSurface());
            // Runs on every format or size change, including the one that follows creation.
            PlayerView.this.playerManager.refreshSurface();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("PlayerView---", "surfaceCreated--" + holder.getSurface());
            // Preview views use the secondary slot. A main view hands its surface over unless a
            // reset is pending in simulated mode: with reset true and simulated true nothing is
            // set here, and onPreviewStateChanged(false) later asks the manager to reattach the
            // surface.
            if (PlayerView.this.isPreview) {
                PlayerView.this.playerManager.setSecondarySurface(holder.getSurface());
            } else if (!Boolean.TRUE.equals(PlayerView.this.playerManager.getSurfaceResetNeeded().getValue())
                    || !PlayerView.this.appState.isSimulated()) {
                PlayerView.this.playerManager.setDelayedSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("PlayerView---", "surfaceDestroyed---- surfaceDestroyed----");
            // Releases the slot chosen by isPreview alone, so a main view releases its surface
            // even when creation skipped handing it over.
            if (PlayerView.this.isPreview) {
                PlayerView.this.playerManager.releaseSecondarySurface();
            } else {
                PlayerView.this.playerManager.releaseSurfaceView();
            }
        }
    };

    /**
     * A null item leaves the previous texts in place. The song name goes into timeText and the
     * singer name into titleText.
     */
    private void showSongInfo(MediaItem mediaInfo) {
        if (mediaInfo != null) {
            this.binding.timeText.setText(mediaInfo.getSongName());
            this.binding.titleText.setText(mediaInfo.getSingerName());
        }
    }

    /**
     * Uses one of two sets of dimension resources: the plain set only when the score-visible value
     * is exactly false, and the _score set when it is true or still null. getDimension returns
     * pixels as a float and the casts truncate, e.g. 24.7 becomes 24. Text sizes are applied in px
     * units so density scaling is not applied twice. binding and playerManager must already be
     * set.
     */
    public void updateLayoutSize() {
        ConstraintLayout.LayoutParams coverParams = (ConstraintLayout.LayoutParams) this.binding.coverImage.getLayoutParams();
        if (Boolean.FALSE.equals(this.playerManager.getScoreVisible().getValue())) {
            coverParams.width = (int) this.context.getResources().getDimension(R.dimen.player_cover_width);
            coverParams.height = (int) this.context.getResources().getDimension(R.dimen.player_cover_height);
            this.binding.coverImage.setLayoutParams(coverParams);

            ConstraintLayout.LayoutParams timeParams = (ConstraintLayout.LayoutParams) this.binding.timeText.getLayoutParams();
            timeParams.setMargins(0,
                    (int) this.context.getResources().getDimension(R.dimen.player_time_margin_top), 0, 0);
            timeParams.setMarginStart((int) this.context.getResources().getDimension(R.dimen.player_text_margin_start));
            this.binding.timeText.setLayoutParams(timeParams);
            this.binding.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) this.context.getResources().getDimension(R.dimen.player_time_text_size));
            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) this.binding.titleText.getLayoutParams();
            titleParams.setMargins(0,
                    (int) this.context.getResources().getDimension(R.dimen.player_title_margin_top), 0, 0);
            titleParams.setMarginStart((int) this.context.getResources().getDimension(R.dimen.player_text_margin_start));
            this.binding.titleText.setLayoutParams(titleParams);
            this.binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) this.context.getResources().getDimension(R.dimen.player_title_text_size));
            ConstraintLayout.LayoutParams infoParams = (ConstraintLayout.LayoutParams) this.binding.infoLayout.getLayoutParams();
            infoParams.setMargins(0,
                    (int) this.context.getResources().getDimension(R.dimen.player_info_margin_top),
                    (int) this.context.getResources().getDimension(R.dimen.player_info_margin_end), 0);
            this.binding.infoLayout.setLayoutParams(infoParams);
            this.binding.infoLayout.setPadding(
                    (int) this.context.getResources().getDimension(R.dimen.player_info_padding),
                    (int) this.context.getResources().getDimension(R.dimen.player_info_padding),
                    (int) this.context.getResources().getDimension(R.dimen.player_info_padding),
                    (int) this.context.getResources().getDimension(R.dimen.player_info_padding)
            );
            // thumbnailImage's parent is a LinearLayout, so its params are cast to that type; any
            // other parent would make this cast throw.
            LinearLayout.LayoutParams thumbnailParams = (LinearLayout.LayoutParams) this.binding.thumbnailImage.getLayoutParams();
            thumbnailParams.width = (int) this.context.getResources().getDimension(R.dimen.player_thumbnail_size);
            thumbnailParams.height = (int) this.context.getResources().getDimension(R.dimen.player_thumbnail_size);
            this.binding.thumbnailImage.setLayoutParams(thumbnailParams);
            this.binding.lyricText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) this.context.getResources().getDimension(R.dimen.player_lyric_text_size));
        } else {
            // Same steps with the _score dimensions, also taken while the score-visible value is
            // null.
            coverParams.width = (int) this.context.getResources().getDimension(R.dimen.player_cover_width_score);
            coverParams.height = (int) this.context.getResources().getDimension(R.dimen.player_cover_height_score);
            this.binding.coverImage.setLayoutParams(coverParams);

            ConstraintLayout.LayoutParams timeParams = (ConstraintLayout.LayoutParams) this.binding.timeText.getLayoutParams();
            timeParams.setMargins(0,
                    (int) this.context.getResources().getDimension(R.dimen.player_time_margin_top_score), 0, 0);
            timeParams.setMarginStart((int) this.context.getResources().getDimension(R.dimen.player_text_margin_start_score));
            this.binding.timeText.setLayoutParams(timeParams);
            this.binding.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) this.context.getResources().getDimension(R.dimen.player_time_text_size_score));
            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) this.binding.titleText.getLayoutParams();
            titleParams.setMargins(0,
                    (int) this.context.getResources().getDimension(R.dimen.player_title_margin_top_score), 0, 0);
            titleParams.setMarginStart((int) this.context.getResources().getDimension(R.dimen.player_text_margin_start_score));
            this.binding.titleText.setLayoutParams(titleParams);
            this.binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) this.context.getResources().getDimension(R.dimen.player_title_text_size_score));
            ConstraintLayout.LayoutParams infoParams = (ConstraintLayout.LayoutParams) this.binding.infoLayout.getLayoutParams();
            infoParams.setMargins(0,
                    (int) this.context.getResources().getDimension(R.dimen.player_info_margin_top_score),
                    (int) this.context.getResources().getDimension(R.dimen.player_info_margin_end_score), 0);
            this.binding.infoLayout.setLayoutParams(infoParams);
            this.binding.infoLayout.setPadding(
                    (int) this.context.getResources().getDimension(R.dimen.player_info_padding_score),
                    (int) this.context.getResources().getDimension(R.dimen.player_info_padding_score),
                    (int) this.context.getResources().getDimension(R.dimen.player_info_padding_score),
                    (int) this.context.getResources().getDimension(R.dimen.player_info_padding_score)
            );
            LinearLayout.LayoutParams thumbnailParams = (LinearLayout.LayoutParams) this.binding.thumbnailImage.getLayoutParams();
            thumbnailParams.width = (int) this.context.getResources().getDimension(R.dimen.player_thumbnail_size_score);
            thumbnailParams.height = (int) this.context.getResources().getDimension(R.dimen.player_thumbnail_size_score);
            this.binding.thumbnailImage.setLayoutParams(thumbnailParams);
            this.binding.lyricText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) this.context.getResources().getDimension(R.dimen.player_lyric_text_size_score));
        }
    }

    /**
     * Does nothing unless SystemHelper reports enabled. Visibility follows the cached hideQrcode
     * flag. The QR bitmap is built later, on thumbnailImage's next global layout, and that
     * listener removes itself, so it runs once per showQrcode call.
     */
    public void showQrcode() {
        Log.d("setQrcode", appState + "");
        if (!this.appState.isEnabled()) {
            return;
        }
        if (!this.playerManager.queryCacheBoolean("hideQrcode")) {
            this.binding.infoLayout.setVisibility(VISIBLE);
        } else {
            this.binding.infoLayout.setVisibility(GONE);
        }
        this.binding.thumbnailImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // content stays null when there is no config or no sing_qr key, or when reading
                // the key throws; it is passed to createQrCode in every case.
                String content = null;
                try {
                    if (PlayerView.this.appState.getConfig() != null
                            && PlayerView.this.appState.getConfig().has("sing_qr")) {
                        content = PlayerView.this.appState.getConfig().getString("sing_qr");
                    }
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                }
                Log.d("setQrcode", PlayerView.this.binding.thumbnailImage.getWidth() + "");
                Bitmap bitmap = SystemHelper.createQrCode(content, 0, 120);
                PlayerView.this.binding.thumbnailImage.setImageBitmap(bitmap);
                PlayerView.this.binding.thumbnailImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Posts to the main looper, so it can be called off the UI thread; as setQrcodeVisible maps
     * it, true hides infoLayout.
     */
    public void postQrcodeVisibility(boolean visible) {
        this.handler.post(() -> {
            this.setQrcodeVisible(visible);
        });
    }

    /**
     * Posted rather than applied directly, so callers on any thread get the update on the main
     * looper; initView must have run so the handler exists.
     */
    public void updateSongInfo(MediaItem mediaInfo) {
        Log.d("updateTitle--", handler + "");
        this.handler.post(() -> {
            this.showSongInfo(mediaInfo);
        });
    }
}
