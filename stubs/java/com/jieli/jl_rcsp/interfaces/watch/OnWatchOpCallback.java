// Stand-in for the JieLi RCSP library (not on Maven Central): result of a watch operation.
package com.jieli.jl_rcsp.interfaces.watch;

import com.jieli.jl_rcsp.model.base.BaseError;

public interface OnWatchOpCallback<T> {

    void onSuccess(T result);

    void onFailed(BaseError error);
}
