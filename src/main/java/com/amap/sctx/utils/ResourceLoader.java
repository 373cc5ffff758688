/*
 * Loads an uncompiled nine-patch PNG from assets and turns it into a Drawable. A chunk is built
 * from the black guides in the top row and left column (stretch regions) and in the bottom row and
 * right column (padding). The border is cropped off and the chunk is attached by reflection.
 * loadDrawable reads the padding back out to build a NinePatchDrawable, or falls back to a
 * BitmapDrawable when no chunk is attached.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 资源加载工具
 */
public class ResourceLoader {
    /**
     * 加载九宫图
     *
     * @param assetPath 相对于当前apk的assets路径
     * @return 九宫图drawable
     * @throws Exception
     */
    public static Drawable loadDrawable(Context pContext,String assetPath) throws Exception {
        Bitmap bm = openBitmap(pContext,assetPath);
        Drawable drawable;
        // 没有九宫图数据时按普通图加载
        if (bm.getNinePatchChunk() == null) {
            drawable = new BitmapDrawable(pContext.getResources(), bm);
        } else {
            Rect padding = new Rect();
            readPaddingRect(bm.getNinePatchChunk(), padding);
            drawable = new NinePatchDrawable(pContext.getResources(), bm, bm.getNinePatchChunk(),
                    padding, null);
        }
        return drawable;
    }
    private static Bitmap openBitmap(Context context,String assetPath) throws Exception {
        AssetSource assetSource = AssetSource.fromContext(context);
        InputStream is = assetSource.open(assetPath);
        try {
            return decodeNinePatch(is);
        } finally {
            is.close();
        }
    }

    private static Bitmap decodeNinePatch(InputStream is) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        byte[] chunk = buildNinePatchChunk(bitmap);
        // When the built chunk passes the platform check, the border is cut away, so a 20x12 image
        // yields an 18x10 bitmap taken from (1,1). The uncropped bitmap is then recycled.
        if (NinePatch.isNinePatchChunk(chunk)) {
            final Bitmap newBmp = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2,
                    bitmap.getHeight() - 2);
            SCTXUtil.recycleBitmap(bitmap);

            // From API 28 the declared setNinePatchChunk method is called; older releases set the
            // mNinePatchChunk field. Either reflective step throws if the member is absent, and
            // the exception propagates to loadDrawable's caller.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                Method m = newBmp.getClass().getDeclaredMethod("setNinePatchChunk", byte[].class);
                m.setAccessible(true);
                m.invoke(newBmp, chunk);
            } else {
                Field f = newBmp.getClass().getDeclaredField("mNinePatchChunk");
                f.setAccessible(true);
                f.set(newBmp, chunk);
            }
            return newBmp;
        }
        return bitmap;
    }

    /**
     * 从数组中读取padding的矩形
     *
     * @param array       九宫图chunk数据
     * @param outPadding  矩形
     */
    private static void readPaddingRect(byte[] array, Rect outPadding) {
        // Offsets 12, 16, 20 and 24 hold left, right, top and bottom as four-byte values, as
        // written by computeChunkPadding.
        outPadding.left = readIntAt(array, 12);
        outPadding.right = readIntAt(array, 16);
        outPadding.top = readIntAt(array, 20);
        outPadding.bottom = readIntAt(array, 24);
    }


    private static final int NO_COLOR = 0x00000001;
    private static final int TRANSPARENT_COLOR = 0x00000000;

    /**
     * Builds the chunk in a stream, with every value as a little-endian int. It holds a 32-byte
     * zero header, then the x division indices, the y division indices and one color word per
     * region. The header counts and the padding are patched in afterwards.
     */
    private static byte[] buildNinePatchChunk(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int headerBytes = 32;
        /** 32字节的chunk头 */
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        for (; headerBytes > 0; headerBytes--) {
            os.write(0);
        }

        /** 计算xDivs */
        int[] tmpPixels = new int[width - 2];
        // Reads the top row without its two corner pixels, so index 0 here is image column 1.
        bitmap.getPixels(tmpPixels, 0, width, 1, 0, width - 2, 1);
        /** 依数组的起始处，看是否为黑色的 */
        boolean xIsStartWithColor = (tmpPixels[0] == Color.BLACK);
        /** 依数组的末尾处，看是否为黑色的 */
        boolean xIsEndWithColor = tmpPixels[tmpPixels.length - 1] == Color.BLACK;

        /** 标记颜色发生改变的位置 */
        int xDivsCount = 0;
        int last = TRANSPARENT_COLOR;
        // Each change of pixel value records a division. last starts transparent, so a black run
        // at index 0 records 0. Example: an interior row that is transparent, black from 3 to 6
        // and transparent from 7 gives divisions 3 and 7.
        for (int i = 0; i < tmpPixels.length; i++) {
            if (last != tmpPixels[i]) {
                xDivsCount++;
                writeInt32(os, i);
                last = tmpPixels[i];
            }
        }

        // A black run that reaches the right end gets a closing division at the row length. For
        // example, black from 6 to 9 in a row of 10 adds 10 after 6.
        if (xIsEndWithColor) {
            /** 补加最后面的1个 */
            xDivsCount++;
            writeInt32(os, tmpPixels.length);
        }
        /** 计算需要的像素点个数，如果0开始的颜色块是黑色的，需要减一 */
        xDivsCount++;
        // Turns divisions into regions: one more than the divisions, minus one for each end
        // covered by black. The first example gives 2 divisions and 3 regions; the second gives 2
        // and 2.
        if (xIsStartWithColor) {
            xDivsCount --;
        }
        if (xIsEndWithColor) {
            xDivsCount --;
        }

        /** 计算yDivs */
        tmpPixels = new int[height - 2];
        // Reads the left column without its corner pixels, one pixel per row, from top to bottom.
        bitmap.getPixels(tmpPixels, 0, 1, 0, 1, 1, height - 2);
        /** 此数组的静态分布顺序为第0个为Y最小值处，最后1个为Y最大值处 */
        boolean yIsStartWithColor = tmpPixels[0] == Color.BLACK;
        boolean yIsEndWithColor = tmpPixels[tmpPixels.length - 1] == Color.BLACK;
        int yDivsCount = 0;
        last = TRANSPARENT_COLOR;
        /** 从0开始遍历 */
        for (int i = 0; i < tmpPixels.length; i++) {
            /** 颜色发生改变 */
            if (last != tmpPixels[i]) {
                yDivsCount++;
                writeInt32(os, i);
                last = tmpPixels[i];
            }
        }
        if (yIsEndWithColor) {
            yDivsCount++;
            writeInt32(os, tmpPixels.length);
        }
        yDivsCount++;
        if (yIsStartWithColor) {
            yDivsCount --;
        }
        if (yIsEndWithColor) {
            yDivsCount --;
        }

        // Writes one color word per region of the grid; for example, 3 columns by 3 rows give 9.
        int colorsCount = xDivsCount * yDivsCount;
        for (int i = 0; i < colorsCount; i++) {
            writeInt32(os, NO_COLOR);
        }

        byte[] rtnArray = os.toByteArray();
        // The header is patched only now, because the counts are known only after both scans. Byte
        // 0 is 1, and bytes 1 to 3 are the x, y and color counts cast to bytes.
        rtnArray[0] = 0x01;
        rtnArray[1] = (byte) xDivsCount;
        rtnArray[2] = (byte) yDivsCount;
        rtnArray[3] = (byte) colorsCount;

        computeChunkPadding(bitmap, rtnArray);

        return rtnArray;
    }

    private static void computeChunkPadding(Bitmap bitmap, byte[] chunkArray) {
        // 计算横向padding
        int[] row = new int[bitmap.getWidth() - 2];
        //获取bitmap最后一行像素数组
        bitmap.getPixels(row, 0, row.length, 1, bitmap.getHeight() - 1, row.length, 1);
        int left = 0;
        int right = 0;
        for (int i = 0; i < row.length; i++) {
            // -0x1000000 is opaque black in ARGB, the same as Color.BLACK. The left padding is the
            // first black index in the bottom row, and an offset stays 0 when no black pixel is
            // found.
            if (-0x1000000 == row[i]) {
                left = i;
                writeIntAt(chunkArray, 12, left);
                break;
            }
        }
        for (int i = row.length - 1; i >= 0; i--) {
            if (-0x1000000 == row[i]) {
                right = row.length - i - 1;
                writeIntAt(chunkArray, 16, right);
                break;
            }
        }

        // 计算纵向padding
        int[] column = new int[bitmap.getHeight() - 2];
        //获取bitmap最后一列像素数组
        bitmap.getPixels(column, 0, 1, bitmap.getWidth() - 1, 1, 1, column.length);
        int top = 0;
        int bottom = 0;
        for (int i = 0; i < column.length; i++) {
            if (-0x1000000 == column[i]) {
                top = i;
                writeIntAt(chunkArray, 20, top);
                break;
            }
        }
        for (int i = column.length - 1; i >= 0; i--) {
            if (-0x1000000 == column[i]) {
                bottom = column.length - i - 1;
                writeIntAt(chunkArray, 24, bottom);
                break;
            }
        }
    }

    private static void writeInt32(OutputStream os, int val) throws IOException {
        os.write((val >> 0) & 0xFF);
        os.write((val >> 8) & 0xFF);
        os.write((val >> 16) & 0xFF);
        os.write((val >> 24) & 0xFF);
    }

    private static void writeIntAt(byte[] array, int index, int data) {
        array[index + 0] = (byte) (data >> 0);
        array[index + 1] = (byte) (data >> 8);
        array[index + 2] = (byte) (data >> 16);
        array[index + 3] = (byte) (data >> 24);
    }

    /**
     * Reassembles the four bytes stored by writeIntAt, lowest byte first.
     */
    private static int readIntAt(byte[] pArray, int startAt) {
        // 在保持高位的情况下左移24位，左边会被补齐
        return pArray[startAt + 3] << 24
                | (pArray[startAt + 0] & 0xff
                | (pArray[startAt + 1] & 0xff) << 8
                | (pArray[startAt + 2] & 0xff) << 16);
    }


}
