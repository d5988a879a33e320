package com.ralrevel.toc.helper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.OnlineInfo
import com.ralrevel.basic_utils.ViewUtils
import com.ralrevel.price.widget.VehicleLicensePickShowView
import org.jetbrains.anko.dip

/**
 * 行驶证组件布局辅助工具
 * <p>
 * 封装了多种根据 styleConfig 决定行驶证组件放在顶部还是底部的布局策略。
 */
object VehicleLicenseLayoutHelper {

    /**
     * Style "0" means top and "1" means bottom. Other values, including a missing config, are laid
     * out as bottom, except in addPickView.
     */
    private const val STYLE_TOP = "0"
    private const val STYLE_BOTTOM = "1"

    /**
     * 根据 businessType 对应的 styleConfig 将行驶证组件放入顶部或底部容器（会先从原父容器移除）。
     *
     * @param vinInputView        VIN/车牌输入区域
     * @param containerTop        顶部容器
     * @param containerBottom     底部容器
     * @param licensePickShowView 行驶证组件
     * @param businessType        业务类型
     */
    @JvmStatic
    fun layoutPickView(
        vinInputView: View,
        containerTop: LinearLayout,
        containerBottom: LinearLayout,
        licensePickShowView: VehicleLicensePickShowView,
        businessType: String
    ) {
        // The view is detached first so the same view can move between containers. addView throws
        // if the child still has a parent.
        removeFromParent(licensePickShowView)
        val insuranceInfo = getInsuranceInfo(businessType)
        // An unsupported businessType gives a null config, which falls through to the bottom
        // branch.
        val style = insuranceInfo?.getStyleConfig()
        when (style) {
            STYLE_TOP -> {
                containerBottom.visibility = View.GONE
                containerTop.visibility = View.VISIBLE
                // Index 0 places the view before any existing children.
                containerTop.addView(licensePickShowView, 0)
                licensePickShowView.updateTips(businessType)
                // On top, the divider is hidden and the padding on the VIN input is cleared.
                containerTop.findViewById<View>(R.id.divider).visibility = View.GONE
                ViewUtils.setPadding(vinInputView, 0, 0, 0, 0)
            }
            STYLE_BOTTOM -> {
                containerTop.visibility = View.GONE
                containerBottom.visibility = View.VISIBLE
                containerBottom.addView(licensePickShowView, 0)
                licensePickShowView.updateTips(businessType)
            }
            else -> {
                // 默认按 bottom 处理
                containerTop.visibility = View.GONE
                containerBottom.visibility = View.VISIBLE
                containerBottom.addView(licensePickShowView, 0)
                licensePickShowView.updateTips(businessType)
            }
        }
    }

    /**
     * 根据 businessType 对应的 styleConfig 布局行驶证组件（支持隐藏判断 + 父容器清理）。
     * <p>
     * registerShow == 0 时同时隐藏两个容器；风格 "0" 时放入顶部容器，隐藏 vinInputView 并显示 divider。
     *
     * @param containerTop        顶部容器
     * @param containerBottom     底部容器
     * @param vinInputView        VIN/车牌输入区域
     * @param licensePickShowView 行驶证组件
     * @param businessType        业务类型
     */
    @JvmStatic
    fun layoutPickViewWithHide(
        containerTop: LinearLayout,
        containerBottom: LinearLayout,
        vinInputView: View,
        licensePickShowView: VehicleLicensePickShowView,
        businessType: String
    ) {
        removeFromParent(licensePickShowView)
        // When registration is hidden, both containers are hidden and the view stays detached.
        if (isRegisterHidden(businessType)) {
            containerTop.visibility = View.GONE
            containerBottom.visibility = View.GONE
            return
        }
        val insuranceInfo = getInsuranceInfo(businessType)
        val style = insuranceInfo?.getStyleConfig()
        if (STYLE_TOP == style) {
            containerBottom.visibility = View.GONE
            containerTop.visibility = View.VISIBLE
            containerTop.addView(licensePickShowView, 0)
            licensePickShowView.updateTips(businessType)
            // Unlike layoutPickView, the top style here hides the VIN input and shows the divider.
            vinInputView.visibility = View.GONE
            containerTop.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        } else {
            // 默认按 bottom 处理
            containerTop.visibility = View.GONE
            containerBottom.visibility = View.VISIBLE
            containerBottom.addView(licensePickShowView, 0)
            licensePickShowView.updateTips(businessType)
        }
    }

    /**
     * 判断指定 businessType 对应的入口是否要求行驶证组件落到顶部。
     *
     * @param businessType 业务类型（如 "3"、"6"、"7"、"25" 等）
     * @return true 表示未隐藏且 styleConfig 为 "0"
     */
    @JvmStatic
    fun isTopStyle(businessType: String): Boolean {
        // Hidden registration wins over styleConfig, so a hidden entry is never reported as top.
        return !isRegisterHidden(businessType) && STYLE_TOP == getInsuranceInfo(businessType)?.getStyleConfig()
    }

    /**
     * 根据 businessType 对应的 styleConfig 向容器中添加行驶证组件，不移除其他子 View。
     * <p>
     * styleConfig = "1" → addView 直接追加到末尾。
     * styleConfig = "0" 或其它 → 添加到 container 首位（addView index 0），同时隐藏 vinInputView。
     *
     * @param context             用于 dp → px 换算
     * @param container           主容器
     * @param vinInputView        VIN/车牌输入区域
     * @param licensePickShowView 行驶证组件
     * @param businessType        业务类型
     */
    fun addPickView(
        context: Context,
        container: LinearLayout,
        vinInputView: View,
        licensePickShowView: VehicleLicensePickShowView,
        businessType: String
    ) {
        removeFromParent(licensePickShowView)

        // When hidden, the view is only detached and not re-added, and vinInputView keeps its
        // current visibility.
        if (isRegisterHidden(businessType)) return

        val insuranceInfo = getInsuranceInfo(businessType)
        val style = insuranceInfo?.getStyleConfig()

        // Bottom appends after existing children. Top and unknown styles insert at index 0 and
        // hide the VIN input. Unknown styles differ from top only in card padding: dip(12) instead
        // of dip(15).
        when (style) {
            STYLE_BOTTOM -> {
                container.addView(licensePickShowView)
                licensePickShowView.updateTips(businessType)
                applyBottomPadding(context, licensePickShowView)
            }
            STYLE_TOP -> {
                container.addView(licensePickShowView, 0)
                licensePickShowView.updateTips(businessType)
                vinInputView.visibility = View.GONE
                applyTopPadding(context, licensePickShowView, vinInputView)
            }
            else -> {
                // 默认：添加到首位
                container.addView(licensePickShowView, 0)
                licensePickShowView.updateTips(businessType)
                vinInputView.visibility = View.GONE
                applyBottomPadding(context, licensePickShowView)
            }
        }
    }

    /**
     * 判断行驶证在该入口是否需要隐藏。命中时存在对应配置且 registerShow == 0。
     */
    fun isRegisterHidden(businessType: String): Boolean {
        val insuranceInfo = getInsuranceInfo(businessType)
        // A businessType with no config is never hidden.
        return insuranceInfo != null && insuranceInfo.getRegisterShow() == 0
    }

    // ===== INSURANCE INFO RESOLUTION =====

    /**
     * 根据 businessType 从 OnlineInfo 配置中获取对应的 InsuranceInfo。
     * 支持的 businessType 值：3、6、7、25、26，其它返回 null。
     */
    @JvmStatic
    fun getInsuranceInfo(businessType: String): OnlineInfo.InsuranceInfo? {
        // The online config is fetched from DataLoader on every call instead of being held here.
        return when (businessType) {
            "3" -> DataLoader.getOnlineInfo().mtncOrder
            "6" -> DataLoader.getOnlineInfo().insuranceOrderPer
            "7" -> DataLoader.getOnlineInfo().carPriceOrder
            "26" -> DataLoader.getOnlineInfo().compVehicleOrderPer
            "25" -> DataLoader.getOnlineInfo().accidentOrder
            else -> null
        }
    }

    private fun applyTopPadding(context: Context, view: VehicleLicensePickShowView, vinInputView: View) {
        // The bottom tip and the card both get a top padding of dip(15). The card may be absent from
        // the view.
        ViewUtils.setPadding(view.findViewById<RelativeLayout>(R.id.rl_bottomTip), 0, context.dip(15), 0, 0)
        val card = view.findViewById<CardView>(R.id.card)
        if (card != null) {
            ViewUtils.setPadding(card, 0, context.dip(15), 0, 0)
        }
    }

    /**
     * The bottom tip gets dip(15) and the optional card gets dip(12).
     */
    private fun applyBottomPadding(context: Context, view: VehicleLicensePickShowView) {
        ViewUtils.setPadding(view.findViewById<RelativeLayout>(R.id.rl_bottomTip), 0, context.dip(15), 0, 0)
        val card = view.findViewById<CardView>(R.id.card)
        if (card != null) {
            ViewUtils.setPadding(card, 0, context.dip(12), 0, 0)
        }
    }

    private fun removeFromParent(view: View) {
        // The safe cast skips any parent that is not a ViewGroup.
        if (view.parent != null) {
            (view.parent as? ViewGroup)?.removeView(view)
        }
    }

}
