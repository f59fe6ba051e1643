/*
 * Robolectric tests cover orders after they are placed: the list with its state tabs and paging,
 * the detail, after-sales, refund detail, return logistics, comments, cancellation and deletion.
 * Each test starts a local ApiServer and logs in the seed user. Tests then add or change orders
 * directly in the Store and, after each UI action, check both the screen and the Store. The view
 * helpers look only at shown views; rowOrNull scrolls the list to find rows that are not yet
 * bound. order() gives each new order and its item fresh ids. pickPhoto answers the photo picker
 * the way the picker itself would.
 */
package com.beldemex.qiaohl

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.activity.OrderBackActivity
import com.beldemex.qiaohl.activity.OrderBackLogisticsActivity
import com.beldemex.qiaohl.activity.OrderBackMoneyDetailActivity
import com.beldemex.qiaohl.activity.OrderCommentActivity
import com.beldemex.qiaohl.activity.OrderDetailActivity
import com.beldemex.qiaohl.activity.OrderListActivity
import com.beldemex.qiaohl.apistub.ApiServer
import com.beldemex.qiaohl.apistub.Store
import com.flyco.tablayout.CommonTabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Orders after they are placed: the list by state, the detail, after-sales, refund, return logistics, comment. */
@RunWith(RobolectricTestRunner::class)
class OrderAfterTest {
    private lateinit var server: ApiServer
    /**
     * A getter, so it always reads the store of the server started for the current test.
     */
    private val st get() = server.store()
    /**
     * Pre-incremented on each use, so the first added order gets id 5001 and its item gets 5002.
     */
    private var ids = 5000

    @Before
    fun setUp() {
        server = startServer()
        // The tests treat the seed user's orders as those with user == 1.
        loginSeedUser(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Depth-first search for a TextView whose whole text equals the given text. A view that is not
     * shown is skipped together with its subtree, and the first match in child order wins.
     */
    private fun View.find(text: String): View? {
        if (!isShown) return null
        if (this is TextView && this.text.toString() == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text)?.let { return it }
        return null
    }

    /**
     * On failure, the message lists every text on the screen to help diagnose the miss.
     */
    private fun Activity.view(text: String) = window.decorView.find(text) ?: throw AssertionError("no $text in ${texts()}")

    /** The row of the screen's list that shows this text, scrolling the list to it. */
    private fun Activity.rowOrNull(text: String): View? {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        for (i in 0..list.adapter!!.itemCount) {
            window.decorView.find(text)?.let {
                var v = it
                while ((v.parent as View).id != R.id.recyclerView) v = v.parent as View
                return v
            }
            list.scrollToPosition(i)
            // The condition is always true, so this returns at its first check, after which the
            // search runs again.
            waitUntil("the list to scroll") { true }
        }
        return null
    }

    private fun Activity.row(text: String) = rowOrNull(text) ?: throw AssertionError("no row with $text")

    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tips_dialog_tips).text.toString()
    private fun confirmDialog() = tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm))
    /**
     * Picks the first stored order in that state; it throws NoSuchElementException if there is
     * none.
     */
    private fun seeded(state: Int) = st.orders.first { it.state == state }

    /**
     * Creates a one-item order for the seed user at the first seeded address. It takes its shop,
     * price, title and image from the goods and uses the current time in seconds. Because apply
     * returns the order, the added order is also the result.
     */
    private fun order(state: Int, num: String, goods: String) = Store.Order().apply {
        val g = st.goods(goods)
        id = ++ids; user = 1; this.state = state; order_num = num; shop = g.shop; addr = st.addresses[0]; time = System.currentTimeMillis() / 1000
        items.add(Store.Item().apply { id = ++ids; this.goods = goods; number = 1; price = g.price; title = g.title; image = g.image })
        st.orders.add(this)
    }

    private fun openList(type: Int) = launch(OrderListActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OrderListActivity::class.java).putExtra("type", type))

    private fun openDetail(o: Store.Order) = launch(OrderDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("orderId", o.id.toString()))

    /** Picks one real image through the picker's own result format. */
    private fun pickPhoto(activity: Activity) {
        tap(activity.findViewById<RecyclerView>(R.id.mulitImageRecyclerView).findViewById(R.id.add_image))
        Thread.sleep(900) // the picker ignores a start within 800 ms (of the wall clock) of the last one
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery))
        // Takes the picker's pending start so that the result can be delivered against its
        // request.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        // A real four-by-four PNG, so the upload has an actual file to send.
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia().apply { path = file.path; mimeType = "image/png" }
        // PictureSelector.putIntentResult builds the same result intent the picker would return
        // for this media.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
    }

    @Test
    fun orderListFromMinePaysConfirmsReceiptAndOpensTheDetail() {
        order(0, "N1", "5")
        val main = launch(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.main_bottom_mine).performClick()
        waitUntil("mine") { main.findViewById<View>(R.id.to_order_list)?.isShown == true }
        tap(main.findViewById(R.id.to_order_list))
        val list = follow(main) as OrderListActivity
        // Five orders in all, counting the added unpaid one.
        waitUntil("the orders") { list.datalist.size == 5 }
        val shipped = seeded(2)

        tap(list.row("有机小白菜").find("去支付")!!)
        // Payment goes through WeChat, which is not installed, so the order stays unpaid (state
        // 0).
        waitUntil("WeChat's answer") { ShadowToast.getTextOfLatestToast() == "您手机尚未安装微信，支付失败" }
        assertEquals(0, st.orders.last().state)

        tap(list.row("赣南脐橙").find("确认收货")!!)
        confirmDialog()
        // Confirming receipt moves the shipped order from state 2 to 3, and its row then offers a
        // comment.
        waitUntil("the receipt") { shipped.state == 3 && list.row("赣南脐橙").find("评价") != null }

        tap(list.row("五常大米").findViewById(R.id.order_list_button))
        val open = shadowOf(list).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, open.component!!.className)
        // The detail is opened with the id of the seeded paid order (state 1).
        assertEquals(seeded(1).id.toString(), open.getStringExtra("orderId"))
    }

    @Test
    fun detailShowsTheOrderAndItsActionsReachCommentAfterSalesAndDelete() {
        val o = seeded(3)
        // Calendar months count from 0, so month 0 is January; the time is set so that the
        // formatted string asserted below is known.
        o.time = java.util.Calendar.getInstance().apply { set(2026, 0, 5, 15, 30) }.timeInMillis / 1000
        val detail = openDetail(o)
        waitUntil("the order") { detail.texts().containsAll(listOf("待评价", "万家日用百货", "薰衣草洗衣液")) }
        // Each value only has to appear in some row of the detail list, scrolling if needed.
        assertTrue(listOf("柠檬洗洁精", "微信", o.order_num, "2026-01-05 15:30").all { detail.rowOrNull(it) != null })

        tap(detail.row("薰衣草洗衣液").find("评价")!!)
        val comment = follow(detail) as OrderCommentActivity
        waitUntil("the goods to comment") { comment.texts().contains("薰衣草洗衣液") }
        // Only the goods whose comment button was tapped is offered for comment.
        assertFalse(comment.texts().contains("柠檬洗洁精"))

        tap(detail.view("申请售后"))
        val back = follow(detail) as OrderBackActivity
        waitUntil("the order to return") { back.texts().containsAll(listOf("万家日用百货", "薰衣草洗衣液")) }

        tap(detail.view("删除订单"))
        confirmDialog()
        // Deleting closes the detail and removes the order from the Store.
        waitUntil("the deletion") { detail.isFinishing }
        assertFalse(st.orders.contains(o))
    }

    @Test
    fun afterSalesRequestWithReasonTextAndPhotoIsSubmitted() {
        val o = seeded(4)
        val detail = openDetail(o)
        waitUntil("the order") { detail.texts().contains("原木抽纸") }
        tap(detail.view("申请售后"))
        // The after-sales screen is started for a result, and the same intent launches it here.
        val started = shadowOf(detail).nextStartedActivityForResult
        val back = launch(OrderBackActivity::class.java, started.intent)
        waitUntil("the form") { back.texts().contains("59.80") }

        tap(back.findViewById(R.id.tv_back_reason))
        // The reason is picked by its text, and the dialog is then closed with cancel while the
        // choice is kept.
        tap(ShadowDialog.getLatestDialog().window!!.decorView.find("质量问题")!!)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel))
        back.findViewById<EditText>(R.id.refund_explain).setText("纸巾受潮")
        back.findViewById<EditText>(R.id.express_name).setText("顺丰")
        back.findViewById<EditText>(R.id.express_number).setText("SF123")
        back.findViewById<EditText>(R.id.tel).setText("13800138000")
        pickPhoto(back)
        tap(back.view("提交"))
        confirmDialog()
        waitUntil("the request") { back.isFinishing }
        assertEquals("售后申请已提交", ShadowToast.getTextOfLatestToast())
        val f = o.refund
        // Submitting moves the order to state 5 and stores each form field on its refund.
        assertEquals(listOf(5, "质量问题", "纸巾受潮", "顺丰", "SF123", "13800138000"), listOf(o.state, f.reason, f.explain, f.express_name, f.express_number, f.tel))
        assertEquals(1, st.uploads.size)
        // The refund's single image path ends with the key of the single upload.
        assertTrue(f.images.single().endsWith(st.uploads.keys.single()))
    }

    @Test
    fun commentFromTheListWithStarsTextAndPhoto() {
        val list = openList(3)
        waitUntil("orders to comment") { list.texts().contains("薰衣草洗衣液") }
        tap(list.row("薰衣草洗衣液").find("评价")!!)
        val comment = follow(list) as OrderCommentActivity
        waitUntil("the goods") { comment.texts().contains("薰衣草洗衣液") }
        comment.findViewById<RatingBar>(R.id.scorebar).rating = 4f
        comment.findViewById<EditText>(R.id.et_content).setText("很好用")
        pickPhoto(comment)
        tap(comment.findViewById(R.id.tv_to_submit))
        confirmDialog()
        waitUntil("the comment") { comment.isFinishing }
        val c = st.comments[0]
        assertEquals(listOf("12", 4, "很好用", 1), listOf(c.goods, c.star, c.content, c.images.size))
        // Only the first item of the order is marked as commented.
        assertEquals(listOf(1, 0), seeded(3).items.map { it.is_ping })
    }

    /** The seeded done order, put in after-sales. */
    private fun refunding() = seeded(4).also { o ->
        o.refund = Store.Refund().apply {
            explain = "少发一件"; reason = "少件/漏发"; express_name = ""; express_number = ""; tel = ""; price = "59.80"
            images = listOf(); is_tui = 1; time = o.time; updated = o.time
        }
        o.prev = 4; o.state = 5
    }

    @Test
    fun afterSalesOnOneProductOfSeveralTakesThatProductsAmount() {
        val o = seeded(3)
        // goods_id is the item's id, not the goods id, so the form totals that single item, 36.50,
        // and not the whole order.
        val back = launch(OrderBackActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrderBackActivity::class.java)
            .putExtra("orderId", o.id.toString()).putExtra("shop_id", o.shop).putExtra("goods_id", o.items[0].id.toString()))
        waitUntil("the form") { back.findViewById<TextView>(R.id.product_total) != null }
        assertEquals("36.50", back.findViewById<TextView>(R.id.product_total).text.toString())
    }

    @Test
    fun anOrderInAfterSalesOpenedByItsNumberShowsTheRefund() {
        val o = refunding()
        val detail = launch(OrderDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("order_num", o.order_num))
        waitUntil("the refund") { detail.rowOrNull("少发一件") != null }
    }

    @Test
    fun anOrderAnsweredWithoutDataLeavesTheScreenEmpty() {
        val app = RuntimeEnvironment.getApplication()
        for (intent in listOf(Intent(app, OrderDetailActivity::class.java).putExtra("order_num", "N0"),
                Intent(app, OrderBackLogisticsActivity::class.java).putExtra("orderId", "999"),
                Intent(app, OrderBackActivity::class.java).putExtra("orderId", "999"),
                Intent(app, OrderCommentActivity::class.java).putExtra("orderId", "999"))) {
            // The class is read back from the intent's component, so one loop covers all four
            // screens.
            @Suppress("UNCHECKED_CAST")
            val screen = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            val layout = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            // Waits until the request has at least started the refresh layout, then lets it
            // settle; the screen must stay open even though there is no data.
            waitUntil("the request") { layout.state != RefreshState.None }
            settle(screen)
            assertFalse(screen.isFinishing)
        }
    }

    @Test
    fun goodsRowsOfAnUnpaidOrderOpenItByNumberAndKeepOneDivider() {
        order(0, "N4", "5")
        val list = openList(0)
        waitUntil("the unpaid order") { list.texts().contains("有机小白菜") }
        // A pull-down refresh rebinds the rows, and the goods list must still carry exactly one
        // divider afterwards.
        assertTrue(pull(list, up = false))
        settle(list)
        val goods = list.row("有机小白菜").findViewById<RecyclerView>(R.id.goods_recyclerView)
        assertEquals(1, goods.itemDecorationCount)
        tapText(goods, "有机小白菜")
        // Goods rows of an unpaid order open it by order_num, not by orderId.
        assertEquals("N4", shadowOf(list).nextStartedActivity.getStringExtra("order_num"))
    }

    @Test
    fun afterSalesOrderOpensItsRefundDetailAndReturnLogisticsFromTheList() {
        val o = refunding()
        val list = openList(4)
        waitUntil("the refund orders") { list.texts().contains("原木抽纸") }

        tap(list.row("原木抽纸").find("退款详情")!!)
        val money = follow(list) as OrderBackMoneyDetailActivity
        waitUntil("the refund") { money.texts().containsAll(listOf(o.order_num, "万家日用百货", "少发一件")) }

        tap(list.row("原木抽纸").find("查看物流")!!)
        val logistics = follow(list) as OrderBackLogisticsActivity
        waitUntil("the order") { logistics.texts().containsAll(listOf("万家日用百货", "原木抽纸", "上传物流凭证")) }
    }

    /**
     * Index p counts tabs from 0 (the all tab).
     */
    private fun selectTab(list: OrderListActivity, p: Int) {
        var tab: View = list.findViewById<CommonTabLayout>(R.id.topTabLayout).getTitleView(p)
        // Climbs from the title up to the view whose grandparent is the CommonTabLayout, the tab
        // that takes the click.
        while ((tab.parent as View).parent !is CommonTabLayout) tab = tab.parent as View
        tap(tab)
    }

    @Test
    fun eachTabListsItsStateFromItsEndpointAndPages() {
        order(0, "N2", "5"); order(0, "N2", "1")
        repeat(10) { order(1, "P$it", "7") }
        val list = openList(100)
        val rows = { list.datalist.size }
        // Eleven rows: the two unpaid orders sharing N2 form one card, and ten paid orders are
        // added to the seeded ones.
        waitUntil("all orders") { rows() == 11 }
        // the unpaid orders placed together come as one card from weiorderlists, opened by order_num
        assertTrue(list.row("有机小白菜").find("烟台红富士苹果") != null)
        tap(list.row("有机小白菜").findViewById(R.id.order_list_button))
        assertEquals("N2", shadowOf(list).nextStartedActivity.getStringExtra("order_num"))

        selectTab(list, 1)
        waitUntil("unpaid") { rows() == 1 && list.texts().contains("等待付款") }
        selectTab(list, 2)
        // Orders to ship come ten to a page, and load-more brings the eleventh.
        waitUntil("a first page to ship") { rows() == 10 }
        assertTrue(pull(list, up = true))
        waitUntil("the second page") { rows() == 11 }
        tap(list.row("黄心土豆").findViewById(R.id.order_list_button))
        // A paid order is opened by orderId.
        assertTrue(shadowOf(list).nextStartedActivity.hasExtra("orderId"))
        selectTab(list, 3)
        waitUntil("shipped") { rows() == 1 && list.texts().contains("赣南脐橙") }
        selectTab(list, 4)
        waitUntil("to comment") { rows() == 1 && list.texts().contains("薰衣草洗衣液") }
        selectTab(list, 5)
        // The refund tab is empty because no order is in after-sales.
        waitUntil("refunds") { list.texts().contains("暂无该类型订单") }

        st.orders.removeIf { it.state == 0 }
        selectTab(list, 0)
        // Without unpaid orders the all tab pages too, and load-more brings every remaining order
        // of the seed user.
        waitUntil("a first page of all, none unpaid") { rows() == 10 }
        assertTrue(pull(list, up = true))
        waitUntil("the orders past it") { rows() == st.orders.count { it.user == 1 } }
    }

    @Test
    fun cancelClosesAnUnpaidOrderWithAllPlacedWithItButAPaidOrderAlone() {
        order(0, "N3", "5"); order(0, "N3", "1")
        // A paid order sharing the seeded paid order's number must survive that order's cancel.
        val sibling = order(1, seeded(1).order_num, "9")
        val list = openList(0)
        waitUntil("the unpaid orders") { list.texts().contains("有机小白菜") }
        tap(list.row("有机小白菜").find("取消订单")!!)
        confirmDialog()
        // Cancelling one unpaid card sets every order with the same number N3 to state -1 and
        // removes the card.
        waitUntil("the unpaid cancel") { st.orders.filter { it.order_num == "N3" }.all { it.state == -1 } && !list.shows("有机小白菜") }
        settle(list)
        selectTab(list, 2)
        waitUntil("the orders to ship") { list.datalist.size == 2 }
        tap(list.row("五常大米").find("取消订单")!!)
        confirmDialog()
        // Goods 8 is the seeded paid order; only it is cancelled, and its sibling keeps state 1.
        waitUntil("the paid cancel") { st.orders.first { it.items[0].goods == "8" }.state == -1 }
        assertEquals(1, sibling.state)
    }

    @Test
    fun anOrderThatCannotBeFoundClosesWithItsMessage() {
        for (cls in listOf(OrderBackActivity::class.java, OrderCommentActivity::class.java, OrderBackLogisticsActivity::class.java)) {
            // a screen opened with an empty orderId
            val screen = launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("orderId", ""))
            // The screen shows a tip dialog with this message, and confirming it finishes the
            // screen.
            assertEquals("未找到该订单", dialogText())
            confirmDialog()
            assertTrue(screen.isFinishing)
        }
    }
}
