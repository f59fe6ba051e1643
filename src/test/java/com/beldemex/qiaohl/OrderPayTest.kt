/*
 * Drives the order and payment screens end to end against a local API server whose store each test
 * seeds and then reads back. setUp starts a fresh server and logs the seeded user in before each
 * test, and tearDown stops it. Screens are opened with launch or follow, clicked with tap and
 * polled with waitUntil, since server replies arrive on other threads. Results are checked both on
 * screen and in the orders and cart the server recorded. The private helpers match a view's whole
 * text exactly, and confirmDialog confirms whichever dialog opened last.
 */
package com.beldemex.qiaohl

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.beldemex.qiaohl.activity.GoodsDetailSpecActivity
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.activity.OrderConfirmActivity
import com.beldemex.qiaohl.activity.PayEndActivity
import com.beldemex.qiaohl.activity.SetMyAddressListActivity
import com.beldemex.qiaohl.apistub.ApiServer
import com.beldemex.qiaohl.apistub.Store
import com.beldemex.qiaohl.bean.GoodsDetailGoodsInfo
import com.google.gson.Gson
import com.beldemex.qiaohl.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Order confirm and payment: WeChat and Alipay through their SDKs, which answer here as on a device without them. */
@RunWith(RobolectricTestRunner::class)
class OrderPayTest {
    private lateinit var server: ApiServer
    /**
     * A getter, evaluated on each use, so it follows the server that setUp created for the running
     * test.
     */
    private val st get() = server.store()

    @Before
    fun setUp() {
        server = startServer()
        loginSeedUser(server)
    }

    @After
    fun tearDown() = server.stop()

    private fun View.find(text: String): View? {
        // isShown is false for a view under any hidden ancestor, so a hidden subtree is skipped
        // whole. Children are searched in order and the first match wins.
        if (!isShown) return null
        if (this is TextView && this.text.toString() == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text)?.let { return it }
        return null
    }

    private fun Activity.view(text: String) = window.decorView.find(text) ?: throw AssertionError("no $text in ${texts()}")

    private fun confirmDialog() = tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm))

    @Test
    fun cartOrderWithAChosenAddressIsPlacedUnpaidAndTheCartReloads() {
        st.cart.add(Store.CartItem().apply { id = 9001; user = 1; goods = "5"; spec = ""; number = 2; choose = 1 })
        // Address 2 is a second address, not the default the confirm screen first shows, so the
        // later check on addr.id proves the picker's choice reached the order.
        st.addresses.add(Store.Address().apply { id = 2; user = 1; name = "李四"; mobile = "13900000000"; pca_name = "济南市"; address = "泉城路1号" })
        val main = launch(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.main_bottom_shopcar).performClick()
        waitUntil("the cart") { main.texts().contains("有机小白菜") }
        // The cart's settle button opens this screen with no extras.
        val confirm = launch(OrderConfirmActivity::class.java)
        waitUntil("the default address") { confirm.texts().contains("沂蒙路88号3单元501") }
        assertTrue(confirm.texts().containsAll(listOf("有机小白菜", "9.00", "山东省临沂市兰山区")))

        tap(confirm.findViewById(R.id.ll_address))
        val pick = shadowOf(confirm).nextStartedActivity
        val list = Robolectric.buildActivity(SetMyAddressListActivity::class.java, pick).setup().visible().get()
        waitUntil("the address list") { list.texts().contains("泉城路1号") }
        var row = list.view("泉城路1号")
        // Climbs from the matched text to its enclosing ll_context row, the view tapped to pick
        // the address.
        while (row.id != R.id.ll_context) row = row.parent as View
        tap(row)
        // The result is delivered for the same pick intent that was started, so the confirm screen
        // takes it as the answer to its address request.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).resultIntent)
        waitUntil("the chosen address") { confirm.texts().contains("泉城路1号") }

        tap(confirm.findViewById(R.id.tv_submit))
        confirmDialog()
        waitUntil("WeChat's answer") { ShadowToast.getTextOfLatestToast() == "您手机尚未安装微信，支付失败" }
        val order = st.orders.last()
        // No payment option was tapped, so pay_type "1" is the screen's default. State 0 is the
        // unpaid order, and 2 is the address picked.
        assertEquals(listOf(0, 2, "1"), listOf(order.state, order.addr.id, order.pay_type))
        assertTrue(st.cart.isEmpty())
        waitUntil("the cart to reload") { !main.texts().contains("有机小白菜") }
        assertFalse(confirm.isFinishing)
    }

    @Test
    fun buyNowWithAlipayLeavesTheOrderUnpaid() {
        // The goods detail's buy button opens the spec chooser with the goods as /Index/goodsinfo gave it.
        val goods = Gson().fromJson("""{"id":"5","shop_id":"2","shop_name":"绿野蔬菜铺","title":"有机小白菜","sales_price":"4.50",
            "stock":"100","specTableList":"","goods_specLists":[],"goods_images":[],"goods_server":[]}""", GoodsDetailGoodsInfo::class.java)
        val spec = launch(GoodsDetailSpecActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GoodsDetailSpecActivity::class.java)
            .putExtra("goodsDetail", goods).putExtra("fromType", 2))
        tap(spec.findViewById(R.id.tv_confirm))
        val confirm = follow(spec) as OrderConfirmActivity
        waitUntil("the default address") { confirm.texts().contains("沂蒙路88号3单元501") }
        tap(confirm.view("支付宝支付"))
        tap(confirm.findViewById(R.id.tv_submit))
        confirmDialog()
        // The safe calls give null until a dialog with the tips view is shown, so polling goes on
        // instead of throwing.
        waitUntil("Alipay's answer") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_tips_dialog_tips)?.text?.toString() == "支付失败" }
        val order = st.orders.last()
        // Tapping the Alipay option makes pay_type "2", and the item's goods is the id "5" from
        // the JSON above.
        assertEquals(listOf(0, "2", "5"), listOf(order.state, order.pay_type, order.items[0].goods))
        assertNull(shadowOf(confirm).nextStartedActivity)
    }

    @Test
    fun weChatsPayReplyIsHandledAndPayEndOpens() {
        val app = RuntimeEnvironment.getApplication()
        // A context that reports WeChat's package name, so the message send builds carries WeChat
        // as its sender.
        val weChat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            token = "com.tencent.mm.openapi.token"
            content = "weixin://sendresp?appid=" + App.wxId
            bundle = Bundle().also { PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; errStr = "用户取消" }.toBundle(it) }
        })
        // send starts the entry screen through the wrapper, which passes the start to the
        // application, so the intent is taken from the application's shadow. The token is also set
        // under wx_token_key.
        val reply = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, reply.getIntExtra("_wxapi_command_type", 0))
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, reply).setup().get()
        // ERR_USER_CANCEL gives the cancel toast, and the entry screen closes without opening a
        // pay-end screen.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast())
        assertTrue(entry.isFinishing)
        assertNull(shadowOf(entry).nextStartedActivity)

        val end = launch(PayEndActivity::class.java)
        assertFalse(end.isFinishing)
    }
}
