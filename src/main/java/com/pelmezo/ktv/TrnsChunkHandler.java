/*
 * Parses a chunk tagged tRNS, branching on the grayscale and indexed flags of source; indexed
 * images fill paletteAlpha with one entry per data byte.
 */
package com.pelmezo.ktv;

public class TrnsChunkHandler extends ChunkBase {

	private int[] paletteAlpha = new int[0];
	
	public TrnsChunkHandler(ImageHeader header) {
		super("tRNS", header);
	}

	@Override
	public void parse(ChunkData chunk) {
		if (source.isGrayscale) {
			// grayscale
			ChunkUtils.readShort(chunk.data, 0);
		}
		else if (source.isIndexed) {
			// indexed
			paletteAlpha = new int[chunk.data.length];
			for (int i = 0; i < paletteAlpha.length; i++) {
				// Masking makes each value unsigned, so byte -1 becomes 255.
				paletteAlpha[i] = (0xFF & chunk.data[i]);
			}
		}
		else {
			// RGB
			ChunkUtils.readShort(chunk.data, 0);
			ChunkUtils.readShort(chunk.data, 2);
			ChunkUtils.readShort(chunk.data, 4);
		}
	}

}
