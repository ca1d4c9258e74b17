/*
 * Blurs a bitmap with two one-dimensional triangle-weighted passes over an int pixel array.
 */
package cn.zalvoria.app.util;

import android.graphics.Bitmap;

/**
 * 图片模糊（堆栈模糊）：每个像素取半径内邻点的加权平均，权重随距离线性递减，先横向后纵向
 */
public class FastBlur {

    /** canReuseInBitmap 且图片可改时直接在原图上模糊，否则在副本上；返回模糊后的图片 */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // tmp receives the horizontal pass; the second call reads tmp and writes the final pixels
        // back into pix.
        int[] pix = new int[w * h], tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, tmp, w, h, radius, 1, w);
        // The vertical pass swaps length and line count, so each column of h pixels is one line,
        // with step w between pixels and 1 between columns.
        blur(tmp, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** 沿一个方向模糊 lines 行、每行 len 个像素；step 为行内相邻像素的下标差，lineStep 为相邻行的下标差 */
    private static void blur(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0, sum = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Triangle weights: radius 2 gives 1, 2, 3, 2, 1, which sum to 9, and radius 0
                    // gives weight 1, leaving pixels unchanged.
                    int weight = radius + 1 - Math.abs(k);
                    // Indexes past either edge are clamped, so the edge pixel is repeated and
                    // given more weight near borders.
                    int c = src[l * lineStep + Math.min(len - 1, Math.max(0, i + k)) * step];
                    // The unsigned shift keeps alpha in the range 0 to 255 even when the top bit
                    // is set.
                    a += (c >>> 24) * weight;
                    r += ((c >> 16) & 0xff) * weight;
                    g += ((c >> 8) & 0xff) * weight;
                    b += (c & 0xff) * weight;
                    sum += weight;
                }
                // Each channel is a weighted average no larger than 255, so it fits in 8 bits; the
                // work is 2*radius+1 reads per pixel per pass.
                dst[l * lineStep + i * step] = (int) (a / sum) << 24 | (int) (r / sum) << 16 | (int) (g / sum) << 8 | (int) (b / sum);
            }
        }
    }
}
