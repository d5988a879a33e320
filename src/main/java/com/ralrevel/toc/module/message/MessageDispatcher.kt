/*
 * Routes a received message to a handler chosen by its type string and starts that handler. A
 * table built once in init maps each type string to a MessageAction. Several types share one
 * action instance, and some entries are anonymous subclasses that add bundle extras or open a
 * particular screen. dispatch looks up by MessageInfo.type and dispatchParams by the "a" entry of
 * a parameter map. Both bind the info and a MessageType to the shared launcher and start it with
 * the given context, and types with no entry are ignored silently.
 */
package com.ralrevel.toc.module.message

import android.content.Context
import android.os.Bundle
import com.privetor.activity.BookingCarActivity
import com.privetor.activity.MyCouponActivity
import com.privetor.activity.SellCarActivity
import com.privetor.data.BuyCarEvalMessBean
import com.privetor.data.MessageInfo
import com.privetor.data.message.MessageType
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.message.action.ActivityMessageAction
import com.ralrevel.toc.module.message.action.BaseMessageAction
import com.ralrevel.toc.module.message.action.MessageAction
import com.ralrevel.toc.module.message.action.MessageActionLauncher
import com.ralrevel.toc.module.message.action.Order2PayAction
import com.ralrevel.toc.module.message.action.OrderMessageAction
import com.ralrevel.toc.module.message.action.SubscribeMessageAction
import com.ralrevel.toc.module.message.action.TopicCommentLikeAction
import com.ralrevel.toc.module.message.action.TopicCommentMsgAction
import com.ralrevel.toc.module.message.action.TopicCommentPraiseAction
import com.ralrevel.toc.module.message.action.TopicCommentReplyAction
import com.ralrevel.toc.module.message.action.TopicCommentSellCarAction
import com.ralrevel.toc.module.message.action.TopicCommentTopicAction
import com.ralrevel.toc.module.message.action.TopicDetailMessageAction
import com.ralrevel.toc.module.message.action.TopicPraiseMsgAction
import com.ralrevel.toc.module.message.action.TopicPraiseSellCarAction
import com.ralrevel.toc.module.message.action.VehicleOrderMsgAction
import com.ralrevel.toc.module.message.action.VideoSellCarAction
import com.ralrevel.toc.module.myCar.MyCarNavigator
import com.ralrevel.toc.module.vin.VinResultActivity

object MessageDispatcher {

    /**
     * Filled only in init, which runs when the object is first used, so every lookup sees the
     * complete table.
     */
    private val actionMap = HashMap<String, MessageAction>()
    /**
     * One launcher serves every dispatch, and each call sets it up with withAction and bind before
     * start.
     */
    private val actionRunner = MessageActionLauncher()

    private fun getActionForInfo(info: MessageInfo) = actionMap[info.type]

    private fun getActionForType(type: String) = actionMap[type]

    @JvmStatic
    fun dispatch(context: Context, msgInfo: MessageInfo) {
        // A type with no entry in the table means nothing is launched and no error is reported.
        val action = getActionForInfo(msgInfo)
        if (action != null) {
            // Here the MessageType comes from the message itself rather than from
            // MessageConfigHelper.
            actionRunner.withAction(action).bind(msgInfo, msgInfo.messageType).start(context)
        }
    }

    @JvmStatic
    fun dispatchParams(context: Context, param: HashMap<String, String>) {
        // For example, a map with "a" set to USER_COUPON finds the coupon action. It then looks up
        // USER_COUPON through MessageConfigHelper (by key, then by alias) and launches with a new
        // MessageInfo carrying the "c" string. A missing "a" or an unmapped value does nothing.
        param["a"]?.also { type ->
            getActionForType(type)?.also { action ->
                val msgType = MessageConfigHelper.findType(type)
                // Only jsonC is filled in, so any other MessageInfo field reaches the action at
                // its default value.
                val info = MessageInfo()
                info.jsonC = param["c"]
                actionRunner.withAction(action).bind(info, msgType).start(context)
            }
        }
    }

    init {
        // One OrderMessageAction instance is shared by all nine query-result types registered
        // below.
        val orderAction = OrderMessageAction()
        actionMap["C2C_MTA_QUERY_HIS_OUT"] = orderAction
        actionMap["C2C_MTA_QUERY_HIS_FAIL"] = orderAction
        actionMap["C2C_VH_HIS_OUT"] = orderAction
        actionMap["C2C_VH_HIS_FAIL"] = orderAction
        actionMap["C2C_INS_QUERY_OUT"] = orderAction
        actionMap["C2C_MTA_QUERY_HIS_FAILED"] = orderAction
        actionMap["C2C_COMP_VEHICLE_OUT"] = orderAction
        actionMap["C2C_COMP_VEHICLE_FAIL"] = orderAction
        actionMap["DISHONEST_INQUIRY_FAIL"] = orderAction
        actionMap["C2C_ORDER_TO_PAY"] = Order2PayAction()
        actionMap["C2C_CAR_DETECTION_ORDER_TO_PAY"] = Order2PayAction()
        actionMap["CAR_DETECTION_TIME_CONFIRM"] = VehicleOrderMsgAction()
        actionMap["CAR_DETECTION_TIME_CHANGE"] = VehicleOrderMsgAction()
        actionMap["CAR_DETECTION_START"] = VehicleOrderMsgAction()
        actionMap["CAR_DETECTION_REPORT"] = VehicleOrderMsgAction()

        // Builds the base bundle from ActivityMessageAction, then adds order_id read from the
        // message JSON. Both VIN verification types share this action.
        val vinAction = object : ActivityMessageAction(VinResultActivity::class.java) {
            override fun buildParams(json: String, type: MessageType?): Bundle {
                val orderId = JsonUtil.getString(json, "order_id")
                val bundle = super.buildParams(json, type)
                bundle.putString("order_id", orderId)
                return bundle
            }
        }
        actionMap["C2C_VIN_MANUAL_VERIFY_MSG"] = vinAction
        actionMap["C2C_VIN_MANUAL_VERIFY_FAIL_MSG"] = vinAction

        actionMap["C2C_FAVOR_CAR_EVAL_MSG"] = ActivityMessageAction(SellCarActivity::class.java)
        actionMap["USER_COUPON"] = ActivityMessageAction(MyCouponActivity::class.java)
        // Runs the base open behaviour first and then calls MyCarNavigator.openMyCar with true.
        // Both illegal-message types share this action.
        val myCarFragmentAction = object : BaseMessageAction() {
            override fun open(context: Context) {
                super.open(context)
                MyCarNavigator.openMyCar(context, true)
            }
        }
        actionMap["C2C_NEW_ILLEGAL_MSG"] = myCarFragmentAction
        actionMap["C2C_FAVOR_CAR_ILLEGAL_MSG"] = myCarFragmentAction

        actionMap["C2C_BUY_CAR_EVAL_MSG"] = object : ActivityMessageAction(BookingCarActivity::class.java) {
            override fun buildParams(json: String, type: MessageType?): Bundle {
                val bundle = super.buildParams(json, type)
                // Parses the whole message JSON into BuyCarEvalMessBean and copies its series,
                // brand and city fields into the bundle under matching names.
                val result = JsonUtil.parseObject(json, BuyCarEvalMessBean::class.java) as BuyCarEvalMessBean
                bundle.putString("series_name", result.series_name)
                bundle.putString("series_id", result.series_id)
                bundle.putString("brand_id", result.brand_id)
                bundle.putString("brand_name", result.brand_name)
                bundle.putString("city_name", result.city_name)
                return bundle
            }
        }

        // Rejection, praise and guess-car award messages all open through this one
        // TopicDetailMessageAction instance.
        val topicDetailAction = TopicDetailMessageAction()
        actionMap["TOPIC_REJECT_MSG"] = topicDetailAction
        actionMap["TOPIC_PRAISE_MSG"] = topicDetailAction
        actionMap["C2C_GUESSCAR_AWARD_MSG"] = topicDetailAction

        actionMap["TOPIC_REPLY_MSG"] = TopicCommentLikeAction()
        actionMap["COMMENT_REPLY_MSG"] = TopicCommentReplyAction()
        actionMap["COMMENT_PRAISE_MSG"] = TopicCommentPraiseAction()

        actionMap["VIDEO_COMMENT_REPLY_MSG"] = TopicCommentMsgAction()
        actionMap["VIDEO_COMMENT_PRAISE_MSG"] = TopicPraiseMsgAction()

        actionMap["VIDEO_SELL_CAR_COMMENT_REPLY_MSG"] = TopicCommentSellCarAction()
        actionMap["VIDEO_SELL_CAR_COMMENT_PRAISE_MSG"] = TopicPraiseSellCarAction()

        actionMap["VIDEO_SELL_CAR_REPLY_MSG"] = TopicCommentTopicAction()
        actionMap["VIDEO_SELL_CAR_PRAISE_MSG"] = VideoSellCarAction()
        actionMap["SUBSCRIBE_HAS_NEW_CAR_MSG"] = SubscribeMessageAction()
        actionMap["ADD_BLACK_USER_MSG"] = ActivityMessageAction(BlackListActivity::class.java)
        actionMap["PER_ERROR_REPORT"] = ActivityMessageAction(MyCouponActivity::class.java)
    }

}
