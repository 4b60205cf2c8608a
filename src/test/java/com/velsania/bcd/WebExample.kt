/*
 * Builds the view tree by hand, with a parent layout holding the web view as the activity's
 * content, then prints what the back key and the touch lock do at each step. pressBack reads
 * View's private fields mListenerInfo and mOnKeyListener through reflection, so it depends on
 * those framework field names. It returns whatever the web view's key listener answers.
 */
package com.velsania.bcd

import android.app.Activity
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Example of the web controls under Robolectric: an activity whose content is a WebParentLayout
 * holding a WebLayout that loads the page given as -Dpage, then the back key and the touch lock.
 *
 *     mvn -q test -Dtest=WebExample -Dpage=https://example.com/
 */
@RunWith(RobolectricTestRunner::class)
class WebExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = WebParentLayout(activity)
        val web = WebLayout(activity)
        parent.addView(web)
        activity.setContentView(parent)

        val page = System.getProperty("page")
        // page comes only from -Dpage and has no default.
        web.loadUrl(page)
        // Robolectric's WebView fetches nothing: a visited page is entered in its history.
        shadowOf(web).pushEntryToHistory(page)
        println("loaded ${web.url}")
        // A second entry gives the back key somewhere to go. The first press returns to page; the
        // second finds no history and is not handled.
        shadowOf(web).pushEntryToHistory("$page#next")
        println("back key on ${web.url}: handled=${pressBack(web)}, now on ${web.url}")
        println("back key on ${web.url}: handled=${pressBack(web)} (passed on to the activity)")

        val now = SystemClock.uptimeMillis()
        val touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        // Unlocked runs first, then locked, so the two lines show the intercept turning from false
        // to true.
        for (locked in listOf(false, true)) {
            parent.setTouchLocked(locked)
            println("touch, locked=$locked: taken by the parent=${parent.onInterceptTouchEvent(touch)}")
        }
    }

    companion object {
        /** Robolectric's WebView hands key events to no view delegate, so the back key goes to the
         *  key listener as View.dispatchKeyEvent hands it on. */
        fun pressBack(web: WebView): Boolean {
            val listener = ReflectionHelpers.getField<View.OnKeyListener>(
                ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener")
            // Only a key-down event is sent, and the listener's answer is returned unchanged as
            // handled or not.
            return listener.onKey(web, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        }
    }
}
