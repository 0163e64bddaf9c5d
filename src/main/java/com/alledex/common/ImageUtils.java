/*
 * Bitmap and file helpers. The two recolouring methods decode a drawable and read its pixels into
 * an ARGB int array through getPixels. They rewrite the matching entries and build a new ARGB_8888
 * bitmap of the same size through createBitmap, leaving the decoded source untouched. The file
 * methods place files under the app's external storage folder, copy one file to another and then
 * have the media scanner index the copy.
 */
package com.alledex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.alledex.ixlanix.ClientConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getCanonicalName();

    /**
     * The drawable with every pixel of exactly originalColor painted newColor.
     */
    public static Bitmap createBitmapAndReplaceColor(Context context, int drawableId, int originalColor, int newColor) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            // The comparison uses the full ARGB int, so a pixel that differs only in alpha
            // (0xFE0000FF against 0xFF0000FF) is not replaced.
            if (pixels[i] == originalColor) pixels[i] = newColor;
        }
        return createBitmap(bitmap, pixels);
    }

    /**
     * The drawable with every fully transparent pixel painted newColor.
     */
    public static Bitmap createBitmapAndReplaceTransparency(Context context, int drawableId, int newColor) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            // Only alpha 0 counts: a half-transparent pixel keeps its colour, and newColor's own
            // alpha decides whether the result is opaque.
            if (Color.alpha(pixels[i]) == 0) pixels[i] = newColor;
        }
        return createBitmap(bitmap, pixels);
    }

    private static int[] getPixels(Bitmap bitmap) {
        // One int per pixel in row-major order, so a 100x50 bitmap gives 5000 entries; the stride
        // equals the width, so rows pack with no gaps.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static Bitmap createBitmap(Bitmap source, int[] pixels) {
        // Width and height come from source, so the array length matches width times height
        // exactly.
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * A file called fileName in the app's folder of external storage (the folder is created).
     */
    public static File createFileObjectFromFileName(String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ClientConstants.SD_CARD_FOLDER);
        // Does nothing when the folder already exists. The returned File is only a path, and no
        // file is created.
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Copies source to dest and tells the media scanner about dest; false when the copy failed.
     */
    public static boolean copyFile(Context context, File source, File dest) {
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(dest);
            // Copies in 8 KB chunks. read returns -1 at the end of source, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            GlobalUtils.logException(TAG, e);
            return false;
        }
        // The scan runs asynchronously with no callback, so true means the copy finished, not that
        // the scan did.
        MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
        return true;
    }
}
