package analytics

import com.ralrevel.toc.application.Car300App
import com.zhuge.analysis.g.b_2
import org.json.JSONObject

class ZhugeTracker : BaseTracker() {

    override fun logEvent(event: String?) {
        // There are two call paths: one without a payload, and one that sends params as a
        // JSONObject.
        if (params.isEmpty()) {
            b_2.j().S(Car300App.instance, event)
        } else {
            b_2.j().U(Car300App.instance, event, JSONObject(params))
        }

    }

    override fun logProperties(properties: String?) {
        // The accumulated params go with every properties call as well.
        b_2.j().g(properties, JSONObject(params))
    }

    override fun logScreen(screen: String?) {
        b_2.j().R(screen)
    }
}
