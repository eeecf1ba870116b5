package com.zendatra.bjt.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

public class BarCodeUtils {

    /**
     * A Code 128 bar code of content with no quiet zone, displayWidth px wide and height px high.
     * width is the width the code is first encoded at before its blank margins are cut off.
     */
    public static Bitmap getBarCodeWithoutPadding(int width, int displayWidth, int height, String content) {
        BitMatrix matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, 1);
        int left = 0, right = matrix.getWidth() - 1;
        while (left < right && !matrix.get(left, 0)) left++;
        while (right > left && !matrix.get(right, 0)) right--;
        int codeWidth = right - left + 1;
        int[] pixels = new int[displayWidth * height];
        for (int x = 0; x < displayWidth; x++) {
            int color = matrix.get(left + x * codeWidth / displayWidth, 0) ? Color.BLACK : Color.WHITE;
            for (int y = 0; y < height; y++) pixels[y * displayWidth + x] = color;
        }
        return Bitmap.createBitmap(pixels, displayWidth, height, Bitmap.Config.ARGB_8888);
    }
}
