/*
 * Composes a background picture with a QR code over it into one bitmap and hands it to registered
 * frame listeners, then clears them after a set time. show starts two io-thread jobs: one loads
 * the background and one encodes the QR code. The two results are zipped into one composite Frame,
 * which is posted as MSG_UPDATE_CODE, followed by a delayed MSG_SHOW_CODE_COMPLETE. The handler
 * keeps its own ArrayList copy of the CopyOnWriteArrayList, refreshed by addCallback and show, so
 * every listener call runs on the "surface_qr" looper thread. release drops pending messages and
 * sends each listener an empty Frame before removing it from that copy.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.BitmapLoader;
import com.pelmezo.ktv.QrCodeEncoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurfaceCodeDisplay {

    private static final String TAG = "SurfaceCodeDisplay";

    /**
     * Owns the single "surface_qr" looper thread; every listener and completion call is made on
     * it.
     */
    private CodeHandler handler;
    /**
     * Registration list shared with callers; the handler only sees it through the copies made by
     * setCallbacks.
     */
    CopyOnWriteArrayList<OnChangeBitmapCallback> callbacks;

    private static final int MSG_SHOW_CODE_COMPLETE = 1;
    private static final int MSG_UPDATE_CODE = 2;
    private static final int MSG_DELETE_CODE = 3;
    /**
     * Static gate checked only by addCallback; while false, no listener can register and composed
     * frames are recycled unseen.
     */
    public static boolean supported = false;

    public SurfaceCodeDisplay() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("surface_qr");
            handlerThread.start();
            handler = new CodeHandler(handlerThread.getLooper());
        }
    }

    /**
     * Bitmap plus the on-screen rectangle it should occupy. A Frame built with the empty
     * constructor has a null bitmap and zero bounds, and is sent to listeners as a signal to clear
     * what they show.
     */
    public static class Frame {

        public Frame(Bitmap bitmap, int left, int top, int width, int height) {
            this.bitmap = bitmap;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public Frame() {
        }

        public Bitmap bitmap;
        public int left;
        public int top;
        public int width;
        public int height;

        /**
         * Frees the bitmap's pixels and resets the bounds, so the Frame afterwards looks like an
         * empty clearing Frame.
         */
        public void recycle() {
            if (this.bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            left = 0;
            top = 0;
            width = 0;
            height = 0;
        }

        /**
         * Converts width and height to right and bottom edges: left 10, top 20, width 100, height
         * 50 gives Rect(10, 20, 110, 70).
         */
        public Rect toRect() {
            return new Rect(left, top, left + width, top + height);
        }
    }

    public interface OnCompleteCallback {
        void onComplete();
    }

    public interface OnChangeBitmapCallback {
        void onFrame(Frame frame);
    }

    private static class CodeHandler extends Handler {

        /**
         * Snapshot of the listener list, read and modified only on the looper thread.
         */
        ArrayList<OnChangeBitmapCallback> callbacks;
        OnCompleteCallback completeCallback;

        public CodeHandler(Looper looper) {
            super(looper);
        }

        public void setCallbacks(CopyOnWriteArrayList<OnChangeBitmapCallback> callbacks) {
            if (this.callbacks == null) {
                this.callbacks = new ArrayList<>(callbacks);
            } else {
                this.callbacks.clear();
                this.callbacks.addAll(callbacks);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_CODE_COMPLETE) {
                // Time is up: every listener gets a fresh empty Frame to clear its image, and then
                // the completion callback runs, if one was stored.
                if (callbacks != null && callbacks.size() > 0) {
                    for (OnChangeBitmapCallback callBack : callbacks) {
                        callBack.onFrame(new Frame());
                    }
                }
                if (completeCallback != null) {
                    Logger.info(TAG, "handleMessage: onComplete");
                    completeCallback.onComplete();
                }
            } else if (msg.what == MSG_UPDATE_CODE) {
                Frame frame = (Frame) msg.obj;
                Logger.info(TAG, "handleMessage: " + frame.bitmap + "..");
                // With listeners, all of them receive the same Frame instance. With none, the
                // bitmap is recycled so the composite's memory is not left held.
                if (callbacks != null && callbacks.size() > 0) {
                    for (OnChangeBitmapCallback callBack : callbacks) {
                        callBack.onFrame(frame);
                    }
                } else {
                    frame.recycle();
                }
            } else if (msg.what == MSG_DELETE_CODE) {
                if (callbacks != null && callbacks.size() > 0) {
                    // Removes through the iterator so the handler's copy is emptied while each
                    // listener gets its clearing Frame; the outer callbacks list is left as it is.
                    Iterator<OnChangeBitmapCallback> iterator = callbacks.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onFrame(new Frame());
                        iterator.remove();
                    }
                }
            }
        }

        public void setCompleteCallback(OnCompleteCallback completeCallback) {
            this.completeCallback = completeCallback;
        }
    }

    public void release() {
        // Nulling the complete callback and removing all queued messages first cancels any delayed
        // completion, so onComplete does not fire after release. The delete message is sent
        // afterwards so it survives the purge.
        Message msg = Message.obtain();
        this.handler.setCompleteCallback(null);
        handler.removeCallbacksAndMessages(null);
        msg.what = MSG_DELETE_CODE;
        msg.obj = new Frame();
        this.handler.sendMessage(msg);
    }

    /**
     * 设置是否开启surface 二维码渲染，默认为 false
     */

    public static void setSupported(boolean enable) {
        supported = enable;
    }

    private static class SingletonHolder {
        // 唯一实例
        private static final SurfaceCodeDisplay instance = new SurfaceCodeDisplay();
    }

    // 获取唯一实例
    public static SurfaceCodeDisplay getInstance() {
        return SurfaceCodeDisplay.SingletonHolder.instance;
    }

    /**
     * Starts the asynchronous build first, then pushes the current listener list to the handler
     * and stores completeCallback for the delayed completion message to call.
     */
    public void show(OperateCodeBean codeBean, OnCompleteCallback completeCallback) {
        parseCodeBean(codeBean);
        if (callbacks != null) {
            handler.setCallbacks(callbacks);
        }

        handler.setCompleteCallback(completeCallback);
    }


    public void addCallback(OnChangeBitmapCallback callback) {
        if (supported) {
            if (callbacks == null) callbacks = new CopyOnWriteArrayList<>();
            callbacks.add(callback);
            Logger.info(TAG, "setOnChangeBitmapCallBack: ");
            handler.setCallbacks(callbacks);
        } else {
            Logger.info(TAG, "not support surface code");
        }

    }

    /**
     * Touches only the outer list; the handler's copy keeps the listener until show or addCallback
     * next calls setCallbacks.
     */
    public void removeCallback(OnChangeBitmapCallback callback) {
        if (callbacks != null) callbacks.remove(callback);
    }

    private void parseCodeBean(OperateCodeBean codeBean) {
        final float scale = codeBean.scale;

        final int bgLeft = codeBean.getBg_posx();
        final int bgTop = codeBean.getBg_posy();

        // The bean's show time is in seconds: 5 becomes 5000 ms for the delayed completion.
        final int showTime = codeBean.getShowTime() * 1000;
        Logger.info(TAG, "parseCodeBean: " + showTime);

        // QR position becomes absolute by adding the background's origin: bg_posx 100 plus qr_posx
        // 20 gives 120.
        final int qrLeft = bgLeft + codeBean.getQr_posx();
        final int qrTop = bgTop + codeBean.getQr_posy();

        Observable<Frame> needBitmapSingle = Observable
                .create(new ObservableOnSubscribe<Frame>() {
                    @Override
                    public void subscribe(ObservableEmitter<Frame> emitter) throws Exception {
                        String bgUrl = codeBean.getBg_url();
                        Bitmap bgBitmap = BitmapLoader.load(BitmapLoader.BitmapSource.FILE.resolve(bgUrl), null);

                        // Only the background is scaled, and the cast truncates: a 401 px wide
                        // image at scale 1.5 becomes 601.
                        int drawWidth = (int) (bgBitmap.getWidth() * scale);
                        int drawHeight = (int) (bgBitmap.getHeight() * scale);
                        emitter.onNext(new Frame(bgBitmap, bgLeft, bgTop, drawWidth, drawHeight));
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io());

        Observable<Frame> qrSingle = Observable
                .create(new ObservableOnSubscribe<Frame>() {
                    @Override
                    public void subscribe(ObservableEmitter<Frame> emitter) throws Exception {
                        String qrUrl = codeBean.getQr_url();
                        int codeSize = codeBean.getQr_width();
                        // The QR bitmap is square with side qr_width and is drawn at that size,
                        // unscaled.
                        Bitmap qrBitmap = new QrCodeEncoder(qrUrl, codeSize, codeSize, 0).encode();
                        emitter.onNext(new Frame(qrBitmap, qrLeft, qrTop, codeSize, codeSize));
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io());

        // Combine the background frame with the QR code drawn at its offset
        Observable.zip(needBitmapSingle, qrSingle, new BiFunction<Frame, Frame, Frame>() {
            @Override
            public Frame apply(Frame bgFrame, Frame qrFrame) {
                RectF rectF = new RectF(0, 0, bgFrame.width, bgFrame.height);
                // Subtracting the background origin turns the absolute QR position back into the
                // bean's offset inside the background, because the composite bitmap starts at (0,
                // 0).
                int left = qrFrame.left - bgFrame.left;
                int top = qrFrame.top - bgFrame.top;
                RectF qrRectF = new RectF(left, top, left + qrFrame.width, top + qrFrame.height);
                // A transparent canvas the size of the scaled background. The background is
                // stretched to fill it, and the QR is painted on top, so the draw order matters.
                Bitmap frame = Bitmap.createBitmap(bgFrame.width, bgFrame.height, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(frame);

                canvas.drawBitmap(bgFrame.bitmap, null, rectF, null);
                canvas.drawBitmap(qrFrame.bitmap, null, qrRectF, null);
                int w = bgFrame.width;
                if (w == 0) {
                    w = (int) (bgFrame.bitmap.getWidth() * scale);
                }
                int h = bgFrame.height;
                if (h == 0) {
                    h = (int) (bgFrame.bitmap.getHeight() * scale);
                }
                // The composite carries the background's screen origin, so listeners place it
                // where the background was configured.
                return new Frame(frame, bgFrame.left, bgFrame.top, w, h);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<Frame>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(TAG, "onSubscribe: ");
            }

            @Override
            public void onNext(Frame frame) {
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_CODE;
                msg.obj = frame;
                // The frame goes out at once and the clearing message after showTime. Both use the
                // same looper, so listeners always see the frame before it is cleared.
                handler.sendMessage(msg);
                Logger.info(TAG, "onNext" + frame.bitmap.getWidth() + "..." + frame.bitmap.getHeight());
                handler.sendEmptyMessageDelayed(MSG_SHOW_CODE_COMPLETE, showTime);
            }

            @Override
            public void onError(Throwable e) {
                Logger.info(TAG, "onError: ");
                handler.sendEmptyMessageDelayed(MSG_SHOW_CODE_COMPLETE, showTime);
            }

            @Override
            public void onComplete() {

            }
        });

    }

}
