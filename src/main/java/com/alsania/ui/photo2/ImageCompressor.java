/*
 * Turns an image file into a smaller, upright JPEG stored under external storage in /temp/photos.
 * Both public methods follow the same steps. Each reads the EXIF orientation, decodes the image
 * down-sampled against a size bound, rotates it by exifToDegrees, writes it at JPEG quality 70 to
 * a file named by the current time in milliseconds, and frees both bitmaps. compressImageToFile
 * bounds both sides at 200 pixels and returns the File. compressImageToPath bounds height at 1280
 * and width at 720 and returns the path.
 */
package com.alsania.ui.photo2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressor {
    public static int exifToDegrees(int exifOrientation) {
        // Flip and transpose orientations, and any unknown value, give 0, so those images are
        // written without any rotation.
        switch(exifOrientation){
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 压缩图片
     */
    public static File compressImageToFile(String file) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/temp/photos");
        if (!dir.exists())
            dir.mkdirs();
        // Two calls in the same millisecond get the same name; the earlier file is deleted here
        // and its name reused.
        File rotated_photo = new File(dir,  System.currentTimeMillis() + ".jpg");
        if(rotated_photo.exists())
            rotated_photo.delete();
        // Any failure is caught and printed, and null is returned instead of the file.
        try {
            ExifInterface exif =new ExifInterface(file);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            // 压缩比例
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode fills only the dimensions, without pixels; the same options object
            // is then reused for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            options.inJustDecodeBounds = false;

            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int inSampleSize = 1;
            // Example: 4000 tall by 3000 wide gives heightRatio 20 and widthRatio 15, so 20 is
            // requested; the decoder rounds that down to the power of two 16, about 250 by 187
            // pixels.
            if (outHeight > 200 || outWidth > 200) {
                int heightRatio = Math.round((float) outHeight / (float) 200);
                int widthRatio = Math.round((float) outWidth / (float) 200);
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            }
            // Keeps the sample size at least 1, meaning no down-sampling.
            options.inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
            Bitmap bitmapMid = BitmapFactory.decodeFile(file, options);

            Matrix matrix = new Matrix();
            // Passing filter true to createBitmap smooths the pixels when a non-zero rotation is
            // applied; with 0 degrees the decoded pixels are kept as they are.
            matrix.setRotate(exifToDegrees(exifOrientation));
            // 角度旋转
            Bitmap bitmaoRotated = Bitmap.createBitmap(bitmapMid, 0, 0, bitmapMid.getWidth(), bitmapMid.getHeight(), matrix, true);

            FileOutputStream photo_fos = new FileOutputStream(rotated_photo.getPath());
            //质量压缩
            bitmaoRotated.compress(Bitmap.CompressFormat.JPEG, 70, photo_fos);
            photo_fos.close();
            bitmapMid.recycle();
            bitmaoRotated.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return rotated_photo;
    }

    /**
     * 压缩图片
     */
    public static String compressImageToPath(String file) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/temp/photos");
        if (!dir.exists())
            dir.mkdirs();
        File rotated_photo = new File(dir,  System.currentTimeMillis() + ".jpg");
        if(rotated_photo.exists())
            rotated_photo.delete();
        try {
            ExifInterface exif =new ExifInterface(file);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            // 压缩比例
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            options.inJustDecodeBounds = false;

            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int inSampleSize = 1;
            // Example: 1300 tall by 700 wide exceeds the height bound, but both ratios round to 1,
            // so the image is decoded at full size; 4000 by 3000 gives 3 and 4, so 4 is used.
            if (outHeight > 1280 || outWidth > 720) {
                int heightRatio = Math.round((float) outHeight / (float) 1280);
                int widthRatio = Math.round((float) outWidth / (float) 720);
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            }
            options.inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
            Bitmap bitmapMid = BitmapFactory.decodeFile(file, options);

            Matrix matrix = new Matrix();
            matrix.setRotate(exifToDegrees(exifOrientation));
            // 角度旋转
            Bitmap bitmaoRotated = Bitmap.createBitmap(bitmapMid, 0, 0, bitmapMid.getWidth(), bitmapMid.getHeight(), matrix, true);

            FileOutputStream photo_fos = new FileOutputStream(rotated_photo.getPath());
            //质量压缩
            bitmaoRotated.compress(Bitmap.CompressFormat.JPEG, 70, photo_fos);
            photo_fos.close();
            bitmapMid.recycle();
            bitmaoRotated.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Returns null when encoding failed, otherwise the path of the written file.
        return rotated_photo.getPath();
    }
}
