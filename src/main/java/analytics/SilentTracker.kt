/*
 * Tracker that drops events, properties and screens, though the base still collects params.
 */
package analytics

class SilentTracker : BaseTracker() {
    override fun logEvent(event: String?) {
    }
}
