package com.lanrovio.ycbtsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.FileOutputStream;

/**
 * Custom dial image: the background at srcPath, with text drawn on it when enabled (at x, y, in
 * colour as ARGB, textSize pixels high), written as PNG to targetPath; type is not used.
 */
public class DialUtils {

    public interface DialProgressListener {
        void onResult(boolean success, String path);
    }

    private static final DialUtils INSTANCE = new DialUtils();

    public static DialUtils getInstance() {
        return INSTANCE;
    }

    public void setDialCustomize(Context context, String srcPath, String targetPath, int type, String text, int x, int y, int color, int textSize,
            boolean enable, DialProgressListener listener) {
        boolean ok = false;
        Bitmap src = BitmapFactory.decodeFile(srcPath);
        if (src != null) {
            Bitmap dial = src.copy(Bitmap.Config.ARGB_8888, true);
            if (enable && text != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setTextSize(textSize);
                new Canvas(dial).drawText(text, x, y, paint);
            }
            try (FileOutputStream out = new FileOutputStream(targetPath)) {
                ok = dial.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                YCBTLog.e("setDialCustomize " + e.getMessage());
            }
        }
        if (listener != null) {
            listener.onResult(ok, targetPath);
        }
    }
}
