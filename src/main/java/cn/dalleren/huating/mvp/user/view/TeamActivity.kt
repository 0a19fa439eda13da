/*
 * Shows the friends screen: it hosts TeamFragment for the list, opens InviteActivity from the
 * share button in the layout, and offers a share dialog from the title bar's right button that
 * sends an invite poster to WeChat. The activity registers with the default EventBus in onCreate
 * and unregisters in onDestroy. Between those two points, a WechatShareEvent posted on the bus
 * triggers a success toast on the main thread.
 */
package cn.dalleren.huating.mvp.user.view

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button

import cn.dalleren.huating.App
import cn.dalleren.huating.R
import cn.dalleren.huating.event.WechatShareEvent
import cn.dalleren.huating.widget.OnClickFastListener

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeamActivity : BaseActivity<IPresenter>() {

    /**
     * No presenter: this screen makes no requests of its own, and the list and balance come from
     * TeamFragment's presenter.
     */
    override fun getPresenter(): IPresenter? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team)
        // Registration here must stay paired with the unregister in onDestroy; otherwise the bus
        // keeps a reference to a finished activity and goes on delivering events to it.
        EventBus.getDefault().register(this)
        setTitle("我的好友")
        setRightButtonText("分享", object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                showShareDialog()
            }
        })
        // The fragment is added under the tag "TeamFragment" into fl_container, which
        // activity_team must provide.
        supportFragmentManager.beginTransaction().add(R.id.fl_container, TeamFragment.newInstance(), "TeamFragment").commit()
        findViewById<Button>(R.id.btn_share).setOnClickListener(object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                startActivity(Intent(this@TeamActivity, InviteActivity::class.java))
            }
        })
    }

    private fun showShareDialog() {
        ShareDialogFragment.newInstance().run {
            setOnShareWaySelectedCallback(object : ShareDialogFragment.OnShareWaySelectedCallback {
                override fun onShareWaySelectedCallback(shareWay: String) {
                    // Maps the dialog's choice to a WeChat scene: "wechat" is the chat,
                    // "wechat_moments" the moments. Any other value does nothing.
                    if (shareWay == "wechat") {
                        share2Wechat(SendMessageToWX.Req.WXSceneSession)
                    } else if (shareWay == "wechat_moments") {
                        share2Wechat(SendMessageToWX.Req.WXSceneTimeline)
                    }
                }
            })
            show(supportFragmentManager, "ShareDialogFragment")
        }

    }

    /**
     * MAIN thread mode lets the toast be shown no matter which thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareCallback(event: WechatShareEvent) {
        showSuccessToast("分享成功")
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from arriving while the activity tears
        // down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Sends the invite poster to WeChat, with the invite code of the user info (as InviteActivity reads it)
     * in its description; scene is the chat or the moments.
     */
    private fun share2Wechat(scene: Int) {
        InviteActivity.fetchUserInfo(this) { userInfo ->
            val poster = BitmapFactory.decodeResource(resources, R.drawable.img_invite_poster)
            App.wxApi.sendReq(SendMessageToWX.Req().apply {
                // The millisecond timestamp keeps the transaction string distinct between shares
                // made at different moments.
                transaction = "invite" + System.currentTimeMillis()
                message = WXMediaMessage(WXImageObject(poster)).apply { description = "邀请ID: " + (userInfo.inviteCode ?: "--") }
                this.scene = scene
            })
        }
    }

}
