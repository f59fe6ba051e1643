/*
 * Robolectric tests of goods details, the spec chooser, comment lists and a shop's page, run
 * against the stub server with the seed user logged in. Most tests open GoodsDetailActivity
 * through openGoods and wait for its goods title. They then follow the activities its buttons
 * start and assert on shown text and on the store's favourites, cart and comments. Some tests
 * first grow the store with extra comments or goods so that lists page. A local tapText searches
 * the whole view tree of a screen.
 */
package com.beldemex.qiaohl

import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.qiaohl.activity.CommonListActivity
import com.beldemex.qiaohl.activity.GoodsDetailActivity
import com.beldemex.qiaohl.activity.GoodsDetailSpecActivity
import com.beldemex.qiaohl.activity.OrderConfirmActivity
import com.beldemex.qiaohl.activity.ShopCarActivity
import com.beldemex.qiaohl.activity.ShopIndexActivity
import com.beldemex.qiaohl.apistub.ApiServer
import com.beldemex.qiaohl.apistub.Store
import com.beldemex.qiaohl.bean.GoodsCommentListBean
import com.google.android.flexbox.FlexboxLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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

@RunWith(RobolectricTestRunner::class)
class GoodsShopTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startServer()
        loginSeedUser(server)
    }

    @After
    fun tearDown() = server.stop()

    /** Opens a goods as a goods row does and waits until its detail and comments are shown. */
    private fun openGoods(id: String): GoodsDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        // goodsId is passed as a string extra, and readiness is judged by the store's title for
        // that id appearing among the screen's texts.
        val detail = launch(GoodsDetailActivity::class.java, Intent(app, GoodsDetailActivity::class.java).putExtra("goodsId", id))
        waitUntil("the goods") { server.store().goods(id).title in detail.texts() }
        return detail
    }

    /**
     * Taps the first TextView, in tree order, whose text equals text exactly; first() throws if
     * there is none.
     */
    private fun tapText(screen: android.app.Activity, text: String) =
        tap(shownViews(screen.window.decorView).first { it is TextView && it.text.toString() == text })

    /**
     * Lists every view under v, each parent before its children, whether or not the view is
     * visible.
     */
    private fun shownViews(v: android.view.View): List<android.view.View> =
        if (v is android.view.ViewGroup) listOf(v) + (0 until v.childCount).flatMap { shownViews(v.getChildAt(it)) } else listOf(v)

    private fun rows(screen: android.app.Activity, id: Int) = screen.findViewById<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun goodsDetailShowsTheGoodsAndItsButtonsWork() {
        val detail = openGoods("1")
        val texts = detail.texts()
        // Price, shop name, the shop's goods count and another goods of the same shop must all be
        // shown.
        listOf("12.80", "鲜果园水果店", "共上架3件商品", "砀山酥梨").forEach { assertTrue(it, it in texts) }
        waitUntil("the comment preview") { detail.findViewById<RecyclerView>(R.id.recommed_recyclerView).adapter?.itemCount == 2 }
        // One banner entry per image of the goods in the store.
        assertEquals(server.store().goods("1").images.size, detail.bannarList.size)
        // The description row has no height until its WebView draws, so an image that lands in the header
        // later relays the list without that row: the user scrolls down to it again.
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the description") {
            val web = detail.findViewById<WebView>(R.id.webview_content)
            if (web == null) list.scrollToPosition(1)
            // runCatching turns a missing load record into null, so the wait simply polls again
            // until content has been loaded.
            web != null && runCatching { shadowOf(web).lastLoadData.data }.getOrNull()?.isNotEmpty() == true
        }

        val favourite = detail.findViewById<TextView>(R.id.tv_cang2)
        tap(favourite)
        waitUntil("favourite on") { favourite.text == "已收藏" }
        // Favourites are stored by target id; toggling off must empty the list again.
        assertEquals(listOf("1"), server.store().favGoods.map { it.target })
        tap(favourite)
        waitUntil("favourite off") { favourite.text == "收藏" }
        assertTrue(server.store().favGoods.isEmpty())

        tap(detail.findViewById(R.id.tv_tocall))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm))
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Confirming the call dialog starts ACTION_DIAL with a tel: URI built from the shop's
        // phone number in the store.
        assertEquals("tel:" + server.store().shop("1").tel, dial.dataString)

        tap(detail.findViewById(R.id.tv_to_shopcar))
        assertTrue(follow(detail) is ShopCarActivity)

        tap(detail.findViewById(R.id.tv_to_share))
        // Sharing needs WeChat; without it the detail only shows this toast.
        assertEquals("你未安装微信.分享失败.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun specChooserAddsToCartAndBuyNowOpensOrderConfirmWithThatItem() {
        val detail = openGoods("1")
        tap(detail.findViewById(R.id.tv_add_shopcar))
        val spec = follow(detail) as GoodsDetailSpecActivity
        tapText(spec, "5kg装")
        assertEquals("5kg装", spec.findViewById<TextView>(R.id.tv_choose_txt).text.toString())
        tap(spec.findViewById(R.id.iv_add))
        tap(spec.findViewById(R.id.iv_add))
        // The quantity starts at 1, so two taps of iv_add make 3.
        assertEquals("3", spec.findViewById<TextView>(R.id.tv_buy_number).text.toString())
        tap(spec.findViewById(R.id.tv_confirm))
        waitUntil("added") { spec.isFinishing }
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast())
        // single() also checks that the add made exactly one cart item.
        val item = server.store().cart.single()
        assertEquals(listOf("1", "5kg装", "3"), listOf(item.goods, item.spec, "${item.number}"))

        tap(detail.findViewById(R.id.tv_buy))
        val buy = follow(detail) as GoodsDetailSpecActivity
        tapText(buy, "2.5kg装")
        tap(buy.findViewById(R.id.iv_add))
        tap(buy.findViewById(R.id.tv_confirm))
        val confirm = follow(buy) as OrderConfirmActivity
        waitUntil("the item") { "烟台红富士苹果" in confirm.texts() }
        // Buy now skips the cart: the confirm screen shows 2.5kg装 with quantity 2, and the cart
        // still holds only the earlier item.
        assertTrue(confirm.texts().containsAll(listOf("2.5kg装", "2")))
        assertEquals(1, server.store().cart.size)
    }

    @Test
    fun aSpecMustBeChosenAndTheQuantityStaysWithinStock() {
        // A stock of 2 on 19枝 makes the limit reachable in a few taps.
        server.store().goods("4").specs.first { it.name == "19枝" }.stock = 2
        val detail = openGoods("4")
        tap(detail.findViewById(R.id.tv_choose_spec))
        val spec = follow(detail) as GoodsDetailSpecActivity
        tap(spec.findViewById(R.id.tv_addcar))
        assertEquals("请先选择规格", ShadowToast.getTextOfLatestToast())
        tap(spec.findViewById(R.id.tv_buy))
        assertNull(shadowOf(spec).nextStartedActivity)
        // Without a spec chosen, adding toasts, and buying neither starts a screen nor closes the
        // chooser.
        assertFalse(spec.isFinishing)

        assertEquals(2, spec.findViewById<FlexboxLayout>(R.id.flex_goods_spec).childCount)
        tapText(spec, "19枝")
        val number = spec.findViewById<TextView>(R.id.tv_buy_number)
        // Three adds stop at the stock of 2; the three reduces below stop at 1.
        repeat(3) { tap(spec.findViewById(R.id.iv_add)) }
        assertEquals("2", number.text.toString())
        repeat(3) { tap(spec.findViewById(R.id.iv_reduce)) }
        assertEquals("1", number.text.toString())
    }

    @Test
    fun allCommentsOfTheGoodsAreListed() {
        // Ten extra comments on goods 1 push its comment list past one page of 10.
        repeat(10) { n ->
            server.store().comments.add(Store.Comment().apply { id = "${100 + n}"; goods = "1"; user = "买家$n"; img = "red.png"; content = "好评$n"; star = 5 })
        }
        val detail = openGoods("1")
        tap(detail.findViewById(R.id.tv_to_commentlist))
        val list = follow(detail) as CommonListActivity
        val mine = server.store().comments.filter { it.goods == "1" }
        waitUntil("a first page of comments") { rows(list, R.id.recyclerView) == 10 }
        assertTrue(pull(list, up = true))
        // The second page brings the rest, so the count equals every comment of goods 1 in the
        // store.
        waitUntil("the comments") { rows(list, R.id.recyclerView) == mine.size }
        assertTrue("商品评价" in list.texts())
        assertTrue(mine[0].content in list.texts())
        // The list keeps the store's order of comments.
        assertEquals(mine.map { it.content }, list.datalist.map { (it.bean as GoodsCommentListBean).content })
    }

    @Test
    fun theCommentListTakesAScrollWhileItRefreshes() {
        repeat(10) { n ->
            server.store().comments.add(Store.Comment().apply { id = "${100 + n}"; goods = "1"; user = "买家$n"; img = "red.png"; content = "好评$n"; star = 5 })
        }
        val app = RuntimeEnvironment.getApplication()
        val list = launch(CommonListActivity::class.java, Intent(app, CommonListActivity::class.java).putExtra("listType", 3).putExtra("product_id", "1"))
        waitUntil("a first page of comments") { rows(list, R.id.recyclerView) == 10 }
        // The lock is released at the block's end, which lets the refresh reply through; the list
        // must then refill to 10 despite the scroll made while it was empty.
        synchronized(server.store()) {
            // The reply waits while the user scrolls the list that the refresh emptied.
            assertTrue(pull(list, up = false))
            waitUntil("the refresh") { list.datalist.isEmpty() }
            list.findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, 500)
        }
        waitUntil("the first page again") { rows(list, R.id.recyclerView) == 10 }
    }

    @Test
    fun shopPageShowsTheShopPagesItsGoodsSearchesAndFollows() {
        val store = server.store()
        // 12 added goods plus the shop's 3 make 15: a first page of 10 and a second of 5.
        repeat(12) { n ->
            store.goods.add(Store.Goods().apply {
                id = "${100 + n}"; shop = "1"; cate = "1"; title = "果篮$n"; image = "g1.jpg"; price = "10.00"; market = "12.00"
                // this.server is the goods' own field, not the test's server property.
                desc = ""; this.server = ""; stock = 5
            })
        }
        val detail = openGoods("1")
        tap(detail.findViewById(R.id.to_shop1))
        val shop = follow(detail) as ShopIndexActivity
        waitUntil("the shop") { "鲜果园水果店" in shop.texts() && shop.datalist.size == 10 }
        // "主营商品：" is 5 characters, so a length above 5 means some main goods follow it.
        assertTrue(shop.texts().any { it.startsWith("主营商品：") && it.length > 5 })

        // autoLoadMore starts loading the next page directly, without a pull.
        shop.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        waitUntil("page 2") { shop.datalist.size == 15 }

        val search = shop.findViewById<EditText>(R.id.et_search_input)
        search.setText("梨")
        pressEnter(search)
        waitUntil("the search") { shop.datalist.size == 1 }
        // The sleep and the always-true wait let any late page reply land first, so the list is
        // checked after it and must still hold only 砀山酥梨.
        Thread.sleep(300)
        waitUntil("the replies") { true }
        assertEquals(listOf("砀山酥梨"), shop.datalist.map { (it.bean as com.beldemex.qiaohl.bean.HotGoodsRecord).title })

        val follow = shop.findViewById<TextView>(R.id.tv_shop_guanzhu)
        tap(follow)
        waitUntil("followed") { follow.text == "已关注" }
        // Following stores the shop id among favShops; unfollowing must empty them again.
        assertEquals(listOf("1"), store.favShops.map { it.target })
        tap(follow)
        waitUntil("unfollowed") { follow.text == "关注" }
        assertTrue(store.favShops.isEmpty())
    }
}
