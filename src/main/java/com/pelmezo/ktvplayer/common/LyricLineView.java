package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.pelmezo.ktvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Draws the singing lane on its own thread. Lyric bars scroll left at scrollSpeed px/s. The dot at
 * the centre line follows the sung pitch, and the dot's overlap with each bar is recorded and
 * later reported as a percentage.
 */
public class LyricLineView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder;
    private Thread drawingThread;
    private volatile boolean isDrawing = false;

    private List<LyricLine> lyricLines = new ArrayList<>();
    private Paint linePaint;     //歌词横线画笔 / Brush for scrolling lyric line (not lyric text)
    private Paint baselinePaint;  //白色中央垂直线 / White vertical center line
    private Paint gridPaint;      //背景横线网格画笔 / Horizontal background grid lines
    private Paint textPaint;       //文字画笔 / Paint for lyric text (if needed for karaoke fill effect)
    private Paint dotPaint;        // 小圆点画笔 / Paint for the pitch indicator dot
    private Paint scorePaint;
    private Paint alignedLinePaint;
    private Paint overlapBorderPaint;

    // 核心参数 / Core parameters
    private float scrollSpeed = 100f;                // 滚动速度（像素/秒） / Scroll speed in pixels per second
    private volatile long currentTime;             //当前歌词时间（毫秒） / Current lyric time in milliseconds
    private int viewWidth;                         //画布宽度 / Canvas width
    private int viewHeight;                        //画布高度 / Canvas height

    private float lineHeight;                      // 动态计算的歌词线头高（棒状线头） / Dynamically calculated lyric line height (for bars, not circles)
    private float dotY;                    // 圆点的实时 Y 坐标 / Real-time Y coordinate of the dot
    private float minPitch = 37f;                 // 最底部对应歌词的最低音高 / Lowest pitch for lyrics
    private float maxPitch = 76f;                 // 最顶部对应歌词的最高音高 / Highest pitch for lyrics
    private float pitchRange;                     // 音高范围 / Pitch range
    private float currentPitchLevel;           // 当前实时音高（平滑过渡） / Current pitch level, with smooth transition
    private float targetPitchLevel;            // 目标音高（直接设置） / Target pitch level, directly set

    // 滚动控制参数 / Scroll control parameters
    private float lastScrollX = 0; // 上一次屏幕滚动的X偏移量（用于平滑） / Last X offset of screen scrolling, for smooth scrolling

    private volatile boolean isPaused = false;

    // 性能优化参数 / Performance optimization parameters
    private float lineVisualHeightFactor = 2f;     // 歌词线粗细调整因子 / Factor to adjust lyric line thickness

    // 用于绘制时避免频繁对象分配 / Cache objects for drawing to avoid frequent allocation
    private RectF tempRectF = new RectF();

    private long lastFrameTime = 0; // 上一渲染帧时间戳 / Last rendered frame timestamp

    private OnLineFinishedListener onLineFinishedListener;
    private int lastRenderedIndex = 0; // 优化歌词列表扫描效率 / Optimize lyric list scan efficiency

    // 重叠时记录所有线段（相对于线的左端坐标） / Record all segments of overlap (relative to the line's left)
    private Map<LyricLine, List<float[]>> overlappedSegments = new HashMap<>();
    private final Set<LyricLine> reportedLines = new HashSet<>(); // 已经上报的line / Lines already reported/finished

    public interface OnLineFinishedListener {
        void onLineFinished(LyricLine line, double overlapPercent);
    }

    public LyricLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 初始化Surface / Initialize the Surface holder
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderMediaOverlay(true);

        // With the defaults this is 39. It is the divisor in every pitch-to-Y mapping, so minPitch
        // must stay below maxPitch.
        pitchRange = maxPitch - minPitch;
        targetPitchLevel = minPitch;
        currentPitchLevel = minPitch;

        initPaints();
        detectDevicePerformance(); // 检测设备性能 / Detect device performance
    }

    private void initPaints() {
        // 歌词横线画笔 / Brush for the scrolling lyric line (not lyric text)
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.GRAY);

        // 白色中央垂直线 / White vertical center (score) line
        baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        baselinePaint.setColor(Color.WHITE);
        baselinePaint.setStrokeWidth(2f);
        baselinePaint.setAlpha(100); // 垂直线稍亮一点(半透明白) / Center line slightly brighter (semi-transparent white)

        // 背景横线网格画笔 / Horizontal background grid lines
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setAlpha(180); // 背景线明显调暗一点(半透亮灰) / Background grid lines dimmed (light translucent gray)

        // 文字画笔（如需歌词卡拉OK填充效果可用）/ Text paint (for karaoke-style filled lyrics if needed)
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(30f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAlpha(200);

        // 小圆点画笔 / Pitch indicator dot paint
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        // 使用与重叠线一致的颜色 / Use the same color as overlapped lines
        dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.overlayColor));

        alignedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alignedLinePaint.setStyle(Paint.Style.FILL);
        // 使用与重叠线一致的颜色 / Use the same color as overlapped lines
        alignedLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.overlayColor));

        // 分数画笔 / Score text paint (for displaying the accuracy score)
        scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setTextSize(50f);
        scorePaint.setTypeface(Typeface.DEFAULT_BOLD);

        // 重叠线段描边画笔 / Paint for outline of the overlap segment in lyric line
        overlapBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlapBorderPaint.setStyle(Paint.Style.STROKE);
        overlapBorderPaint.setColor(Color.WHITE);
        overlapBorderPaint.setStrokeWidth(3f);
        overlapBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        overlapBorderPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    // 尺寸变化回调 / Called when the view size changes
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // 动态计算线粗细（相对较细的长条） / Dynamically compute lyric line thickness (for thin, long bars)
        lineHeight = viewHeight / 41f;
        updateDotPosition();
    }

    private void updateDotPosition() {
        // 圆点的Y坐标实时映射音高 / Map the current pitch level to the dot's Y-coordinate
        float normalizedPitch = (currentPitchLevel - minPitch) / pitchRange; // 到当前音高的映射 / Normalized pitch ratio
        // Keeps a lineHeight margin at top and bottom. With viewHeight 820 and lineHeight 20,
        // pitch 37 maps to y=800 and pitch 76 maps to y=20.
        dotY = viewHeight - lineHeight - (normalizedPitch * (viewHeight - lineHeight * 2)); // Y坐标映射 / Y coordinate mapping
    }

    // --- 音高参数设置与获取接口 / Pitch parameter interface ---
    public void updateCurrentPitch(float pitchLevel) {
        // Zero or negative input drops the dot to the bottom line. Other values are clamped to
        // [minPitch, maxPitch]. Only the target is set here; run() eases the dot toward it.
        if (pitchLevel > 0) {
            // 限制在最小和最大音高范围内 / Clamp within the min and max pitch range
            this.targetPitchLevel = Math.max(minPitch, Math.min(maxPitch, pitchLevel));
        } else {
            this.targetPitchLevel = minPitch;
        }
    }

    // --- 公共接口 / Public interfaces ---
    public void setOnLineFinishedListener(OnLineFinishedListener listener) {
        this.onLineFinishedListener = listener;
    }

    public void setLyricLines(List<LyricLine> lines) {
        // The list is kept as given. The index walk in drawLyricLines assumes it is ordered by
        // time. Overlap and report records are not cleared here; reset() does that.
        this.lyricLines = lines;
        lastRenderedIndex = 0;
    }

    public void setCurrentTime(long time, boolean forceRefresh) {
        this.currentTime = time;
        if (forceRefresh) {
            // 强制刷新时，立即同步滚动位置和上次滚动位置，避免过渡
            // Force refresh: immediately sync scroll position and last scroll (avoid smoothing)
            this.lastScrollX = -(this.currentTime / 1000f * this.scrollSpeed);
            this.targetScrollX = this.lastScrollX;
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void pause() {
        isPaused = true;
    }

    // 重置时间、滚动、音高和重叠记录 / Reset time, scrolling, pitch and overlap records
    public void reset() {
        lastFrameTime = 0;
        targetScrollX = 0;
        lastScrollX = 0;
        currentTime = 0;
        currentPitchLevel = targetPitchLevel = minPitch;
        lastRenderedIndex = 0;
        clearOverlappedSegments();
        reportedLines.clear();
        updateDotPosition();
    }

    public void resume() {
        isPaused = false;
        // Restarts the visible-range scan from the first line.
        lastRenderedIndex = 0;      // 重置歌词渲染索引
        lastFrameTime = 0;          // 重置帧时间戳
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new drawing thread is started each time the surface is created; surfaceDestroyed stops
        // it and joins it.
        isDrawing = true;
        drawingThread = new Thread(this);
        drawingThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        lineHeight = viewHeight / 41f; // 重新计算歌词线头高（适配屏幕尺寸变化） / Recalculate lyric line thickness for the new size
        updateDotPosition();
    }

    private void drawContent(Canvas canvas) {
        // The surface is translucent, so without this clear every frame would pile on top of the
        // previous ones.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 绘制背景横线网格 / Draw horizontal background grid
        for (int i = 0; i <= 3; i++) {
            // Grid lines sit 0, 12, 24 and 36 pitch units above minPitch. With a range of 39 the
            // top line is at 36/39 of the usable height.
            float snap = i * 12 / pitchRange; //以 12 音高为线的间隔
            float y = viewHeight - lineHeight - (snap * (viewHeight - lineHeight * 2));
            canvas.drawLine(0, y, viewWidth, y, gridPaint);
        }

        // 绘制中央垂直线 / Draw the vertical center line
        canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight, baselinePaint);

        // 绘制歌词线 / Draw the lyric lines
        drawLyricLines(canvas);

        // The dot radius is lineHeight, so with factor 2 its diameter equals the bar thickness.
        canvas.drawCircle(viewWidth / 2, dotY, lineHeight, dotPaint);
    }

    private void drawLyricLines(Canvas canvas) {
        // 可见时间范围 / Visible time range
        float visibleStartTime = currentTime - (viewWidth / 2) / scrollSpeed * 1000;
        float visibleEndTime = currentTime + (viewWidth / 2) / scrollSpeed * 1000;

        // 优化歌词列表扫描效率 / Optimize lyric list scan efficiency
        int startIndex = lastRenderedIndex;
        // Walks back while the previous line still ends inside the window; the loop below walks
        // forward to the first line starting past it.
        while (startIndex > 0 && lyricLines.get(startIndex - 1).endTime > visibleStartTime) {
            startIndex--;
        }

        int endIndex = lastRenderedIndex;
        // 缓存 lyricLines.size()，避免重复调用
        int lyricSize = lyricLines.size();
        while (endIndex < lyricSize && lyricLines.get(endIndex).startTime < visibleEndTime) {
            endIndex++;
        }

        // Saved so the next frame's scan starts near the visible lines instead of at the list
        // head.
        lastRenderedIndex = startIndex;

        for (int i = startIndex; i < endIndex; i++) {
            LyricLine line = lyricLines.get(i);

            // 计算歌词线左右端点坐标 / Calculate lyric line's left and right X
            float startX = (viewWidth / 2 + lastScrollX) + (line.startTime / 1000f) * scrollSpeed; // 线头X坐标（歌词随时间向左滚动） / Lyric line start X (scrolls left with time)
            float endX = (viewWidth / 2 + lastScrollX) + (line.endTime / 1000f) * scrollSpeed;     // 线尾X坐标 / Lyric line end X

            // 不可见区域裁剪（只绘制需要的歌词线） / Only draw the visible lyric lines
            if (endX < 0 || startX > viewWidth) continue;

            // 计算线头Y坐标（用歌词线自身音高） / Lyric line Y based on its own pitch
            float normalizedPitch = (line.pitch - minPitch) / pitchRange; // 比较这句歌词的音高 / Normalized pitch
            // 音高 -> Y，需高音在上，低音在下 / Pitch to Y, with higher pitch at screen top, lower at bottom
            float baseY = viewHeight - lineHeight - (normalizedPitch * (viewHeight - lineHeight * 2));
            float currentLineHeight = lineHeight * lineVisualHeightFactor; // 歌词线实际粗细 / Visual thickness of the lyric line

            float lineTop = baseY - currentLineHeight / 2f;  // 歌词线垂直居中 / Center lyric line vertically

            // 绘制线段 / Draw the lyric line as a rounded bar
            if (currentLineHeight > 2f) {
                tempRectF.set(startX, lineTop, endX, lineTop + currentLineHeight);
                // 使用 lineHeight 作为圆角半径 / Use lineHeight as corner radius for rounded ends
                canvas.drawRoundRect(tempRectF, lineHeight, lineHeight, linePaint);
            } else {
                // 高度过小时直接画矩形 / Too thin: draw a plain rectangle
                canvas.drawRect(startX, lineTop, endX, lineTop + currentLineHeight, linePaint);
            }

            checkAndDrawAlignment(canvas, line, startX, endX, lineTop, currentLineHeight);
        }
    }

    /**
     * A hit is recorded only when the bar spans the centre x and the dot's y lies within one bar
     * height of the bar's middle. Segments are stored relative to the bar's left end so they
     * scroll with it.
     */
    private void checkAndDrawAlignment(Canvas canvas, LyricLine line, float lineX, float lineEndX, float yPos, float height) {
        final float overlapTolerance = 0;
        float radius = height / 2;

        // 记录重叠
        boolean xOverlap = lineX <= viewWidth / 2 && lineEndX >= viewWidth / 2;
        boolean yOverlap = Math.abs(dotY - (yPos + radius)) < height + overlapTolerance;

        if (xOverlap && yOverlap) {
            // 安全计算本rect相对于line左端的起止坐标
            float xStart = Math.max(lineX, viewWidth / 2 - radius);
            float xEnd = Math.min(lineEndX, viewWidth / 2 + radius);

            List<float[]> segments;
            // computeIfAbsent needs API 24; the other branch gives the same result on older
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                segments = overlappedSegments.computeIfAbsent(line, lineObj -> new ArrayList<>());
            } else {
                if (!overlappedSegments.containsKey(line)) {
                    overlappedSegments.put(line, new ArrayList<>());
                }
                segments = overlappedSegments.get(line);
            }

            boolean merged = false;
            for (int i = 0; i < segments.size(); i++) {
                float[] seg = segments.get(i);
                // 检查重叠合并
                if (xStart < (lineX + seg[1]) && xEnd > (lineX + seg[0])) {
                    seg[0] = Math.min(seg[0], xStart - lineX);
                    seg[1] = Math.max(seg[1], xEnd - lineX);
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                segments.add(new float[]{xStart - lineX, xEnd - lineX});
            }
        }

        // 绘制当前line所有重叠段（左端为基准, 实时绘制） / Draw all current overlaps for this line
        if (overlappedSegments.containsKey(line)) {
            for (float[] seg : overlappedSegments.get(line)) {
                float actualXStart = lineX + seg[0];
                float actualXEnd = lineX + seg[1];

                // 防止描边溢出：计算描边半宽，按半径收缩
                float borderWidth = overlapBorderPaint.getStrokeWidth();
                float borderHalf = borderWidth * 0.5f;
                // Shrinks the corner radius by half the stroke width (1.5 px here) so the outline
                // stays inside the bar. The radius never goes below that half width.
                float fillRadius = Math.max(borderHalf, radius - borderHalf);

                // 填充
                tempRectF.set(actualXStart, yPos + borderHalf, actualXEnd, yPos + height - borderHalf);
                canvas.drawRoundRect(tempRectF, fillRadius, fillRadius, alignedLinePaint);
                // 描边
                canvas.drawRoundRect(tempRectF, fillRadius, fillRadius, overlapBorderPaint);
            }
        }
    }

    // 计算匹配度用，百分比 / Compute overlap percentage
    private double computeOverlapPercent(LyricLine line) {
        float durationMs = Math.max(0, line.endTime - line.startTime);
        float lineWidthPx = (durationMs / 1000f) * scrollSpeed;
        if (lineWidthPx <= 0) return 0;
        List<float[]> segs = overlappedSegments.get(line);
        if (segs == null || segs.isEmpty()) return 0;

        float overlapWidthPx = 0;
        for (float[] seg : segs) {
            overlapWidthPx += Math.max(0, seg[1] - seg[0]);
        }
        return Math.max(0, Math.min(1, overlapWidthPx / lineWidthPx)) * 100.0;
    }

    /**
     * Must be called from outside; it scans the whole list each call. All lines finished since the
     * last call are averaged, weighted by width, and zero-length lines weigh 1. Example: 1 s at
     * 50% and 3 s at 100% give (5000 + 30000) / 400 = 87.5. Only the last finished line is passed
     * to the listener. Each line is reported once until reset().
     */
    public void checkFinishedLines() {
        if (lyricLines == null || lyricLines.isEmpty()) return;
        // 1. 收集已到达整句结束时刻但未上报的歌词线
        List<LyricLine> finishedLines = new ArrayList<>();
        for (LyricLine line : lyricLines) {
            if (!reportedLines.contains(line) && currentTime >= line.endTime) {
                finishedLines.add(line);
            }
        }
        if (finishedLines.isEmpty()) return;

        // 2. 按整句宽度加权平均
        double weightedSum = 0, totalWeight = 0;
        for (LyricLine line : finishedLines) {
            float durationMs = Math.max(0, line.endTime - line.startTime);
            float weight = (durationMs / 1000f) * scrollSpeed;
            if (weight <= 0) weight = 1;
            double percent = computeOverlapPercent(line); // 已经是0-100
            weightedSum += percent * weight;
            totalWeight += weight;
        }
        double average = totalWeight > 0 ? (weightedSum / totalWeight) : 0;
        average = Math.max(0, Math.min(100, average));
        // 3. 标记为已上报，防止重复累计
        for (LyricLine line : finishedLines) {
            reportedLines.add(line);
        }
        // 4. 回调一句即可
        if (onLineFinishedListener != null) {
            LyricLine line = finishedLines.get(finishedLines.size() - 1);
            onLineFinishedListener.onLineFinished(line, average);
        }
    }

    public void clearOverlappedSegments() {
        overlappedSegments.clear();
    }

    private float targetScrollX = 0.0f;

    // --- 主渲染循环 ---
    @Override
    public void run() {
        long lastTimeMillis = System.currentTimeMillis();
        while (isDrawing) {
            if (isPaused) {
                // 暂停时，休眠较长时间以节省CPU
                try {
                    // Resetting the time base after the pause keeps the first resumed frame from
                    // seeing the whole pause as its delta.
                    Thread.sleep(50);
                } catch (Exception ignored) {
                }
                lastTimeMillis = System.currentTimeMillis(); // 恢复后重置时间基准
                continue;
            }

            long nowTimeMillis = System.currentTimeMillis();
            float deltaTimeSeconds = (nowTimeMillis - lastTimeMillis) / 1000f;

            // 更新音高的平滑过渡
            if (currentPitchLevel != targetPitchLevel) {
                float pitchSmoothFactor = 10f; // 音高平滑系数
                float pitchDifference = targetPitchLevel - currentPitchLevel;
                // Moves a fraction of the remaining gap each frame. Math.min caps the step at 1,
                // so a delta of 0.1 s or more snaps straight to the target without overshoot.
                currentPitchLevel += pitchDifference * Math.min(1f, deltaTimeSeconds * pitchSmoothFactor);
                updateDotPosition();
            }

            // 1. 根据当前播放时间计算出“期望”的滚动位置
            targetScrollX = -(currentTime / 1000f * scrollSpeed);

            // 2. 平滑计算出渲染帧应该使用的滚动位置
            // 使用简单的线性插值 (lerp) 来计算每一帧的滚动值
            lastScrollX = lastScrollX + (targetScrollX - lastScrollX) * Math.min(1f, deltaTimeSeconds * 10.0f);

            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // 将所有绘图操作放在 synchronized 块中
                    synchronized (holder) {
                        drawContent(canvas);
                    }
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            try {
                // About 60 frames per second. The delta is measured from one loop start to the
                // next, so it includes this sleep.
                Thread.sleep(16);
            } catch (Exception ignored) {
            }
            lastTimeMillis = nowTimeMillis;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isDrawing = false;
        try {
            // Waits for the loop to exit so no frame is locked after the surface is gone.
            drawingThread.join();
        } catch (InterruptedException e) {
            // 忽略中断异常 / Ignore interruption exception
        }
    }

    // 简单的设备性能检测 / Simple device performance detection
    private void detectDevicePerformance() {
        // 根据硬件平台调整 / Adjust based on hardware platform
        String model = Build.HARDWARE;
        // Hardware names containing "mt" or "qcom" get thinner bars: 1.5 times lineHeight instead
        // of 2.
        if (model != null && (model.contains("mt") || model.contains("qcom"))) {
            lineVisualHeightFactor = 1.5f; // 降低粗细 / Lower thickness
        }
    }
}
