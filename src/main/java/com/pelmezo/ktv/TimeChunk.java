/*
 * Parses a "tIME" chunk, which must be exactly 7 bytes long; any other length throws
 * ChunkException.
 */
package com.pelmezo.ktv;

public class TimeChunk extends ChunkBase {
    public TimeChunk(ImageHeader header) {
        super("tIME", header);
    }

    @Override
    public void parse(ChunkData chunk) {
        if (chunk.length != 7)
            throw new ChunkException("bad chunk " + chunk);
        // Reads a two-byte field at offset 0, then single bytes at offsets 2 to 6.
        ChunkUtils.readShort(chunk.data, 0);
        ChunkUtils.readByte(chunk.data, 2);
        ChunkUtils.readByte(chunk.data, 3);
        ChunkUtils.readByte(chunk.data, 4);
        ChunkUtils.readByte(chunk.data, 5);
        ChunkUtils.readByte(chunk.data, 6);
    }
}
