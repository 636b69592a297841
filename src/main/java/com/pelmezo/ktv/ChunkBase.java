package com.pelmezo.ktv;

/**
 * 单个出现的 PNG 辅助块: 给它原始块时按块名解析
 */
public abstract class ChunkBase extends PngChunk {
    protected ChunkBase(String id, ImageHeader header) {
        super(id, header);
    }

    public abstract void parse(ChunkData chunk);

    @Override
    protected void onRequestAttached(ChunkData request) {
        parse(request);
    }

    @Override
    protected boolean isAvailable() {
        return request != null;
    }
}
