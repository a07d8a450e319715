package com.lanrovio.ycbtsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.FileOutputStream;

/**
 * Custom dial image: the background at srcPath, with text drawn on it when enabled, written as PNG
 * to targetPath. The arguments are read from their names and use: arg1/arg2 the text position,
 * arg3 its colour (ARGB), arg4 its size in pixels; type is not used.
 */
public class DialUtils {

    public interface DialProgressListener {
        void onResult(boolean success, String path);
    }

    private static final DialUtils INSTANCE = new DialUtils();

    public static DialUtils getInstance() {
        return INSTANCE;
    }

    public void setDialCustomize(Context context, String srcPath, String targetPath, int type, String text, int arg1, int arg2, int arg3, int arg4,
            boolean enable, DialProgressListener listener) {
        boolean ok = false;
        Bitmap src = BitmapFactory.decodeFile(srcPath);
        if (src != null) {
            Bitmap dial = src.copy(Bitmap.Config.ARGB_8888, true);
            if (enable && text != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(arg3);
                paint.setTextSize(arg4);
                new Canvas(dial).drawText(text, arg1, arg2, paint);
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
