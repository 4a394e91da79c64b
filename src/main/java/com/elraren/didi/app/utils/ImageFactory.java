/*
 * Handles photo bitmaps. ratio decodes a file downsampled toward a target size. getPicPath decodes
 * a camera's temporary file, rotates it upright from its EXIF orientation and hands it to
 * saveImgToSdcard, which writes a JPEG into a dd folder on external storage. convertToBlackWhite
 * draws a grey copy of a bitmap. File failures are printed and reported as null rather than
 * thrown.
 */
package com.elraren.didi.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：压缩、保存、灰度
 */
public class ImageFactory {

    /**
     * 按目标宽高（像素）按比例缩小读取图片
     */
    public static Bitmap ratio(String imgPath, float pixelW, float pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int be = 1;
        // The longer side picks the factor: a 4000x3000 image with pixelW 800 gives be = 5, which
        // the decoder rounds down to the power of two 4, giving 1000x750.
        if (w >= h && w > pixelW) {
            be = (int) (w / pixelW);
        } else if (w < h && h > pixelH) {
            be = (int) (h / pixelH);
        }
        // inSampleSize must be at least 1; this catches a negative factor, such as one from a
        // negative target size.
        if (be <= 0) {
            be = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * 把图片以JPEG保存到SD卡的dd目录，失败返回null
     */
    public static File saveImgToSdcard(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        // The file goes to the dd folder under the external storage root; if that folder cannot be
        // created, opening the stream throws FileNotFoundException and null is returned.
        File dir = new File(Environment.getExternalStorageDirectory(), "dd");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and a file with the same name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拍照返回后：按照片的旋转角度摆正，另存为name，返回新文件路径；没有照片时返回null
     */
    public static String getPicPath(Context context, File tempFile, String name) {
        // A missing or zero-length temp file is treated as no photo taken.
        if (tempFile == null || !tempFile.exists() || tempFile.length() == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int degree = readPictureDegree(tempFile.getAbsolutePath());
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // With filter true, createBitmap returns a new rotated copy; at 90 degrees a 4000x3000
            // bitmap becomes 3000x4000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File file = saveImgToSdcard(bitmap, name);
        return file == null ? null : file.getAbsolutePath();
    }

    /** 读取照片的旋转角度 */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to ORIENTATION_NORMAL; flipped and transposed orientations
            // also give 0, so only pure rotations are corrected.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 转为黑白（灰度）图片
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        // ARGB_8888 keeps the alpha channel, and saturation 0 turns each pixel into a weighted
        // grey of its colour, so transparency survives.
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return result;
    }
}
