/*
 * Wraps one cs2300SDK, initialised once with the application context, behind a process-wide
 * singleton so callers can reset the analyser, scan for it over Wi-Fi, read battery and state, and
 * run a WBC check. A check takes the current user's age, month and day and reports only through
 * its callback: both outcomes become a deviceData NotifyResp pushed to the Notify singleton
 * instead of being returned.
 */
package com.melnovel.melnovel.platforms.pelmetix;

import android.net.wifi.ScanResult;

import cn.pelmetix.cs2300library.WBCCheckCallBack;
import cn.pelmetix.cs2300library.cs2300SDK;
import cn.pelmetix.cs2300library.model.errMsg;
import cn.pelmetix.cs2300library.model.exportSample;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import java.util.List;

public class PlatformPelmetix {
    /**
     * Created eagerly when the class loads. The constructor reads Melnovel.getSingle().getContext(),
     * so Melnovel must already hold its context before anything touches this class.
     */
    private static final PlatformPelmetix INSTANCE = new PlatformPelmetix();
    private cs2300SDK cs2300SDK;

    private PlatformPelmetix() {
        cs2300SDK = new cs2300SDK();
        cs2300SDK.init(Melnovel.getSingle().getContext());
    }

    public static PlatformPelmetix getInstance() {
        return INSTANCE;
    }

    /**
     * 重启
     * @return
     */
    public boolean resetMachine(){
       return cs2300SDK.resetMachine();
    }

    /**
     * 开始检测
     */
    public void startCheck() {
        // The current user is read three times and must be set before this call, since a null user
        // throws NullPointerException before the SDK is reached.
        cs2300SDK.WBCCheck(Melnovel.getSingle().getCurrentUser().age,Melnovel.getSingle().getCurrentUser().month,Melnovel.getSingle().getCurrentUser().day,new WBCCheckCallBack() {
            @Override
            public void OnSuccess(exportSample exportSample) {
                WifiDevice wifiDevice = new WifiDevice();
                // The device is a newly constructed WifiDevice with no details and the raw bytes
                // are empty, so subscribers find the result only in the exportSample payload.
                NotifyResp.BleNotifyData bleNotifyData = new NotifyResp.BleNotifyData(wifiDevice, new byte[0], CmdType.result, exportSample);
                NotifyResp notifyResp = new NotifyResp(true, "获取成功", NotifyType.deviceData, bleNotifyData);
                Notify.getSingle().onNext(notifyResp);
            }

            @Override
            public void OnFail(errMsg errMsg) {
                WifiDevice wifiDevice = new WifiDevice();
                NotifyResp.BleNotifyData bleNotifyData = new NotifyResp.BleNotifyData(wifiDevice, new byte[0], CmdType.result, errMsg);
                // Same shape as the success path but flagged false and carrying errMsg, so
                // listeners tell the outcomes apart by the flag and the payload type.
                NotifyResp notifyResp = new NotifyResp(false, "获取失败", NotifyType.deviceData, bleNotifyData);
                Notify.getSingle().onNext(notifyResp);
            }
        });
    }

    /**
     * 查询设备
     */
    public List<ScanResult> search(){
        return cs2300SDK.scanMachineList();
    }

    /**
     * 查询电量
     * @return
     */
    public short querySoc(){
      return cs2300SDK.querySOC();
    }

    /**
     * 查询状态
     * @return
     */
    public String queryState(){
        return cs2300SDK.queryMachineState().name();
    }
}
