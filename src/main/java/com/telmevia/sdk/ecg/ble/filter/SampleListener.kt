/*
 * Receives float batches that EcgStreamHandler reads on its looper thread.
 */
package com.telmevia.sdk.ecg.ble.filter

interface  SampleListener{
    fun onSamples(samples : FloatArray)
}
