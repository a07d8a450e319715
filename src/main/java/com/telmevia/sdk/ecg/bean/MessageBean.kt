/*
 * Frames a device message as bytes and checks a received one against its CRC. The layout is: start
 * byte 91, cmd, seq as 4 little-endian bytes, msgLength as 2 little-endian bytes, state, the
 * optional param payload, a 2-byte little-endian checksum and end byte 93. toBytes computes the
 * checksum with Crc16, stores it in the checksum field and then appends it. check rebuilds the
 * same bytes and compares a fresh CRC with whatever checksum already holds, so a received message
 * needs checksum set before check is called.
 */
package com.telmevia.sdk.ecg.bean

import com.telmevia.sdk.ecg.prefs.Crc16
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class MessageBean : Serializable {
    var cmd: Byte = 0
    var seq: Int = 0
    var msgLength: Short = 0
    var state: Byte = 0
    /**
     * Written by toBytes or by whoever fills in an incoming frame; check only reads it.
     */
    var checksum: Short = 0

    var param: ByteArray? = null
    var head: Boolean = false

    constructor()

    constructor(cmd: Byte, param: ByteArray?) : this(
        cmd = cmd,
        param = param,
        seq = 0,
        state = 0
    )

    @JvmOverloads
    constructor(cmd: Byte, seq: Int, param: ByteArray?, state: Byte = 0) {
        this.cmd = cmd
        this.seq = seq
        this.param = param
        // Twelve is the fixed frame overhead: 1 start + 1 cmd + 4 seq + 2 length + 1 state + 2
        // checksum + 1 end. A 3-byte param therefore gives msgLength 15.
        this.msgLength = (if (param != null) {
            param.size + 12
        } else {
            12
        }).toShort()
        this.state = state
    }

    /**
     * Little-endian, so seq 1 becomes the bytes 01 00 00 00.
     */
    fun byInt(temp: Int): ByteArray {
        val bb = ByteBuffer.allocate(4)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        bb.putInt(temp)
        return bb.array()
    }

    fun byShort(temp: Short): ByteArray {
        val bb = ByteBuffer.allocate(2)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        bb.putShort(temp)
        return bb.array()
    }

    fun check(): Boolean {
        val byteArrayOutputStream = ByteArrayOutputStream()
        byteArrayOutputStream.write(91)
        byteArrayOutputStream.write(cmd.toInt())
        try {
            byteArrayOutputStream.write(byInt(seq))
            byteArrayOutputStream.write(byShort(msgLength))
            byteArrayOutputStream.write(state.toInt())
            if (param != null) {
                byteArrayOutputStream.write(param)
            }
            val byteArray = byteArrayOutputStream.toByteArray()
            // The CRC skips the start byte and covers msgLength - 4 bytes, which is cmd through
            // param. With msgLength 15 that is indices 1 to 11. If the CRC call throws, the catch
            // makes check return false.
            val crc = Crc16.calculate(byteArray, 1, msgLength.toInt() - 4)
            return checksum == crc
        } catch (th: Throwable) {
            return false
        }
    }

    fun toBytes(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream(msgLength.toInt())
        byteArrayOutputStream.write(91)
        byteArrayOutputStream.write(cmd.toInt())
        try {
            byteArrayOutputStream.write(byInt(seq))
            byteArrayOutputStream.write(byShort(msgLength))
            byteArrayOutputStream.write(state.toInt())
            if (param != null) {
                byteArrayOutputStream.write(param)
            }
            val by = byteArrayOutputStream.toByteArray()
            // Uses the same span as check, so a frame built here passes check on the same object.
            checksum = Crc16.calculate(by, 1, msgLength.toInt() - 4)
            byteArrayOutputStream.write(byShort(checksum))
            byteArrayOutputStream.write(93)
        } catch (th: Throwable) {
        }
        // If a write or the CRC throws, the exception is ignored and the bytes written so far are
        // returned.
        return byteArrayOutputStream.toByteArray()
    }

    override fun toString(): String {
        return "MessageBean [cmd=" + cmd + ", seq=" + seq + ", msgLength=" + msgLength + ", state=" + state + ", checksum=" + checksum + "]"
    }

}
