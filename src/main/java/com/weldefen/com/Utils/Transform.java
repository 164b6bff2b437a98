/*
 * Converts packed YUYV 4:2:2 frames into planar I420. The output holds a full Y plane followed by
 * quarter-size U and V planes. Two source rows are handled per pass: the first supplies Y, U and
 * V, the second only Y, so chroma is subsampled vertically by dropping rows. The String[] overload
 * applies the same layout to element arrays. YVU2YUV swaps the byte order of the interleaved
 * chroma pairs in place.
 */
package com.weldefen.com.Utils;

public class Transform {

    public static byte[] YUYV2I420(byte[] data, int width, int height) {
        int frameSize = width * height;
        byte[] Y = new byte[frameSize];
        byte[] U = new byte[frameSize / 4];
        byte[] V = new byte[frameSize / 4];

        int indexU = 0, indexV = 0;

        // 每次处理两行：第一行取 Y、U、V，第二行只取 Y
        for (int i = 0; i < height / 2; i++) {
            // Each YUYV row is width*2 bytes long, so row 2i starts at i*width*4. With width 4 and
            // i=1, row 2 starts at 16 and row 3 at 24.
            int index_yuyv0 = i * width * 4;
            int index_yuyv1 = width * 2 * (2 * i + 1);

            // The two Y output rows for this pass are 2i and 2i+1, each width samples long.
            int index_y0 = i * width * 2;
            int index_y1 = index_y0 + width;

            for (int j = 0; j < width / 2; j++) {
                Y[index_y0++] = data[index_yuyv0++];
                // Each 4-byte group Y0 U Y1 V yields two luma samples and one U and one V sample.
                U[indexU++] = data[index_yuyv0++];
                Y[index_y0++] = data[index_yuyv0++];
                V[indexV++] = data[index_yuyv0++];

                Y[index_y1++] = data[index_yuyv1++];
                // The second row's U and V bytes are skipped, not averaged with the first row's.
                index_yuyv1++;
                Y[index_y1++] = data[index_yuyv1++];
                index_yuyv1++;
            }
        }

        // Width and height are expected to be even. An odd last row or column is never read, so
        // its Y entries stay zero.
        byte[] dst = new byte[frameSize * 3 / 2];
        System.arraycopy(Y, 0, dst, 0, frameSize);
        System.arraycopy(U, 0, dst, frameSize, frameSize / 4);
        System.arraycopy(V, 0, dst, frameSize + frameSize / 4, frameSize / 4);

        return dst;
    }

    public static String[] YUYV2I420(String[] data, int width, int height) {
        int frameSize = width * height;
        String[] Y = new String[frameSize];
        String[] U = new String[frameSize / 4];
        String[] V = new String[frameSize / 4];

        int indexU = 0, indexV = 0;

        for (int i = 0; i < height / 2; i++) {
            int index_yuyv0 = i * width * 4;
            int index_yuyv1 = index_yuyv0 + width * 2;
            int index_y0 = i * width * 2;
            int index_y1 = index_y0 + width;

            for (int j = 0; j < width / 2; j++) {
                Y[index_y0++] = data[index_yuyv0++];
                U[indexU++] = data[index_yuyv0++];
                Y[index_y0++] = data[index_yuyv0++];
                V[indexV++] = data[index_yuyv0++];
                Y[index_y1++] = data[index_yuyv1++];
                index_yuyv1++;
                Y[index_y1++] = data[index_yuyv1++];
                index_yuyv1++;
            }
        }

        String[] dst = new String[frameSize * 3 / 2];
        System.arraycopy(Y, 0, dst, 0, frameSize);
        System.arraycopy(U, 0, dst, frameSize, frameSize / 4);
        System.arraycopy(V, 0, dst, frameSize + frameSize / 4, frameSize / 4);

        return dst;
    }

    public static void YVU2YUV(byte[] data, int width, int height) {
        int frameSize = width * height;
        byte tmp = 0;
        // frameSize/4 pairs cover the frameSize/2 chroma bytes after the Y plane. Each V,U pair
        // becomes U,V.
        for (int j = 0; j < frameSize / 4; j++) {
            tmp = data[frameSize + j * 2];
            data[frameSize + j * 2] = data[frameSize + j * 2 + 1];
            data[frameSize + j * 2 + 1] = tmp;
        }
    }
}
