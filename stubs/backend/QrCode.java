// Backend stand-in helper: encodes a short text as a QR code (byte mode, error correction level L, versions 1-5,
// mask 0) and draws it as a PNG, for the shop QR image of ProductsApi.
package backend;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class QrCode {
    /** Data and error-correction codewords per version at level L (one block each). */
    static final int[] DATA = {0, 19, 34, 55, 80, 108}, EC = {0, 7, 10, 15, 20, 26};

    final int size;
    final boolean[][] dark, function;

    QrCode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int version = 1;
        while (version <= 5 && 4 + 8 + 8 * bytes.length > DATA[version] * 8) version++;
        if (version > 5) throw new IllegalArgumentException("text too long for a QR code: " + text);
        size = 17 + 4 * version;
        dark = new boolean[size][size];
        function = new boolean[size][size];
        drawFunctionPatterns(version);
        drawCodewords(codewords(bytes, version));
    }

    static byte[] codewords(byte[] bytes, int version) {
        int capacity = DATA[version] * 8;
        StringBuilder bits = new StringBuilder("0100");
        append(bits, bytes.length, 8);
        for (byte b : bytes) append(bits, b & 0xFF, 8);
        for (int i = 0; i < 4 && bits.length() < capacity; i++) bits.append('0');
        while (bits.length() % 8 != 0) bits.append('0');
        for (int pad = 0xEC; bits.length() < capacity; pad ^= 0xEC ^ 0x11) append(bits, pad, 8);
        byte[] out = new byte[DATA[version] + EC[version]];
        for (int i = 0; i < DATA[version]; i++) out[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        byte[] ec = remainder(out, DATA[version], divisor(EC[version]));
        System.arraycopy(ec, 0, out, DATA[version], ec.length);
        return out;
    }

    static void append(StringBuilder bits, int value, int length) {
        for (int i = length - 1; i >= 0; i--) bits.append((value >>> i & 1) == 1 ? '1' : '0');
    }

    /** Multiplication in GF(256) modulo x^8 + x^4 + x^3 + x^2 + 1. */
    static int multiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    static int[] divisor(int degree) {
        int[] result = new int[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = multiply(result[j], root);
                if (j + 1 < degree) result[j] ^= result[j + 1];
            }
            root = multiply(root, 2);
        }
        return result;
    }

    static byte[] remainder(byte[] data, int length, int[] divisor) {
        int[] result = new int[divisor.length];
        for (int k = 0; k < length; k++) {
            int factor = (data[k] & 0xFF) ^ result[0];
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) result[i] ^= multiply(divisor[i], factor);
        }
        byte[] out = new byte[result.length];
        for (int i = 0; i < out.length; i++) out[i] = (byte) result[i];
        return out;
    }

    void set(int x, int y, boolean isDark) {
        dark[y][x] = isDark;
        function[y][x] = true;
    }

    void drawFunctionPatterns(int version) {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        int[][] finders = {{3, 3}, {size - 4, 3}, {3, size - 4}};
        for (int[] c : finders)
            for (int dy = -4; dy <= 4; dy++)
                for (int dx = -4; dx <= 4; dx++) {
                    int x = c[0] + dx, y = c[1] + dy, d = Math.max(Math.abs(dx), Math.abs(dy));
                    if (x >= 0 && x < size && y >= 0 && y < size) set(x, y, d != 2 && d != 4);
                }
        if (version > 1)
            for (int dy = -2; dy <= 2; dy++)
                for (int dx = -2; dx <= 2; dx++) set(size - 7 + dx, size - 7 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
        // format information: level L (01), mask 0, BCH-protected and masked
        int data = 1 << 3, rem = data;
        for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
        for (int i = 0; i < 8; i++) set(size - 1 - i, 8, bit(bits, i));
        for (int i = 8; i < 15; i++) set(8, size - 15 + i, bit(bits, i));
        set(8, size - 8, true);
    }

    static boolean bit(int x, int i) {
        return (x >>> i & 1) != 0;
    }

    /** Zigzag placement of the codewords, with mask 0 ((x + y) even flips) on the data modules. */
    void drawCodewords(byte[] data) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int vert = 0; vert < size; vert++)
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (function[y][x]) continue;
                    boolean on = i < data.length * 8 && bit(data[i >>> 3], 7 - (i & 7));
                    if (i < data.length * 8) i++;
                    dark[y][x] = on ^ ((x + y) % 2 == 0);
                }
        }
    }

    /** PNG with modules of cell pixels and a quiet zone of four modules. */
    byte[] png(int cell) throws IOException {
        int side = (size + 8) * cell;
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++) {
                int mx = x / cell - 4, my = y / cell - 4;
                boolean on = mx >= 0 && my >= 0 && mx < size && my < size && dark[my][mx];
                img.setRGB(x, y, on ? 0 : 0xFFFFFF);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
