package com.telmevia.sdk.ecg.biz

import com.telmevia.sdk.ecg.bean.EcgBean

/**
 * Description: 静态心电业务回调接口
 */
interface StaticEcgCallback {
    /**
     * 命令下发完成收到第一次数据回调
     *
     * @param startTime 毫秒时间戳
     */
    fun onStartMeasure(startTime: Long)

    /**
     * 非心电数据
     *
     * @param seq         小包序号
     * @param electricity 电量
     * @param leadsFail   脱落状态
     * @param heartRate   心率
     * @param temperature 温度
     */
    fun onNoEcgData(seq: Int, electricity: Int, leadsFail: Int, heartRate: Int, temperature: Int)

    /**
     * 实时心电数据
     *
     * @param seq  小包顺序号
     * @param data 心电数据
     */
    fun onEcgData(seq: Int, data: FloatArray)

    /**
     * 停止采集
     */
    fun onStopMeasure()

    /**
     * 测量结束
     */
    fun onDone(ecgBean: EcgBean?)

    /**
     * 版本号
     */
    fun onVersion(version: String)
}
