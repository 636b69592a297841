package com.pelmezo.ktv;

/**
 * PNG 图像头 (IHDR 块): 宽、高、位深和颜色类型
 */
public class ImageHeader {
    public final int width;
    public final int height;
    public final int bitDepth;
    public final boolean isGrayscale;
    public final boolean isIndexed;

    public ImageHeader(ChunkData ihdr) {
        if (ihdr.length != 13) {
            throw new ChunkException("bad IHDR " + ihdr);
        }
        width = ChunkUtils.readInt(ihdr.data, 0);
        height = ChunkUtils.readInt(ihdr.data, 4);
        bitDepth = ChunkUtils.readByte(ihdr.data, 8);
        int colorType = ChunkUtils.readByte(ihdr.data, 9);
        isGrayscale = colorType == 0 || colorType == 4;
        isIndexed = colorType == 3;
    }
}
