package com.pelmezo.ktv;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * 读 PNG/APNG 文件的块: 校验每块的 CRC (损坏的块抛 ChunkException), 解析图像头 (IHDR)、
 * 辅助块 (PLTE、tRNS、sRGB、tEXt、tIME) 和动画 (acTL 的播放次数, 每个 fcTL 一帧: 位置、大小、延时, 其后 IDAT/fdAT 的图像数据)
 */
public class ApngParser {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final File file;
    ChunkData ihdr;
    ImageHeader header;
    /* 播放次数, 0 为无限循环 */
    int loopCount;
    final List<ChunkBase> chunks = new ArrayList<>();
    final List<Frame> frames = new ArrayList<>();

    static class Frame {
        final int width;
        final int height;
        final int x;
        final int y;
        /* 毫秒 */
        final int delay;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Frame(ChunkData fcTL) {
            if (fcTL.length != 26) {
                throw new ChunkException("bad fcTL " + fcTL);
            }
            width = ChunkUtils.readInt(fcTL.data, 4);
            height = ChunkUtils.readInt(fcTL.data, 8);
            x = ChunkUtils.readInt(fcTL.data, 12);
            y = ChunkUtils.readInt(fcTL.data, 16);
            int num = ChunkUtils.readShort(fcTL.data, 20);
            int den = ChunkUtils.readShort(fcTL.data, 22);
            delay = num * 1000 / (den == 0 ? 100 : den);
        }
    }

    public ApngParser(File file) {
        this.file = file;
    }

    public void parse() throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] signature = new byte[8];
            in.readFully(signature);
            if (!Arrays.equals(signature, SIGNATURE)) {
                throw new ChunkException("not a PNG file: " + file);
            }
            long offset = signature.length;
            Frame frame = null;
            while (true) {
                int length = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                byte[] data = new byte[length];
                in.readFully(data);
                ChunkData chunk = new ChunkData(ByteUtils.decode(type, 0, 4), data, offset);
                CRC32 crc = new CRC32();
                crc.update(type);
                crc.update(data);
                if ((int) crc.getValue() != in.readInt()) {
                    throw new ChunkException("bad CRC in chunk " + chunk);
                }
                offset += 12 + length;
                switch (chunk.type) {
                    case "IHDR":
                        ihdr = chunk;
                        header = new ImageHeader(chunk);
                        break;
                    case "acTL":
                        loopCount = ChunkUtils.readInt(data, 4);
                        break;
                    case "fcTL":
                        frame = new Frame(chunk);
                        frames.add(frame);
                        break;
                    case "IDAT":
                        if (frame != null) {
                            frame.data.write(data);
                        }
                        break;
                    case "fdAT":
                        frame.data.write(data, 4, length - 4);
                        break;
                    case "PLTE":
                        attach(new PaletteChunk(header), chunk);
                        break;
                    case "tRNS":
                        attach(new TrnsChunkHandler(header), chunk);
                        break;
                    case "sRGB":
                        attach(new SrgbChunkHandler(header), chunk);
                        break;
                    case "tEXt":
                        attach(new TextChunk(header), chunk);
                        break;
                    case "tIME":
                        attach(new TimeChunk(header), chunk);
                        break;
                    case "IEND":
                        return;
                }
            }
        }
    }

    private void attach(ChunkBase chunkBase, ChunkData chunk) {
        chunkBase.setRequest(chunk);
        chunkBase.onRequestAttached(chunk);
        chunks.add(chunkBase);
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * 第 index 帧的延时 (毫秒)
     */
    public int getFrameDelay(int index) {
        return frames.get(index).delay;
    }
}
