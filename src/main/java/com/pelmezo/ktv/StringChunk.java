package com.pelmezo.ktv;

/**
 * PNG 文本块: 解析出的关键字
 */
public abstract class StringChunk extends ChunkBase {
    protected String text;

    protected StringChunk(String id, ImageHeader header) {
        super(id, header);
    }
}
