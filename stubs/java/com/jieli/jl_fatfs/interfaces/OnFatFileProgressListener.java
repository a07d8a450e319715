// Stand-in for the JieLi FAT file system library (not on Maven Central): file operation progress.
package com.jieli.jl_fatfs.interfaces;

public interface OnFatFileProgressListener {

    void onStart(String path);

    void onProgress(float progress);

    /**
     * @param result 0 on success
     */
    void onStop(int result);
}
