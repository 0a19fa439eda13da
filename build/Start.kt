// The README's start command (`mvn -B -q test-compile surefire:test@start`, its own JVM): boots the stand-in
// server, launches the manifest's launcher intent under Robolectric with native graphics, follows the screens
// that hand over and finish (the splash), prints the visible texts of the screen that stays (and of its dialogs)
// and draws it to target/start.png.
package cn.dalleren.huating

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val server = StubServer().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity
            do {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent!!.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, intent).setup().get()
                settle()
                intent = shadowOf(app).nextStartedActivity
            } while (intent != null && activity.isFinishing)
            val windows = listOf(activity.window.decorView) +
                ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
            println("== ${activity.javaClass.name}")
            windows.forEach { printTexts(it) }
            draw(windows, File("target/start.png"))
            println("== written to target/start.png")
        } finally {
            server.stop()
        }
    }

    /** Lets the screen's requests come back and their answers reach the main thread. */
    private fun settle() = repeat(20) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) (view.text.ifBlank { view.hint ?: "" }).toString().trim().takeIf { it.isNotEmpty() }?.let(::println)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    /** The screen, then each dialog dimming what is under it and centred over it. */
    private fun draw(windows: List<View>, file: File) {
        val screen = windows.first()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach {
            if (it !== screen) canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
