/*
 * Builds storage paths under a root directory. initRoot must set that root before any path helper
 * runs, or the lateinit root throws. ECG, temp and day folders live under root/ecg and archives
 * under root/zip; the helpers create the folders but not the files. The other members encode
 * values as little-endian bytes: ints, shorts, counted int lists, six-byte local timestamps and a
 * 20-byte header, plus a file copy that appends a trailer.
 */
package com.telmevia.sdk.ecg.prefs

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date

object FileStorage {
    private lateinit var root: File

    /**
     * Rounds up for positive y: ceilDiv(10, 4) = (10 + 3) / 4 = 3, while ceilDiv(8, 4) = 2.
     */
    fun ceilDiv(x: Int, y: Int): Int {
        return (x + y - 1) / y;
    }

    fun initRoot(cacheDir: File) {
        setRoot(cacheDir)
    }

    fun getRoot(): File {
        return root;
    }

    fun setRoot(value: File) {
        root = value
    }

    fun getDayDir(timestamp: Long) :File{
        val ecg = getRoot().let {
            File(it,"ecg")
        }
        // Creates root/ecg/dir<timestamp> with its parents, so timestamp 5 gives the folder dir5;
        // an existing folder is left as is.
        val dir = File(ecg,"dir${timestamp}")
        dir.mkdirs()
        return dir
    }

    fun getTempFileInDir(content:String): File {
        val ecg = getRoot().let {
            File(it,"ecg")
        }
        // Uses the temp1 folder, which is separate from the temp folder of getTempFile, and adds
        // no suffix to content.
        val temp = File(ecg,"temp1")
        temp.mkdirs()
        return File(temp,content)
    }

    fun getEcgFile(content: String): File {
        val ecg = getRoot().let {
            File(it, "ecg")
        }
        ecg.mkdirs()
        // The suffix is added only when missing, so "a" and "a.ecg" both map to root/ecg/a.ecg.
        val chCon = if (content.endsWith(".ecg")) content else "${content}.ecg"
        return File(ecg, chCon)

    }

    fun getTempFile(content: String): File {
        val ecg = getRoot().let {
            File(it, "ecg")
        }
        val temp = File(ecg, "temp")
        temp.mkdirs()
        // Same suffix rule, so "b" becomes root/ecg/temp/b.temp.
        val chCon = if (content.endsWith(".temp")) content else "${content}.temp"
        return File(temp, chCon)
    }

    fun getZipFile(content: String): File {
        val ecg = getRoot().let {
            File(it, "zip")
        }
        ecg.mkdirs()
        // Archives go to root/zip rather than under ecg, and "c" becomes c.z.
        val chCon = if (content.endsWith(".z")) content else "${content}.z"
        return File(ecg, chCon)
    }

    fun copyFileWithTail(target: File, source: File?, tail: ByteArray?): Boolean {
        var fos: FileOutputStream? = null
        var fis: FileInputStream? = null
        try {
            // target is opened first, so it is created or truncated even when the source then
            // fails to open.
            fos = FileOutputStream(target)
            fis = FileInputStream(source)
            val b = ByteArray(2048)
            var n = 0
            // Copies in 2 KB chunks; read returns -1 only at end of file.
            while (fis.read(b).also { n = it } != -1) {
                fos.write(b, 0, n)
            }
            // The tail goes after the full source. A null tail or source throws inside the try and
            // ends in the false path.
            fos.write(tail)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                fos?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            try {
                fis?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            return false
        } catch (e: Throwable) {
            try {
                fos?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            try {
                fis?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            throw e
        }
        try {
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            fis?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return true
    }

    fun intToBytes(value: Int): ByteArray {
        // Little-endian, so 1 becomes 01 00 00 00.
        return ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(value)
            .array()
    }

    fun shortToBytes(value: Short): ByteArray {
        // Little-endian, so 0x0102 becomes 02 01.
        return ByteBuffer.allocate(2)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putShort(value)
            .array()
    }

    fun encodeIntList(values: ArrayList<Int>): ByteArray {
        // The count is one byte, so lists over 127 entries wrap negative and lists over 255 lose
        // their high bits. [5, 6] gives 9 bytes: 02, 05 00 00 00, 06 00 00 00.
        val size = values.size.toByte()
        val buffer = ByteBuffer.allocate(4 * values.size + 1)
            .order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(size)
        for (value in values) {
            buffer.putInt(value)
        }
        return buffer.array()
    }

    fun formatDate(format: String, date: Date): String {
        // A fresh formatter per call means none is shared across threads; the default locale and
        // time zone apply.
        val f = SimpleDateFormat(format)
        return f.format(date)
    }

    fun encodeDateBytes(timestamp: Long): ByteArray {
        // yy keeps two year digits, so every part is at most 99 and fits a signed byte; a time of
        // 14:07:09 ends the array with 14, 7, 9.
        val day = formatDate("yy,MM,dd,HH,mm,ss", Date(timestamp))
        val dayA = day.split(",")
        return ByteArray(6) {
            dayA[it].toByte()
        }
    }

    fun buildHeader(takeTime: Long): ByteArray {
        // 20 bytes, filled exactly: marker at 0-3, head at 4, date at 5-10, startTime at 11-14,
        // ecgLength at 15-18 and minWen at 19.
        val buffer = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4)
            .order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(byteArrayOf(1, 0, 0, 0))
        val head: Byte = 1
        buffer.put(head)
        buffer.put(encodeDateBytes(takeTime))
        val startTime: Int = 0
        // startTime and ecgLength are always written as zero here.
        buffer.putInt(startTime)
        val ecgLength: Int = 0
        buffer.putInt(ecgLength)
        val minWen: Byte = 0
        buffer.put(minWen)

        return buffer.array()
    }

}
