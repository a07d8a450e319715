/*
 * Carries one sequenced ECG packet: measurement fields plus a raw sample block. write and read use
 * the BaseObject stream, which stores multi-byte values big-endian and puts a length prefix before
 * ecg_data. writeFile emits the same fields in the same order as little-endian bytes through
 * FileStorage, with no length prefix and no version byte. status is kept in neither form.
 */
package com.telmevia.sdk.ecg.bean

import com.telmevia.sdk.ecg.prefs.FileStorage
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

class EcgMessageBean() : BaseObject() {
    var status: Byte = 0
    var seq: Int = 0
    var bat: Byte = 0
    var leadoff: Byte = 0
    var hr: Short = 0
    var arr: Short = 0
    var rr: Byte = 0
    var moving: Short = 0
    var SP: Short = 0
    var temp: Short = 0

    var step: Int = 0
    lateinit var ecg_data: ByteArray
    /**
     * A dataSize of zero or less leaves ecg_data unassigned, so reading it, write and writeFile
     * all throw until it is set.
     */
    constructor(seq: Int, dataSize: Int) : this() {
        this.seq = seq
        if (dataSize > 0) {
            this.ecg_data = ByteArray(dataSize)
        }
    }
    private fun encodeIntField(value: Int): ByteArray {
        return FileStorage.intToBytes(value)
    }

    private fun encodeShortField(value: Short): ByteArray {
        return FileStorage.shortToBytes(value)
    }


    @Throws(IOException::class)
    override fun read(oip: ObjectInput,version: Int) {
        seq = oip.readInt()
        bat = oip.readByte()
        leadoff = oip.readByte()
        hr = oip.readShort()
        arr = oip.readShort()
        rr = oip.readByte()
        moving = oip.readShort()
        SP = oip.readShort()
        temp = oip.readShort()
        step = oip.readInt()
        // write puts the data size before the samples, so any size reads back whole.
        ecg_data = ByteArray(oip.readInt())
        oip.readFully(ecg_data)
    }

    @Throws(IOException::class)
    override fun write(oop: ObjectOutput) {
        // This order must mirror read exactly.
        oop.writeInt(seq)
        oop.writeByte(bat.toInt())
        oop.writeByte(leadoff.toInt())
        oop.writeShort(hr.toInt())
        oop.writeShort(arr.toInt())

        oop.writeByte(rr.toInt())
        oop.writeShort(moving.toInt())
        oop.writeShort(SP.toInt())
        oop.writeShort(temp.toInt())
        oop.writeInt(step)
        oop.writeInt(ecg_data.size)
        oop.write(ecg_data)
    }

    @Throws(IOException::class)
    fun writeFile(out: FileOutputStream){
        out.write(encodeIntField(seq))
        // write(Int) keeps only the low 8 bits, so each byte field takes one byte.
        out.write(bat.toInt())
        out.write(leadoff.toInt())
        out.write(encodeShortField(hr))
        out.write(encodeShortField(arr))
        out.write(rr.toInt())
        out.write(encodeShortField(moving))
        out.write(encodeShortField(SP))
        out.write(encodeShortField(temp))
        out.write(encodeIntField(step))
        out.write(ecg_data)
    }
    override fun toString(): String {
        return "EcgMessageBean [status=" + status + ", seq=" + seq + ", bat=" + bat + ", leadoff=" + leadoff + ", hr=" + hr + ", arr=" + arr + ", rr=" + rr + ", moving=" + moving + ", temp=" + temp + ", step=" + step + "]"
    }


    companion object {
        private const val serialVersionUID: Long = 7421121970393319990
    }
}
