/*
 * Shows the sign-in-for-points screen: a row of consecutive-day reward steps, the user's total
 * points and a list of point tasks. On create it either posts a sign-in, which is the default, or
 * only loads the rules. Sign-in success and failure both reload the rules, which fill both lists
 * and the counters. The day row reads the user's streak from the RecyclerView tag set by
 * loadSignInRule, so the tag must be set before setItems triggers binding. Coming back to the
 * screen reloads through onStart, except for the start right after creation or a saved state.
 */
package com.ralrevel.toc.module.integral

import android.view.View
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.PersistableBundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.ItemColorDecoration
import com.caltevio.component.NetHintView
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.RegisterInfo
import com.privetor.data.integral.SigninJifenInfo
import com.privetor.util.EventTracker

import app.net.HttpClient
import app.network.ApiClient
import app.extensions.fontColor
import com.ralrevel.toc.helper.fromHtml

import app.extensions.getColorCompat
import app.extensions.hide
import app.extensions.invisible
import app.extensions.show
import app.route.Router

import kotlinx.android.synthetic.main.activity_sign_in.*

import org.jetbrains.anko.dip

/**
 * 签到赚积分
 */

class SignInActivity : BaseActivity() {

    /**
     * Starts true so the onStart that follows onCreate does not load a second time, since onCreate
     * already starts a request.
     */
    private var skipNextStart = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        setTitleBar("签到赚积分", R.drawable.left_arrow, 0)
        findViewById<ImageButton>(R.id.icon1).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_qiandao).adapter = RBAdapter<SigninJifenInfo.SigninRule>(this)
                .setLayoutId(R.layout.item_qiandao_layout)
                .setBindListener(object : ItemBinder<SigninJifenInfo.SigninRule> {
                    override fun convert(holder: HolderHelper, item: SigninJifenInfo.SigninRule) {
                        // Streak length stored in the tag by loadSignInRule, or 0 before the first
                        // load. A step counts as pending only when its day count exceeds the
                        // streak; e.g. a streak of 3 marks days 1 to 3 as done and shows +score
                        // from day 4 on.
                        val currentDay = (findViewById<RecyclerView>(R.id.rv_qiandao).tag ?: 0) as Int
                        holder.setText(R.id.tv_qiandao_day, "${item.continue_days}天")
                        if (item.continue_days > currentDay) {
                            holder.setImageResource(R.id.iv_qindao_state, R.drawable.ic_jifen_qiandao_n)
                            holder.setText(R.id.tv_jifen, "+${item.score}")
                            holder.getView<View>(R.id.tv_jifen).show()
                        } else {
                            holder.setImageResource(R.id.iv_qindao_state, R.drawable.ic_jifen_qiandao_s)
                            holder.getView<View>(R.id.tv_jifen).hide()
                        }
                    }
                })
        // Vertical scrolling is turned off, so the task list cannot scroll by itself.
        findViewById<RecyclerView>(R.id.rv_renwu_list).layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rv_renwu_list).adapter = RBAdapter<SigninJifenInfo.TaskInfo>(this)
                .setLayoutId(R.layout.item_jifen_renwu)
                .setBindListener(object : ItemBinder<SigninJifenInfo.TaskInfo> {
                    override fun convert(holder: HolderHelper, item: SigninJifenInfo.TaskInfo) {
                        // Type 1 uses ic_danci_tips_jifen; every other type, unknown ones
                        // included, uses ic_meiri_tips_jifen.
                        holder.setImageResource(R.id.iv_renwu_type, when (item.type) {
                            1 -> R.drawable.ic_danci_tips_jifen
                            else -> R.drawable.ic_meiri_tips_jifen
                        })
                        holder.setText(R.id.tv_renwu, item.task_name)
                        holder.setText(R.id.tv_jifen_count, item.score.toString())
                        val tv = holder.getView(R.id.tv_renwu_state) as TextView
                        // Done tasks get grey text on an outlined pill, and pending tasks get
                        // white text on a filled orange pill; a corner radius of 50 px rounds the
                        // ends, and the stroke is 0.5 dp converted to pixels.
                        if (item.isDone) {
                            tv.setTextColor(0xFFCCCCCC.toInt())
                            tv.text = "已完成"
                            val gd = GradientDrawable()
                            gd.shape = GradientDrawable.RECTANGLE
                            gd.cornerRadius = 50f.toFloat()
                            gd.setStroke(this@SignInActivity.dip(0.5f), 0xFFF0F0F0.toInt())
                            ViewCompat.setBackground(tv, gd)
                        } else {
                            val gd = GradientDrawable()
                            gd.shape = GradientDrawable.RECTANGLE
                            gd.setColor(0xFFFF9702.toInt())
                            gd.cornerRadius = 50f.toFloat()
                            tv.setTextColor(Color.WHITE)
                            tv.text = "做任务"
                            ViewCompat.setBackground(tv, gd)
                        }
                        // Clicks on done tasks do nothing; otherwise the task's tracking event
                        // fires when present and its redirect_url opens through the router.
                        holder.getItemView().setOnClickListener {
                            if (item.isDone) {
                                return@setOnClickListener
                            }
                            item.event?.oneZhugeTrack()
                            Router.from(this@SignInActivity).open(item.redirect_url)
                        }
                    }
                })
        // Half-dp dividers in the line color between task rows.
        rv_renwu_list.addItemDecoration(ItemColorDecoration(dip(0.5f), getColorCompat(R.color.line)))
        // Signs in on open unless the caller passed AUTO_SIGNIN as false; either path ends in
        // loadSignInRule filling the screen.
        if (intent.getBooleanExtra(AUTO_SIGNIN, true)) {
            doSignIn()
        } else {
            loadSignInRule()
        }
        view_jifen_duihuan.setOnClickListener {
            EventTracker.trackSimpleEvent("进入积分商城", "来源", "签到赚积分页面")
            // CLEAR_TOP brings back an existing PointShopActivity in the task and closes what sits
            // above it, instead of stacking a new copy.
            startActivity(Intent(this, PointShopActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
        }
    }

    /**
     * Sets the flag so the onStart after this save skips its reload.
     */
    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        skipNextStart = true
    }

    /**
     * Reloads on every start except the one flagged by skipNextStart, so points and task states
     * refresh after returning from a task page.
     */
    override fun onStart() {
        super.onStart()
        if (skipNextStart) {
            skipNextStart = false
        } else {
            loadSignInRule()
        }
    }

    /**
     * Fetches the streak, total points, reward steps and tasks; a reply that isSuccess rejects
     * goes to onFailed, which shows the failed hint and the message.
     */
    private fun loadSignInRule() {
        net_hint.showLoading()
        HttpClient.fromContext(this).withParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("score/User_authorized/signin_rule")
                .get(object : HttpClient.HttpCallback<JsonObjectInfo<SigninJifenInfo>>() {
                    override fun onSuccess(model: JsonObjectInfo<SigninJifenInfo>?) {
                        if (!HttpClient.isSuccess(model)) {
                            onFailed(model?.msg)
                            return
                        }
                        net_hint.invisible()
                        val info = model!!.data!!
                        tv_my_jifen.text = info.total_score.toString()
                        tv_signin_days.fromHtml("已连续签到${fontColor("${info.user_continue_days}", "#FF6600")}天")
                        // Progress is zero-based: a 3-day streak sets progress 2.
                        pb_day.progress = info.user_continue_days - 1
                        // The tag must be set before setItems below, because the day binder reads
                        // it while binding.
                        rv_qiandao.tag = info.user_continue_days
                        (rv_qiandao.adapter as RBAdapter<*>).setItems(info.signin_rule)
                        (rv_renwu_list.adapter as RBAdapter<*>).setItems(info.tasks)
                    }

                    override fun onFailed(msg: String?) {
                        findViewById<NetHintView>(R.id.net_hint).showFailed()
                        showError(msg)
                    }
                })
    }

    /**
     * Posts the sign-in; loadSignInRule runs on success and on failure, so the page is always
     * filled afterwards.
     */
    private fun doSignIn() {
        net_hint.showLoading()
        HttpClient.fromContext(this).withParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("score/User_authorized/signin")
                .post(object : HttpClient.HttpCallback<JsonObjectInfo<RegisterInfo>>() {
                    override fun onSuccess(model: JsonObjectInfo<RegisterInfo>?) {
                        // The reload starts before the status check, so a rejected sign-in still
                        // shows the current rules.
                        loadSignInRule()
                        if (!HttpClient.isSuccess(model)) {
                            return
                        }
                        val data = model!!.data
                        // The toast shows the task name on one line and 积分+ with the added score
                        // below; the total shown here is replaced again by the reload.
                        IntegralManager.showReport("${data.taskName}\n积分+${data.add_score}")
                        tv_my_jifen.text = data.total_score.toString()
                        // Tracks sign-in success by the caller's from extra; any other or missing
                        // value tracks nothing.
                        when (intent.getStringExtra("from")) {
                            "PointShopActivity" -> {
                                EventTracker.trackSimpleEvent("签到成功", "来源", "积分商城签到赚积分按钮")
                            }
                            "mineFragment" -> {
                                EventTracker.trackSimpleEvent("签到成功", "来源", "个人中心签到按钮")
                            }
                        }
                    }

                    override fun onFailed(msg: String?) {
                        // A failed request still loads the rules so the page shows the current
                        // state.
                        loadSignInRule()
                    }
                })
    }

}
