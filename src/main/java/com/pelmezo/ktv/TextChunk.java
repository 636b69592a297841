package com.pelmezo.ktv;

/**
 * PNG <tt>tEXt</tt> chunk: a keyword and a text value separated by a zero byte.
 * Only the keyword is kept.
 */
public class TextChunk extends StringChunk {

	public TextChunk(ImageHeader header) {
		super("tEXt", header);
	}

	@Override
	public void parse(ChunkData chunk) {
		int keyEnd;
		// Stops at the first zero byte. Without one, the whole chunk becomes the keyword.
		for (keyEnd = 0; keyEnd < chunk.data.length && chunk.data[keyEnd] != 0; keyEnd++) {
		}
		// chunk:   <key> 0 <value>
		this.text = ByteUtils.decode(chunk.data, 0, keyEnd);
		int valueStart = keyEnd + 1;
		// False when the zero byte is last or absent. For example, length 5 with zero at index 4.
		if (valueStart < chunk.data.length) {
			// the value is decoded but not kept
			String value = ByteUtils.decode(chunk.data, valueStart, chunk.data.length
					- valueStart);
		}
	}
}
