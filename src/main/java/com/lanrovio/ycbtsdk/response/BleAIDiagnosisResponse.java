/*
 * Listener that receives one AIDataBean for each AI diagnosis result.
 */
package com.lanrovio.ycbtsdk.response;

import com.lanrovio.ycbtsdk.bean.AIDataBean;

public interface BleAIDiagnosisResponse {

    void onAIDiagnosisResponse(AIDataBean aiDataBean);
}
