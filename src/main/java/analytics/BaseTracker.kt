/*
 * Base for trackers that keeps added params in a string map and returns itself so calls can be
 * chained; its property and screen handlers do nothing.
 */
package analytics

abstract class BaseTracker : EventSink {

    var params: HashMap<String, String> = HashMap()

    override fun addParam(key: String?, value: String?): BaseTracker {
        if (key == null) {
            return this
        }
        // A null key is ignored, and a null value is stored as an empty string.
        params[key] = value ?: ""
        return this
    }

    override fun logProperties(properties: String?) {

    }

    override fun logScreen(screen: String?) {

    }

}
