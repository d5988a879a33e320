package analytics

/**
 * Sink for analytics calls; addParam returns the sink so calls can be chained.
 */
interface EventSink {


    /**
     * logEvent 普通事件
     */
    fun logEvent(event: String?)

    /**
     * logProperties 属性更新
     */
    fun logProperties(properties: String?)


    /**
     * logScreen 打开页面调用
     */
    fun logScreen(screen: String?)


    /**
     * addParam 增加property
     * @param key 属性名
     * @param value 属性值
     */
    fun addParam(key: String?, value: String?): EventSink


}
