// Stand-in for the JieLi RCSP library (not on Maven Central): task progress callbacks.
package com.jieli.jl_rcsp.task;

public interface SimpleTaskListener {

    void onBegin();

    void onError(int code, String reason);

    void onFinish();
}
