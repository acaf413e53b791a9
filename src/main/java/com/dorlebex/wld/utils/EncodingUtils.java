/*
 * Encodes text as a QR code with ZXing, copies the module matrix into an ARGB pixel array, and
 * builds a bitmap from it. A logo, if given, is scaled onto a mutable copy of that bitmap.
 * Encoding failures give null instead of an exception, so callers must check the result before
 * showing it.
 */
package com.dorlebex.wld.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes for the payment screens.
 */
public class EncodingUtils {
    /**
     * A black on white QR image of content, width x height, with logo (if any) in its middle
     * fifth; null when content can't be encoded.
     */
    public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
        // UTF-8 lets non-ASCII content encode, and MARGIN 1 keeps a one-module quiet zone instead
        // of ZXing's wider default.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The matrix is scaled to the requested width and height, so it can be read pixel by
            // pixel below.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            // ZXing throws IllegalArgumentException for empty content or bad sizes, and
            // WriterException when the data won't fit.
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The array is row-major. With width 200, pixel (3, 2) lands at index 2 * 200 + 3
                // = 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // A bitmap built from a pixel array is immutable, and Canvas needs a mutable one, so
            // the logo is drawn on a copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // With a null source rect the whole logo is scaled into the middle box. For width 200
            // that box runs from 80 to 120: 40 pixels, a fifth of the width.
            new Canvas(bitmap).drawBitmap(logo, null,
                    new Rect(width * 2 / 5, height * 2 / 5, width * 3 / 5, height * 3 / 5), null);
        }
        return bitmap;
    }
}
