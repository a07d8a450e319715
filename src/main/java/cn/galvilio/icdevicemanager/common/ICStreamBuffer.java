/*
 * Reads advance _pos through the first _size bytes, while writes append at _size and grow the
 * array. The read cursor and the write end therefore move independently.
 */
package cn.galvilio.icdevicemanager.common;

import java.util.Arrays;

/**
 * A byte buffer read or written in order. Multi-byte values are big-endian unless
 * SetLittleEndian(true); reads past the end give 0.
 */
public class ICStreamBuffer {

    public enum ICStreamBufferSeek {
        IC_STREAM_BUFFER_SEEK_BEGIN,
        IC_STREAM_BUFFER_SEEK_END
    }

    private byte[] _data;
    private int _size;
    private int _pos;
    private boolean _littleEndian;

    public static ICStreamBuffer createWithData(byte[] data) {
        ICStreamBuffer buffer = new ICStreamBuffer();
        // Cloned, so later changes to the caller's array do not show here.
        buffer._data = data.clone();
        buffer._size = data.length;
        return buffer;
    }

    public static ICStreamBuffer createWithSize(int size) {
        ICStreamBuffer buffer = new ICStreamBuffer();
        // size is only the starting capacity: nothing is readable until written, and a zero size
        // grows to 1 on the first write.
        buffer._data = new byte[size];
        return buffer;
    }

    public void SetLittleEndian(boolean littleEndian) {
        _littleEndian = littleEndian;
    }

    public int ReadByte() {
        return _pos < _size ? _data[_pos++] & 0xff : 0;
    }

    public int ReadShort() {
        int a = ReadByte();
        int b = ReadByte();
        return _littleEndian ? a | b << 8 : a << 8 | b;
    }

    public int ReadInt() {
        int a = ReadShort();
        int b = ReadShort();
        // Built from two shorts: little-endian bytes 01 02 03 04 give 0x0201 and 0x0403, and so
        // 0x04030201.
        return _littleEndian ? a | b << 16 : a << 16 | b;
    }

    public void Read(byte[] out, int length) {
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ReadByte();
        }
    }

    public void Skip(int length) {
        // Not clamped; a position past _size just makes reads return 0.
        _pos += length;
    }

    public void Seek(ICStreamBufferSeek from, int offset) {
        _pos = (from == ICStreamBufferSeek.IC_STREAM_BUFFER_SEEK_BEGIN ? 0 : _size) + offset;
    }

    public void WriteByte(byte b) {
        if (_size == _data.length) {
            // Capacity grows to length*2+1, for example from 4 to 9.
            _data = Arrays.copyOf(_data, _data.length * 2 + 1);
        }
        _data[_size++] = b;
    }

    public void WriteData(byte[] data) {
        for (byte b : data) {
            WriteByte(b);
        }
    }

    public void WriteInt(int value) {
        for (int i = 0; i < 4; i++) {
            WriteByte((byte) (_littleEndian ? value >> (8 * i) : value >> (8 * (3 - i))));
        }
    }

    public int GetSize() {
        return _size;
    }

    public byte[] GetBuffer() {
        // Copies the bytes up to _size only, not the spare capacity.
        return Arrays.copyOf(_data, _size);
    }
}
