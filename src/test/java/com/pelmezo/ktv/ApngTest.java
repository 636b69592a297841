package com.pelmezo.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApngTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : values) out.writeInt(v);
        return bytes.toByteArray();
    }

    /** fcTL: sequence, 4x4 at 0,0, delay num/den seconds, dispose none, blend source. */
    private static byte[] fcTL(int sequence, int num, int den) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(ints(sequence, 4, 4, 0, 0));
        out.writeShort(num);
        out.writeShort(den);
        out.write(new byte[] {0, 0});
        return bytes.toByteArray();
    }

    /** A 4x4 RGBA image of one colour, deflated. */
    private static byte[] pixels(int rgba) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 4; y++) {
            raw.write(0);
            for (int x = 0; x < 4; x++) raw.write(ints(rgba));
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] out = new byte[256];
        byte[] data = new byte[deflater.deflate(out)];
        System.arraycopy(out, 0, data, 0, data.length);
        return data;
    }

    /** Three frames of 100 ms, 250 ms and 1 s (the last with den 0, i.e. hundredths), played twice. */
    private File apng(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        FrameDecoder.writeChunk(out, "IHDR", new byte[] {0, 0, 0, 4, 0, 0, 0, 4, 8, 6, 0, 0, 0});
        FrameDecoder.writeChunk(out, "acTL", ints(3, 2));
        FrameDecoder.writeChunk(out, "tEXt", "Software\0test".getBytes(StandardCharsets.ISO_8859_1));
        FrameDecoder.writeChunk(out, "fcTL", fcTL(0, 1, 10));
        FrameDecoder.writeChunk(out, "IDAT", pixels(0xff0000ff));
        FrameDecoder.writeChunk(out, "fcTL", fcTL(1, 1, 4));
        byte[] second = pixels(0x00ff00ff);
        FrameDecoder.writeChunk(out, "fdAT", concat(ints(2), second));
        FrameDecoder.writeChunk(out, "fcTL", fcTL(3, 100, 0));
        FrameDecoder.writeChunk(out, "fdAT", concat(ints(4), pixels(0x0000ffff)));
        FrameDecoder.writeChunk(out, "IEND", new byte[0]);
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    @Test
    public void animatedPngParsesIntoItsFramesWithTheirDelays() throws Exception {
        ApngParser parser = new ApngParser(apng("anim.png"));
        parser.parse();

        assertEquals(3, parser.getFrameCount());
        assertEquals(List.of(100, 250, 1000), List.of(parser.getFrameDelay(0), parser.getFrameDelay(1), parser.getFrameDelay(2)));
        assertEquals(2, parser.loopCount);
        assertEquals(4, parser.header.width);
    }

    @Test
    public void corruptChunkIsAChunkError() throws Exception {
        File file = apng("corrupt.png");
        byte[] bytes = Files.readAllBytes(file.toPath());
        int fcTL = new String(bytes, StandardCharsets.ISO_8859_1).lastIndexOf("fcTL");
        bytes[fcTL + 4 + 21] ^= 0x40; // the last frame's delay
        Files.write(file.toPath(), bytes);

        ChunkException error = assertThrows(ChunkException.class, () -> new ApngParser(file).parse());
        assertEquals("bad CRC in chunk fcTL len=26 offset=" + (fcTL - 4), error.getMessage());
    }

    @Test
    public void drawablePlaysItsFramesForTheirDelaysAndStopsAfterItsLoops() throws Exception {
        ApngDrawable drawable = new ApngDrawable(null, Uri.fromFile(apng("play.png")), ImageView.ScaleType.CENTER_INSIDE);

        List<Integer> shown = new ArrayList<>();
        for (int ms : new int[] {50, 100, 250, 1000, 100, 250, 1000}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            shown.add(drawable.frameIndex);
        }
        // 0 until 100 ms, 1 until 350 ms, 2 until 1350 ms; the second (last) loop the same, then it stays on its last frame
        assertEquals(List.of(0, 1, 2, 0, 1, 2, 2), shown);
    }
}
