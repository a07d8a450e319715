// Stand-in for the JieLi bitmap converter library (not on Maven Central): conversion callbacks.
package com.jieli.bmp_convert;

public interface OnConvertListener {

    void onStart(String path);

    void onStop(boolean result, String path);
}
