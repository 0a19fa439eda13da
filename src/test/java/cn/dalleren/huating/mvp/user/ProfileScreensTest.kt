/*
 * Drives the user info, about, article and address screens through Robolectric against a
 * StubServer. Each outcome is checked on screen, in MMKV and in the server's store. start() signs
 * in with the credentials of store user u1 and caches that user's nickname. user is a getter that
 * looks the record up on each use, so assertions see changes the screens made. open() builds and
 * sets up an activity, optionally from an intent an earlier screen started, which is how each test
 * follows navigation from one screen to the next.
 */
package cn.dalleren.huating.mvp.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.home.view.ArticleDetailActivity
import cn.dalleren.huating.mvp.user.view.AboutActivity
import cn.dalleren.huating.mvp.user.view.AddressEditActivity
import cn.dalleren.huating.mvp.user.view.AddressListActivity
import cn.dalleren.huating.mvp.user.view.UserInfoActivity
import cn.dalleren.huating.signIn
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.StringUtil
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.smtt.sdk.WebView
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.HttpManager
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Profile, about, agreements and addresses, through their screens, signed in as the first seeded user. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    private val server = StubServer()
    /**
     * Re-read on each access rather than captured once, so it reflects the store after a screen
     * has changed it.
     */
    private val user get() = server.store.users.first { it.id == "u1" }

    @Before
    fun start() {
        server.start()
        signIn(user.phone, user.password)
        MMKVUtil.saveNickName(user.nickname)
    }

    @After
    fun stop() = server.stop()

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to read
     * and click.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup()
    /**
     * Clicks the wheel item at the index of name in the wheel's data, which selects it.
     */
    private fun WheelView.pick(name: String) = performItemClick(null, data.indexOf(name), 0)

    @Test
    fun theNickDialogRefusesABlankNickAndAConfirmedOneIsShownCachedAndStored() {
        val activity = open(UserInfoActivity::class.java).get()
        assertEquals("藏家一号", activity.text(R.id.tv_nick))
        activity.click(R.id.cl_nick)
        // Idled so the dialog fragment's transaction runs before the dialog is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("NickDialogFragment")!!
        val input = dialog.requireView().findViewById<EditText>(R.id.ed_nick)
        input.setText(" ")
        dialog.requireView().findViewById<View>(R.id.tv_ok).performClick()
        // A lone space counts as blank: the toast appears and the dialog stays open.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)

        input.setText("新昵称")
        dialog.requireView().findViewById<View>(R.id.tv_ok).performClick()
        await { activity.text(R.id.tv_nick) == "新昵称" }
        // A valid nick closes the dialog and updates the screen, the cached display name and the
        // server's record.
        assertFalse(dialog.isAdded)
        assertEquals("新昵称", StringUtil.getDisplayUserName())
        assertEquals("新昵称", user.nickname)
    }

    @Test
    fun aPickedImageIsUploadedAndTheAvatarUrlCachedAndShown() {
        val activity = open(UserInfoActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // PictureSelector drops taps within 600 ms of start
        activity.click(R.id.cl_avatar)
        // An 8 by 8 PNG written to a temp file; its bytes are later compared with what the server
        // serves.
        val picked = File.createTempFile("avatar", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        // PictureSelector's part: it hands the cropped picture to the callback the screen registered.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia().apply { path = "content://media/1"; isCut = true; cutPath = picked.path }))
        await { MMKVUtil.getAvatar() != null }
        // The cached avatar is the value the server stored for u1, and fetching its image URL
        // returns the picked file byte for byte.
        assertEquals(user.avatar, MMKVUtil.getAvatar())
        val stored = HttpManager.client.newCall(Request.Builder().url(ImageHostUtil.getImageURL(user.avatar)).build()).execute()
        assertArrayEquals(picked.readBytes(), stored.body!!.bytes())
        // Coil fetches it back from the stand-in through lib_http's client.
        await { activity.findViewById<ImageView>(R.id.iv_avatar).drawable != null }
    }

    @Test
    fun aboutShowsTheVersionAndItsStatusAndOpensTheAgreementsTheServerHolds() {
        val newer = open(AboutActivity::class.java).get()
        // The version is shown without waiting, while the status is filled only after the server
        // answers.
        assertEquals("V1.0.0", newer.text(R.id.tv_version))
        await { newer.text(R.id.tv_version_status)!!.isNotEmpty() }
        assertEquals("发现新版本", newer.text(R.id.tv_version_status))

        // Once the server's Android version is set to "1", a freshly opened screen reports the app
        // as up to date.
        server.store.config.androidVersion = "1"
        val about = open(AboutActivity::class.java).get()
        await { about.text(R.id.tv_version_status)!!.isNotEmpty() }
        assertEquals("已是最新版本", about.text(R.id.tv_version_status))

        // Each agreement row opens ArticleDetailActivity, whose title arrives with the article
        // from the server.
        for ((row, title) in listOf(R.id.cl_user_agreement to "用户协议", R.id.cl_privacy_agreement to "隐私政策")) {
            about.click(row)
            val article = open(ArticleDetailActivity::class.java, shadowOf(about).nextStartedActivity).get()
            await { article.title == title }
            // The library WebView wraps a platform WebView, whose shadow records the data passed
            // to loadDataWithBaseURL; that data must contain the article's stored html.
            val page = shadowOf(article.findViewById<WebView>(R.id.web_view).view as android.webkit.WebView)
                        assertTrue(page.lastLoadDataWithBaseURL.data.contains(server.store.articles.first { it.title == title }.html))
        }
    }

    @Test
    fun anAddressAddedThroughThePickerIsListedEditedMadeDefaultAndDeleted() {
        val listing = open(AddressListActivity::class.java)
        val list = listing.get()
        /** Comes back to the list (it reloads) and checks its rows: name, area and detail, default mark. */
        fun assertRows(vararg expected: String) {
            // Cycling the lifecycle back to resumed makes the list reload, as returning from
            // another screen would.
            listing.pause().stop().restart().resume()
            val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
            // Rows without a tv_name view are skipped. Each kept row reads as the name, then area
            // and detail joined without a space, then 默认 when tv_def is visible.
            fun rows() = (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
                .filter { it.findViewById<View>(R.id.tv_name) != null }.map { row ->
                    row.findViewById<TextView>(R.id.tv_name).text.toString() + " " + row.findViewById<TextView>(R.id.tv_address).text +
                        (if (row.findViewById<View>(R.id.tv_def).visibility == View.VISIBLE) " 默认" else "")
                }
            // A timeout is swallowed so the assertion below reports the differing rows instead of
            // a bare timeout.
            runCatching { await { rows() == expected.toList() } }
            assertEquals(expected.toList(), rows())
        }
        assertRows("张三 北京市北京市朝阳区建国路88号 默认")

        list.click(R.id.btn_submit)
        val add = open(AddressEditActivity::class.java, shadowOf(list).nextStartedActivity).get()
        add.type(R.id.ed_name, "李四")
        add.type(R.id.ed_phone, "13900000004")
        add.type(R.id.ed_address, "天府大道100号")
        add.click(R.id.tv_area)
        val picker = ShadowDialog.getLatestDialog() as AddressPicker
        // Before any pick, the county wheel sits on 渝中区, the same initial selection the last test
        // accepts as 重庆市重庆市渝中区.
        assertEquals("渝中区", picker.countyWheelView.data[picker.countyWheelView.currentPosition])
        picker.provinceWheelView.pick("四川省")
        picker.cityWheelView.pick("绵阳市")
        picker.countyWheelView.pick("游仙区")
        picker.okView.performClick()
        // The area text joins province, city and county with no separator.
        assertEquals("四川省绵阳市游仙区", add.text(R.id.tv_area))
        add.click(R.id.btn_submit)
        await { add.isFinishing }
        // The new address is appended after the existing default and does not become the default.
        assertRows("张三 北京市北京市朝阳区建国路88号 默认", "李四 四川省绵阳市游仙区天府大道100号")

        list.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val edit = open(AddressEditActivity::class.java, shadowOf(list).nextStartedActivity).get()
        await { edit.text(R.id.ed_name) == "李四" }
        assertEquals(listOf("修改收货地址", "13900000004", "四川省绵阳市游仙区", "天府大道100号"),
            listOf(edit.title.toString(), edit.text(R.id.ed_phone), edit.text(R.id.tv_area), edit.text(R.id.ed_address)))
        assertFalse(edit.findViewById<View>(R.id.iv_switch).isSelected)
        // Toggling the switch makes this address the default; the list then puts it first and
        // drops the mark from 张三.
        edit.click(R.id.iv_switch)
        edit.click(R.id.btn_submit)
        await { edit.isFinishing }
        assertRows("李四 四川省绵阳市游仙区天府大道100号 默认", "张三 北京市北京市朝阳区建国路88号")

        list.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val delete = open(AddressEditActivity::class.java, shadowOf(list).nextStartedActivity).get()
        // Deletion is confirmed through MessageDialog, and the remaining address is not made the
        // default in its place.
        delete.click(R.id.title_right)
        delete.dialogView("MessageDialog").findViewById<View>(R.id.tv_ok).performClick()
        await { delete.isFinishing }
        assertRows("张三 北京市北京市朝阳区建国路88号")
        // After recreation, the activity holds exactly one fragment.
        assertEquals(1, listing.recreate().get().supportFragmentManager.fragments.size)
    }

    @Test
    fun submitStaysDisabledForAOneLetterNameOrABadMobile() {
        val edit = open(AddressEditActivity::class.java).get()
        val submit = edit.findViewById<View>(R.id.btn_submit)
        edit.type(R.id.ed_name, "李四")
        edit.type(R.id.ed_phone, "13900000004")
        edit.type(R.id.ed_address, "解放碑1号")
        edit.click(R.id.tv_area)
        (ShadowDialog.getLatestDialog() as AddressPicker).okView.performClick()
        // Confirming without picking keeps the picker's initial selection.
        assertEquals("重庆市重庆市渝中区", edit.text(R.id.tv_area))
        assertTrue(submit.isEnabled)
        // Each bad value alone disables submit, and putting the good one back re-enables it. The
        // bad values are a one-character name, a ten-digit mobile, and an eleven-digit mobile
        // starting with 2.
        for ((field, bad, good) in listOf(
            Triple(R.id.ed_name, "李", "李四"), Triple(R.id.ed_phone, "1390000000", "13900000004"),
            Triple(R.id.ed_phone, "23900000004", "13900000004")
        )) {
            edit.type(field, bad)
            assertFalse(bad, submit.isEnabled)
            edit.type(field, good)
            assertTrue(submit.isEnabled)
        }
    }
}
