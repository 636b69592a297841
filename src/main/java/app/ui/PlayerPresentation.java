/*
 * Drives playback output on a second display. It shows a PlayerView inside the overlay, a vertical
 * marquee with the current and next song, the current title and singer, and, when the config
 * enables charging, a payment image. onCreate creates the main-thread handler, a background
 * HandlerThread and the binding, so composeInBackground, refreshMarquee and showSongInfo need it
 * to have run first. Payment art is either drawn off the main thread onto a bundled background (a
 * dynamic code or a QR code) and posted back, or loaded by Glide from cached URLs. surfaceCallback
 * passes surface lifecycle events to VideoPlayerManager.
 */
package app.ui;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.binding.PlayerActivityBinding;
import app.karaoke.SystemHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Video.PlayerView;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.banner.CustomMarqueeTextAdapter;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerPresentation extends Presentation  {
    private PlayerView playerView;
    private final Context context;
    private PlayerActivityBinding binding;
    VideoPlayerManager playerController;
    Banner banner;
    /**
     * Created in onCreate; every UI update from background work or later callbacks goes through
     * it.
     */
    Handler mainHandler;
    private HandlerThread backgroundThread;
    /**
     * Bound to backgroundThread's looper and used for bitmap composition.
     */
    private Handler backgroundHandler;
    public PlayerPresentation(Context context, Display display) {
        super(context, display);
        this.context = context;
        this.playerController = VideoPlayerManager.getInstance();

    }

    private void showChargeCode(Bitmap bitmap){
        // The charge code appears in the avatar view, and the cover is hidden.
        binding.coverImage.setVisibility(View.GONE);
        binding.avatarImage.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> glideRequest =  Glide.with(getContext())
                .load(bitmap)
                .dontAnimate();



        // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap loads at its own pixel
        // size instead of the view's size.
        glideRequest.override(Integer.MIN_VALUE)
                .format(DecodeFormat.PREFER_ARGB_8888)  // 使用 ARGB_8888 格式
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.avatarImage);



    }
    private void showPaymentImage(Bitmap bitmap){
        binding.coverImage.setVisibility(View.VISIBLE);
        binding.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        binding.coverImage.setImageBitmap(bitmap);
    }

    /**
     * Runs on the background thread. A chargeStatus flag of 1 draws the dynamic code; any other
     * value draws the QR code.
     */
    private void composePaymentBitmap(){


        if (playerController.queryCacheFlag("chargeStatus")==1){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Without density scaling, the fixed drawing coordinates below map directly to the
            // resource's pixels on any screen.
            opt.inScaled = false; // 禁用自动缩放
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chargencode, opt);
            // A separate ARGB_8888 bitmap of the same size gives the Canvas a mutable target to
            // draw on.
            Bitmap backgroundBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);

            // 绘制背景
            Matrix matrix = new Matrix();
            // Identity scale and zero offset: the base image is drawn at full size from the
            // top-left corner.
            matrix.setScale(1f, 1f);
            matrix.postTranslate(0, 0);
            canvas.drawBitmap(baseBitmap, matrix, null);

            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE); // 文字颜色
            textPaint.setTextSize(24); // 文字大小

            // 文字位置
            float textX = 12;
            float textY = 92;
            // 在 Canvas 上绘制白色文字
            canvas.drawText("动态码："+playerController.queryCacheFlag("chargeNumber"), textX, textY, textPaint);
            // The bitmap is built here but shown on the main thread, because views may only change
            // there.
            mainHandler.post(()->{
              showChargeCode(backgroundBitmap);
            });

        }else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false; // 禁用自动缩放
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_in_idle, opt);
            // The QR content carries the extra info and MAC address from SystemHelper as query
            // parameters.
            String qrContent = "https://media.example/yjx/pay?license="+SystemHelper.getInstance().getExtraInfo()+"&company=partnerco&app_name=pad1&macid="+ SystemHelper.getInstance().getMacAddress();
            // 根据 URL 生成二维码 Bitmap
            Bitmap qrCodeBitmap = SystemHelper.createQrCode(qrContent, 0, 196);
            Bitmap backgroundBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);

            // 绘制背景
            Matrix matrix = new Matrix();
            matrix.setScale(1f, 1f);
            matrix.postTranslate(0, 0);
            canvas.drawBitmap(baseBitmap, matrix, null);

            // 绘制二维码
            float top = 430;
            float left = 1220;
            canvas.drawBitmap(qrCodeBitmap, left, top, null);
            mainHandler.post(()->{
                showPaymentImage(backgroundBitmap);
            });
        }


    }

    private void onSongChanged(MediaItem song) {
        showSongInfo(song);
    }

    private void updateMarqueeText() {
        List<String> tempDatas = new ArrayList<>();
        // 添加当前播放和下一首歌曲信息
        MediaItem currentSong = playerController.getCurrentItem();
        ArrayList<MediaItem> playList = playerController.getPlaylist();
        if (currentSong != null)
        {
            tempDatas.add("正在播放："+currentSong.getSingerName()+" "+currentSong.getSongName());
            // Playlist index 1 is shown as the next song, so a second entry must exist. On API 19
            // an empty line is added before and after that entry.
            if (playList.size() > 1){
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT){
                    tempDatas.add("");
                }
                tempDatas.add("下一曲："+playList.get(1).getSingerName()+" "+playList.get(1).getSongName() );
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT){
                    tempDatas.add("");
                }
            }else{
                tempDatas.add("下一曲："+"未点歌");
            }
        }
        else {

            tempDatas.add("未点歌");
            // With nothing playing, the marquee shows only the no-song line, and the fallback item
            // supplies the title and singer text.
            currentSong = playerController.getFallbackItem();

        }

        // Post the showSongInfo call to the main thread's message queue
        MediaItem finalCurrentSong = currentSong;
        // A no-argument Handler uses the calling thread's looper. refreshMarquee calls this on the
        // main thread, so this posts to the main queue.
        new Handler().post(() -> {
            onSongChanged(finalCurrentSong);
        });
        // Rotates the lines vertically every 10000 ms, loops forever and ignores swipes.
        binding.marqueeBanner.setAdapter(new CustomMarqueeTextAdapter(tempDatas))
                .isAutoLoop(true)
                .setLoopTime(10000)
                .setUserInputEnabled(false)
                .setOrientation(Banner.VERTICAL)
                .setScrollTime(1)
                .start();
    }
    private static void bindSongText(TextView songNameText, TextView singerNameText, MediaItem song) {
        // If any argument is null, the current texts stay unchanged.
        if (songNameText != null && singerNameText != null && song != null) { // 未点歌: 不改歌名
            songNameText.setText(song.getSongName());
            singerNameText.setText(song.getSingerName());
        }
    }
    public  void  releaseBanner(){
        if (banner != null) {
            // Clearing the field after destroy makes a second call do nothing.
            banner.destroy();
            banner = null;
        }
    }
    public void loadPaymentImages() {
        String expireDate = playerController.queryCacheKey("expireData");
        String maskImageUrl = playerController.queryCacheKey("maskImageUrl");
        String paymentInfoImageUrl = playerController.queryCacheKey("paymentInfoImageUrl");
        // A non-empty expire date shows the payment info image in the avatar view. Otherwise the
        // mask image is loaded into the cover.
        if (!TextUtils.isEmpty(expireDate) ){
            binding.coverImage.setVisibility(View.GONE);
            binding.avatarImage.setVisibility(View.VISIBLE);
            // With no payment info URL the avatar is shown but nothing new is loaded into it.
            if (null != paymentInfoImageUrl){
                RequestBuilder<Drawable> glideRequest =  Glide.with(getContext())
                        .load(paymentInfoImageUrl)
                        .dontAnimate();

                glideRequest.override(Integer.MIN_VALUE)
                        .format(DecodeFormat.PREFER_ARGB_8888)  // 使用 ARGB_8888 格式
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(binding.avatarImage);
            }

        }else{
            binding.coverImage.setVisibility(View.VISIBLE);
            binding.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Clears the previous bitmap so it is not shown while Glide loads the mask.
            binding.coverImage.setImageBitmap(null);
            RequestBuilder<Drawable> glideRequest =  Glide.with(getContext())
                    .load(maskImageUrl)
                    .dontAnimate();

            glideRequest.override(Integer.MIN_VALUE)
                    .format(DecodeFormat.PREFER_ARGB_8888)  // 使用 ARGB_8888 格式
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(binding.coverImage);
        }
    }

    public void composeInBackground(){
        // 该方法在后台线程中执行
        backgroundHandler.post(()->{
            composePaymentBitmap();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        backgroundThread = new HandlerThread("firstFragmentBackground");
        // The thread must be started before getLooper below can return its looper.
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        // 初始化 ViewBinding
        binding = PlayerActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        playerView = new PlayerView(context, true);
        playerView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_player_background));
        binding.overlayLayout.addView(playerView);
        // Posted through mainHandler, so the marquee is built after onCreate returns.
        refreshMarquee();

        // Shows the player's QR code 500 ms after the view is added to the overlay.
        binding.overlayLayout.postDelayed(()->{
            startPlayerView();
        }, 500);

        try {
            JSONObject jsonObject =  SystemHelper.getInstance().getConfig();
            if (null == jsonObject){
                return ;
            }
            // A missing config, or a charge flag that is absent or false, ends onCreate without
            // any payment image.
            if (!jsonObject.has("is_yinjixie_charge") || !jsonObject.getBoolean("is_yinjixie_charge")){
                return ;
            }
            // Owners get the composed code or QR image; everyone else gets the images from cached
            // URLs.
            if (jsonObject.has("is_yinjixie_charge_owner") && jsonObject.getBoolean("is_yinjixie_charge_owner") ){
                composeInBackground();
            }else{
                loadPaymentImages();
            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }
    public  void startPlayerView(){
        if (playerView != null){
            playerView.showQrcode();
        }
    }


    public void refreshMarquee() {
        mainHandler.post(()->{
            updateMarqueeText();
        });

    }
    public void setPlayerSuspended(boolean suspended){
        if (playerView != null){
            // The suspended state is passed straight to PlayerView's QR visibility.
            playerView.postQrcodeVisibility(suspended);
        }
    }
    public void showSongInfo(MediaItem song) {
         // Views are looked up on the calling thread; the text is set on the main thread.
         TextView songNameText = binding.getRoot().findViewById(R.id.song_name);
         TextView singerNameText = binding.getRoot().findViewById(R.id.singer_name);

        mainHandler.post(()->{
              bindSongText(songNameText, singerNameText, song);
        });

    }

    SurfaceHolder.Callback surfaceCallback =new SurfaceHolder.Callback(){

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("PlayerView---", "surfaceCreated--"+holder.getSurface());
            // Hands the new surface to the player manager as its secondary output.
            playerController.setSecondarySurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            playerController.refreshSurface();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("PlayerView---", "surfaceDestroyed---- surfaceDestroyed----");
            // Tells the player manager to drop the secondary surface once the holder destroys it.
            playerController.releaseSecondarySurface();
        }
    };

}
