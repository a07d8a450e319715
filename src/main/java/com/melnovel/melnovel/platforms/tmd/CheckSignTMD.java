package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.abstracts.CheckSign;

import java.util.Arrays;

public class CheckSignTMD extends CheckSign {
    @Override
    public byte[] sign(byte[] cmd) {
        return _sign(cmd);
    }

    @Override
    public boolean check(byte[] cmd) {
        return _check(cmd);
    }

    /**
     * Sums bytes from index 3 onward as unsigned and appends the sum high byte first. Only the low
     * 16 bits are kept. For example, AA 55 04 20 00 00 20 sums 20+00+00+20 = 0x40, so 00 40 is
     * appended.
     */
    private byte[] _sign(byte[] cmd) {
        int sum = 0;
        for (int i = 3; i < cmd.length; i++) {
            sum += (cmd[i] & 0xFF);
        }
        // Split the checksum into high and low bytes
        byte highByte = (byte) ((sum >> 8) & 0xFF);
        byte lowByte = (byte) (sum & 0xFF);

        // Create a new byte array to hold the result
        byte[] result = new byte[cmd.length + 2];

        // Copy the original array elements to the new array
        System.arraycopy(cmd, 0, result, 0, cmd.length);

        // Append the checksum bytes to the new array
        result[cmd.length] = highByte;
        result[cmd.length + 1] = lowByte;

        // Return the new array with the checksum appended
        return result;
    }

    private boolean _check(byte[] cmd) {
        // Arrays shorter than 4 bytes throw instead of returning false.
        if (cmd.length < 4) {
            throw new IllegalArgumentException("Array length is too short.");
        }

        // Skips the 3 leading bytes and the trailing 2 checksum bytes, matching the range _sign
        // summed.
        byte[] subArray = Arrays.copyOfRange(cmd, 3, cmd.length - 2);
        boolean _isCheck = false;
        int sum = 0;

        // Calculate the sum of all elements except the first three and the last two
        for (byte element : subArray) {
            sum += (element & 0xFF);
        }

        int highByte = cmd[cmd.length - 2] & 0xFF;
        int lowByte = cmd[cmd.length - 1] & 0xFF;

        // Check if the calculated sum matches the last two elements
        if (((sum >> 8) & 0xFF) == highByte && (sum & 0xFF) == lowByte) {
            _isCheck = true;
        }

        return _isCheck;
    }

    @Override
    public boolean getUsed() {
        return true;
    }
}
