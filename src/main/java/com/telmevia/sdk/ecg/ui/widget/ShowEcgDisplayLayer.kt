/*
 * Draws a scrolling ECG trace over a grid on a SurfaceView, doing all drawing on a background
 * HandlerThread. Samples enter through setBuffer and pass through an EcgStreamHandler. They come
 * back as chunks posted to the handler, which writes them into the ring buffer mBuffer at index
 * and then asks for a draw. Draw requests are merged into one pending message, which locks the
 * canvas and paints the grid and then the trace. The view size decides how many samples fit across
 * the width and how many pixels each one takes, and the drawing thread lives from surfaceCreated
 * to surfaceDestroyed.
 */
package com.telmevia.sdk.ecg.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.telmevia.sdk.ecg.ble.filter.EcgStreamHandler
import com.telmevia.sdk.ecg.ble.filter.SampleListener

import java.util.Arrays

class ShowEcgDisplayLayer : SurfaceView, SurfaceHolder.Callback, Handler.Callback {
    /**
     * 缩放
     */
    private var zoomScale = 1

    /**
     * 大网格线画笔
     */
    private lateinit var mainLinePaint: Paint

    /**
     * 小网格线画笔
     */
    private lateinit var secondaryLinePaint: Paint

    /**
     * 画背景画笔
     */
    private lateinit var backgroundPaint: Paint

    /**
     * 示例文本画笔
     */
    private lateinit var textPaint: Paint

    /**
     * 数据画笔
     */
    private lateinit var dataLinePaint: Paint

    /**
     * 小网格间隔
     */
    private val lineGap = 4 * 4.0f

    /**
     * 宽/高
     */
    private var mViewWidth = 0 // 宽度
    private var mViewHeight = 0 // 高度

    /**
     * 大网格线宽度
     */
    private val mainLineWidth = 1.6f

    /**
     * 小网格线宽度
     */
    private val secondaryLineWidth = 1.2f

    /**
     * 一个值填充宽度
     */
    private var stepHLen = 0f

    /**
     * 一个值填充高度
     */
    private var stepVLen = 0f

    /**
     * 每秒多少个采样
     */
    private val ecgScanRate = 250.0f

    /**
     * 心电定标
     */
    private val ecgScale = 1

    /**
     * 原始数据
     */
    private var mBuffer = FloatArray(512)

    /**
     * 采集频率
     */
    private val rate = 25.0f

    /**
     * 心电图幅
     */
    private var wave = 10 * 1.0f

    /**
     * 数组大小
     */
    private var COUNT = 512

    /**
     * 下标
     */
    private var index = 0

    /**
     * 线提示
     */
    private var flagValue = 0f

    /**
     * 上下滑动
     */
    private var hOffSet = 0

    /**
     * 左右滑动
     */
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f
    private var lastSpanX = 0f
    private var lastSpanY = 0f
    private var isDown = false
    /**
     * Number of samples across the full width, as recomputed by evaluateDisplayConfigurations;
     * once the view has a size, mBuffer is kept at this length.
     */
    private var showCount = 512
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Handler on the drawing thread. It is null before surfaceCreated and after surfaceDestroyed,
     * and while it is null both sample posts and draw requests are dropped.
     */
    private var drawHandler: Handler? = null

    /**
     * 数据填充
     */
    private fun drawDataLines(drawCanvas: Canvas) {
        // Half the height is the zero line, and values are subtracted from it, so positive samples
        // go up. Example: height 800, value 10 and stepVLen 1.6 give y = 400 - 16 = 384.
        val baseYOffSet = mViewHeight shr 1
        val path = Path()
        var flag = false
        for (i in 0 until showCount) {
            // This leaves a 20-sample blank just ahead of the write index to separate the newest
            // sweep from the oldest, and skips Int.MAX_VALUE sentinel slots. flag makes the next
            // point start a new subpath instead of joining across the blank.
            if (i >= index && Math.abs(i - index) < 20 || mBuffer[i] == Int.MAX_VALUE.toFloat()) {
                flag = true
                continue
            }
            // x is stepHLen times the index, so the trace spans the width in showCount steps.
            if (i == 0) {
                path.moveTo(0f, baseYOffSet - mBuffer[i] * stepVLen * ecgScale + hOffSet)
            } else {
                if (flag) {
                    path.moveTo(stepHLen * ecgScale * i, baseYOffSet - mBuffer[i] * stepVLen * ecgScale + hOffSet)
                    flag = false
                } else {
                    path.lineTo(stepHLen * ecgScale * i, baseYOffSet - mBuffer[i] * stepVLen * ecgScale + hOffSet)
                }
            }
        }
        drawCanvas.drawPath(path, dataLinePaint)
    }

    private var isFirst = true

    /**
     * 背景颜色绘制
     */
    private fun drawBackground(drawCanvas: Canvas?) {
        drawCanvas?.run {
            drawRect(0f, 0f, mViewWidth.toFloat(), mViewHeight.toFloat(), backgroundPaint)
            // 画纵坐标的竖线
            val centerPoint = mViewWidth shr 1
            // Vertical lines spread out from the center both ways, so the grid stays symmetric
            // about the middle. temp counts lines from the center, and every fifth line uses the
            // heavier main paint. Example: width 1600 puts lines at 800, 784, 816 and so on out to
            // 16 and 1584, with main lines at offsets 0, 80 and 160.
            var temp = 0
            var i = 0f
            val centerShiftX = centerPoint.toFloat()
            while (i < centerPoint) {
                val paintT = if (temp % 5 == 0) mainLinePaint else secondaryLinePaint
                drawLine(
                    centerShiftX - i,
                    mViewHeight.toFloat(),
                    centerShiftX - i,
                    0f,
                    paintT
                )
                // At temp 0 both sides are the same line, so the center line is drawn only once.
                if (temp != 0) {
                    drawLine(
                        centerShiftX + i,
                        mViewHeight.toFloat(),
                        centerShiftX + i,
                        0f,
                        paintT
                    )
                }
                i += lineGap * ecgScale.toFloat()
                temp++
            }

            // 画中心线的横向
            val baseYOffSet = (mViewHeight shr 1).toFloat()
            // Horizontal lines follow the same rule about the vertical middle, which is also the
            // trace's zero line.
            temp = 0
            i = 0f
            while (i < baseYOffSet) {
                val paintT = if (temp % 5 == 0) mainLinePaint else secondaryLinePaint
                drawLine(
                    0f,
                    baseYOffSet - i,
                    mViewWidth.toFloat(),
                    baseYOffSet - i,
                    paintT
                )
                if (temp != 0) {
                    drawLine(
                        0f,
                        baseYOffSet + i,
                        mViewWidth.toFloat(),
                        baseYOffSet + i,
                        paintT
                    )
                }
                i += lineGap * ecgScale.toFloat()
                temp++
            }
        }
    }

    /**
     * Paints are created here rather than in the constructor. The color setters and drawing
     * therefore need inflation to have finished, or the lateinit access throws.
     */
    private fun initPaint() {
        textPaint = Paint()
        textPaint.textSize = 36f
        textPaint.color = Color.WHITE
        backgroundPaint = Paint()
        backgroundPaint.color = Color.parseColor("#2e2f30")
        // 背景颜色
        backgroundPaint.style = Paint.Style.FILL
        mainLinePaint = Paint()
        mainLinePaint.color = Color.parseColor("#675D5F")
        secondaryLinePaint = Paint()
        secondaryLinePaint.color = Color.parseColor("#504E4E")
        dataLinePaint = Paint() // 波形线画笔
        dataLinePaint.style = Paint.Style.STROKE
        dataLinePaint.color = Color.parseColor("#FF6782")
        dataLinePaint.strokeWidth = 2f
        mainLinePaint.strokeWidth = mainLineWidth
        secondaryLinePaint.strokeWidth = secondaryLineWidth
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initPaint()
        // Registering this view as the callback drives surfaceCreated, surfaceChanged and
        // surfaceDestroyed below.
        surfaceHolder = holder
        surfaceHolder?.addCallback(this)
    }

    /**
     * 评估参数
     */
    @Synchronized
    private fun evaluateDisplayConfigurations() {
        // Skipped until both sides are nonzero, so showCount is never computed from a zero width.
        if (mViewHeight == 0 || mViewWidth == 0) {
            return
        }
        // Width divided by the small cell size gives cells, then that is divided by rate and
        // multiplied by ecgScanRate. Example: width 1600 gives 1600 / 16 = 100, then / 25 = 4,
        // then × 250 = 1000 samples.
        showCount = ((mViewWidth / lineGap / rate) * ecgScanRate).toInt()
        // The buffer is replaced only when the count changes. This drops every stored sample and
        // marks each slot with the Int.MAX_VALUE sentinel, so no slot is drawn until it is
        // rewritten. index is kept, and the next append wraps it if it lies past the new end.
        if (COUNT != showCount) {
            mBuffer = FloatArray(showCount)
            Arrays.fill(mBuffer, Int.MAX_VALUE.toFloat())
            COUNT = showCount
        }
        // Example: width 1600 with 1000 samples gives 1.6 px per sample, and wave 10 gives 10 × 16
        // / 100 = 1.6 px per unit of value.
        stepHLen = 1.0f * mViewWidth / showCount
        stepVLen = wave * lineGap / 100
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mViewHeight = h
        mViewWidth = w
        evaluateDisplayConfigurations()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The thread is created with the surface and quit in surfaceDestroyed.
        if (drawHandler == null) {
            val thread = HandlerThread("SurfaceView")
            thread.start()
            drawHandler = Handler(thread.looper, this)
        }
        // Message 0 carries no samples, so handleMessage only calls sendDraw for it, which queues
        // the first draw.
        drawHandler!!.sendEmptyMessage(0)
        evaluateDisplayConfigurations()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mViewHeight = height
        mViewWidth = width
        evaluateDisplayConfigurations()
    }

    @Synchronized
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // quitSafely still runs messages already due but drops delayed ones, such as a pending
        // first draw. Clearing the field lets the next surfaceCreated start a fresh thread;
        // isFirst stays false, so later draws are immediate.
        drawHandler?.looper?.quitSafely()
        drawHandler = null
    }

    /**
     * 波形定标改变
     */
    fun setZoomScale(zoomScale: Int) {
        // wave is ten times the zoom, so stepVLen becomes zoom × 1.6 px. Example: zoom 3 gives 30
        // × 16 / 100 = 4.8.
        this.zoomScale = zoomScale
        wave = zoomScale * 10f
        evaluateDisplayConfigurations()
    }

    /**
     * Created once with the view, so the same stream and its listener stay in use across surface
     * recreations.
     */
    private val sampleStream = EcgStreamHandler.create(2048)
    private var sampleListener: SampleListener? = null

    /**
     * 设置数据
     */
    fun setBuffer(temp: FloatArray) {
        // Samples pass through sampleStream before display. The listener is registered once, on the
        // first call, and posts each output chunk to the handler thread as message 0.
        sampleStream.writeFloats(temp)
        if (sampleListener == null) {
            sampleListener = object : SampleListener {
                override fun onSamples(buffer: FloatArray) {
                    // drawHandler is read for each chunk, so after the surface is recreated chunks
                    // reach the new thread. While it is null, chunks are dropped.
                    drawHandler?.obtainMessage(0, buffer)?.sendToTarget()
                }
            }
            sampleStream.setListener(sampleListener)
        }
    }

    /**
     * 设置波形的颜色
     */
    fun setWaveformColor(color: Int) {
        // Takes effect at the next draw; no redraw is requested here.
        dataLinePaint.color = color
    }

    /**
     * 设置背景色
     */
    fun setBgColor(color: Int) {
        // Like the waveform color, this shows only from the next draw.
        backgroundPaint.color = color
    }

    /**
     * 分别设置背景中的大小方块的颜色
     */
    fun setBgLineColor(bigSquareColor: Int, smallSquareColor: Int) {
        // Big squares are the every-fifth lines and small squares the lines in between; both show
        // from the next draw.
        mainLinePaint.color = bigSquareColor
        secondaryLinePaint.color = smallSquareColor
    }

    /**
     * 绘制
     */
    fun sendDraw() {
        // While a draw message is pending, no other is queued, so bursts of requests collapse into
        // one draw. The very first draw is delayed by one second, and every later one is sent at
        // once because isFirst is never reset.
        if (drawHandler != null) {
            if (!drawHandler!!.hasMessages(Int.MAX_VALUE)) {
                if (isFirst) {
                    drawHandler!!.sendEmptyMessageDelayed(Int.MAX_VALUE, 1 * 1000L)
                    isFirst = false
                } else {
                    drawHandler!!.sendEmptyMessage(Int.MAX_VALUE)
                }
            }
        }
    }

    /**
     * This is the only constructor, taking XML attributes, so the view is built by inflation,
     * which also runs onFinishInflate.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    private fun initTip() {
        if (mBuffer.size > 0) {
            // min and max start from the last slot; the pre-decrement then scans the rest down to
            // index 0.
            var min = mBuffer[mBuffer.size - 1]
            var max = min
            var i = mBuffer.size - 1
            while (--i >= 0) {
                if (mBuffer[i] > max) {
                    max = mBuffer[i]
                } else if (mBuffer[i] < min) {
                    min = mBuffer[i]
                }
            }
            // flagValue becomes the midpoint of the range. Example: values -1, 3 and 0 give (3 +
            // -1) / 2 = 1.
            flagValue = max + min
            flagValue /= 2
        }
    }

    /**
     * Message Int.MAX_VALUE means draw. Any other message appends samples. Both run on the handler
     * thread, holding the view's lock so that a resize on the UI thread cannot swap the buffer
     * under them.
     */
    @Synchronized
    override fun handleMessage(msg: Message): Boolean {
        if (Int.MAX_VALUE == msg.what) {
            try {
                // lockCanvas can return null when the surface is not ready, and then nothing is
                // drawn. Any throwable is caught so the drawing thread keeps running.
                val canvas = surfaceHolder!!.lockCanvas()
                if (canvas != null) {
                    try {
                        drawBackground(canvas)
                        drawDataLines(canvas)
                    } finally {
                        // Unlocking in finally posts the canvas even if drawing throws, so the
                        // surface is never left locked.
                        surfaceHolder!!.unlockCanvasAndPost(canvas)
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return true
        }
        // The message 0 sent from surfaceCreated has no obj, so it skips the append and only asks
        // for a draw.
        val tempBufferF = msg.obj as FloatArray?
        var wrapCount = 0
        if (tempBufferF != null) {
            for (floatValue in tempBufferF) {
                // When the write index reaches the end it wraps to 0, overwriting the oldest
                // samples. wrapCount counts wraps so the tip is recomputed after the batch.
                if (index >= showCount) {
                    index = 0
                    ++wrapCount
                    initTip()
                }
                mBuffer[index++] = floatValue
            }
            // After any wrap the tip is computed once more, so it also covers samples written
            // after the last wrap.
            if (0 != wrapCount) {
                initTip()
            }
        }
        // Every message asks for a draw, and sendDraw merges these requests, so many chunks still
        // leave only one pending draw.
        sendDraw()
        return true
    }
}
