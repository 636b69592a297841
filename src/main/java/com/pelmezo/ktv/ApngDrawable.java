/*
 * Shows an animated PNG as a Drawable, one decoded frame at a time. The constructor gives the
 * FrameDecoder an optional mutable first frame, reads the image size from the file header and
 * creates a FrameLoader for this drawable. draw paints currentFrame into a rectangle derived from
 * the scale type. advanceFrame pulls the next bitmap from the decoder and recycles the old one. At
 * the end of the frames, advanceLoop either starts another loop or posts restart to the main
 * thread. Package-private fields such as frameIndex, currentFrame and lastDrawTime are shared with
 * other classes of the package.
 */
package com.pelmezo.ktv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.pelmezo.android.stb.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ApngDrawable extends Drawable {
    protected final Uri sourceUri;

    /**
     * Index of the frame held in currentFrame. It starts at -1 and is set back to -1 at each loop
     * wrap. While it is 0 or less, draw takes frame 0 straight from the decoder.
     */
    int frameIndex;
    Bitmap currentFrame;

    private int loopCount;
    private Paint paint;
    private RectF drawRect;
    private final ImageView.ScaleType scaleType;

    private boolean completed = false;

    /**
     * Uptime in milliseconds of the most recent draw call, set at the end of draw.
     */
    AtomicLong lastDrawTime = new AtomicLong(SystemClock.uptimeMillis());

    /**
     * Uptime of the last invalidateSelf call; when pendingReset is set, draw seeks the decoder to
     * this time.
     */
    private Long lastInvalidateTime = Long.valueOf(SystemClock.uptimeMillis());

    /**
     * While true, frame notifications sent through notifyFrameIfAllowed are dropped.
     */
    private boolean suppressed = false;

    private ArrayList<AnimationListener> listeners = new ArrayList<>();

    private ArrayList<FrameListener> frameListeners = new ArrayList<>();

    /**
     * Field initializers run before the constructor body, so the decoder already exists when the
     * constructor hands it the first frame.
     */
    FrameDecoder decoder = new FrameDecoder(this);

    String cacheDir;

    private Disposable disposable;

    private static final String TAG = "ApngDrawable2";

    /**
     * One-shot flag: the next draw that has a frame to show seeks the decoder to
     * lastInvalidateTime and clears the flag.
     */
    boolean pendingReset = false;

    public ApngDrawable(Bitmap bitmap, Uri uri, ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        this.frameIndex = -1;
        this.loopCount = 0;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        this.cacheDir = BitmapLoader.getCacheDir();
        this.sourceUri = uri;
        if (bitmap != null) {
            //使用直接解码的第一帧
            if (bitmap.isMutable()) {
                // Only a mutable bitmap is stored. An immutable one is ignored, and frame 0 then
                // has to come from the decoder.
                decoder.putFrame(0, bitmap);
            }
        }

        //读取图片信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; if decoding fails,
        // BitmapFactory sets outWidth and outHeight to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;

        new FrameLoader(this);
    }

    /**
     * Maps the image size onto the canvas. With a 1920x1080 canvas and a 400x300 image, ratioX is
     * 4.8 and ratioY is 3.6. CENTER_INSIDE scales by the smaller ratio to 1440x1080 at left 240.
     * CENTER_CROP scales by the larger ratio to 1920x1440 with top -180, splitting the overflow
     * evenly. Every other scale type stretches the image to the full canvas.
     */
    private RectF computeBounds(Canvas canvas) {
        int canvasWidth  = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        float rectLeft   = 0.0f;
        float rectTop    = 0.0f;
        float rectWidth  = canvasWidth;
        float rectHeight = canvasHeight;
        float ratioX     = rectWidth / imageWidth;
        float ratioY     = rectHeight / imageHeight;
        switch (scaleType) {
            case CENTER_INSIDE:
                if (ratioX > ratioY) {
                    rectWidth = imageWidth * ratioY;
                    rectLeft = (canvasWidth - rectWidth) / 2.0f;
                } else {
                    rectHeight = imageHeight * ratioX;
                    rectTop = (canvasHeight - rectHeight) / 2.0f;
                }
                break;
            case CENTER_CROP:
                if (ratioX > ratioY) {
                    rectHeight = imageHeight * ratioX;
                    rectTop = 0.0f - (rectHeight - canvasHeight) / 2.0f;
                } else {
                    rectWidth = imageWidth * ratioY;
                    rectLeft = 0.0f - (rectWidth - canvasWidth) / 2.0f;
                }
                break;
            default:
                break;
        }
        return new RectF(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight);
    }

    private void notifyFrameListeners(int frameNumber) {
        for (FrameListener l : frameListeners)
            l.onFrame(frameNumber);
    }

    int imageWidth;

    private void drawFrame(Canvas canvas, Bitmap src) {
        // The rectangle is computed on the first draw only and reused afterwards, so a later
        // change in canvas size keeps the old bounds.
        if (drawRect == null)
            drawRect = computeBounds(canvas);
        canvas.drawBitmap(src, null, drawRect, null);
    }

    private void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
        // Only switching suppression on has side effects: a redraw if the decoder is ready, and an
        // end callback to every animation listener.
        if (suppressed) {
            if (decoder.ready)
                invalidateSelf();

            notifyListeners();
        }
    }

    private void notifyFrameIfAllowed(int frameNumber) {
        if (suppressed) return;

        notifyFrameListeners(frameNumber);
    }

    private void notifyListeners() {
        for (AnimationListener listener : listeners) {
            // Below API 23 no listener is called.
            if (Build.VERSION.SDK_INT >= 23)
                listener.onAnimationEnd(this);
        }
    }

    /**
     * @return frame delay in millis since the invalidate call
     */
    int getFrameTimeLeft(long invalidateTime) {
        // The subtraction is done in long and then truncated to int. A frame time of 1500 with an
        // invalidate time of 1420 gives 80, and a time already passed gives a negative value.
        return ((int) (decoder.getFrameTime(frameIndex) - invalidateTime));
    }

    int imageHeight;

    public static boolean isAnimated(File file) {
        try {
            ApngParser parser = new ApngParser(file);
            parser.parse();
            // Any parse failure lands in the catch and yields false, as does a file with a single
            // frame.
            return parser.getFrameCount() > 1;
        } catch (Exception ignore) {
        }

        return false;
    }

    public void startDecoder(){
        if (!decoder.started) {
            decoder.start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (frameIndex <= 0)
            currentFrame = decoder.getFrame(0);
        if (currentFrame != null) {
            drawFrame(canvas, currentFrame);
            // The seek happens only after a frame was actually drawn, so the flag survives draws
            // that have nothing to show.
            if (pendingReset) {
                pendingReset = false;
                decoder.seek(lastInvalidateTime);
            }
        }
        lastDrawTime.set(SystemClock.uptimeMillis());
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    String getLocalFilePath() {
        if (sourceUri == null) {
            return null;
        } else {
            try {
                String filename = sourceUri.getLastPathSegment();

                File file = new File(cacheDir, filename);
                // An existing file with the same last path segment is reused without comparing
                // content. Any exception while copying is logged and yields null.
                if (!file.exists())
                    BitmapLoader.copyFile(sourceUri.getPath(), file.getPath(), false);

                return file.getPath();
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.toString());
                return null;
            }
        }
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        lastInvalidateTime = SystemClock.uptimeMillis();
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Advance loop count if possible.
     *
     * @return result
     */
    boolean advanceLoop() {
        // With decoder.loopCount of 2, the first wrap raises loopCount to 1 and returns true; the
        // second raises it to 2 and returns false. A decoder.loopCount of 0 never stops the
        // animation.
        loopCount++;
        if (loopCount >= decoder.loopCount && decoder.loopCount != 0) {
            // restart is posted to the main thread instead of being run inline here.
            Observable.just("stop").observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onNext(String s) {
                    restart();
                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onComplete() {

                }
            });

            return false;
        } else {
            Logger.info(TAG, "currentLoop is " + loopCount);
            // Listeners receive loopCount + 1, the number of the loop now beginning.
            notifyFrameIfAllowed(loopCount + 1);

            return true;
        }
    }

    /**
     * 停止动画，且重置数据
     */
    public void restart() {
        // Does nothing unless completed is set.
        if (!isCompleted()) {
            return;
        }
        loopCount = 0;
        completed = false;
        if (disposable != null) {
            disposable.dispose();
        }
        // Suppression is switched on before the decoder reset, so frame notifications stop first.
        setSuppressed(true);
        decoder.reset();
    }

    /**
     * Advance frame if possible.
     *
     * @return result
     */
    boolean advanceFrame() {
        // Example with 3 frames: at frameIndex 2 the next number is 3, which wraps. If advanceLoop
        // allows it, frame 0 is decoded and frameIndex goes from -1 to 0.
        int fetchFrameNumber = frameIndex + 1;

        if (fetchFrameNumber >= decoder.frameCount) {
            if (advanceLoop()) {
                fetchFrameNumber = 0;
                frameIndex = -1;
            } else {
                return false;
            }
        }

        Bitmap fetchFrame = decoder.decodeFrame(fetchFrameNumber);
        if (fetchFrame != null) {
            Bitmap lastDecodedFrame = currentFrame;
            // The old bitmap goes back to the decoder only when the decoder returned a different
            // object, so a reused bitmap is not recycled.
            if (lastDecodedFrame != null && lastDecodedFrame != fetchFrame)
                decoder.recycle(lastDecodedFrame);
            currentFrame = fetchFrame;

            frameIndex++;

            return true;
        }

        // A failed decode leaves frameIndex and currentFrame untouched.
        Logger.d("createFrameBitmap error");
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
