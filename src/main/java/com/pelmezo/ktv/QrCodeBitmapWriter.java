/*
 * Encodes text as a QR code with ZXing's Encoder and paints it into an ARGB Bitmap at least as
 * large as requested. encode validates the arguments and reads error correction and margin from
 * the hints, defaulting to L and 4. It then passes the QRCode to renderMatrix. renderMatrix scales
 * each module by a whole-number factor, spreads the left-over pixels as one-pixel extras on some
 * rows and columns, and paints modules black and background white.
 */
package com.pelmezo.ktv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public class QrCodeBitmapWriter {

	/**
	 * Example: a 21×21 matrix with margin 4 gives 29 cells per side. With a requested width of
	 * 100, multiple is 3 and 13 columns are left over, so incrementX = 100/13 ≈ 7.69. If the
	 * requested size is smaller than the cell count, the output grows to the cell count and
	 * multiple becomes 1.
	 */
	private static Bitmap renderMatrix(QRCode qrCode, int width, int height, int margin) {
		ByteMatrix matrix = qrCode.getMatrix();
		if (matrix == null) {
			throw new IllegalStateException();
		}
		int matrixWidth = matrix.getWidth();
		int matrixHeight = matrix.getHeight();
		int qrWidth = matrixWidth + (margin * 2);
		int qrHeight = matrixHeight + (margin * 2);
		int outputWidth = Math.max(width, qrWidth);
		int outputHeight = Math.max(height, qrHeight);
		int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
		// Pixels left over after scaling; some cells get one extra pixel to use them up
		int extraRows = outputHeight - qrHeight * multiple;
		int extraColumns = outputWidth - qrWidth * multiple;
		// Spacing, in output pixels, between columns that get an extra pixel; when nothing is left
		// over, dividing by 1 avoids a zero divisor.
		float incrementX = (float) outputWidth / (extraColumns == 0 ? 1 : extraColumns);

		float incrementY = (float) outputHeight / (extraRows == 0 ? 1 : extraRows);
		int[] outputArray = new int[outputWidth * outputHeight];
		float borderlineY = incrementY;
		int outX = 0;
		int outY = 0;
		// 按行执行
		for (int inputY = 0; inputY < qrHeight; inputY++) {
			int outputMultipleY;
			// borderlineY counts output rows since the last widened row. Once it passes
			// incrementY, it is reduced and this row gets multiple + 1 pixels.
			if (borderlineY > incrementY) {
				do {
					borderlineY -= incrementY;
				} while (borderlineY > incrementY);
				outputMultipleY = (extraRows != 0) ? multiple + 1 : multiple;
			} else {
				outputMultipleY = multiple;
			}
			int rowEnd = outY + outputMultipleY;

			// Write the contents of this row of the barcode
			float borderlineX = incrementX;
			outX = 0;
			// 按列执行
			for (int inputX = 0; inputX < qrWidth; inputX++) {
				int outputMultipleX;
				// Continuing the 100-pixel example: the first column sees 7.69, which is not
				// greater, so it gets 3 pixels. After that, borderlineX is 10.69, which drops to
				// 3.0, and the second column gets 4 pixels.
				if (borderlineX > incrementX) {
					do {
						borderlineX -= incrementX;
					} while (borderlineX > incrementX);
					outputMultipleX = (extraColumns != 0) ? multiple + 1 : multiple;
				} else {
					outputMultipleX = multiple;
				}
				int columnEnd = outX + outputMultipleX;

				// Is this pixel black in the underlying matrix?
				if (inputX >= margin && inputY >= margin && inputX < margin + matrixWidth && inputY < margin + matrixHeight
						&& matrix.get(inputX - margin, inputY - margin) == 1) {
					for (int y = outY; y < rowEnd; y++) {
						int outputOffset = y * outputWidth;
						for (int x = outX; x < columnEnd; x++) {
							outputArray[outputOffset + x] = Color.BLACK;
						}
					}
				} else {
					// paint the white pixels for background
					for (int y = outY; y < rowEnd; y++) {
						int outputOffset = y * outputWidth;
						for (int x = outX; x < columnEnd; x++) {
							outputArray[outputOffset + x] = Color.WHITE;
						}
					}
				}

				borderlineX += outputMultipleX;
				outX = columnEnd;
			}// 按列执行

			borderlineY += outputMultipleY;
			outY = rowEnd;
		}

		// 产生图片
		Bitmap bmp = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);

		bmp.setPixels(outputArray, 0, outputWidth, 0, 0, outputWidth, outputHeight);
		Log.d("QRCodeWriter", "outX " + outX + ", outY " + outY + ", outputWidth " + outputWidth + ",outputHeight "
				+ outputHeight);
		return bmp;
	}

	// 按指定宽高（单位为像素）,精简构造二维码
	public Bitmap encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
			throws WriterException {
		// Empty contents are rejected; null contents throw NullPointerException from isEmpty.
		if (contents.isEmpty()) {
			throw new IllegalArgumentException("Found empty contents");
		}
		if (format != BarcodeFormat.QR_CODE) {
			throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
		}
		// Zero is accepted, because renderMatrix enlarges the output to fit the code and its
		// margin.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
		}

		ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
		int quietZone = 4;
		if (hints != null) {
			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
				// valueOf takes the hint's string form, so either an ErrorCorrectionLevel or its
				// name works. The margin hint is parsed the same way as an int.
				errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION)
						.toString());
			}
			if (hints.containsKey(EncodeHintType.MARGIN)) {
				quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
			}
		}

		QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
		return renderMatrix(code, width, height, quietZone);
	}
}
