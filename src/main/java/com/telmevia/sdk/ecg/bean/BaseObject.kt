/*
 * Base for externalizable beans. writeExternal writes a one-byte format version and then calls the
 * subclass write. readExternal reads that byte back and passes it to the subclass read, so a
 * subclass can choose a field layout per version. Subclasses supply the field order through write
 * and read.
 */
package com.telmevia.sdk.ecg.bean

import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

abstract class BaseObject : Externalizable {

    @Throws(IOException::class)
    override fun readExternal(oi: ObjectInput) {
        val ver = oi.readByte().toInt()
       read(XObjectInput(oi), ver)
    }

    @Throws(IOException::class)
    override fun writeExternal(oop: ObjectOutput) {
        oop.writeByte(getVersion())
        write(XObjectOutput(oop))
    }

    /**
     * Always 1 and not open, so every subclass writes version 1.
     */
    protected fun getVersion(): Int {
        return 1;
    }

    @Throws(IOException::class)
    protected abstract fun write(oop: ObjectOutput)

    @Throws(IOException::class)
    protected abstract fun read(oip: ObjectInput, version: Int)

    @Throws(IOException::class)
    protected fun writeUTF(oop: ObjectOutput, `val`: String?) {
        if (`val` == null) {
            oop.write(0)
        } else {
            oop.write(1)
            oop.writeUTF(`val`)
        }
    }

    @Throws(IOException::class)
    protected fun readUTF(oi: ObjectInput): String? {
        return if (oi.read() != 0) {
            oi.readUTF()
        } else null
    }
}
