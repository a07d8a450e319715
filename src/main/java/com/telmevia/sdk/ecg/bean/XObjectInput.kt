/*
 * Wraps an ObjectInput and forwards each call to it unchanged, except readUTF, which expects a
 * one-byte presence marker before each string. XObjectOutput.writeUTF writes that marker, so
 * strings must be written through XObjectOutput for this readUTF to stay aligned with the stream.
 * Every other read leaves the wrapped stream's position exactly as the wrapped call would.
 */
package com.telmevia.sdk.ecg.bean

import java.io.ObjectInput

/**
 * IO 序列化
 */
class XObjectInput(val oi: ObjectInput) :
    ObjectInput {

    override fun available(): Int {
        return oi.available()
    }

    override fun close() {
        oi.close()
    }

    override fun read(): Int {
        return oi.read()
    }

    override fun read(b: ByteArray): Int {
        return oi.read(b)
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        return oi.read(b, off, len)
    }

    override fun readBoolean(): Boolean {
        return oi.readBoolean()
    }

    override fun readByte(): Byte {
        return oi.readByte()
    }

    override fun readChar(): Char {
        return oi.readChar()
    }

    override fun readDouble(): Double {
        return oi.readDouble()
    }

    override fun readFloat(): Float {
        return oi.readFloat()
    }

    override fun readFully(b: ByteArray) {
        oi.readFully(b)
    }

    override fun readFully(b: ByteArray, off: Int, len: Int) {
        oi.readFully(b, off, len)
    }

    override fun readInt(): Int {
        return oi.readInt()
    }

    override fun readLine(): String {
        return oi.readLine()
    }

    override fun readLong(): Long {
        return oi.readLong()
    }

    override fun readObject(): Any? {
        return oi.readObject()
    }

    override fun readShort(): Short {
        return oi.readShort()
    }

    override fun readUnsignedByte(): Int {
        return oi.readUnsignedByte()
    }

    override fun readUnsignedShort(): Int {
        return oi.readUnsignedShort()
    }

    override fun skip(n: Long): Long {
        return oi.skip(n)
    }

    override fun skipBytes(n: Int): Int {
        return oi.skipBytes(n)
    }

    override fun readUTF(): String? {
        // oi.read() consumes exactly one marker byte, which is 1 for strings written by
        // XObjectOutput.
        val b = oi.read()
        var res: String? = null
        // A marker of 0 yields null without reading further. Any other value, including -1 at end
        // of stream, is followed by oi.readUTF().
        if (b == 0x0) {
            res = null
        } else {
            res = oi.readUTF()
        }
        return res
    }

}
