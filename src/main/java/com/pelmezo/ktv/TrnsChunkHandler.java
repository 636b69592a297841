package com.pelmezo.ktv;

public class TrnsChunkHandler extends ChunkHandler {

	private int[] paletteAlpha = new int[0];
	
	public TrnsChunkHandler(ImageHeader header) {
		super("tRNS", header);
	}

	@Override
	public void processChunk(Chunk chunk) {
		if (header.isGrayscale) {
			// grayscale
			ChunkUtils.readShort(chunk.data, 0);
		}
		else if (header.isIndexed) {
			// indexed
			paletteAlpha = new int[chunk.data.length];
			for (int i = 0; i < paletteAlpha.length; i++) {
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
