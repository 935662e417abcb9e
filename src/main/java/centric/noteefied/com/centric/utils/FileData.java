package centric.noteefied.com.centric.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures kept in the app's private directories (Context.getDir).
 */
public class FileData {

    /** Writes the bitmap as a PNG to directory/fileName and returns the directory's path. */
    public static String storeImage(Bitmap bitmap, String fileName, String directory, Context context) {
        File dir = new ContextWrapper(context).getDir(directory, Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir.getAbsolutePath();
    }

    /** The picture stored as directory/fileName, or null when there is none. */
    public static Bitmap getImage(String fileName, String directory, Context context) {
        File file = new File(new ContextWrapper(context).getDir(directory, Context.MODE_PRIVATE), fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
