package com.telmevia.sdk.ecg.ble

import com.telmevia.sdk.ecg.bean.MessageBean
import com.telmevia.sdk.ecg.prefs.EcgStore
import com.telmevia.sdk.ecg.prefs.FileStorage
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

class MessageFileWriter {
    private var writer: ObjectOutputStream? = null
    private var lastSeq = -1

    @Throws(IOException::class)
    fun openWriter() {
        if (writer == null) {
            val fileName = EcgStore.getStaticTktm().toString()

            val file = FileStorage.getTempFileInDir(fileName)

            // Opened lazily, once per instance. Append mode keeps earlier data in the file for the
            // same timestamp; a file that already holds a stream gets a reset marker in place of a
            // second header, so one reader reads all of it.
            val append = file.length() > 0
            val fileStream = FileOutputStream(file, true)
            writer = if (append) object : ObjectOutputStream(fileStream) {
                override fun writeStreamHeader() {
                    reset()
                }
            } else ObjectOutputStream(fileStream)
        }
    }

    fun close() {
        try {
            writer?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun writeMessage(mb: MessageBean) {
        try {
            openWriter()
            // lastSeq only ever grows, so out-of-order messages do not lower it.
            if (lastSeq < mb.seq) {
                lastSeq = mb.seq
            }
            writer!!.writeObject(mb)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
