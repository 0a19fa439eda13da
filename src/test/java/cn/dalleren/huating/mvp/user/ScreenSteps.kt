package cn.dalleren.huating.mvp.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.dalleren.huating.R
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/** Lets io results reach the main looper, its clock running, until [done] holds (10 s at most). */
internal fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

internal fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
internal fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** The view of the dialog shown under [tag], once it is up. */
internal fun FragmentActivity.dialogView(tag: String): View {
    await { supportFragmentManager.findFragmentByTag(tag)?.view != null }
    return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
}

/** Types the captcha the server drew into the open CodeDialog and confirms it. */
internal fun FragmentActivity.answerCaptcha(server: StubServer) {
    val dialog = dialogView("imageCodeDialog")
    await { dialog.findViewById<ImageView>(R.id.iv_code).drawable != null }
    dialog.findViewById<EditText>(R.id.ed_code).setText(server.imageCodes.values.single())
    dialog.findViewById<View>(R.id.tv_ok).performClick()
}
