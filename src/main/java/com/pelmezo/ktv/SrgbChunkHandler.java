/*
 * Validates the chunk tagged sRGB: any length other than exactly one byte throws a ChunkException.
 */
package com.pelmezo.ktv;

public class SrgbChunkHandler extends ChunkBase {

	public SrgbChunkHandler(ImageHeader header) {
		super("sRGB", header);
	}

	@Override
	public void parse(ChunkData chunk) {
		if (chunk.length != 1)
			throw new ChunkException("bad chunk length " + chunk);
		ChunkUtils.readByte(chunk.data, 0);
	}

}
