package com.telmevia.sdk.ecg.prefs

/**
 * Frame checksum: CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF, no reflection, no final xor;
 * "123456789" gives 0x29B1) over length bytes of data from offset.
 */
object Crc16 {
    fun calculate(data: ByteArray, offset: Int, length: Int): Short {
        var crc = 0xFFFF
        for (i in offset until offset + length) {
            crc = crc xor ((data[i].toInt() and 0xFF) shl 8)
            for (b in 0 until 8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
            }
        }
        return crc.toShort()
    }
}
