/*
 * Builds the byte packets the app writes to the device; nothing is sent here. Most commands use
 * cmd 0x21 with a sub-type byte, a value, and a four-byte little-endian param holding the current
 * Unix time in seconds.
 */
package com.telmevia.sdk.ecg.ble

import com.telmevia.sdk.ecg.bean.MessageBean
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 构建下发命令
 */
object EcgCommands {
    private fun buildPacket(type: Int, value: Int): ByteArray {
        val buffer = ByteBuffer.allocate(4).order( ByteOrder.LITTLE_ENDIAN)
        val current = (System.currentTimeMillis() / 1000).toInt()
        buffer.putInt(current)
        return MessageBean(0x21.toByte(), value, buffer.array(), type.toByte()).toBytes()
    }

    fun buildStatusRequest(): ByteArray {
        return buildPacket(0x05, 0) // 检查状态
    }

    fun buildSetParam(i: Int): ByteArray {
        return buildPacket(0x04, i) // 设置参数
    }

    fun buildIdentify(sn: String): ByteArray {
        // Serial numbers starting with "TA" get a bare cmd 0x12 packet without the time param.
        return if (sn.startsWith("TA")) {
            MessageBean(0x12.toByte(), null).toBytes() // 设备查找
        } else buildPacket(0x64, -1) // 设备查找
    }

    fun buildStartDevice(): ByteArray {
        return buildPacket(0x02, 0) // 启动设备
    }

    fun buildStartMeasure(time: Int): ByteArray {
        return buildPacket(0x00, time) // 启动测量
    }

    fun buildStopMeasure(): ByteArray {
        return buildPacket(0x63, 0) // 停止测量
    }
}
