package centric.noteefied.com.centric.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;

/**
 * Bitmap helpers for the photos the app takes, picks, shows and uploads.
 */
public class Bmp {

    /** The file path behind a camera or gallery content URI (or a file URI). */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return uri.getPath();
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    /** The file path of a picture chosen in the gallery. */
    public static String getSelectedPath(Uri uri, Context context) {
        return getPath(uri, context);
    }

    /** Decodes the file, sampled down by a power of two while it stays at least the size asked for. */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth)
            sample *= 2;
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The rotation that turns the photo upright, from its EXIF orientation. */
    public static Matrix rotateMatrix(String path) {
        Matrix matrix = new Matrix();
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                matrix.postRotate(90);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                matrix.postRotate(180);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                matrix.postRotate(270);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return matrix;
    }

    /** The centred square of the picture, for the round photo views. */
    public static Bitmap cutImage(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /** The picture scaled to the given height in dp, keeping its proportions. */
    public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int height = Math.max(1, (int) (newHeight * density));
        int width = Math.max(1, height * photo.getWidth() / photo.getHeight());
        return Bitmap.createScaledBitmap(photo, width, height, true);
    }

    /** The picture halved in each side, for previews. */
    public static Bitmap resizePhoto(Bitmap photo) {
        return Bitmap.createScaledBitmap(photo, Math.max(1, photo.getWidth() / 2), Math.max(1, photo.getHeight() / 2), true);
    }

    /** What the view shows, drawn into a bitmap. */
    public static Bitmap save(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
