/*
 * Wraps an ObjectOutput and passes each call straight through, except writeUTF, which puts a
 * marker byte 1 before the string. Streams written this way must be read with XObjectInput, whose
 * readUTF consumes that marker before the string.
 */
package com.telmevia.sdk.ecg.bean

import java.io.ObjectOutput

/**
 * IO 序列化
 */
class XObjectOutput(val oot: ObjectOutput) :
    ObjectOutput {

    override fun close() {
        oot.close()
    }

    override fun flush() {
        oot.flush()
    }

    override fun write(b: Int) {
        oot.write(b)
    }

    override fun write(b: ByteArray) {
        oot.write(b)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        oot.write(b, off, len)
    }

    override fun writeBoolean(v: Boolean) {
        oot.writeBoolean(v)
    }

    override fun writeByte(v: Int) {
        oot.writeByte(v)
    }

    override fun writeBytes(s: String) {
        oot.writeBytes(s)
    }

    override fun writeChar(v: Int) {
        oot.writeChar(v)
    }

    override fun writeChars(s: String) {
        oot.writeChars(s)
    }

    override fun writeDouble(v: Double) {
        oot.writeDouble(v)
    }

    override fun writeFloat(v: Float) {
        oot.writeFloat(v)
    }

    override fun writeInt(v: Int) {
        oot.writeInt(v)
    }

    override fun writeLong(v: Long) {
        oot.writeLong(v)
    }

    override fun writeObject(obj: Any?) {
        oot.writeObject(obj)
    }

    override fun writeShort(v: Int) {
        oot.writeShort(v)
    }

    override fun writeUTF(s: String) {
        // A plain ObjectInput.readUTF would take this marker as the first byte of the string's
        // 2-byte length, so the reader must be XObjectInput.
        oot.write(0x1)
        oot.writeUTF(s)
    }

}
