// Replacement for the maker's image compressor: re-encodes an image file as a JPEG (same size, quality 80).
package com.shared.base.feedback.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCompressor {

    public static final int QUALITY = 80;

    private ImageCompressor() {
    }

    /** Writes srcPath re-encoded as JPEG to destPath and returns destPath, or "" when it cannot. */
    public static String compress(String srcPath, String destPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return "";
        }
        try (FileOutputStream out = new FileOutputStream(destPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out) ? destPath : "";
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
        }
    }
}
