/*
 * Moves the tv_demotag label around a circle after the start button is tapped. A 1 ms RxJava
 * interval is observed on the main thread and calls move() on each tick. Each call places the
 * label on a radius-100 circle centred at (150, 150) and advances angle by 0.1 rad.
 */
package com.beldemex.qiaohl

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.beldemex.qiaohl.base.BaseUIActivity
import com.lzy.okgo.utils.OkLogger
import com.qmuiteam.qmui.kotlin.onClick
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import kotlin.math.cos
import kotlin.math.sin

class TestDemoActivity : BaseUIActivity(R.layout.activity_test) {

    protected override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_demotag).text = "不好吃"
        findViewById<Button>(R.id.startTestRun).onClick {
            testStart(999999L)
        }
    }


    private fun testStart(time: Long) {
        // take(time + 1) limits the run to time + 1 ticks: for 999999 that is 1,000,000 ticks,
        // about 1000 s at one tick per millisecond.
        addDisposable(
            Observable.interval(1, TimeUnit.MILLISECONDS).map { t -> time - t }.take(time + 1)
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete {}
                .subscribe { t ->
                    move()
                })
    }

    var angle: Double = 0.0
    fun move() {
        // At angle 0 the label sits at (250, 150); at angle π/2 (about 1.571) it sits at (150,
        // 250).
        findViewById<TextView>(R.id.tv_demotag).x = (150 + 100 * cos(angle)).toFloat()
        findViewById<TextView>(R.id.tv_demotag).y = (150 + 100 * sin(angle)).toFloat()
        OkLogger.e("-------------" + findViewById<TextView>(R.id.tv_demotag).x)
        // angle is never wrapped, so it keeps growing across restarts; cos and sin stay periodic.
        angle += 0.1;
        findViewById<TextView>(R.id.tv_demotag).invalidate()
    }

}
