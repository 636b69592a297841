package com.pelmezo.ktv;

/**
 * PNG 文件里的一个原始块: 块名、数据长度、数据和它在文件中的偏移
 */
public class ChunkData {
    public final String type;
    public final int length;
    public final byte[] data;
    private final long offset;

    public ChunkData(String type, byte[] data, long offset) {
        this.type = type;
        this.length = data.length;
        this.data = data;
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return type + " len=" + length + " offset=" + offset;
    }
}
