// Stand-in for the JieLi bitmap converter library (not on Maven Central): decodes the image with
// android.graphics and writes it to the target as PNG; the watch-specific formats are not made, so
// the mode is not used.
package com.jieli.bmp_convert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

public class BmpConvert {

    public void bitmapConvert(int mode, String srcPath, String targetPath, OnConvertListener listener) {
        listener.onStart(srcPath);
        boolean ok = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(targetPath)) {
                ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception ignored) {
            }
        }
        listener.onStop(ok, targetPath);
    }

    public void release() {
    }
}
