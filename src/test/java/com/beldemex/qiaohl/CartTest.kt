/*
 * Robolectric tests of the shopping cart against the stub server. setUp logs in the seed user and
 * puts three items straight into the store's cart. Each test then opens the cart, either in
 * MainActivity's cart tab or in ShopCarActivity, and checks both the screen and the store.
 * Choosing, quantity changes and deletion are asserted on the store's CartItem fields, so each tap
 * must reach the server before a wait ends. The settle button's label sums the quantities of the
 * chosen items, which makes it a running check of what is chosen.
 */
package com.beldemex.qiaohl

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.activity.OrderConfirmActivity
import com.beldemex.qiaohl.activity.ShopCarActivity
import com.beldemex.qiaohl.apistub.ApiServer
import com.beldemex.qiaohl.apistub.Store
import com.beldemex.qiaohl.event.OnOrderSubmitEvent
import com.beldemex.qiaohl.fragments.HomeFragment
import com.beldemex.qiaohl.fragments.ShopCarFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The 900dp-tall screen leaves room for every cart row to be laid out as a view, and inRow and
 * shownTexts can only find rows that exist as views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class CartTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startServer()
        loginSeedUser(server)
        // 烟台红富士苹果 (chosen) and 砀山酥梨 from 鲜果园水果店, 有机小白菜 from 绿野蔬菜铺.
        put("1", "5kg装", 1, 1)
        put("2", "3斤装", 2, 0)
        put("5", "", 1, 0)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * choose is 1 for a chosen item and 0 otherwise. Only the apple, quantity 1, starts chosen,
     * hence the starting label 结算(1).
     */
    private fun put(goods: String, spec: String, number: Int, choose: Int) {
        server.store().cart.add(Store.CartItem().also {
            // Each id is 500 plus the number of items already in the store's cart, so ids stay
            // distinct. Every item belongs to the first seeded user, the one setUp logged in.
            it.id = 500 + server.store().cart.size; it.user = server.store().users[0].id
            it.goods = goods; it.spec = spec; it.number = number; it.choose = choose
        })
    }

    /**
     * Null once the item is deleted, which is how a delete is seen to reach the store.
     */
    private fun item(goods: String) = server.store().cart.firstOrNull { it.goods == goods }

    /**
     * Depth-first, children in order; returns the first TextView whose whole text equals text, or
     * null.
     */
    private fun textView(root: View, text: String): View? =
        if (root is TextView && root.text.toString() == text) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { textView(g.getChildAt(it), text) } }

    /** The view [id] in the row that shows [text]. */
    private fun inRow(cart: View, text: String, id: Int): View {
        // Climbs from the text's parent until an ancestor contains id. findViewById also matches
        // the view itself, so this finds the nearest ancestor holding both the text and the view.
        var row = textView(cart, text)!!.parent as View
        while (row.findViewById<View>(id) == null) row = row.parent as View
        return row.findViewById(id)
    }

    private fun settleButton(cart: View) = cart.findViewById<TextView>(R.id.tv_total_number)

    private fun cartTab(main: MainActivity): View {
        main.findViewById<RadioButton>(R.id.main_bottom_shopcar).performClick()
        // The fragment swap is asynchronous; the tab is ready only once the content panel holds a
        // ShopCarFragment with a view.
        waitUntil("the cart") { (main.supportFragmentManager.findFragmentById(R.id.main_content_panel) as? ShopCarFragment)?.view != null }
        val cart = main.supportFragmentManager.findFragmentById(R.id.main_content_panel)!!.requireView()
        // 有机小白菜 is the second shop's item, so seeing it means the reply has filled the list.
        waitUntil("the goods") { "有机小白菜" in shownTexts(cart) }
        return cart
    }

    @Test
    fun cartShowsGoodsByShopAndChoosingQuantityAndDeleteReachTheStore() {
        val cart = cartTab(launch(MainActivity::class.java))
        val texts = shownTexts(cart)
        // Items sit under their shop: 鲜果园水果店 comes before its 砀山酥梨, which comes before the next
        // shop, 绿野蔬菜铺.
        assertTrue(texts.indexOf("鲜果园水果店") < texts.indexOf("砀山酥梨") && texts.indexOf("砀山酥梨") < texts.indexOf("绿野蔬菜铺"))
        assertEquals("结算(1)", settleButton(cart).text)

        tap(inRow(cart, "砀山酥梨", R.id.cb_goods))
        // Choosing 砀山酥梨, quantity 2, raises the count from 1 to 3.
        waitUntil("the item chosen") { settleButton(cart).text == "结算(3)" }
        assertEquals(1, item("2")!!.choose)
        // Choosing a shop chooses its items: 有机小白菜 adds 1, giving 4.
        tap(inRow(cart, "绿野蔬菜铺", R.id.cb_shop))
        waitUntil("the shop chosen") { settleButton(cart).text == "结算(4)" }
        assertEquals(1, item("5")!!.choose)

        val all = cart.findViewById<TextView>(R.id.cb_select_all)
        tap(inRow(cart, "烟台红富士苹果", R.id.cb_goods))
        // Leaving out the apple, quantity 1, drops the count to 3.
        waitUntil("one left out") { settleButton(cart).text == "结算(3)" }
        tap(all)
        waitUntil("all chosen") { settleButton(cart).text == "结算(4)" && server.store().cart.all { it.choose == 1 } }
        tap(all)
        // With nothing chosen, the label shows no count at all.
        waitUntil("none chosen") { settleButton(cart).text == "结算" && server.store().cart.all { it.choose == 0 } }
        // The sleep lets the replies from the taps arrive before the always-true wait returns, so
        // the count below reads the reloaded list: two entries for the two shops.
        Thread.sleep(300)
        waitUntil("the reloads") { true }
        assertEquals(2, cart.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        tap(inRow(cart, "砀山酥梨", R.id.num_add))
        // The new quantity is checked both in the store and as the text 3 on screen; the minus
        // step waits for that 3 to disappear.
        waitUntil("plus one") { item("2")!!.number == 3 && "3" in shownTexts(cart) }
        tap(inRow(cart, "砀山酥梨", R.id.num_substract))
        waitUntil("minus one") { item("2")!!.number == 2 && "3" !in shownTexts(cart) }

        tap(inRow(cart, "有机小白菜", R.id.right_menu_delete))
        // With its only item deleted, the shop 绿野蔬菜铺 leaves the list too.
        waitUntil("deleted") { item("5") == null && "绿野蔬菜铺" !in shownTexts(cart) }
    }

    @Test
    fun settleOpensOrderConfirmWithTheChosenItems() {
        val host = launch(ShopCarActivity::class.java)
        val cart = host.supportFragmentManager.findFragmentById(R.id.shopcar_fragment)!!.requireView()
        // ShopCarActivity hosts the cart in shopcar_fragment; the label reaching 结算(1) means the
        // cart reply has arrived.
        waitUntil("the cart") { settleButton(cart).text == "结算(1)" }
        tap(settleButton(cart))
        val confirm = follow(host) as OrderConfirmActivity
        waitUntil("the chosen item") { "烟台红富士苹果" in confirm.texts() }
        assertTrue("5kg装" in confirm.texts())
        // Only chosen items reach the order: the unchosen 砀山酥梨 is absent.
        assertFalse("砀山酥梨" in confirm.texts())
    }

    @Test
    fun nothingChosenCannotSettleAndQuantityStaysWithinOneAndStock() {
        item("1")!!.choose = 0
        item("2")!!.number = 40 // the whole stock of 3斤装
        val main = launch(MainActivity::class.java)
        val cart = cartTab(main)
        assertEquals("结算", settleButton(cart).text)
        tap(settleButton(cart))
        assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast())
        // Settling with nothing chosen only toasts and starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)

        // Minus at quantity 1 and plus at the full stock of 40 both leave the quantities
        // unchanged; the 库存不足 toast arrives asynchronously, so it is polled for.
        tap(inRow(cart, "有机小白菜", R.id.num_substract))
        tap(inRow(cart, "砀山酥梨", R.id.num_add))
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "库存不足" }
        assertEquals(listOf(1, 40), listOf(item("5")!!.number, item("2")!!.number))
    }

    @Test
    fun aCartReplyWithNoDataShowsNothingToSettle() {
        server.store().bare["/cart/cart"] = 1
        val host = launch(ShopCarActivity::class.java)
        val cart = host.supportFragmentManager.findFragmentById(R.id.shopcar_fragment)!!.requireView()
        // The sleep and the always-true wait let the empty reply land before the list is counted.
        Thread.sleep(500)
        waitUntil("the cart reply") { true }
        assertEquals(0, cart.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        tap(settleButton(cart))
        assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCartReplyOrAnOrderAfterTheTabWasLeftIsIgnored() {
        val main = launch(MainActivity::class.java)
        waitUntil("home") { main.supportFragmentManager.findFragmentById(R.id.main_content_panel) is HomeFragment }
        main.findViewById<RadioButton>(R.id.main_bottom_shopcar).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the cart opens and asks for its goods
        val left = main.supportFragmentManager.findFragmentById(R.id.main_content_panel) as ShopCarFragment
        main.findViewById<RadioButton>(R.id.main_bottom_home).performClick()
        // A null view on the left fragment means its view has been destroyed, so a late reply has
        // nothing of its own to update.
        waitUntil("home again") { main.supportFragmentManager.findFragmentById(R.id.main_content_panel) is HomeFragment && left.view == null }
        EventBus.getDefault().post(OnOrderSubmitEvent())
        Thread.sleep(500)
        waitUntil("the cart reply") { true }
        val cart = cartTab(main)
        assertEquals("结算(1)", settleButton(cart).text)
    }
}
