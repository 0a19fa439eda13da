package cn.dalleren.huating.mvp.user

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.event.WechatShareEvent
import cn.dalleren.huating.mvp.user.view.InviteActivity
import cn.dalleren.huating.mvp.user.view.ShareDialogFragment
import cn.dalleren.huating.mvp.user.view.TeamActivity
import cn.dalleren.huating.mvp.user.view.WithdrawActivity
import cn.dalleren.huating.mvp.user.view.WithdrawRecordActivity
import cn.dalleren.huating.signIn
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wareroom.lib_base.utils.cache.MMKVUtil
import org.greenrobot.eventbus.EventBus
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
import java.math.BigDecimal

/** The team tab's screens (team, invite, share, withdraw, withdraw records) against the backend stand-in, signed in as u1. */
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
        repeat(20) { server.store.users += User(id = "x$it", phone = "137%08d".format(it), parentId = "u1") }
        val activity = Robolectric.buildActivity(TeamActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        await { activity.text(R.id.tv_num) == "当前粉丝人数: 24人" && list.adapter!!.itemCount == 21 }
        assertEquals("130.00", activity.text(R.id.tv_balance))
        assertEquals("¥200.00", activity.text(R.id.tv_total))
        assertEquals("139****0013", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_name).text)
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
        assertEquals("HT0001", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareDialogReportsWechatAndMomentsAndTeamShowsTheShareResult() {
        val team = Robolectric.buildActivity(TeamActivity::class.java).setup().get()
        val ways = mutableListOf<String>()
        for (id in listOf(R.id.tv_wechat, R.id.tv_friend)) {
            ShareDialogFragment.newInstance().apply {
                setOnShareWaySelectedCallback(object : ShareDialogFragment.OnShareWaySelectedCallback {
                    override fun onShareWaySelectedCallback(shareWay: String) { ways += shareWay }
                })
                show(team.supportFragmentManager, "share")
            }
            team.dialogView("share").findViewById<View>(id).performClick()
            await { team.supportFragmentManager.findFragmentByTag("share") == null }
        }
        assertEquals(listOf("wechat", "wechat_moments"), ways)
        EventBus.getDefault().post(WechatShareEvent())
        await { ShadowToast.getTextOfLatestToast() == "分享成功" }
    }

    @Test
    fun withdrawChecksTheAmountSendsTheSmsCodeAndSubmitsTheWayPicked() {
        val activity = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        await { activity.text(R.id.tv_balance) == "130.00" }
        val money = activity.findViewById<EditText>(R.id.ed_money)
        val code = activity.findViewById<EditText>(R.id.ed_code)
        val submit = activity.findViewById<View>(R.id.btn_submit)
        fun enabled(amount: String, sms: String): Boolean {
            money.setText(amount)
            code.setText(sms)
            return submit.isEnabled
        }
        assertFalse(enabled("0", "1"))
        assertFalse(enabled("130.01", "1"))
        assertFalse(enabled("50", ""))
        assertTrue(enabled("130", "1"))

        activity.findViewById<View>(R.id.tv_send).performClick()
        activity.answerCaptcha(server)
        await { activity.text(R.id.tv_send)!!.endsWith("后重新发送") }
        assertEquals("60s 后重新发送", activity.text(R.id.tv_send))
        assertFalse(activity.findViewById<View>(R.id.tv_send).isEnabled)

        assertTrue(enabled("50", server.smsCodes.getValue(phone)))
        submit.performClick()
        activity.dialogView("WithdrawWayPicker").findViewById<View>(R.id.iv_wechat_check_box).performClick()
        await { activity.isFinishing }
        assertEquals("提现申请提交成功", ShadowToast.getTextOfLatestToast())
        val made = server.store.withdrawals.last()
        assertEquals(listOf("wechat", BigDecimal("50.00"), "Pending"), listOf(made.way, made.amount, made.status))
        val again = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        await { again.text(R.id.tv_balance) == "80.00" }
    }

    @Test
    fun withdrawWithAWrongSmsCodeShowsTheServersMessage() {
        val activity = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        await { activity.text(R.id.tv_balance) == "130.00" }
        activity.findViewById<EditText>(R.id.ed_money).setText("20")
        activity.findViewById<EditText>(R.id.ed_code).setText("000000")
        activity.findViewById<View>(R.id.btn_submit).performClick()
        activity.dialogView("WithdrawWayPicker").findViewById<View>(R.id.iv_alipay_check_box).performClick()
        await { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        assertEquals(4, server.store.withdrawals.size)
    }

    @Test
    fun withdrawRecordsShowTheFourStatuses() {
        val activity = Robolectric.buildActivity(WithdrawRecordActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val status = { i: Int -> list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.tv_status)?.text }
        await { list.adapter!!.itemCount == 4 && status(3) != null }
        assertEquals(listOf("等待处理", "已取消", "提现失败", "提现成功"), (0..3).map { status(it).toString() })
    }
}
