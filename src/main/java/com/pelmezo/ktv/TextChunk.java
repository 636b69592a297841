package com.pelmezo.ktv;

/**
 * PNG <tt>tEXt</tt> chunk: a keyword and a text value separated by a zero byte.
 * Only the keyword is kept.
 */
public class TextChunk extends StringChunk {

	public TextChunk(ImageHeader chunkSource) {
		super("tEXt", chunkSource);
	}

	@Override
	public void parse(ChunkData chunk) {
		int ni;
		for (ni = 0; ni < chunk.data.length && chunk.data[ni] != 0; ni++) {
		}
		// chunk:   <key> 0 <value>
		this.text = ByteUtils.decode(chunk.data, 0, ni);
		int i0 = ni + 1;
		if (i0 < chunk.data.length) {
			// the value is decoded but not kept
			String value = ByteUtils.decode(chunk.data, i0, chunk.data.length
					- i0);
		}
	}
}
