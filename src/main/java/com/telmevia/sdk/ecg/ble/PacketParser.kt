/*
 * Parses device packets one byte per feed call and keeps its position in state, so a packet may be
 * split across chunks. A packet is '[', cmd (1 byte), seq (4), length (2), measure state (1),
 * payload, checksum (2), ']', with multi-byte fields little-endian. Those 12 fixed bytes match
 * fixedLength, so the length field counts the whole packet. feed returns a MessageBean only on the
 * byte that closes a packet that passes check(), and null for every other byte. A length below 12
 * or a missing ']' drops back to waiting for '['.
 */
package com.telmevia.sdk.ecg.ble

import com.telmevia.sdk.ecg.bean.MessageBean
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Description: 按字节解析设备数据包（以 '[' 开头，']' 结尾）
 */
class PacketParser {
    private var state = 0
    private var cmd: Byte = 0
    private var seq = 0
    private var msgLength: Short = 0
    private var payloadRemaining = 0
    private var payloadIndex = 0
    private var checksum: Short = 0
    private var payload: ByteArray? = null
    private val buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
    private var measureState:Byte = 0 // 测量状态
    private val fixedLength = 12
    /**
     * A non-zero value means a packet is partly read; BleDispatcher uses this to decide whether to
     * start a pending parser.
     */
    fun getState(): Int {
        return state
    }

    fun feed(d: Byte, idx: Int): MessageBean? {
        when (state) {
            0 -> {
                // A frame can start only at idx 0: the start of a chunk, or right after a frame
                // that ended in it. A '[' further in is treated as data.
                if (d.toInt() == '['.code && idx == 0) {
                    state = 1
                }
            }

            1 -> {
                // buffer is shared by seq, length and checksum, and this rewind resets the
                // position of 2 left by the previous packet's checksum.
                buffer.rewind()
                cmd = d
                state = 2
            }

            2 -> {
                buffer.put(d)
                if (buffer.position() == 4) {
                    buffer.rewind()
                    seq = buffer.int
                    buffer.rewind()
                    state = 4
                }
            }

            4 -> {
                buffer.put(d)
                if (buffer.position() == 2) {
                    buffer.rewind()
                    msgLength = buffer.short
                    buffer.rewind()
                    state = 6
                }
            }
            6 -> {
                measureState = d
                // Example: length 20 leaves 8 payload bytes and length 12 leaves none. Anything
                // below 12 cannot hold the fixed fields, so the packet is dropped.
                if (msgLength < fixedLength) {
                    state = 0
                }
                else if (msgLength.toInt() == fixedLength) {
                    payload = null
                    state = 8
                }
                else {
                    payloadRemaining = msgLength - fixedLength
                    payloadIndex = 0
                    state = 7
                    payload = ByteArray(payloadRemaining)
                }
            }
            7 -> {
                payloadRemaining--
                payload!![payloadIndex++] = d
                if (payloadRemaining == 0) {
                    state = 8
                }
            }
            8 -> {
                buffer.put(d)
                if (buffer.position() == 2) {
                    buffer.rewind()
                    checksum = buffer.short
                    state = 9
                }
            }
            9 -> {
                state = 0
                if (d.toInt() == ']'.code) {
                    val mb = MessageBean()
                    mb.cmd = cmd
                    mb.seq = seq
                    mb.msgLength = msgLength
                    mb.param = payload
                    mb.checksum = checksum
                    mb.state = measureState
                    if (mb.check()) {
                        return mb
                    }
                }
            }
        }
        return null
    }

    companion object {
        private val shared = PacketParser()
    }
}
