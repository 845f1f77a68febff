/*
 * Turns a string into a QR code bitmap: zxing encodes it into a bit matrix of the requested size,
 * and each cell is painted with one of two colors into an ARGB_8888 bitmap. The short form fixes
 * UTF-8, error correction level L, zero margin and black on white.
 */
package com.oplus.postmanservice.aftersaledetect.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.postmanservice.common.utils.Log;

import java.util.Hashtable;

public class QRCodeHelper {
    private static final String TAG = "QRCodeHelper";

    public static Bitmap generateQRCode(String content, int width, int height) {
        return generateQRCodeWithOptions(content, width, height, "utf-8", "L", "0", Color.BLACK, Color.WHITE);
    }

    public static Bitmap generateQRCodeWithOptions(String content, int width, int height, String charset, String errorCorrection, String margin, int onColor, int offColor) {
        // Empty content or a negative width or height gives null instead of a bitmap.
        if (TextUtils.isEmpty(content) || width < 0 || height < 0) {
            return null;
        }
        // A hint given as empty text is left out, so zxing falls back to its own default for it.
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        if (!TextUtils.isEmpty(charset)) {
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }
        if (!TextUtils.isEmpty(errorCorrection)) {
            hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
        }
        if (!TextUtils.isEmpty(margin)) {
            hints.put(EncodeHintType.MARGIN, margin);
        }
        try {
            BitMatrix encode = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row: with width 3, the cell at x=1, y=2 lands at index
            // 2*3+1 = 7.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (encode.get(x, y)) {
                        pixels[(y * width) + x] = onColor;
                    } else {
                        pixels[(y * width) + x] = offColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width, matching the row-major layout of the array.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Encoding failures are logged and reach the caller only as a null bitmap.
            Log.d(TAG, "createQRCodeBitmap: error");
            return null;
        }
    }
}
