/*
 * Shows a weekly prize-draw page: it loads the current activity from "lottery_activity/index",
 * then renders the prize, the user's draw codes, past periods and a one-time result notice.
 * onCreate wires the fading header and the buttons, then calls requestActivity; a successful load
 * stores onePieceBean and calls bindPrizeInfo, which may claim a ticket through receiveTicket or
 * show the result through showPrizeResult. onePieceBean is read with !! by most methods, so they
 * rely on a finished load. The flags isLoginContinue, isSharePending and isResultShow link the
 * login, share-return and result-dialog steps across callbacks.
 */
package com.ralrevel.toc.module.onePiece

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.loadImage

import app.extensions.loadRadius

import app.extensions.show

import app.extensions.toast

import app.net.HttpClient

import app.network.ApiClient

import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.GradationScrollView
import com.privetor.component.ItemColorDecoration
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.onePiece.OnePieceBean
import com.privetor.data.onePiece.OnePieceTicketBean
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.application.AppIdentity
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_one_piece.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 每周夺宝活动
 */
class OnePieceActivity : NoFragmentActivity() {
    /**
     * Null until requestActivity gets a successful response carrying data; replaced on every
     * reload.
     */
    private var onePieceBean: OnePieceBean? = null
    /**
     * Set once a login started from the receive button succeeds and never cleared. It makes
     * bindPrizeInfo claim a ticket at once when the user has none, and it moves the result dialog
     * to the ticket dialog's dismissal.
     */
    private var isLoginContinue: Boolean = false
    /**
     * Set by the win and lose dialogs, so showPrizeResult shows at most one result notice per
     * activity instance, even across reloads.
     */
    private var isResultShow: Boolean = false
    /**
     * Set from the share listener's onStart and consumed in onResume, which then claims an extra
     * ticket marked as a share reward.
     */
    private var isSharePending: Boolean = false

    /**
     * Binds the horizontal list of past periods; each row's click goes to the winner list or to
     * the not-yet-drawn notice.
     */
    private val previewAdapter: RBAdapter<OnePieceBean.PreviewActivityBean> by lazy {
        RBAdapter<OnePieceBean.PreviewActivityBean>(this)
                .setLayoutId(R.layout.item_preview_prize)
                .setBindListener(object : ItemBinder<OnePieceBean.PreviewActivityBean> {
                    override fun convert(holder: HolderHelper, item: OnePieceBean.PreviewActivityBean) {
                        holder.setText(R.id.tv_preview_name, item.award)
                        holder.setText(R.id.tv_preview_time, item.period)

                        val ivPreview = holder.getView<ImageView>(R.id.iv_preview)
                        ivPreview.loadImage(item.award_image)

                        // Only the last preview item shows the trailing space
                        (0 until onePieceBean!!.preview_activity.size).forEach { i ->
                            if (onePieceBean!!.preview_activity[i].award == item.award
                                    && onePieceBean!!.preview_activity[i].award_image == item.award_image
                                    && onePieceBean!!.preview_activity[i].period == item.period) {
                                // Every pass of the loop overwrites the spacer's visibility, so
                                // only the last pass, which compares against the final list entry,
                                // decides the result. For a three-entry list, binding entry 2 ends
                                // on a match at i == 2 and shows the spacer; binding entry 0 ends
                                // on a mismatch and hides it. An entry equal in all three fields
                                // to the last entry also shows it.
                                if (i == onePieceBean!!.preview_activity.size - 1) {
                                    holder.getView<View>(com.caltevio.activity.R.id.space).show()
                                } else {
                                    holder.getView<View>(com.caltevio.activity.R.id.space).hide()
                                }
                            } else {
                                holder.getView<View>(com.caltevio.activity.R.id.space).hide()
                            }
                        }
                        // The click listener is set again on every bind, so a recycled row never
                        // keeps the previous item's action.
                        if (item.winners.isNotEmpty()) {
                            holder.setText(R.id.tv_winner, "查看中奖名单 >")
                            holder.itemView.setOnClickListener {
                                EventTracker.trackSimpleEvent("汽车锦鲤-查看中奖名单", "来源", "汽车锦鲤页面")
                                showWinnerList(item.winners)
                            }
                        } else {
                            holder.setText(R.id.tv_winner, "待开奖")
                            holder.itemView.setOnClickListener {
                                showNotOpenDialog()
                            }
                        }
                    }

                })
    }
    /**
     * A single adapter is reused by every winner dialog; showWinnerList replaces its data before
     * attaching it.
     */
    private val winnerAdapter: RBAdapter<OnePieceBean.PreviewActivityBean.WinnerBean> by lazy {
        RBAdapter<OnePieceBean.PreviewActivityBean.WinnerBean>(this)
                .setLayoutId(R.layout.item_winners)
                .setBindListener(WinnerItemBinder)
    }

    /**
     * setContentView must run before any synthetic view reference is used, and requestActivity
     * comes last so the retry and click handlers already exist when data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_piece)
        UiUtils.setStatusBarColor(this, Color.parseColor("#4b5899"))
        scroll.setScrollViewListener(object : GradationScrollView.ScrollListener {
            override fun onScrollChanged(scrollView: GradationScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
                // The header fades in over the first 150 px of scroll. At y = 75 the alpha is 255
                // × 75 / 150 = 127. Past 150 it is opaque white, the title appears and the status
                // bar switches to the dark style.
                if (y <= 0) {
                    tv_title.hide()
                    UiUtils.setStatusBarColor(this@OnePieceActivity, Color.parseColor("#4b5899"))
                    ll_header.setBackgroundColor(Color.argb(0, 255, 255, 255))
                } else if (y in 1..150) {
                    ll_header.setBackgroundColor(Color.argb((255 * (y.toFloat() / 150)).toInt(), 255, 255, 255))
                    tv_title.hide()
                } else {
                    tv_title.show()
                    UiUtils.setStatusBarBlack(this@OnePieceActivity)
                    ll_header.setBackgroundColor(Color.argb(255, 255, 255, 255))
                }
            }
        })
        icon1.onClick {
            finish()
        }
        tv_share.onClick {
            EventTracker.trackSimpleEvent("每周夺宝邀请好友", "操作", "点击邀请好友提高中奖率按钮")
            shareActivity(true)
        }
        tv_share1.onClick {
            EventTracker.trackSimpleEvent("每周夺宝邀请好友", "操作", "点击邀请好友按钮")
            shareActivity(false)
        }
        tv_receive.onClick {
            EventTracker.trackSimpleEvent("点击领取抽奖码", "来源", "每周夺宝页面")
            // The handler reads onePieceBean with !!, so it relies on a finished load. Without a
            // login, a successful login sets isLoginContinue and reloads; bindPrizeInfo then
            // claims the ticket if the user still has none.
            if (isLoggedIn()) {
                receiveTicket(onePieceBean!!.activity_info.id, false)
            } else {
                LoginHelper.loginWithListener(this@OnePieceActivity, object : LoginCallback() {
                    override fun isLogin() {
                        isLoginContinue = true
                        requestActivity()
                    }
                }, "每周夺宝领取抽奖码")
            }
        }
        // The error view's retry runs the same load as the first start.
        netView.setBadReloadClick {
            requestActivity()
        }
        requestActivity()
    }

    /**
     * Coming back from the share sheet claims the extra ticket. The flag is cleared first, so a
     * later resume does not send the request again.
     */
    override fun onResume() {
        super.onResume()
        if (isSharePending) {
            isSharePending = false
            receiveTicket(onePieceBean!!.activity_info.id, true)
        }
    }


    /**
     * A success response whose data is null hides the loading view but binds nothing. A
     * non-success response or a transport failure shows the error view and the title.
     */
    private fun requestActivity() {
        netView.showLoading()
        HttpClient.fromContext(this)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .path("lottery_activity/index")
                .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<OnePieceBean>>() {
                    override fun onSuccess(info: JsonObjectInfo<OnePieceBean>?) {
                        if (HttpClient.isSuccess(info)) {
                            tv_title.hide()
                            netView.hide()
                            onePieceBean = info!!.data
                            if (null != onePieceBean) {
                                bindPrizeInfo()
                            }

                        } else {
                            tv_title.show()
                            netView.showError()
                        }
                    }

                    override fun onFailed(message: String?) {
                        super.onFailed(message)
                        netView.showError()
                        tv_title.show()
                    }
                })
    }

    /**
     * has_activity == 1 selects the live-prize layout; any other value shows the no-prize layout.
     * The past-period list and the result notice are handled in both cases.
     */
    private fun bindPrizeInfo() {
        if (onePieceBean!!.has_activity == 1) {
            ll_no_prize.hide()
            ll_prize.show()
            // The period is shown inside parentheses, for example "(12)".
            tv_number.text = "(" + onePieceBean!!.activity_info.period + ")"

            // The image height is three quarters of the screen width minus 180. The integer part
            // is computed before the 0.5f is added, so 1080 px gives 900 × 3 / 4 = 675, then
            // 675.5, then 675.
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (0.5f + (UiUtils.getDisplayMetrics(this).widthPixels - 180) * 3 / 4).toInt())
            iv_prize.setLayoutParams(params)
            iv_prize.loadRadius(onePieceBean!!.activity_info.award_image, 4f)

            tv_award_number.text = "奖品数量 " + onePieceBean!!.activity_info.award_count
            tv_desc.text = onePieceBean!!.activity_info.award
            // An empty my_ticket means no code has been claimed yet, so the receive button is
            // shown.
            if (isEmptyText(onePieceBean!!.activity_info.my_ticket)) {
                tv_receive.show()
                ll_my_prize.hide()
                if (isLoginContinue) {
                    receiveTicket(onePieceBean!!.activity_info.id, false)
                }
            } else {
                tv_receive.hide()
                ll_my_prize.show()
                // my_ticket holds comma-separated codes. One code shows the share button that can
                // earn a second; two or more show both first codes and the plain invite button,
                // and any codes after the second are not shown.
                val ticket = onePieceBean!!.activity_info.my_ticket.split(",")
                tv_prize_number1.text = ticket[0]
                if (ticket.size == 1) {
                    tv_share.show()
                    tv_share1.hide()
                    tv_prize_number2.hide()
                } else {
                    tv_share.hide()
                    tv_share1.show()
                    tv_prize_number2.show()
                    tv_prize_number2.text = ticket[1]
                }
            }
            tv_time.text = "开奖时间 " + onePieceBean!!.activity_info.run_time
        } else {
            ll_no_prize.show()
            ll_prize.hide()
        }
        // An empty past-period list hides the whole section instead of showing an empty strip.
        val previewActivity = onePieceBean!!.preview_activity
        if (previewActivity.isNotEmpty()) {
            ll_old_prize.show()
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            hl_prize.layoutManager = layoutManager
            previewAdapter.setDataList(previewActivity)
            hl_prize.adapter = previewAdapter
        } else {
            ll_old_prize.hide()
        }
        // Normally the result notice appears right after binding. After a login it waits until the
        // ticket dialog is dismissed, so two dialogs do not stack.
        if (!isLoginContinue) {
            showPrizeResult()
        }
    }

    /**
     * canTicket is true only from tv_share, the button shown while the user holds one code.
     * onStart copies it into isSharePending, so only that share leads onResume to claim a ticket.
     */
    private fun shareActivity(canTicket: Boolean) {
        ShareUtils.showShareDialogWithIcon(this,
                DataLoader.getServerURL() + "/h5pages/H5pages/getPrizeShare294?lottery_id=" + onePieceBean!!.activity_info.id,
                "您有一个抽奖码还未领取~",
                resources.getIdentifier("one_piece_share_icon", "drawable", packageName),
                "示例汽车正在寻找汽车锦鲤，快来参与，免费赢汽车用品大礼包！",
                object : ShareUtils.ToastShareListener(this) {
                    override fun onStart(share_media: SHARE_MEDIA?) {
                        isSharePending = canTicket
                    }

                    override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                        toast("分享失败")
                    }

                    override fun onCancel(platform: SHARE_MEDIA?) {}

                    override fun onResult(platform: SHARE_MEDIA?) {}
                })
    }

    /**
     * The receive button is made unclickable until either callback runs, which blocks duplicate
     * claims. The request sends the lottery id and the device token. A non-success response shows
     * the server's message; a transport failure only re-enables the button.
     */
    private fun receiveTicket(id: String?, isShare: Boolean) {
        tv_receive.isClickable = false
        HttpClient.fromContext(this)
                .addParam("lottery_id", id)
                .addParam("device_token", AppIdentity.deviceId())
                .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .path("lottery_activity_authorized/get_ticket")
                .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<OnePieceTicketBean>>() {
                    override fun onSuccess(info: JsonObjectInfo<OnePieceTicketBean>?) {
                        tv_receive.isClickable = true
                        if (HttpClient.isSuccess(info)) {
                            val ticketBean = info!!.data
                            if (null != ticketBean) {
                                showTicketDialog(ticketBean, isShare)
                            }
                        } else {
                            showToastMessage(info?.msg)
                        }
                    }

                    override fun onFailed(message: String?) {
                        super.onFailed(message)
                        tv_receive.isClickable = true
                    }
                })
    }

    /**
     * Nothing is shown unless the notify object is present with show == 1. Then win 0 opens the
     * lose dialog, win 1 opens the win dialog, and any other value shows nothing.
     */
    private fun showPrizeResult() {
        if (isResultShow) {
            return
        }
        val result = onePieceBean!!.preview_activity_result_notify
        if (null != result && result.show == 1) {
            when (result.result.win) {
                0 -> {
                    showLoseDialog()
                }
                1 -> {
                    showWinDialog()
                }
            }
        }
    }

    /**
     * The flag is set before the dialog opens, so later calls to showPrizeResult return early. The
     * dialog has no cancel button.
     */
    private fun showWinDialog() {
        isResultShow = true
        DialogBuilder(this).setTitle("恭喜您")
                .setMessage("第${onePieceBean!!.preview_activity_result_notify.result.period}活动已中奖，" +
                        "示例汽车客服会及时联系您发放奖品。新的一期活动开始了，快来试试手气吧！")
                .hideCancel().create().show()
    }

    private fun showLoseDialog() {
        isResultShow = true
        DialogBuilder(this).setTitle("很遗憾")
                .setMessage("第${onePieceBean!!.preview_activity_result_notify.result.period}活动未中奖。" +
                        "新的一期活动开始了，快来试试手气吧！")
                .hideCancel().create().show()
    }

    /**
     * The dialog cannot be cancelled, and dismissing it updates the page in place rather than
     * reloading. show_share == 1 means one code plus the share offer; otherwise the two codes are
     * taken from all_ticket.
     */
    private fun showTicketDialog(ticketBean: OnePieceTicketBean, isShare: Boolean) {
        val view = View.inflate(this, R.layout.layout_dialog_ticket, null)
        view.findViewById<TextView>(R.id.tv_ticket).text = ticketBean.ticket
        // On the share-reward path the dialog title is replaced to say the new code came from
        // sharing.
        if (isShare) {
            view.findViewById<TextView>(com.branerio.imlib.R.id.tv_title).text = "分享成功，新获得的抽奖码为"
        }
        DialogBuilder(this)
                .setContentView(view)
                .hideCancel().setCancelable(false)
                .setDismissListener(DialogInterface.OnDismissListener {
                    tv_receive.hide()
                    ll_my_prize.show()
                    if (ticketBean.show_share == 1) {
                        tv_share.show()
                        tv_share1.hide()
                        tv_prize_number2.hide()
                        tv_prize_number1.text = ticketBean.ticket
                    } else {
                        tv_share.hide()
                        tv_share1.show()
                        tv_prize_number2.show()
                        // This branch expects at least two comma-separated codes in all_ticket,
                        // for example "A,B" gives A and B.
                        val ticket = ticketBean.all_ticket.split(",")
                        tv_prize_number1.text = ticket[0]
                        tv_prize_number2.text = ticket[1]
                    }
                    // This is the deferred result notice from the login path; see the end of
                    // bindPrizeInfo.
                    if (isLoginContinue) {
                        showPrizeResult()
                    }
                })
                .create().show()
    }

    /**
     * The notice for a past period whose winner list is still empty; it cannot be cancelled and
     * has only the confirm button.
     */
    private fun showNotOpenDialog() {
        DialogBuilder(this).setMessage("即将开奖，请耐心等待。")
                .hideCancel().setCancelable(false).create().show()
    }

    /**
     * A fresh RecyclerView is inflated on each call, so the decoration below is added once per
     * dialog, while the shared winnerAdapter gets the new list.
     */
    private fun showWinnerList(winners: List<OnePieceBean.PreviewActivityBean.WinnerBean>) {
        val view = View.inflate(this, R.layout.dialog_award_list, null)
        val recyclerView = view.findViewById(R.id.list) as RecyclerView
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        winnerAdapter.setDataList(winners)
        recyclerView.adapter = winnerAdapter
        // Separates rows with an 8 dp white gap.
        recyclerView.addItemDecoration(ItemColorDecoration(dip(8f), 0xFFFFFFFF.toInt()))
        DialogBuilder(this).setContentView(view)
                .hideCancel().setCancelable(false).create().show()
    }

}
