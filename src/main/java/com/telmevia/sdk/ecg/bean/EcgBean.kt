/*
 * Holds one ECG recording's metadata as nullable strings and serializes it through the BaseObject
 * version scheme. read and write handle the eighteen string fields in one fixed order that starts
 * with length, which is not the declaration order. totalTime is not part of that form. Equality
 * and hashing look only at takeTime, so beans with the same take time count as equal in sets and
 * maps. get decodes the rates hex string into bytes, and delete removes the file at filePath.
 */
package com.telmevia.sdk.ecg.bean

import java.io.File
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

open class EcgBean : BaseObject() {
    // 采集时间
    var takeTime: String? = null
    // 用户编号
    var userNo: String? = null
    // 设备号
    var devId: String? = null
    // ECG文件
    var filePath: String? = null
    // 步数
    var bushu: String? = null
    var mode: String? = null
    // gps地址
    var gpsPath: String? = null
    // 睡眠
    var sleepPath: String? = null
    // 心跳
    var heart: String? = null

    var upLine: String? = null
    var downLine: String? = null

    var up: String? = null
    var down: String? = null

    var maxWendu: String? = null
    var minWendu: String? = null
    //温度
    var wendu: String? = null
    var length: String? = null

    /** rates */
    var rates: String? = null

    var totalTime: Long? = null

    /**
     * 将 rates 十六进制字符串转换为字节数组
     * @return byte[]
     */
    fun get(): ByteArray {
        // Two hex characters make one byte, and shr 1 halves the length, so an odd trailing
        // character is dropped. For example, "0aff" gives count 2 and the bytes 0x0a = 10 and
        // 0xff, which toByte stores as -1. rates must be non-null.
        val count: Int = rates!!.length shr 1
        val bytes = ByteArray(count)
        for (i in count - 1 downTo 0) {
            bytes[i] = ("" + rates!![i * 2] + rates!![i * 2 + 1]).toInt(16).toByte()
        }
        return bytes
    }

    fun delete() {
        val file = File(this.filePath)
        // Nothing happens if the file is already gone, and the delete result is not checked.
        if (file.exists()) {
            file.delete()
        }
    }

    @Throws(IOException::class)
    override fun read(oip: ObjectInput,version: Int) {
        // Only version 1 is understood; any other version leaves every field at its current value.
        if (version == 1) {
            length = oip.readUTF()
            userNo = oip.readUTF()
            devId = oip.readUTF()
            filePath = oip.readUTF()
            bushu = oip.readUTF()
            minWendu = oip.readUTF()
            maxWendu = oip.readUTF()
            mode = oip.readUTF()
            gpsPath = oip.readUTF()
            sleepPath = oip.readUTF()
            rates = oip.readUTF()
            up = oip.readUTF()
            down = oip.readUTF()
            upLine = oip.readUTF()
            downLine = oip.readUTF()
            takeTime = oip.readUTF()
            heart = oip.readUTF()
            wendu = oip.readUTF()
        }
    }
    @Throws(IOException::class)
    override fun write(oop: ObjectOutput) {
        // The field order must match read exactly, because the stream carries no field names.
        if (getVersion() == 1) {
            oop.writeUTF(length)
            oop.writeUTF(userNo)
            oop.writeUTF(devId)
            oop.writeUTF(filePath)
            oop.writeUTF(bushu)
            oop.writeUTF(minWendu)
            oop.writeUTF(maxWendu)
            oop.writeUTF(mode)
            oop.writeUTF(gpsPath)
            oop.writeUTF(sleepPath)
            oop.writeUTF(rates)
            oop.writeUTF(up)
            oop.writeUTF(down)
            oop.writeUTF(upLine)
            oop.writeUTF(downLine)
            oop.writeUTF(takeTime)
            oop.writeUTF(heart)
            oop.writeUTF(wendu)
        }
    }

    /**
     * Two beans are equal when they have the same runtime class and equal takeTime, with two nulls
     * counting as equal. All other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false
        val other = other as EcgBean
        if (takeTime != other.takeTime) return false
        return true
    }

    override fun hashCode(): Int {
        // Matches equals: 31 plus the takeTime hash, or 31 when takeTime is null.
        return 31 + if (takeTime == null) 0 else takeTime.hashCode()
    }

    override fun toString(): String {
        return "EcgBean [takeTime = " + takeTime + ", userNo=" + userNo + ", devId=" + devId + ", filePath=" + filePath + ", bushu=" + bushu + ", minWendu=" + minWendu + ", maxWendu=" + maxWendu + ", mode=" + mode + ", gpsPath=" + gpsPath + ", sleepPath=" + sleepPath + ", heart=" + heart + ", rates=" + rates + "]"
    }


    companion object {
        /**
         * Stream class version for Java serialization; changing it makes previously serialized
         * data unreadable.
         */
        private const val serialVersionUID: Long = 4863819804670460867
    }
}
