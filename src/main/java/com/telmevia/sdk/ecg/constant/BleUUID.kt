/*
 * Holds the fixed UUIDs of two GATT service and characteristic pairs, one pair labeled for reading
 * and one for writing. Each UUID is exposed through a read-only property, so callers can never
 * reassign it.
 */
package com.telmevia.sdk.ecg.constant

import java.util.UUID

object BleUUID {
    private val READ_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    private val READ_CHARACTER_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
    private val WRITE_SERVICE_UUID = UUID.fromString("01ff0100-ba5e-f4ee-5ca1-eb1e5e4b1ce1")
    private val WRITE_CHARACTER_UUID = UUID.fromString("01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1ce1")
    val readCharacterUUID: UUID
        get() = READ_CHARACTER_UUID
    val readServiceUUID: UUID
        get() = READ_SERVICE_UUID
    val writeCharacterUUID: UUID
        get() = WRITE_CHARACTER_UUID
    val writeServiceUUID: UUID
        get() = WRITE_SERVICE_UUID
}
