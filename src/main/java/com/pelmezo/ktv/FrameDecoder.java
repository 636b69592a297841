package com.pelmezo.ktv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;

import com.pelmezo.android.stb.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * ApngDrawable 的帧: 解析其文件 (ApngParser), 把每帧的图像数据解成图片画到整幅画布上的帧位置,
 * 并算出每帧显示到的时刻 (一轮从第 0 帧解码时算起)
 */
class FrameDecoder {
    private final ApngDrawable drawable;
    volatile boolean ready;
    volatile boolean started;
    int loopCount;
    int frameCount;
    private ApngParser parser;
    private Bitmap canvasBitmap;
    private final Map<Integer, Bitmap> frames = new HashMap<>();
    private long startTime;

    FrameDecoder(ApngDrawable drawable) {
        this.drawable = drawable;
    }

    void putFrame(int index, Bitmap bitmap) {
        frames.put(index, bitmap);
    }

    Bitmap getFrame(int index) {
        return frames.get(index);
    }

    /**
     * 第 index 帧显示到的时刻 (uptime 毫秒)
     */
    long getFrameTime(int index) {
        long time = startTime;
        for (int i = 0; i <= index && i < frameCount; i++) {
            time += parser.getFrameDelay(i);
        }
        return time;
    }

    void seek(Long time) {
        startTime = time;
    }

    void start() {
        started = true;
        try {
            parser = new ApngParser(new File(drawable.getLocalFilePath()));
            parser.parse();
        } catch (IOException | RuntimeException e) {
            Logger.error("FrameDecoder", e);
            return;
        }
        frameCount = parser.getFrameCount();
        loopCount = parser.loopCount;
        canvasBitmap = Bitmap.createBitmap(parser.header.width, parser.header.height, Bitmap.Config.ARGB_8888);
        startTime = SystemClock.uptimeMillis();
        ready = true;
    }

    void reset() {
        started = false;
        ready = false;
        drawable.frameIndex = -1;
    }

    Bitmap decodeFrame(int index) {
        if (index == 0) {
            startTime = SystemClock.uptimeMillis();
        }
        ApngParser.Frame frame = parser.frames.get(index);
        byte[] png = framePng(frame);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        if (bitmap == null) {
            return null;
        }
        new Canvas(canvasBitmap).drawBitmap(bitmap, frame.x, frame.y, null);
        bitmap.recycle();
        return canvasBitmap;
    }

    void recycle(Bitmap bitmap) {
        if (bitmap != canvasBitmap && !frames.containsValue(bitmap)) {
            bitmap.recycle();
        }
    }

    /* 一帧单独成图: 帧大小的 IHDR, 原图的调色板和透明块, 帧的图像数据 */
    private byte[] framePng(ApngParser.Frame frame) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = parser.ihdr.data.clone();
            ByteBuffer.wrap(ihdr).putInt(frame.width).putInt(frame.height);
            writeChunk(out, "IHDR", ihdr);
            for (ChunkBase chunk : parser.chunks) {
                if (chunk.chunkId.equals("PLTE") || chunk.chunkId.equals("tRNS")) {
                    writeChunk(out, chunk.chunkId, chunk.getRequest().data);
                }
            }
            writeChunk(out, "IDAT", frame.data.toByteArray());
            writeChunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] id = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(id);
        crc.update(data);
        out.writeInt(data.length);
        out.write(id);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
