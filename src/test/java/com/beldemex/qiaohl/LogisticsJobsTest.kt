/*
 * Robolectric tests walk the logistics screens against a local ApiServer, which setUp starts fresh
 * for each test and tearDown stops, so every test begins from the seeded routes and companies. A
 * test can change that data through server.store(), and later requests in the same test then see
 * the change. Screens are reached the way a user reaches them: tap a view, then follow the
 * activity the tap started. waitUntil polls until the asynchronous answers are on screen. The file
 * also checks the test demo label's motion, that the photo viewer opens, and the WeChat refresh
 * broadcast.
 */
package com.beldemex.qiaohl

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.beldemex.qiaohl.activity.LogisticsChooseAreaActivty
import com.beldemex.qiaohl.activity.LogisticsChooseProvinceActivty
import com.beldemex.qiaohl.activity.LogisticsDetailActivty
import com.beldemex.qiaohl.activity.LogisticsIndexActivty
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.apistub.ApiServer
import com.ralrarel.PhotoViewActivity
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import kotlin.math.hypot

/** Logistics, the test demo, the photo view and the WeChat registration. */
@RunWith(RobolectricTestRunner::class)
class LogisticsJobsTest {
    /**
     * Reassigned in every setUp, so store() always refers to the current test's data.
     */
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Counts the adapter's items, not the bound child views, so rows that are not laid out still
     * count; a list with no adapter throws through !!.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount
    /**
     * Taps confirm on the most recent dialog, so call it right after the tap that opens that
     * dialog.
     */
    private fun confirmDialog() = tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm))

    private fun routePicker(): LogisticsChooseProvinceActivty {
        val main = launch(MainActivity::class.java)
        // The tv_logistics view is looked up again on every poll, because it is absent until the
        // home screen has inflated.
        waitUntil("home") { main.findViewById<View>(R.id.tv_logistics) != null }
        tap(main.findViewById(R.id.tv_logistics))
        // The cast fails if the tap started any screen other than the route picker.
        return follow(main) as LogisticsChooseProvinceActivty
    }

    /** The route list for a keyword typed in the route picker. */
    private fun routeList(keyword: String): LogisticsIndexActivty {
        val picker = routePicker()
        // The search is made only after the province list has loaded.
        waitUntil("provinces") { picker.shows("山东省") }
        picker.findViewById<EditText>(R.id.et_search_input).setText(keyword)
        tap(picker.findViewById(R.id.tv_submit_search))
        // peekNextStartedActivity leaves the intent in place, so follow can still take it after
        // the wait.
        waitUntil("the routes") { shadowOf(picker).peekNextStartedActivity() != null }
        return follow(picker) as LogisticsIndexActivty
    }

    @Test
    fun routePickerGoesByTabProvinceCityAndAreaToACompany() {
        val picker = routePicker()
        // In the seed data Zhejiang is a destination but never an origin, so its absence shows
        // that the origin tab is active.
        waitUntil("origin provinces") { picker.shows("山东省", "江苏省") && !picker.shows("浙江省") }
        picker.tapText("目的地")
        waitUntil("destination provinces") { picker.shows("浙江省", "北京市", "上海市") }
        picker.tapText("物流公司")
        // The company tab is recognised by its search hint, and its province list still includes
        // Zhejiang.
        waitUntil("company tab") { picker.findViewById<EditText>(R.id.et_search_input).hint == "请输入物流公司" && picker.shows("浙江省") }
        picker.tapText("始发地")
        // Zhejiang must be gone again, which shows the list is reloaded on each tab switch and not
        // carried over.
        waitUntil("origin provinces") { picker.shows("山东省") && !picker.shows("浙江省") }

        picker.tapText("山东省")
        val area = follow(picker) as LogisticsChooseAreaActivty
        waitUntil("cities") { area.shows("临沂市", "济南市") }
        area.tapText("临沂市")
        waitUntil("areas") { area.shows("兰山区", "罗庄区", "河东区") }
        area.tapText("兰山区")
        waitUntil("companies") { area.shows("兰山区沂蒙顺达物流") }
        area.tapText("兰山区沂蒙顺达物流")
        // nextStartedActivity consumes the intent; only its target class and the company's
        // logisticsID "1" are checked, and the detail screen is never launched.
        val detail = shadowOf(area).nextStartedActivity
        assertEquals(LogisticsDetailActivty::class.java.name, detail.component!!.className)
        assertEquals("1", detail.getStringExtra("logisticsID"))

        // A search from the area screen also opens a route list, and this keyword matches exactly
        // one route.
        area.findViewById<EditText>(R.id.et_search_input).setText("杭州")
        tap(area.findViewById(R.id.tv_submit_search))
        waitUntil("the routes found") { shadowOf(area).peekNextStartedActivity() != null }
        val list = follow(area) as LogisticsIndexActivty
        waitUntil("the route") { list.shows("华东联运") }
        assertEquals(1, rows(list))

        // The picker is still alive, so the destination path is walked on it. Checking that 济南市
        // and 历下区 are absent shows the destination choice replaced the earlier origin lists.
        picker.tapText("目的地")
        waitUntil("destination provinces") { picker.shows("浙江省") }
        picker.tapText("浙江省")
        val end = follow(picker) as LogisticsChooseAreaActivty
        waitUntil("its destination cities") { end.shows("杭州市") }
        assertFalse(end.shows("济南市"))
        end.tapText("杭州市")
        waitUntil("their areas") { end.shows("西湖区") && !end.shows("历下区") }
        end.tapText("西湖区")
        waitUntil("the companies") { end.shows("西湖区华东联运") }
        end.tapText("西湖区华东联运")
        assertEquals("5", shadowOf(end).nextStartedActivity.getStringExtra("logisticsID"))
    }

    @Test
    fun theLocatedCityIsTheOriginShownAndPassedOn() {
        val picker = routePicker()
        waitUntil("provinces") { picker.shows("山东省") }
        // Feeds a fix straight into the picker's location callback; errorCode 0 is the successful
        // case.
        picker.onLocationChanged(AMapLocation("gps").apply { city = "济南市"; errorCode = 0 })
        assertEquals("济南市", picker.findViewById<TextView>(R.id.tv_area_start).text.toString())
        picker.tapText("山东省")
        // The located city is passed on as the locationName extra when a province is tapped.
        assertEquals("济南市", shadowOf(picker).nextStartedActivity.getStringExtra("locationName"))
    }

    @Test
    fun searchesWithNoRouteFoundOpenAnEmptyListAndNoRoutesLeaveThePickerEmpty() {
        val picker = routePicker()
        waitUntil("provinces") { picker.shows("山东省") }
        picker.tapText("山东省")
        val area = follow(picker) as LogisticsChooseAreaActivty
        waitUntil("cities") { area.shows("临沂市") }
        // Both the picker and the area screen must open a route list for a keyword that matches no
        // route, and that list must be empty.
        for (a in listOf(picker, area)) {
            a.findViewById<EditText>(R.id.et_search_input).setText("无此线路")
            tap(a.findViewById(R.id.tv_submit_search))
            waitUntil("the routes") { shadowOf(a).peekNextStartedActivity() != null }
            assertTrue((follow(a) as LogisticsIndexActivty).datalist.isEmpty())
        }
        // With every route removed, the new picker binds a single row and shows no province.
        server.store().routes.clear()
        val empty = routePicker()
        waitUntil("the province row bound") { empty.findViewById<RecyclerView>(R.id.recyclerView).childCount == 1 }
        assertFalse(empty.shows("山东省"))
    }

    @Test
    fun routeListSearchesRefreshesLoadsMoreCallsNavigatesAndOpensDetail() {
        val list = routeList("临沂")
        // 临沂 matches five routes in the seed data, as an origin or as a destination.
        waitUntil("the routes from or to it") { rows(list) == 5 }
        list.findViewById<EditText>(R.id.et_search_input).setText("鲁南")
        tap(list.findViewById(R.id.tv_submit_search))
        // A company keyword narrows the list to that company's two routes.
        waitUntil("that company's routes") { rows(list) == 2 && list.shows("鲁南快运") && !list.shows("华东联运") }
        list.findViewById<EditText>(R.id.et_search_input).setText("")
        // With the keyword cleared, a pull-down refresh reloads all six routes.
        assertTrue(pull(list, up = false))
        waitUntil("all routes again") { rows(list) == 6 }
        // The first load-more succeeds but brings an empty page. After that, pull reports no load
        // and the count stays at six.
        assertTrue(pull(list, up = true))
        assertFalse("no load after the empty next page", pull(list, up = true))
        assertEquals(6, rows(list))

        val row = list.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        // The call button asks for confirmation first; the dial intent carries the start_tel of
        // the route in the first row.
        tap(row.findViewById(R.id.to_call))
        confirmDialog()
        val dial = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + server.store().routes[0].start_tel, dial.dataString)
        tap(row.findViewById(R.id.tv_to_navigation))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.open_baidu))
        // No map app is installed under Robolectric, so choosing one only shows a toast.
        assertEquals("请安装百度地图", ShadowToast.getTextOfLatestToast())
        tap(row.findViewById(R.id.ll_to_detail))
        assertEquals("1", shadowOf(list).nextStartedActivity.getStringExtra("logisticsID"))
    }

    @Test
    fun companyDetailShowsBannerNamesPhonesAndDestinationsAndCallsNavigatesShares() {
        val list = routeList("临沂")
        waitUntil("routes") { rows(list) == 5 }
        tap(list.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.ll_to_detail))
        val detail = follow(list) as LogisticsDetailActivty
        val route = server.store().routes[0]
        val company = server.store().companies[0]
        waitUntil("the detail") { detail.shows(company.name, company.people, "起点：" + route.start_name) }
        // The detail list has four rows for this company.
        assertEquals(4, rows(detail))
        // The banner holds exactly one page per image of the company.
        assertEquals(company.images.size, detail.findViewById<Banner<*, *>>(R.id.shop_top_banner).realCount)
        tap(detail.findViewById(R.id.to_call))
        confirmDialog()
        assertEquals("tel:" + company.tel, shadowOf(detail).nextStartedActivity.dataString)
        tap(detail.findViewById(R.id.tv_to_navigation))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.open_tengxun))
        assertEquals("请安装腾讯地图", ShadowToast.getTextOfLatestToast())
        // Scrolling to the last row binds it, so its destinations can be read.
        detail.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(3)
        waitUntil("its destinations") { detail.shows("终点：" + server.store().routes[1].end_name) }
        tap(detail.findViewById(R.id.tv_to_share))
        assertEquals("你未安装微信.分享失败.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedDetailRequestShowsItsMessage() {
        // The id 99 matches no company, and the server's refusal message reaches the user as a
        // toast.
        launch(LogisticsDetailActivty::class.java, Intent(RuntimeEnvironment.getApplication(), LogisticsDetailActivty::class.java).putExtra("logisticsID", "99"))
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "物流信息不存在" }
    }

    @Test
    fun testDemoButtonMovesTheLabelOnItsCircle() {
        val demo = launch(TestDemoActivity::class.java)
        val label = demo.findViewById<TextView>(R.id.tv_demotag)
        tap(demo.findViewById(R.id.startTestRun))
        // The label must lie on the circle of radius 100 centred at (150, 150). For example, x =
        // 250 and y = 150 gives a hypot of 100, which passes the 0.01 tolerance.
        fun onCircle() = Math.abs(hypot(label.x - 150.0, label.y - 150.0) - 100) < 0.01
        waitUntil("the label on its circle") { onCircle() }
        val first = label.x to label.y
        // A later position that differs from the first and is still on the circle shows the label
        // is moving along it.
        waitUntil("the label moving along it") { label.x to label.y != first && onCircle() }
    }

    @Test
    fun photoViewOpens() {
        val photo = launch(PhotoViewActivity::class.java)
        assertFalse(photo.isFinishing)
    }

    @Test
    fun weChatsBroadcastRegistersTheAppWithWeChat() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        // WeChat is not installed here, so the SDK refuses the registration after checking for it.
        waitUntil("the registration asked for") {
            // The exact failure message under the SDK's log tag shows that the broadcast led to a
            // registration attempt.
            ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg == "register app failed for wechat app signature check failed" }
        }
    }
}
