/*
 * Keeps a single process-wide analytics reference. init may run again at any time and replaces it,
 * null included, so callers read sdk() each time rather than holding on to it.
 */
package app.plugin

import analytics.AnalyticsSdk

/**
 * Keeps the analytics instance that the app hands in when it starts; sdk() is null before that.
 */
class AnalyticsHolder private constructor() {
    private var analytics: AnalyticsSdk? = null

    fun sdk(): AnalyticsSdk? = analytics

    fun init(analytics: AnalyticsSdk?) {
        this.analytics = analytics
    }

    companion object {
        val instance = AnalyticsHolder()
    }
}
