/*
 * Runs the app from its launcher as one test. It prints each screen's texts, taps through the
 * guide and follows each started screen until MainActivity is reached. It then waits for the home
 * feed to show the name of a shop from the server's store. Finally it lays the window out at the
 * configured screen size and saves it as a PNG.
 */
package com.beldemex.qiaohl

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.beldemex.qiaohl.activity.GuideActivity
import com.beldemex.qiaohl.activity.LauncherActivity
import com.beldemex.qiaohl.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The start, run by RunMain: the app launched as a device would, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartRun {
    @Test
    fun start() {
        val server = startServer()
        println("API stand-in at ${server.baseUrl()}")
        var screen: Activity = launch(LauncherActivity::class.java)
        while (screen !is MainActivity) {
            println("${screen.javaClass.simpleName}: ${screen.texts()}")
            if (screen is GuideActivity) tap(screen.findViewById(R.id.jumpToEnd))
            val from = screen
            waitUntil("${from.javaClass.simpleName} to open the next screen") { shadowOf(from).peekNextStartedActivity() != null }
            screen = follow(from)!!
        }
        val main = screen
        // finally prints the shown texts even when the wait times out, so the log tells what the
        // screen held.
        try { waitUntil("the home feed") { main.texts().any { text -> server.store().shops.any { it.name == text } } } } finally { println("${main.javaClass.simpleName}: ${main.texts()}") }
        println("${main.javaClass.simpleName}: ${main.texts()}")
        val root = main.window.decorView
        // The config asks for 360×640 dp at xhdpi, twice the mdpi density, which gives 720×1280
        // pixels. The window is measured and laid out at exactly that size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory the run starts in.
        val out = File("target/screenshots/main.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot -> ${out.absolutePath}")
        server.stop()
    }
}
