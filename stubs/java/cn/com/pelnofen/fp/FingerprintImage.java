// Stand-in for cn.com.pelnofen.fp.FingerprintImage of the Pelnofen device SDK (no registry serves it): the
// grey-level image the fingerprint scanner captures. The run or the test builds one and places it on the scanner
// (FingerprintScanner.putFinger).
package cn.com.pelnofen.fp;

import java.io.ByteArrayOutputStream;

/**
 * A captured fingerprint: width x height grey levels (0 = black ridge, 255 = white glass), row by row from the top.
 */
public class FingerprintImage {

    final byte[] pixels;
    final int width;
    final int height;

    public FingerprintImage(byte[] pixels, int width, int height) {
        if (width <= 0 || height <= 0 || pixels == null || pixels.length < width * height) {
            throw new IllegalArgumentException("Need " + width + "x" + height + " grey levels");
        }
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    /**
     * Grey level of a pixel, 0..255.
     */
    int grey(int x, int y) {
        return pixels[y * width + x] & 0xFF;
    }

    /**
     * The image as a BMP file: 8 bits a pixel with a grey palette, rows bottom-up, each padded to 4 bytes.
     */
    public byte[] convert2Bmp() {
        int rowSize = (width + 3) & ~3;
        int paletteSize = 256 * 4;
        int dataOffset = 14 + 40 + paletteSize;
        int fileSize = dataOffset + rowSize * height;

        ByteArrayOutputStream out = new ByteArrayOutputStream(fileSize);
        // file header
        out.write('B');
        out.write('M');
        writeInt(out, fileSize);
        writeInt(out, 0);
        writeInt(out, dataOffset);
        // info header
        writeInt(out, 40);
        writeInt(out, width);
        writeInt(out, height);
        writeShort(out, 1);
        writeShort(out, 8);
        writeInt(out, 0);
        writeInt(out, rowSize * height);
        writeInt(out, 19685); // 500 dpi in pixels a metre
        writeInt(out, 19685);
        writeInt(out, 256);
        writeInt(out, 0);
        // grey palette, blue green red reserved
        for (int i = 0; i < 256; i++) {
            out.write(i);
            out.write(i);
            out.write(i);
            out.write(0);
        }
        for (int y = height - 1; y >= 0; y--) {
            out.write(pixels, y * width, width);
            for (int p = width; p < rowSize; p++) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
    }
}
