package com.pelmezo.ktv;

/**
 * 读 PNG 块数据里的大端整数
 */
final class ChunkUtils {
    static int readByte(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    static int readShort(byte[] data, int offset) {
        return (readByte(data, offset) << 8) | readByte(data, offset + 1);
    }

    static int readInt(byte[] data, int offset) {
        return (readShort(data, offset) << 16) | readShort(data, offset + 2);
    }
}
