/*
 * Sends events, screen starts and property ends to ZhugeSDK, with the collected params attached as
 * a JSON object.
 */
package analytics

import com.privetor.application.Car300Application
import com.zhuge.analysis.stat.ZhugeSDK
import org.json.JSONObject

class ZhugeTracker : BaseTracker() {

    override fun logEvent(event: String?) {
        // With no params, the event is tracked without a properties object.
        if (params.isEmpty()) {
            ZhugeSDK.getInstance().track(Car300Application.instance, event)
        } else {
            ZhugeSDK.getInstance().track(Car300Application.instance, event, JSONObject(params))
        }

    }

    override fun logProperties(properties: String?) {
        ZhugeSDK.getInstance().endTrack(properties, JSONObject(params))
    }

    override fun logScreen(screen: String?) {
        ZhugeSDK.getInstance().startTrack(screen)
    }
}
