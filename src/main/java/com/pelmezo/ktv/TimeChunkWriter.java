package com.pelmezo.ktv;

public class TimeChunkWriter extends ChunkBase {
    public TimeChunkWriter(ChunkSource output) {
        super("tIME", output);
    }

    @Override
    public void writeChunk(ChunkData chunk) {
        if (chunk.type != 7)
            throw new ApplicationException("bad chunk " + chunk);
        ChunkUtils.writeZero(chunk.data, 0);
        ChunkUtils.writeField(chunk.data, 2);
        ChunkUtils.writeField(chunk.data, 3);
        ChunkUtils.writeField(chunk.data, 4);
        ChunkUtils.writeField(chunk.data, 5);
        ChunkUtils.writeField(chunk.data, 6);
    }
}
