/*
 * Checks the start-up path and the main screen's tabs and back key on Robolectric, against a local
 * API server started fresh before each test. No user is logged in at setUp, so the tab test first
 * sees the login screen and then calls loginSeedUser itself. Screens are chained with follow,
 * which opens whatever activity the previous one started. waitUntil advances the main looper while
 * the splash countdown or server replies catch up.
 */
package com.beldemex.qiaohl

import android.view.KeyEvent
import android.widget.RadioButton
import android.widget.TextView
import com.beldemex.qiaohl.activity.GuideActivity
import com.beldemex.qiaohl.activity.LauncherActivity
import com.beldemex.qiaohl.activity.LoginActivity
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.activity.SplashActivity
import com.beldemex.qiaohl.apistub.ApiServer
import com.beldemex.qiaohl.fragments.CategoryFragment
import com.beldemex.qiaohl.fragments.HomeFragment
import com.beldemex.qiaohl.fragments.MineFragment
import com.beldemex.qiaohl.fragments.ShopCarFragment
import com.ralrarel.utils.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun firstOpenGoesThroughTheGuideAndASecondStartSkipsIt() {
        val splash = follow(launch(LauncherActivity::class.java)) as SplashActivity
        // peek leaves the started intent in place, so follow can still take it.
        waitUntil("the countdown to end") { shadowOf(splash).peekNextStartedActivity() != null }
        val guide = follow(splash) as GuideActivity
        tap(guide.findViewById<TextView>(R.id.jumpToEnd))
        assertTrue(follow(guide) is MainActivity)
        // Skipping the guide records firstOpen as false, which is why the second splash goes
        // straight to MainActivity.
        assertEquals(false, SpUtils.getInstance().get("firstOpen", true))

        val again = launch(SplashActivity::class.java)
        waitUntil("the countdown to end") { shadowOf(again).peekNextStartedActivity() != null }
        assertTrue(follow(again) is MainActivity)
    }

    @Test
    fun skipEndsTheCountdown() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        tap(controller.get().findViewById<TextView>(R.id.close_splash))
        // Tapping skip starts the guide and finishes the splash at once, without waiting for the
        // countdown.
        assertEquals(GuideActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // Real time passes with the activity destroyed, then one idle pass runs whatever the
        // countdown posted, and nothing more may be started.
        Thread.sleep(4500)
        waitUntil("the looper to settle") { true }
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_content_panel)

    @Test
    fun tabsOpenTheirScreensAndCartAndMineNeedALogin() {
        val main = launch(MainActivity::class.java)
        waitUntil("home") { shown(main) is HomeFragment }
        main.findViewById<RadioButton>(R.id.main_bottom_category).performClick()
        waitUntil("category") { shown(main) is CategoryFragment }
        main.findViewById<RadioButton>(R.id.main_bottom_shopcar).performClick()
        // Without a login, the cart and mine tabs start LoginActivity instead of switching, and
        // home stays shown.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<RadioButton>(R.id.main_bottom_mine).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        waitUntil("home again") { shown(main) is HomeFragment }

        // Logging in after MainActivity is already open is enough for the same tabs to switch
        // fragments.
        loginSeedUser(server)
        main.findViewById<RadioButton>(R.id.main_bottom_shopcar).performClick()
        waitUntil("cart") { shown(main) is ShopCarFragment }
        main.findViewById<RadioButton>(R.id.main_bottom_mine).performClick()
        waitUntil("mine") { shown(main) is MineFragment }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = launch(MainActivity::class.java)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(main.isFinishing)
        // No looper time passes between the two presses, so both fall well inside the two-second
        // window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }
}
