/*
 * Robolectric tests that start a stub API server before each test, open the app's browsing
 * screens, and check what those screens show against the server's seeded store. A test reaches its
 * screen either from the home screen, by following the activity a tap starts, or by launching the
 * screen directly. It then polls with waitUntil for the asynchronous replies before asserting on
 * shown text, row counts or the next started activity. Several tests change the store mid-test to
 * steer the replies a screen gets: they add shops, set entries in its bare map, or stop the
 * server.
 */
package com.beldemex.qiaohl

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.qiaohl.activity.CategoryMarketActivity
import com.beldemex.qiaohl.activity.CreateShopActivity
import com.beldemex.qiaohl.activity.LogisticsChooseProvinceActivty
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.activity.ReducedSelleListActiivty
import com.beldemex.qiaohl.activity.SearchGoodsListActivity
import com.beldemex.qiaohl.activity.SearchIndexActivity
import com.beldemex.qiaohl.activity.SearchShopListActivity
import com.beldemex.qiaohl.activity.ShopIndexActivity
import com.beldemex.qiaohl.activity.ShopRecommendListActivity
import com.beldemex.qiaohl.apistub.ApiServer
import com.beldemex.qiaohl.apistub.Store
import com.beldemex.qiaohl.bean.ShopInfo
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Home, categories, markets and search, driven from the home screen. */
@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {
    /**
     * A fresh server per test, created in setUp and stopped in tearDown, so store changes made by
     * one test do not reach the next.
     */
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Robolectric's nextStartedActivity removes the intent it returns from its queue. Each call
     * therefore reports only an activity started since the previous call, and null means none was
     * started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    /**
     * Counts the adapter's items, not the row views laid out. The !! throws while the list has no
     * adapter, so call it only once the screen has set one.
     */
    private fun rows(a: Activity, id: Int = R.id.recyclerView) = a.findViewById<RecyclerView>(id).adapter!!.itemCount

    /** Types [word] in the search box and presses Enter once the list has settled. */
    private fun enter(a: Activity, word: String) {
        settle(a)
        val box = a.findViewById<EditText>(R.id.et_search_input)
        box.setText(word)
        pressEnter(box)
    }

    /** The device draws a frame (the drawer slides only while frames are drawn). */
    private fun frame(a: Activity) = a.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))

    /**
     * Polls for tv_reduce_sell because findViewById returns null until the home screen's layout is
     * in place. Later tests use that same view as a home entry.
     */
    private fun home() = launch(MainActivity::class.java).also { m -> waitUntil("home") { m.findViewById<View>(R.id.tv_reduce_sell) != null } }
    /**
     * Null while the hot goods list is not in the view tree. A null never equals an expected
     * count, so the waits that use this keep polling.
     */
    private fun hotGoods(main: Activity) = main.findViewById<RecyclerView>(R.id.recyclerView_hotgoods_listview)?.adapter?.itemCount

    @Test
    fun homeShowsTabsBannersShopsAndHotGoodsRefreshesLoadsMoreAndATabOpensItsMarket() {
        val main = home()
        waitUntil("tabs, banners and shops") {
            main.shows("粮油市场", "鲜果园水果店", "万家日用百货") && main.findViewById<Banner<*, *>>(R.id.shop_top_banner).realCount == 3
        }
        assertEquals(2, main.findViewById<Banner<*, *>>(R.id.shop_center_banner).realCount)
        // The hot goods list is reached by scrolling the home list to position 1; hotGoods stays
        // null until that row exists.
        main.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(1)
        waitUntil("hot goods") { main.shows("烟台红富士苹果") && hotGoods(main) == 10 }
        // up = true loads more: the first page held 10 hot goods and the next page adds 2, giving
        // 12.
        assertTrue(pull(main, up = true))
        waitUntil("the next page") { hotGoods(main) == 12 }
        // up = false refreshes, which replaces the 12 with the first page's 10 rather than adding
        // to them.
        assertTrue(pull(main, up = false))
        waitUntil("the refreshed first page") { hotGoods(main) == 10 }
        main.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        // The safe calls matter here: after scrolling back, the header's banner may not exist yet,
        // and then the check simply fails and is polled again.
        waitUntil("header again") { main.findViewById<Banner<*, *>>(R.id.shop_top_banner)?.realCount == 3 && main.shows("鲜果园水果店") }

        main.tapText("推荐")
        // The 推荐 tab starts no activity, unlike the market tabs that follow.
        assertNull(started(main))
        main.tapText("粮油市场")
        val market = follow(main) as CategoryMarketActivity
        waitUntil("that market's shops") { market.shows("金穗粮油店") }
        // Only the tapped market's shops are listed; 鲜果园水果店 belongs to another market.
        assertFalse(market.shows("鲜果园水果店"))
    }

    @Test
    fun homeEntriesOpenTheirScreensAndTheOpenShopButtonTapsDragsAndCloses() {
        val main = home()
        // Two entries, show_all_category and tv_to_more, lead to the same CategoryMarketActivity.
        // Because started() consumes the intent, each tap is checked on its own.
        for ((id, cls) in listOf(R.id.tv_reduce_sell to ReducedSelleListActiivty::class.java, R.id.tv_shoplist to SearchShopListActivity::class.java,
                R.id.tv_recommendlist to ShopRecommendListActivity::class.java, R.id.tv_logistics to LogisticsChooseProvinceActivty::class.java,
                R.id.show_all_category to CategoryMarketActivity::class.java, R.id.tv_to_more to CategoryMarketActivity::class.java,
                R.id.tv_home_search to SearchIndexActivity::class.java)) {
            tap(main.findViewById(id))
            assertEquals(cls.name, started(main))
        }

        val drag = main.findViewById<View>(R.id.ll_home_drag)
        // Events are built at time 0 with coordinates local to the drag view and dispatched
        // straight to it.
        fun touch(action: Int, x: Float, y: Float) = drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        // A down and an up at the same point count as a tap, which opens CreateShopActivity.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f); touch(MotionEvent.ACTION_UP, 10f, 10f)
        assertEquals(CreateShopActivity::class.java.name, started(main))
        val left = drag.left; val top = drag.top
        // Moving from (10, 10) to (70, 40) drags the view 60 right and 30 down. Its left and top
        // shift by exactly those amounts, and a drag starts no activity.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f); touch(MotionEvent.ACTION_MOVE, 70f, 40f); touch(MotionEvent.ACTION_UP, 70f, 40f)
        assertEquals(left + 60, drag.left); assertEquals(top + 30, drag.top)
        assertNull(started(main))
        tap(main.findViewById(R.id.tv_close))
        // isShown is false once the view or any ancestor is not visible.
        assertFalse(drag.isShown)
    }

    @Test
    fun categoriesListTopLevelAndSubCategoriesAndASubCategoryOpensItsGoods() {
        val main = home()
        tap(main.findViewById(R.id.main_bottom_category))
        // The first category, 水果鲜花, starts out chosen, so its sub-category 苹果梨 shows beside the
        // top-level list.
        waitUntil("categories and the first one's subs") { main.shows("水果鲜花", "日用清洁", "苹果梨") }
        server.store().bare["/index/getercate"] = 1 // a reply with no data: an empty grid
        main.tapText("日用清洁")
        // The grid must empty even on a reply without data, so the earlier category's subs do not
        // linger.
        waitUntil("no subs") { !main.shows("苹果梨") }
        // Clearing bare lets the next request get a normal reply.
        server.store().bare.clear()
        main.tapText("新鲜蔬菜")
        waitUntil("its subs") { main.shows("叶菜", "根茎") && !main.shows("苹果梨") }
        main.tapText("叶菜")
        val goods = follow(main) as SearchGoodsListActivity
        waitUntil("its goods") { goods.shows("叶菜", "有机小白菜", "新鲜菠菜") }
        // A sub-category's goods list holds only that sub's goods, so 黄心土豆 is absent.
        assertFalse(goods.shows("黄心土豆"))
    }

    @Test
    fun marketsShowTheirShopsOpenAShopAndTheMapMenu() {
        val main = home()
        tap(main.findViewById(R.id.show_all_category))
        val market = follow(main) as CategoryMarketActivity
        waitUntil("markets and the first one's shops") { market.shows("果蔬市场", "服装鞋帽", "鲜果园水果店", "小花花店") }
        // The sleep gives the shop reply time to arrive, and settle runs the work it posted before
        // the right list is counted: 3 shops in the first market.
        Thread.sleep(300); settle(market)
        assertEquals(3, rows(market, R.id.recyclerView_right))
        market.tapText("服装鞋帽")
        waitUntil("that market's shops") { market.shows("时尚鞋服馆") && !market.shows("鲜果园水果店") }
        tap(market.findViewById(R.id.tv_to_navigation))
        // The map dialog's 高德 option only shows a toast here, since no map app is installed under
        // Robolectric.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.open_gaode))
        assertEquals("请安装高德地图", ShadowToast.getTextOfLatestToast())
        market.tapText("时尚鞋服馆")
        val shop = shadowOf(market).nextStartedActivity
        assertEquals(ShopIndexActivity::class.java.name, shop.component!!.className)
        // The shop's id travels as the string extra shopId; 6 is the id of 时尚鞋服馆 in the seeded
        // store.
        assertEquals("6", shop.getStringExtra("shopId"))
    }

    @Test
    fun searchShowsHistoryAndHotWordsDeletesHistoryAndSearchesGoodsOrShops() {
        // History is kept per user, so the seed user is logged in and given a history before the
        // screen opens.
        loginSeedUser(server)
        val user = server.store().users[0].id
        server.store().history[user] = mutableListOf("小白菜")
        val main = home()
        tap(main.findViewById(R.id.tv_home_search))
        val search = follow(main) as SearchIndexActivity
        waitUntil("history and hot words") { search.shows("小白菜", "花生油", "抽纸") }
        tap(search.findViewById(R.id.clear_search_history))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm))
        // Confirming the dialog removes the history on the server; the wait reads the store, not
        // the screen.
        waitUntil("history deleted") { server.store().history[user].isNullOrEmpty() }
        assertFalse(search.shows("小白菜"))

        tap(search.findViewById(R.id.search_goods))
        search.findViewById<EditText>(R.id.et_search_input).setText("米")
        tap(search.findViewById(R.id.tv_to_search))
        val goods = follow(search) as SearchGoodsListActivity
        waitUntil("goods found") { goods.shows("五常大米", "东北珍珠米") }
        assertEquals(2, rows(goods))
        // Searching records the word, so the history that was just emptied now holds only 米.
        assertEquals(listOf("米"), server.store().history[user])

        // The search screen stays open and its box still holds 米, so switching to shops and
        // searching again starts a second activity from the same screen.
        tap(search.findViewById(R.id.search_shop))
        tap(search.findViewById(R.id.tv_to_search))
        val shops = follow(search) as SearchShopListActivity
        waitUntil("shops found") { shops.shows("金穗粮油店") }
        assertEquals(1, rows(shops))
        // Tapping a hot word runs a shop search for it directly, without tv_to_search.
        search.tapText("鲜花")
        val byWord = follow(search) as SearchShopListActivity
        waitUntil("shops for the hot word") { byWord.shows("小花花店") }
    }

    @Test
    fun shopListSearchesByStreetAndKeywordAndFiltersByCategory() {
        val main = home()
        tap(main.findViewById(R.id.tv_shoplist))
        val shops = follow(main) as SearchShopListActivity
        // 6 rows, the seeded shops before any filter.
        waitUntil("all shops") { rows(shops) == 6 }
        val input = shops.findViewById<EditText>(R.id.et_search_input)
        input.setText("沂蒙路")
        pressEnter(input)
        waitUntil("shops on that street") { rows(shops) == 2 && shops.shows("鲜果园水果店", "小花花店") }

        tap(shops.findViewById(R.id.right_bar))
        // frame is called on every poll so the drawer keeps sliding until its tags are shown.
        waitUntil("market tags in the open drawer") { frame(shops); shops.shows("粮油市场", "服装鞋帽") }
        shops.tapText("粮油市场"); shops.tapText("服装鞋帽")
        // These 11 shops of cate 104 are added after the tags are chosen but before submit, so
        // they count toward the result. With the 2 seeded shops of the two markets that makes 13:
        // a first page of 10 and a second of 3.
        repeat(11) { n ->
            server.store().shops.add(Store.Shop().apply {
                id = "${60 + n}"; name = "鞋服$n"; logo = "purple.png"; star = "4"; address = "鞋服街"; street = "鞋服街"; cate = "104"
                leimu = listOf("鞋"); banner = listOf()
            })
        }
        tap(shops.findViewById(R.id.tv_submitMenuValue))
        val chosen = server.store().shops.filter { it.cate == "102" || it.cate == "104" }.map { it.id }
        // A lambda, so each call reads datalist as it stands at that moment.
        val shown = { shops.datalist.map { (it.bean as ShopInfo).id!! } }
        waitUntil("a first page of those markets") { rows(shops) == 10 && shops.shows("金穗粮油店", "时尚鞋服馆") }
        assertTrue(pull(shops, up = true))
        waitUntil("the rest of them") { rows(shops) == 13 }
        // The pull after the short second page still loads, fetching an empty third page. Only the
        // pull after that one finds loading ended.
        assertTrue(pull(shops, up = true))
        assertFalse("no load after the last page", pull(shops, up = true))
        assertEquals(chosen.sorted(), shown().sorted())
        assertTrue(pull(shops, up = false))
        waitUntil("the refreshed first page") { rows(shops) == 10 }
        // After the refresh the market filter still holds: every shown id is one of the chosen
        // shops.
        assertTrue(chosen.containsAll(shown()))
    }

    @Test
    fun reducedSellAndRecommendedListsFilterByTab() {
        val main = home()
        tap(main.findViewById(R.id.tv_reduce_sell))
        val reduced = follow(main) as ReducedSelleListActiivty
        waitUntil("clearance goods") { rows(reduced) == 5 && reduced.shows("日用清洁", "砀山酥梨") }
        reduced.tapText("新鲜蔬菜")
        waitUntil("that tab's goods") { rows(reduced) == 2 && reduced.shows("有机小白菜", "黄心土豆") }
        // enter searches within the chosen tab: 土豆 matches one of that tab's two goods.
        enter(reduced, "土豆")
        waitUntil("the goods found") { rows(reduced) == 1 && reduced.shows("黄心土豆") }

        // MainActivity is still alive behind the clearance list, so its entry can start the next
        // screen.
        tap(main.findViewById(R.id.tv_recommendlist))
        val recommended = follow(main) as ShopRecommendListActivity
        waitUntil("recommended goods") { rows(recommended) == 7 && recommended.shows("红玫瑰花束") }
        recommended.tapText("粮油调味")
        waitUntil("that tab's goods") { rows(recommended) == 2 && recommended.shows("五常大米", "压榨花生油") }
        enter(recommended, "米")
        waitUntil("the goods found") { rows(recommended) == 1 && recommended.shows("五常大米") }
    }

    @Test
    fun shopSearchShowsTheShopsFoundWhenNoShopIsRecommended() {
        // tui 0 on every shop leaves nothing recommended, and the search result must still show.
        server.store().shops.forEach { it.tui = 0 }
        val app = RuntimeEnvironment.getApplication()
        val shops = launch(SearchShopListActivity::class.java, Intent(app, SearchShopListActivity::class.java).putExtra("from", 1).putExtra("searchTitle", "米"))
        waitUntil("shops found") { shops.shows("金穗粮油店") }
    }

    @Test
    fun reducedSellAndRecommendedListsShowTheirGoodsWhenTheCategoriesFail() {
        // With the category request failing, both lists must still fill with their 5 and 7 goods.
        server.store().bare["/index/getcate"] = 0
        val reduced = launch(ReducedSelleListActiivty::class.java)
        waitUntil("clearance goods") { rows(reduced) == 5 }
        val recommended = launch(ShopRecommendListActivity::class.java)
        waitUntil("recommended goods") { rows(recommended) == 7 }
    }

    @Test
    fun marketGoodsAndShopListsTakeAReplyWithoutData() {
        // Both paths reply without data, and each screen must then end with an empty list.
        server.store().bare["/index/marketlist"] = 1
        server.store().bare["/index/search"] = 1
        val market = launch(CategoryMarketActivity::class.java)
        waitUntil("markets") { market.shows("果蔬市场") }
        settle(market)
        assertEquals(0, rows(market, R.id.recyclerView_right))
        val goods = launch(SearchGoodsListActivity::class.java)
        settle(goods)
        assertTrue(goods.datalist.isEmpty())
        val shops = launch(SearchShopListActivity::class.java)
        settle(shops)
        assertTrue(shops.datalist.isEmpty())
    }

    @Test
    fun pagingEndsOnAnEmptyPage() {
        val main = home()
        main.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(1)
        waitUntil("hot goods") { hotGoods(main) == 10 }
        assertTrue(pull(main, up = true))
        waitUntil("page 2") { hotGoods(main) == 12 }
        assertTrue(pull(main, up = true))
        // Page 3 comes back empty. The pull that fetched it returned true, and only the pull after
        // it finds loading ended, leaving 12 rows.
        assertFalse("no load after the empty page 3", pull(main, up = true))
        assertEquals(12, hotGoods(main))

        val goods = launch(SearchGoodsListActivity::class.java)
        waitUntil("all goods") { rows(goods) == 10 }
        assertTrue(pull(goods, up = true))
        waitUntil("page 2") { rows(goods) == 13 }
        assertTrue(pull(goods, up = true))
        assertFalse("no load after the empty page 3", pull(goods, up = true))
        // Goods paging follows the same rule with pages of 10 and 3.
        assertEquals(13, rows(goods))
    }

    @Test
    fun aFailedRequestShowsItsMessage() {
        val main = home()
        waitUntil("home data") { main.shows("鲜果园水果店") }
        // With the server stopped, the refresh's request cannot connect, and the tips dialog shows
        // 连接服务器失败.
        server.stop()
        assertTrue(pull(main, up = false))
        waitUntil("the error") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_tips_dialog_tips)?.text == "连接服务器失败" }
    }
}
