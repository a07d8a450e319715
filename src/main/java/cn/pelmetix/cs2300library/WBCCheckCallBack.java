/*
 * Receives the outcome of cs2300SDK.WBCCheck: OnSuccess gets the graded sample, while OnFail gets
 * both errors and code-500 progress messages.
 */
package cn.pelmetix.cs2300library;

import cn.pelmetix.cs2300library.model.errMsg;
import cn.pelmetix.cs2300library.model.exportSample;

public interface WBCCheckCallBack {
    /**
     * 成功获得检测结果
     */
    void OnSuccess(exportSample result);

    /**
     * 失败事件通知回调
     */
    void OnFail(errMsg error);
}
