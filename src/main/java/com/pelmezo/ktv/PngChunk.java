/*
 * Base for one PNG chunk object that holds its id and image header. It reports length and offset
 * through an attached ChunkData and returns -1 for both while none is attached. Subclasses supply
 * onRequestAttached and isAvailable.
 */
package com.pelmezo.ktv;

/**
 * PNG 文件的一个块: 块名、图像头和原始块数据
 */
public abstract class PngChunk {
    public final String chunkId;
    protected final ImageHeader source;
    protected ChunkData request;

    public PngChunk(String chunkId, ImageHeader source) {
        this.chunkId = chunkId;
        this.source = source;
        // Every construction passes the id through ByteUtils parse, validate and register, in that
        // order, and their return values are ignored.
        ByteUtils.parseChunkId(chunkId);
        ByteUtils.validateChunkId(chunkId);
        ByteUtils.registerChunkId(chunkId);
    }

    /**
     * 返回包含块id、长度和偏移量的描述。
     */
    @Override
    public String toString() {
        return "chunk id= " + chunkId + " (len=" + getLength() + " offset=" + getOffset() + ")";
    }

    protected abstract void onRequestAttached(ChunkData request);

    /**
     * Accepts an index but stores nothing.
     */
    final void setIndex(int index) {
        // do nothing
    }

    public int getLength() {
        return request != null ? request.length : -1;
    }

    void setRequest(ChunkData request) {
        this.request = request;
    }

    /**
     * 获取块的偏移量，没有请求时返回 -1。
     */
    public long getOffset() {
        return request != null ? request.getOffset() : -1;
    }


    public ChunkData getRequest() {
        return request;
    }

    protected abstract boolean isAvailable();
}
