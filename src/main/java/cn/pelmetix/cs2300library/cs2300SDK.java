/*
 * Runs white-cell checks on a device through the native library and reports to a WBCCheckCallBack.
 * init creates a single-thread executor and initializes the native core, and WBCCheck queues each
 * check as one task on it. A task calls startWBCCheck, waits, calls processPluseData and then
 * getWBCCheckdata, fills in the age and time, and has utils.AnalysisRecvData grade the values
 * before OnSuccess. Progress messages and errors both go to OnFail. The volatile state is WORKING
 * while a task runs and FREE after it; init must come before WBCCheck and scanMachineList.
 */
package cn.pelmetix.cs2300library;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.pelmetix.cs2300library.model.errMsg;
import cn.pelmetix.cs2300library.model.exportSample;
import cn.pelmetix.cs2300library.model.machineState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class cs2300SDK {
    private final static String TAG = "cs2300SDK";


    /**
     * Null until init and again after dispose; WBCCheck reports code 300 instead of queuing while
     * it is null.
     */
    private ExecutorService executorService = null;
    private SDKNativeLib lib = new SDKNativeLib();

    private Context m_context;

    /**
     * Written by the worker thread and read by queryMachineState on the caller's thread, hence
     * volatile so callers see the latest value.
     */
    private volatile machineState state = machineState.FREE;

    /**
     * 开启线程池
     * 调用ndk方法，同时初始化NDK相关资源
     */
    public void init(Context context) {
        // One worker thread, so checks run one after another in the order WBCCheck was called.
        executorService = Executors.newSingleThreadExecutor();
        m_context = context;
        lib.initCore();
    }

    /**
     * 调用ndk方法，同时关闭线程池和资源释放
     */
    public void dispose() {
        if (executorService != null) {
            // Queued behind the submitted checks, so the native side is freed only after they
            // have finished with it.
            executorService.submit(() -> lib.disPoseall());
            executorService.shutdown();
            // Clearing the field makes later WBCCheck calls report code 300 rather than submit to
            // the shut-down executor.
            executorService = null;
        } else {
            // Without an executor (init never ran, or dispose already ran) the native side is
            // freed at once on the calling thread.
            lib.disPoseall();
        }
    }

    /**
     * With a null callback every progress message and error is dropped.
     */
    private void callerrinterface(WBCCheckCallBack callBack, errMsg errmsg) {
        if (callBack != null) {
            callBack.OnFail(errmsg);
        }
    }

    /**
     * 扫描当前可用的wifi列表
     */
    public List<ScanResult> scanMachineList(){
        List<ScanResult> machinelist = new ArrayList<>();
        // m_context is set only by init, so this needs init to have run.
        WifiManager wifiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
        //开启wifi
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // The list holds the results of the latest scan the system made; this method starts no new
        // scan.
        List<ScanResult> wifiList = wifiManager.getScanResults();
        for (ScanResult scanResult : wifiList) {
            // Case-sensitive substring test on the SSID.
            if(scanResult.SSID.contains("pelmetix")){
                machinelist.add(scanResult);
            }
        }
        return machinelist;
    }

    /**
     * 查询当前设备的状态
     */
    public machineState queryMachineState() {
        return this.state;
    }

    /**
     * 重置设备，使设备回到空闲状态
     */
    public boolean resetMachine() {
        // state becomes FREE before the native reset, whatever that call returns.
        state = machineState.FREE;
        return lib.resetMachine();
    }

    public short querySOC() {
        return lib.querySOC();
    }

    /**
     * 查询当前设备标识
     */
    public String queryMachineID()
    {
        String machid = lib.queryMachineID();
        // IDs of 25 characters or more lose their first 6 and last 2 characters, e.g. 30
        // characters give 22; null or shorter IDs give an empty string.
        if (machid != null && machid.length() > 24) {
            machid = machid.substring(6);
            machid = machid.substring(0, machid.length() - 2);
        }
        else {
            machid = "";
        }
        return machid;
    }


    /**
     * 开始检测
     */
    public void WBCCheck(final int age, final int monthofage, final int dayofage, final WBCCheckCallBack wbcCheckCallBack) {
        if(executorService == null) {
            callerrinterface(wbcCheckCallBack, new errMsg(300, "cs2300sdk没有初始化"));
            return;
        }
        // Each call queues one task; a check submitted while another runs waits for it.
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    state = machineState.WORKING;
                    short rs = 0;
                    //启动实验，同时区分实验是否正常启动
                    rs = lib.startWBCCheck();
                    // startWBCCheck returns 0 when the run started; 1, -1 and -2 map to errors
                    // 302, 301 and 311, and any other nonzero value ends the task below with no
                    // callback.
                    switch(rs) {
                        case 1:
                            //芯片异常
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(302, "芯片异常，请更换芯片重试！"));
                            break;
                        case -1:
                            //设备通讯失败
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(301, "设备通讯失败,请重试"));
                            break;
                        case -2:
                            //已经过期
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(311, "SDK已过期"));
                            break;
                    }

                    // An early return still passes through finally, which resets the machine and
                    // sets state FREE.
                    if (rs != 0)
                        return;

                    //开始检测
                    callerrinterface(wbcCheckCallBack, new errMsg(500, "正在启动检测"));
                    // Fixed waits of 5 s and then 20 s; an interrupt only prints its stack trace
                    // and the check goes on.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Progress steps use OnFail with code 500, so callers tell them from errors by
                    // the code.
                    callerrinterface(wbcCheckCallBack, new errMsg(500, "设备正在进样"));
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    callerrinterface(wbcCheckCallBack, new errMsg(500, "正在采集数据"));

                    //调用本地方法，处理脉冲数据
                    rs = lib.processPluseData(age, monthofage, dayofage);
                    Log.i(TAG, "rs=" + rs);
                    // processPluseData returns 0 on success; 1, -1 and 2 map to 304, 303 and 305,
                    // and other nonzero values end the task without a callback.
                    switch (rs) {
                        case 1:
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(304, "芯片空载或堵塞"));
                            break;
                        case -1:
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(303, "通讯错误，没有接收到脉冲信号"));
                            break;
                        case 2:
                            state = machineState.FREE;
                            callerrinterface(wbcCheckCallBack, new errMsg(305, "用户主动放弃检测"));
                            break;
                    }

                    if (rs != 0)
                        return;

                    //分析数据------------------------------------------
                    callerrinterface(wbcCheckCallBack, new errMsg(500, "正在分析数据"));
                    //调用本地方法，计算分析数据
                    exportSample exportdata = lib.getWBCCheckdata(rs);
                    // rs is 0 here, since every nonzero value returned above; the age fields are
                    // set before AnalysisRecvData because it reads the age from the sample.
                    exportdata.setAge(age);
                    exportdata.setAgemonth(monthofage);
                    exportdata.setAgeday(dayofage);
                    exportdata.setCreatetime(new Date());
                    // Fills each item's reference range text and low/normal/high flag in place.
                    utils.AnalysisRecvData(exportdata);

                    //通知检测结果-----------------------------------------
                    if (wbcCheckCallBack != null) {
                        state = machineState.FREE;
                        wbcCheckCallBack.OnSuccess(exportdata);
                    }
                } catch (Exception ex) {
                    // An exception ends the check with code 301, reported before the message is
                    // logged.
                    state = machineState.FREE;
                    callerrinterface(wbcCheckCallBack, new errMsg(301, "设备通讯失败,请重试"));
                    Log.e(TAG, ex.getMessage());
                    return;
                } finally {
                    // Runs after success, after each early return and after the catch, so every
                    // check ends with a native reset and state FREE.
                    state = machineState.FREE;
                    lib.resetMachine();
                }
            }
        });
    }
}
