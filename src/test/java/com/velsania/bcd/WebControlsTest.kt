/*
 * Tests three behaviours of the web controls without loading real pages. Navigations pick up the
 * header saved through custom_web_header. The back key steps back through history until none is
 * left. A touch-locked parent takes every touch.
 */
package com.velsania.bcd

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebResourceRequest

import app.plugin.Engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebControlsTest {
    private val engine = Engine()
    private val web = WebLayout(engine.activity)

    private fun navigate(url: String): Boolean {
        // Only the URL changes between calls; the other values describe an ordinary user-started
        // main-frame GET.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request)
    }

    @Test
    fun navigationsCarryTheCustomWebHeader() {
        // Before any header is saved, the client returns false and lets the WebView load the URL
        // itself.
        assertFalse(navigate("https://example.com/a"))
        // The packageName argument is the value saved as the header.
        engine.call("custom_web_header", mapOf("packageName" to "com.example.app"))
        assertTrue(navigate("https://example.com/b"))
        // Returning true means the client called loadUrl itself, which the shadow records with its
        // extra headers.
        assertEquals("https://example.com/b", shadowOf(web).lastLoadedUrl)
        assertEquals(mapOf("X-Requested-With" to "com.example.app"), shadowOf(web).lastAdditionalHttpHeaders)
    }

    @Test
    fun backKeyGoesBackWhileThereIsHistory() {
        shadowOf(web).pushEntryToHistory("https://example.com/a")
        shadowOf(web).pushEntryToHistory("https://example.com/b")
        // With two entries, the back key goes back one and reports handled. On the first entry it
        // reports unhandled, so goBack runs only once.
        assertTrue(WebExample.pressBack(web))
        assertEquals("https://example.com/a", web.url)
        assertFalse(WebExample.pressBack(web))
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    @Test
    fun touchLockedParentTakesEveryTouch() {
        val parent = WebParentLayout(engine.activity)
        val now = SystemClock.uptimeMillis()
        val touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0)
        // When unlocked, the parent neither intercepts nor consumes the down event.
        assertFalse(parent.onInterceptTouchEvent(touch))
        assertFalse(parent.onTouchEvent(touch))
        parent.setTouchLocked(true)
        assertTrue(parent.onInterceptTouchEvent(touch))
        assertTrue(parent.onTouchEvent(touch))
    }
}
