/*
 * Turns finger strokes into handwriting recognition results. Touches inside the view are drawn as
 * a smoothed path and recorded as rounded x,y pairs. Each finished stroke is appended, with a
 * separator pair, to a shared point list. If no new stroke starts within 500 ms,
 * postToRecognizeRunnable closes the list, and onFinishWriting packs it into a char array for the
 * native TDHandInput recognizer, passes the result string to the listener and calls reset.
 * Construction first points the native side at a dictionary file under the app storage path.
 */
package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelmezo.ktv.thunderjni.thunderapi.TDHandInput;
import com.pelmezo.ktv.thunderjni.thunderapi.TDLocal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.karaoke.SystemHelper;

public class HandInputDrawingPad extends View {
    private static final int DEFAULT_STROKE_COLOR = 0xFF2089DC;
    private static final int DEFAULT_STROKE_WIDTH = 4;
    /**
     * Caps the points sent to the recognizer, so the packed array holds MAX_POINT_COUNT * 2 =
     * 10240 chars.
     */
    private static final int MAX_POINT_COUNT = 1024 * 5;
    private static final int DRAW_PATH_MOVE_TOLERANCE = 8;
    private static final int WRITE_STOP_TIMEOUT = 500;

    private Paint mPaint;
    private Path mPath;

    private boolean mDrawingLine;
    private boolean mWriting;

    /**
     * Holds the points of the stroke in progress, x then y. It is replaced at each stroke start
     * and is null after reset.
     */
    private List<Integer> mTmpPointList;
    /**
     * Holds all finished strokes of the current character, each followed by the pair -1, 0. The
     * list is closed with -1, -1 before recognition.
     */
    private List<Integer> mFinalPointList = new ArrayList<>(10 * 1024);

    private float mX, mY;
    private long mSession;

    /**
     * Set just before recognition runs and cleared by reset; while it is set, a touch does not
     * start a stroke.
     */
    private boolean mRecognizing;

    private int mStrokeColor = DEFAULT_STROKE_COLOR;
    private int mStrokeWidth = DEFAULT_STROKE_WIDTH;

    public interface OnResultListener {
        void onResult(String result);
    }

    private OnResultListener onResultListener;

    private Context context;

    public HandInputDrawingPad(Context context) {
        super(context);
        init(context);
    }

    public HandInputDrawingPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandInputDrawingPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void clear() {
        mPath.reset();
        invalidate();
    }

    private void init(Context context) {
        this.context = context;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mStrokeColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPath = new Path();

        File dir = new File(SystemHelper.getInstance().getStoragePath(), "handwrite/");
        File file = new File(dir, "PC_HSDic.dat");
        // Each constructed pad makes this native initialization call with the dictionary path.
        TDLocal.native_init(file.getAbsolutePath());
    }

    private boolean isInBound(float x, float y) {
        // The comparisons are strict, so a touch at x 0 or exactly at the width counts as outside.
        return x > 0 && x < getWidth() && y > 0 && y < getHeight();
    }

    private void onTouchEnd(float x, float y) {
        mDrawingLine = false;

        mTmpPointList.add(Math.round(x));
        mTmpPointList.add(Math.round(y));

        Log.d("mTmpPointList",""+mTmpPointList.size());
        // Start and end points alone give four entries, which means no move passed the tolerance.
        // Such a tap is left out of the final list, but the recognition timer still starts.
        if (mTmpPointList.size() == 4) {
            /* that means we just click once  */
            postDelayed(postToRecognizeRunnable, WRITE_STOP_TIMEOUT);
            return;
        }

        // This pair marks the end of a stroke. The int-to-char cast in onFinishWriting turns -1
        // into 0xFFFF, the same value the overflow markers use.
        mTmpPointList.add(-1);
        mTmpPointList.add(0);
        mFinalPointList.addAll(mTmpPointList);
        // Each stroke end restarts the wait, and onTouchStart cancels it, so a stroke begun within
        // 500 ms joins the same character.
        postDelayed(postToRecognizeRunnable, WRITE_STOP_TIMEOUT);
        invalidate();
    }

    private void onTouchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx > DRAW_PATH_MOVE_TOLERANCE || dy > DRAW_PATH_MOVE_TOLERANCE) {
            // Curves to the midpoint with the previous point as control, which smooths corners:
            // moving from (100,100) to (120,100), a move of 20 pixels against the 8-pixel
            // tolerance, ends the segment at (110,100).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            // Stops recording a stroke after 10236 entries, which is 5118 points; the path keeps
            // drawing after that.
            if (mTmpPointList.size() < (MAX_POINT_COUNT * 2 - 4)) {
                mTmpPointList.add(Math.round(x));
                mTmpPointList.add(Math.round(y));
            }
            invalidate();
        }
    }

    private void onTouchStart(float x, float y) {
        mDrawingLine = true;
        mWriting = true;

        removeCallbacks(postToRecognizeRunnable);

        mPath.moveTo(x, y);
        mX = x;
        mY = y;

        mTmpPointList = new ArrayList<>();
        mTmpPointList.add(Math.round(x));
        mTmpPointList.add(Math.round(y));

        invalidate();
    }

    public long getSession() {
        return mSession;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    public void onFinishWriting(List<Integer> pointList) {
        Log.e("pointList", String.valueOf(pointList));
        int validPointCount = 0;
        char[] points = new char[MAX_POINT_COUNT * 2];
        final int realCount = pointList.size() / 2;
        validPointCount  = Math.min(MAX_POINT_COUNT, pointList.size() / 2);
        // Each pair becomes two chars; the cast keeps the low 16 bits, so the -1 markers become
        // 0xFFFF.
        for (int i = 0; i < validPointCount; i++) {
            points[i * 2] = (char) (int)pointList.get(i * 2);
            points[i * 2 + 1] = (char) (int)pointList.get(i * 2 + 1);
        }

        // When the list held more than 5120 points, the last four slots are overwritten with a
        // stroke separator followed by an end pair, the same markers that are added to the lists.
        if (realCount > validPointCount ) {
            points[MAX_POINT_COUNT * 2 - 4] = 0xFFFF;
            points[MAX_POINT_COUNT * 2 - 3] = 0;
            points[MAX_POINT_COUNT * 2 - 2] = 0xFFFF;
            points[MAX_POINT_COUNT * 2 - 1] = 0xFFFF;
        }

        if (sTDHandInput == null) {
            sTDHandInput = new TDHandInput();
        }
        String result=null;
        if (sTDHandInput.getHandInputCandidates( points, validPointCount) != null){
            result = new String(sTDHandInput.getHandInputCandidates( points, validPointCount));
        }else {
            Log.e("pointsresult", String.valueOf(sTDHandInput.getHandInputCandidates( points, validPointCount)));
        }

        Log.d("onFinishWriting", String.valueOf(result));
        // The listener receives null when the recognizer returned null.
        if(onResultListener!=null){
            onResultListener.onResult(result);
        }

        reset();
    }

    private TDHandInput sTDHandInput;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SystemHelper.getInstance().scheduleHide();

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No stroke starts while recognition is marked as running, but the event is still
                // consumed.
                if (mRecognizing) return true;
                if (isInBound(x, y)) {
                    onTouchStart(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (isInBound(x, y)) {
                    // A finger that leaves the pad and comes back starts a new stroke instead of
                    // continuing the old one.
                    if (!mDrawingLine) {
                        if (mRecognizing) return true;
                        onTouchStart(x, y);
                    } else {
                        onTouchMove(x, y);
                    }
                } else if (mDrawingLine) {
                    onTouchEnd(x, y);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mDrawingLine) {
                    onTouchEnd(x, y);
                }
                break;
        }
        // Returning true for every action keeps the later move and up events coming to this view.
        return true;
    }

    private Runnable postToRecognizeRunnable = new Runnable() {
        @Override
        public void run() {
            /* call native interface when touching event stops */

            clear();

            // With nothing recorded, as after a lone tap, the path is still cleared but no
            // recognition runs.
            if (mFinalPointList.size() == 0) return;

            mFinalPointList.add(-1);
            mFinalPointList.add(-1);
            mWriting = false;
            mRecognizing = true;

            onFinishWriting(mFinalPointList);
        }
    };

    public void reset() {
        mRecognizing = false;
        mDrawingLine = false;
        mWriting = false;
        mFinalPointList.clear();
        mTmpPointList = null;
        clear();
        removeCallbacks(postToRecognizeRunnable);
        // Each reset stamps a new session from uptimeMillis, and getSession returns 0 until the
        // first reset.
        mSession = SystemClock.uptimeMillis();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    public void setCallBack(OnResultListener onResultListener){
        this.onResultListener =onResultListener;
    }
}
