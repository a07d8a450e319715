/*
 * Fills a 2500-sample window and runs HeartRateCalculator once it is full, then again after every
 * 250 further samples, which slide the window forward. addSample returns the new rate on those
 * calls and 0 otherwise.
 */
package com.telmevia.sdk.ecg.ble.filter

// 心律追踪
class HeartRateTracker {

    private val update: FloatArray = FloatArray(500)//缓存
    private val ecg: FloatArray = FloatArray(2500)//心律数据数组
    private val first = true
    private val calculator = HeartRateCalculator()
    private var heartRate = 0
    private var updateCount = 0
    private var count = 0

    fun getHeartRate(): Int {
        return this.heartRate
    }

    fun addSample(sample: Float): Int {
        var result = 0
        if(count <= 2500){
            // On the 2501st call the full window is evaluated, and that call's sample is not
            // stored.
            if(count == 2500){
               this.heartRate = calculator.calculate(this.ecg,2500)
               result = this.heartRate
               this.updateCount = 0
            }else{
                this.ecg[count] = sample
            }
            this.count++
        }else{
            //自增
            update[this.updateCount++] = sample
            if(updateCount == 250 ){
                //移动250个位置
                var pos = 0
                // Shifts out the oldest 250 samples; pos ends at 2250, where the buffered batch is
                // appended.
                while (pos < 2250){
                   this.ecg[pos] = this.ecg[pos + 250]
                   ++pos
                }
                var k = 0
                //把缓存数据追加到心律数据末尾
                while (k < 250 && pos < 2500){
                    this.ecg[pos] = update[k]
                    ++pos ; ++k
                }
                this.heartRate = calculator.calculate(ecg,2500)
                result = heartRate
                updateCount = 0
            }
        }
        return result
    }
}
