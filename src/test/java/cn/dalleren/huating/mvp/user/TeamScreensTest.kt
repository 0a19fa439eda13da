/*
 * Tests the team tab's screens under Robolectric against StubServer, signed in as 13800000001,
 * whose phone is also saved in MMKV. The figures the screens must show (balance, fans, invite
 * code, withdrawals) come from the server's seeded store, which some tests extend first. Each test
 * waits with await for the asynchronous loads, then clicks and follows the started intents through
 * the activity's shadow. WeChat sharing is observed by swapping App.wxApi, through reflection, for
 * a proxy that records sendReq. The withdraw tests go through the amount and code checks, the SMS
 * captcha and the way-picker dialog, then read the store.
 */
package cn.dalleren.huating.mvp.user

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.App
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.login.LoginTest
import cn.dalleren.huating.mvp.user.view.InviteActivity
import cn.dalleren.huating.mvp.user.view.TeamActivity
import cn.dalleren.huating.mvp.user.view.WithdrawActivity
import cn.dalleren.huating.mvp.user.view.WithdrawRecordActivity
import cn.dalleren.huating.signIn
import cn.dalleren.huating.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wareroom.lib_base.utils.cache.MMKVUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.User
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.time.Duration

/** The team tab's screens (team, invite, share to WeChat, withdraw, withdraw records) against the backend stand-in, signed in as u1. */
@RunWith(RobolectricTestRunner::class)
class TeamScreensTest {
    private val server = StubServer()
    private val phone = "13800000001"

    @Before
    fun start() {
        server.start()
        signIn(phone, "pass1234")
        MMKVUtil.savePhone(phone)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun teamHeaderShowsTheBalanceAndFansCountAndTheFansListPages() {
        // Adds 20 fans of u1 with phones 137 plus the index padded to eight digits: x0 is
        // 13700000000 and x19 is 13700000019. The header must then read 24, so the seed already
        // holds 4 fans of u1.
        repeat(20) { server.store.users += User(id = "x$it", phone = "137%08d".format(it), parentId = "u1") }
        val activity = Robolectric.buildActivity(TeamActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page must hold 21 rows. The load-more below must add the 4 remaining ones,
        // reaching 25.
        await { activity.text(R.id.tv_num) == "当前粉丝人数: 24人" && list.adapter!!.itemCount == 21 }
        // 130.00 is u1's seeded balance. The withdraw tests start from the same figure.
        assertEquals("130.00", activity.text(R.id.tv_balance))
        assertEquals("¥200.00", activity.text(R.id.tv_total))
        // Fans' phones use the same three-plus-four masking as the settings screen.
        assertEquals("139****0013", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_name).text)
        // Starts the refresh layout's load-more, which asks the server for the next page.
        activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        await { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun shareButtonOpensInviteWithTheInviteCodeToCopy() {
        val team = Robolectric.buildActivity(TeamActivity::class.java).setup().get()
        team.findViewById<View>(R.id.btn_share).performClick()
        val intent = shadowOf(team).nextStartedActivity
        assertEquals(InviteActivity::class.java.name, intent.component!!.className)
        val invite = Robolectric.buildActivity(InviteActivity::class.java, intent).setup().get()
        await { invite.text(R.id.tv_invite_code) == "邀请ID: HT0001" }
        invite.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard holds the bare code, without the label the screen shows in front of it.
        assertEquals("HT0001", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsThePosterWithTheInviteCodeToTheSceneChosenAndShowsWechatsAnswer() {
        // Kept so that every call except sendReq still reaches the real API.
        val real = App.wxApi
        val sent = mutableListOf<SendMessageToWX.Req>()
        // The proxy records sendReq and returns what sent.add gives, which is true, as its boolean
        // result. It passes every other call to the real API. args.orEmpty() covers no-argument
        // methods, for which a dynamic proxy receives null.
        val recording = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent.add(args[0] as SendMessageToWX.Req) else method.invoke(real, *args.orEmpty())
        }
        // Setting with a null receiver works only because wxApi is a static field; isAccessible
        // lifts the access check.
        App::class.java.getDeclaredField("wxApi").apply { isAccessible = true }.set(null, recording)
        val team = Robolectric.buildActivity(TeamActivity::class.java).setup().get()
        // Each pair is the dialog option and the total of requests expected after it: 1 after the
        // chat option, 2 after the moments option.
        for ((way, count) in listOf(R.id.tv_wechat to 1, R.id.tv_friend to 2)) {
            // Moves the main looper's clock one second forward so that work scheduled within that
            // time has run before the next click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            team.findViewById<View>(R.id.title_right).performClick()
            team.dialogView("ShareDialogFragment").findViewById<View>(way).performClick()
            await { sent.size == count }
        }
        // The chat option sends to the session scene, the moments option to the timeline scene, in
        // click order.
        assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline), sent.map { it.scene })
        assertTrue(sent[0].message.mediaObject is WXImageObject)
        assertEquals("邀请ID: HT0001", sent[0].message.description)
        // Delivers a Resp with default fields, whose errCode 0 is the success code, to
        // WXEntryActivity. Only onCreate runs.
        Robolectric.buildActivity(WXEntryActivity::class.java, LoginTest.wechatAnswer(SendMessageToWX.Resp())).create()
        await { ShadowToast.getTextOfLatestToast() == "分享成功" }
    }

    @Test
    fun withdrawChecksTheAmountSendsTheSmsCodeAndSubmitsTheWayPicked() {
        val activity = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        await { activity.text(R.id.tv_balance) == "130.00" }
        val money = activity.findViewById<EditText>(R.id.ed_money)
        val code = activity.findViewById<EditText>(R.id.ed_code)
        val submit = activity.findViewById<View>(R.id.btn_submit)
        // Sets both fields and returns whether submit is then enabled.
        fun enabled(amount: String, sms: String): Boolean {
            money.setText(amount)
            code.setText(sms)
            return submit.isEnabled
        }
        // 0 is refused and 130.01 is over the 130.00 balance. An empty code blocks submit. Exactly
        // 130 is accepted, so the limit is inclusive.
        assertFalse(enabled("0", "1"))
        assertFalse(enabled("130.01", "1"))
        assertFalse(enabled("50", ""))
        assertTrue(enabled("130", "1"))

        activity.findViewById<View>(R.id.tv_send).performClick()
        // The captcha has to be answered before the server sends the SMS code and the countdown
        // starts.
        activity.answerCaptcha(server)
        await { activity.text(R.id.tv_send)!!.endsWith("后重新发送") }
        // The countdown starts at 60 seconds, and the send button stays disabled while it runs.
        assertEquals("60s 后重新发送", activity.text(R.id.tv_send))
        assertFalse(activity.findViewById<View>(R.id.tv_send).isEnabled)

        // getValue throws if the server recorded no code for this phone, so this also proves a
        // code was sent.
        assertTrue(enabled("50", server.smsCodes.getValue(phone)))
        submit.performClick()
        activity.dialogView("WithdrawWayPicker").findViewById<View>(R.id.iv_wechat_check_box).performClick()
        await { activity.isFinishing }
        assertEquals("提现申请提交成功", ShadowToast.getTextOfLatestToast())
        val made = server.store.withdrawals.last()
        // The amount 50 is stored as 50.00 with status Pending.
        assertEquals(listOf("wechat", BigDecimal("50.00"), "Pending"), listOf(made.way, made.amount, made.status))
        val again = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        // A new screen reads the balance again: 130 - 50 = 80.00.
        await { again.text(R.id.tv_balance) == "80.00" }
    }

    @Test
    fun withdrawWithAWrongSmsCodeShowsTheServersMessage() {
        val activity = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        await { activity.text(R.id.tv_balance) == "130.00" }
        activity.findViewById<EditText>(R.id.ed_money).setText("20")
        // tv_send is never clicked here, so no code was requested and 000000 is refused.
        activity.findViewById<EditText>(R.id.ed_code).setText("000000")
        activity.findViewById<View>(R.id.btn_submit).performClick()
        activity.dialogView("WithdrawWayPicker").findViewById<View>(R.id.iv_alipay_check_box).performClick()
        await { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        // Still the 4 seeded withdrawals, so the refused request stored nothing.
        assertEquals(4, server.store.withdrawals.size)
    }

    @Test
    fun withdrawRecordsOpenFromWithdrawAndShowTheFourStatuses() {
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        withdraw.findViewById<View>(R.id.title_right).performClick()
        val intent = shadowOf(withdraw).nextStartedActivity
        assertEquals(WithdrawRecordActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(WithdrawRecordActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val status = { i: Int -> list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.tv_status)?.text }
        // Waits for row 3 to be bound as well, because findViewHolderForAdapterPosition gives null
        // for a row that is not laid out yet.
        await { list.adapter!!.itemCount == 4 && status(3) != null }
        // The seeded withdrawals are expected in this order, one per status label.
        assertEquals(listOf("等待处理", "已取消", "提现失败", "提现成功"), (0..3).map { status(it).toString() })
    }
}
