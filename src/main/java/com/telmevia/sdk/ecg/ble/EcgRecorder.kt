/*
 * Builds a saved ECG recording from the temporary message file written during capture. saveEcgFile
 * reads every stored message and orders them by seq. It then pulls them back through
 * nextMessagePair, which pairs each even seq with the next message and converts both with
 * toEcgMessage. Each pair is written after a header. appendRawBytes turns the first filtered bytes
 * into a hex summary, and the loop tracks temperature, steps and heart rate for the returned
 * EcgBean. The scaler and filter chain carry state across messages and are reset before each save.
 */
package com.telmevia.sdk.ecg.ble

import android.util.Log
import com.telmevia.sdk.ecg.bean.EcgBean
import com.telmevia.sdk.ecg.bean.EcgMessageBean
import com.telmevia.sdk.ecg.bean.MessageBean
import com.telmevia.sdk.ecg.ble.filter.EcgFilterChain
import com.telmevia.sdk.ecg.ble.filter.ScaleTracker
import com.telmevia.sdk.ecg.prefs.EcgStore
import com.telmevia.sdk.ecg.prefs.FileStorage
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date

class EcgRecorder(maxLength: Int) {
    companion object {
    }

    /**
     * Maximum number of message pairs saveEcgFile writes; a pair counts as one.
     */
    private var maxLength = 0
    private var reader: ObjectInputStream? = null
    /**
     * When set, readMessage serves these seq-ordered messages instead of reading the stream,
     * returning null at their end.
     */
    private var pendingMessages: Iterator<MessageBean>? = null

    private var quantizer = EcgFilterChain()
    private val scaler = ScaleTracker()

    private var bufferLength = 0
    /**
     * Holds 1500 filtered sample bytes, which is six 250-byte frames, before they are turned into
     * rates.
     */
    private val rawBuffer = ByteArray(1500)
    /**
     * Hex form of rawBuffer. Once it is non-null and the buffer is full, appendRawBytes copies
     * nothing more.
     */
    private var rates: String? = null

    init {
        this.maxLength = maxLength
    }

    fun toEcgMessage(temp: MessageBean): EcgMessageBean? {
        // Payload layout, little-endian: battery, lead-off and rr bytes, then moving and
        // temperature shorts and a step int (11 bytes), followed by the sample bytes.
        val reader = ByteBuffer.wrap(temp.param).order(ByteOrder.LITTLE_ENDIAN)
        val message = EcgMessageBean(temp.seq, 0)
        try {
            message.bat = reader.get()
            message.leadoff = reader.get()
            message.rr = reader.get()
            message.moving = reader.getShort()
            message.temp = reader.getShort()
            message.step = reader.getInt()
            message.status = temp.state
            // The sample byte count is msgLength minus 23. Only 250 bytes (125 shorts, e.g.
            // msgLength 273) are converted; any other size falls through to null, and a negative
            // size or short payload throws and also yields null.
            val buffer = ByteArray(temp.msgLength - 23)
            reader.get(buffer)
            val ints = IntArray(125)
            when (buffer.size) {
                250 -> {
                    val buf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN)
                    for (i in 0 until 125) {
                        // Each sample passes through the shared scaler and filter chain, so
                        // results depend on every message converted before.
                        ints[i] = scaler.scale(buf.short.toFloat()).toInt()
                        ints[i] = quantizer.filter(ints[i])
                    }
                    // Filtered samples overwrite the same 250-byte array, which becomes ecg_data.
                    // With lead-off flag 1 every sample is Short.MAX_VALUE instead, though the
                    // filters have still advanced.
                    buf.rewind()
                    if (message.leadoff.toInt() == 1) {
                        for (i in 0 until 125) {
                            buf.putShort(Short.MAX_VALUE)
                        }
                    } else {
                        for (i in 0 until 125) {
                            buf.putShort(ints[i].toShort())
                        }
                    }
                    val newBuffer = buf.array()
                    message.ecg_data = newBuffer
                    return message
                }
            }
        } catch (ignored: Throwable) {
        }
        return null
    }

    fun readMessage(): MessageBean? {
        if (pendingMessages != null) {
            return if (pendingMessages!!.hasNext()) pendingMessages!!.next() else null
        }
        try {
            // Any read failure, including end of stream or a wrong type, returns null.
            return reader!!.readObject() as MessageBean
        } catch (ignored: Throwable) {
        }
        return null
    }

    fun appendRawBytes(buffer: ByteArray): String? {
        // Copies bytes until 1500 are held, dropping the excess. The first call after the buffer
        // fills, with rates still null, instead converts all 1500 bytes and ignores its own input.
        if (bufferLength < 1500 || rates != null) {
            for (i in buffer.indices) {
                if (bufferLength >= 1500) {
                    break
                }
                rawBuffer[bufferLength++] = buffer[i]
            }
        } else {
            // 缓冲区满后转成十六进制字符串
            val builder = StringBuffer(3000)
            for (i in 0 until 1500) {
                // toHexString of a negative byte gives eight digits, e.g. -128 gives ffffff80, so
                // only the last two are kept; a one-digit result such as a gets a leading 0.
                var part = Integer.toHexString(rawBuffer[i].toInt())
                if (part.length < 2) {
                    builder.append(0)
                } else {
                    part = part.substring(part.length - 2)
                }
                builder.append(part)
            }
            val rates2 = builder.toString()
            setRates(rates2)
            return rates2
        }
        return null
    }

    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    fun setRates(rates2: String?) {
        rates = rates2
    }

    /**
     * Skips odd-seq messages. An even seq is paired only with the immediately following message
     * when that message has seq+1; otherwise the second message is dropped too and the search
     * resumes. A pair where either conversion fails is skipped.
     */
    fun nextMessagePair(): Array<EcgMessageBean>? {
        return try {
            while (true) {
                val mb1 = readMessage() ?: break

                if (mb1.seq % 2 == 1) continue

                val mb2 = readMessage() ?: break
                if (mb1.seq + 1 != mb2.seq) {
                    continue
                }

                val msg1 = toEcgMessage(mb1)
                val msg2 = toEcgMessage(mb2)
                if (msg1 != null && msg2 != null) {
                    return arrayOf(msg1, msg2)
                }
            }
            null
        } catch (ignored: Throwable) {
            null
        }
    }

    @Synchronized
    fun saveEcgFile(): EcgBean? {
        // The capture timestamp names both the output file and the temp file the messages were
        // written to.
        val date = EcgStore.getStaticTktm()
        val ecgFile: File
        val outStream: FileOutputStream
        try {
            val fileName = FileStorage.formatDate("yyyyMMddHHmmss", Date(date))
            ecgFile = FileStorage.getEcgFile(fileName)
            outStream = FileOutputStream(ecgFile)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        try {
            try {
                val header = FileStorage.buildHeader(date)
                outStream.write(header)
                bufferLength = 0
                rates = null
                val input = FileInputStream(FileStorage.getTempFileInDir(date.toString()))
                reader = try {
                    ObjectInputStream(input)
                } catch (e: IOException) {
                    input.close()
                    throw e
                }
                // 缓存从文件读出来的数据, 按 seq 存放
                val maxSize = 1900000
                val tempMsgs = arrayOfNulls<MessageBean>(maxSize)
                var tempSize = 0
                try {
                    while (true) {
                        val mb = reader!!.readObject() as MessageBean
                        tempMsgs[mb.seq] = mb
                        tempSize++
                    }
                } catch (ig2: Throwable) {
                    try {
                        reader!!.close()
                    } catch (ig: Throwable) {
                    }
                }
                val msgs = ArrayList<MessageBean>(tempSize)
                for (item in tempMsgs) {
                    if (item != null) {
                        msgs.add(item)
                    }
                }
                // From here readMessage serves the sorted list, and the scaler and a fresh filter
                // chain start clean so earlier conversions don't shape this file.
                pendingMessages = msgs.iterator()
                scaler.reset()
                quantizer = EcgFilterChain()

                var msgCount = 0
                var heart: Short = 0
                var steps = 0
                var temps: Short = 0
                var minWendu = Int.MAX_VALUE
                var maxWendu = Int.MIN_VALUE
                try {
                    while (true) {
                        val messages = nextMessagePair() ?: break
                        val msg1 = messages[0]
                        val msg2 = messages[1]
                        if (msg1 != null) {
                            if (msg1.seq + 1 == msg2.seq) {
                                // Heart rate keeps the last positive value, while steps and
                                // temperature keep the last pair's values.
                                if (msg1.hr > 0) {
                                    heart = msg1.hr
                                }
                                steps = msg1.step
                                ++msgCount
                                temps = msg1.temp
                                if (msg1.temp > maxWendu) {
                                    maxWendu = msg1.temp.toInt()
                                }
                                if (msg1.temp < minWendu) {
                                    minWendu = msg1.temp.toInt()
                                }
                                // Writes the first message through its own writeFile, and only the
                                // samples of the second.
                                msg1.writeFile(outStream)
                                outStream.write(msg2.ecg_data)
                                // Only pairs past seq 20 feed the summary. With 250-byte frames,
                                // three pairs fill the buffer and the fourth pair's first message
                                // produces rates.
                                if (rates == null && msg1.seq > 20) {
                                    appendRawBytes(msg1.ecg_data)
                                    appendRawBytes(msg2.ecg_data)
                                }
                                // msgCount counts pairs, so at most maxLength pairs are written.
                                if (msgCount >= maxLength) {
                                    break
                                }
                            }
                        } else {
                            break
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure while writing pairs discards the whole result.
                    e.printStackTrace()
                    if (reader != null) {
                        try {
                            reader!!.close()
                        } catch (e2: IOException) {
                        }
                    }
                    try {
                        outStream.close()
                    } catch (e2: IOException) {
                        e2.printStackTrace()
                    }
                    return null
                }

                if (reader != null) {
                    try {
                        reader!!.close()
                    } catch (e: IOException) {
                    }
                }

                val entity = EcgBean()
                entity.userNo = "xxx"
                entity.wendu = temps.toString()
                entity.takeTime = date.toString()
                // With no pairs written, length is 0, and maxWendu and minWendu keep Int.MIN_VALUE
                // and Int.MAX_VALUE.
                entity.length = msgCount.toString()
                entity.mode = 0.toString()
                entity.heart = heart.toString()
                entity.bushu = steps.toString()
                entity.devId = ""
                entity.maxWendu = maxWendu.toString()
                entity.minWendu = minWendu.toString()
                // Null when fewer than four pairs with seq above 20 were written.
                entity.rates = this.rates
                entity.filePath = ecgFile.absolutePath
                Log.i("tag_ble", "保存.ecg文件成功 文件长度: " + entity.length + "  文件路径: " + entity.filePath)
                return entity
            } catch (e: IOException) {
                // If the header write or the temp file open fails, null is returned; the output
                // stream is still closed below.
                e.printStackTrace()
                return null
            }
        } finally {
            try {
                outStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
