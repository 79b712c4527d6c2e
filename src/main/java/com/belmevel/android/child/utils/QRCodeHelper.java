/*
 * Encodes a string as a QR code with ZXing and renders it as an ARGB_8888 bitmap, with dark
 * modules black and the rest white. Encoding failures yield null instead of an exception.
 */
package com.belmevel.android.child.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Helper for the creation of QR codes
 */
public abstract class QRCodeHelper
{

    public static Bitmap getBitmap(String data, int size)
    {
        Bitmap bitmap = null;

        BitMatrix bitMatrix;
        try
        {
            bitMatrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, size, size, null);
        }
        catch (IllegalArgumentException | WriterException e)
        {
            return bitmap;
        }

        // Width and height are read from the matrix rather than assumed to equal the requested
        // size.
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++)
        {
            // Pixels are stored row by row: for a width of 3, row 2 starts at index 6, matching
            // the stride setPixels is given below.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++)
                pixels[offset + x] = (bitMatrix.get(x, y)) ? Color.BLACK : Color.WHITE;

        }
        bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

}
