/*
 * A base for signing and checking byte payloads. The noUsed instance is a no-op that signs to an
 * empty array and reports both check and getUsed as false.
 */
package com.melnovel.melnovel.core.abstracts;

public abstract class CheckSign {

    public static CheckSign noUsed = new CheckSign() {
        @Override
        public byte[] sign(byte[] content) {
            return new byte[0];
        }

        @Override
        public boolean check(byte[] content) {
            return false;
        }

        @Override
        public boolean getUsed() {
            return false;
        }
    };

    public abstract byte[] sign(byte[] content);
    public abstract boolean check(byte[] content);


    public abstract boolean getUsed();
}
