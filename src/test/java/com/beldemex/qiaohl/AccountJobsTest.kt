/*
 * Robolectric tests that drive the account, settings, address, feedback and shop-opening screens
 * against an ApiServer started anew for each test. Each test types into fields and taps views.
 * Because replies arrive asynchronously, it then waits for a toast, a text or a started screen
 * before checking the server's Store. Screens opened for a result are followed with ForResult, and
 * picture picks are answered through pickImage.
 */
package com.beldemex.qiaohl

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.qiaohl.activity.*
import com.beldemex.qiaohl.apistub.ApiServer
import com.beldemex.qiaohl.apistub.Store
import com.beldemex.qiaohl.wxapi.WXEntryActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseParamMap
import com.ralrarel.utils.SpUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Text of the latest toast, or null when none has been shown since setUp reset them.
 */
private fun toast(): String? = ShadowToast.getTextOfLatestToast()
private fun <T : View> Activity.v(id: Int): T = findViewById(id)
private fun type(a: Activity, id: Int, text: String) = a.v<EditText>(id).setText(text)
/**
 * For toasts that follow a server reply; a toast raised at once by a check on the screen is
 * asserted with toast() directly.
 */
private fun waitToast(text: String) = waitUntil("toast $text") { toast() == text }
private fun waitText(a: Activity, text: String) = waitUntil("'$text' shown") { a.texts().contains(text) }
/** Taps the confirm button of the dialog shown last (IAlertDialog, AlertDialogUtils). */
private fun confirm() = tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm))
/**
 * Takes the next started intent off the queue, so each call sees a newer start; fails when nothing
 * was started.
 */
private fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity ?: throw AssertionError("nothing started")
private fun startedClass(a: Activity) = started(a).component!!.className
/** The row of the screen's list that shows [text]. */
private fun row(a: Activity, text: String): View = a.v<RecyclerView>(R.id.recyclerView).let { rv ->
    (0 until rv.childCount).map { rv.getChildAt(it) }.first { shownTexts(it).contains(text) } }

/** Taps "album" in the picker menu shown last and answers as PictureSelector does, with a small PNG file [n] times. */
private fun pickImage(a: Activity, requestCode: Int, n: Int = 1): File {
    // the picker ignores a second start within 800 ms (of the wall clock) of the last one
    Thread.sleep(900)
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery))
    // a screen opened for a result before (the category list) may still be queued ahead of the picker
    val req = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.requestCode == requestCode }
    val f = File(RuntimeEnvironment.getApplication().cacheDir, "pick$requestCode.png")
    // An 8 by 8 bitmap written as PNG gives a real, small image file that upload checks can
    // compare byte for byte.
    f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val media = LocalMedia().apply { path = f.path; realPath = f.path; mimeType = "image/png"; size = f.length() }
    // The same entry n times; n = 9 fills the feedback grid in one pick.
    shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(ArrayList(List(n) { media })))
    return f
}

/** Opens the screen [parent] started for a result; [back] hands the child's result back to it. */
private class ForResult(val parent: Activity) {
    /**
     * Peeked, not taken, before follow opens the child. The intent is kept so back can match it to
     * the parent's request and its request code.
     */
    val request: Intent = shadowOf(parent).peekNextStartedActivity()
    val child: Activity = follow(parent)!!
    /**
     * Hands over whatever code and data the child set, for example RESULT_OK after a saved
     * address.
     */
    fun back() = shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
}

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var server: ApiServer
    /**
     * Re-read from the store on each use, so asserts see the server's current copy of the first
     * user after a change.
     */
    private val user get() = server.store().users[0]

    @Before
    fun setUp() {
        server = startServer()
        // Clears toasts left by the previous test so toast() starts at null.
        ShadowToast.reset()
    }

    @After
    fun tearDown() = server.stop()

    private fun sms(a: Activity, mobile: String): String {
        tap(a.v(R.id.tv_getSMS))
        waitToast("验证码已发送")
        // The code the server recorded for this number, read only after the sent toast, by which
        // time the request has been handled.
        return ApiServer.lastSmsCode(mobile)!!
    }

    @Test
    fun loginWithPhoneAndPasswordStoresTheTokenAndItsLinksOpen() {
        val login = launch(LoginActivity::class.java)
        for ((id, cls) in listOf(R.id.tv_to_register to RegisterActivity::class, R.id.tv_forgotPwd to ForgotPwdActivity::class,
                R.id.to_agreement to AgreementActivity::class)) {
            tap(login.v(id))
            assertEquals(cls.java.name, startedClass(login))
        }
        type(login, R.id.et_username, "13800138000")
        type(login, R.id.et_password, "000000")
        tap(login.v(R.id.tv_loginsubmit))
        // A wrong password shows the server's error as a toast and stores no token.
        waitToast("密码错误")
        assertFalse(UserUtils.isLogin())

        type(login, R.id.et_password, "123456")
        tap(login.v(R.id.tv_loginsubmit))
        // Waits for the start itself, because the login reply arrives asynchronously.
        waitUntil("main") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, startedClass(login))
        // The stored token must map, on the server, to the seed user's id.
        assertEquals(user.id, server.store().tokens[UserUtils.getToken()])
        assertTrue(login.isFinishing)
    }

    @Test
    fun weChatCodeFromWXEntryLogsInAndQQAnswersWithoutSigningIn() {
        // Built through a controller so the test can pause and stop this screen later, as happens
        // when another app comes to the front.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup().visible()
        val login = controller.get()
        tap(login.v(R.id.tv_openweixin))
        // WeChat is not installed here, so its button only toasts.
        assertEquals("您手机尚未安装微信，请安装后再登录", toast())
        login.checkQQLogin() // no QQ button on the screen: the entry as its code has it
        waitToast("QQ sign-in is not available in this build")
        assertFalse(UserUtils.isLogin())

        // WeChat (were it installed) covers the login screen, then answers WXEntryActivity with the code.
        controller.pause().stop()
        val code = "wx-code-1"
        // Gives the seed user the openid "wx" plus this code's hash in hex, so a login with this
        // code is expected to land on that user, which the token check below confirms.
        user.openid = "wx" + Integer.toHexString(code.hashCode())
        val bundle = android.os.Bundle()
        // Fills the bundle as a SendAuth reply with errCode 0, which means success, carrying this
        // code.
        SendAuth.Resp().apply { this.code = code; errCode = 0; state = "wechat_sdk_xb_live_state" }.toBundle(bundle)
        // The appid in the content is the default App.wxId.
        val content = "weixin://sendresp?appid=YOUR_WX_APP_ID"
        val sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT
        // Shapes the intent like a reply sent by the WeChat package: the auth bundle, the message
        // content, the SDK version, the sender package and the _mmessage_checksum extra built from
        // those three.
        val intent = Intent(login, WXEntryActivity::class.java).putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
        val entry = launch(WXEntryActivity::class.java, intent)
        // The entry screen finishes once it has taken the reply.
        assertTrue(entry.isFinishing)
        // The main screen is started from the login screen, not from the entry screen.
        waitUntil("main") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, startedClass(login))
        assertEquals(user.id, server.store().tokens[UserUtils.getToken()])
    }

    @Test
    fun registerWithTheSmsCode() {
        val login = launch(LoginActivity::class.java)
        tap(login.v(R.id.tv_to_register))
        val reg = follow(login)!!
        type(reg, R.id.mobile, "13900139000")
        val code = sms(reg, "13900139000")
        type(reg, R.id.verification, code)
        type(reg, R.id.password, "abc123")
        type(reg, R.id.password2, "abc124")
        // Submitting asks for confirmation first, and confirm() taps it.
        tap(reg.v(R.id.tv_to_submit)); confirm()
        // Mismatched passwords are caught before any request, so the toast is there at once.
        assertEquals("两次密码输入不一致", toast())

        type(reg, R.id.password2, "abc123")
        tap(reg.v(R.id.tv_to_submit)); confirm()
        waitUntil("main") { shadowOf(reg).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, startedClass(reg))
        val u = server.store().userByTel("13900139000")
        // The server created the user with the password as typed.
        assertEquals("abc123", u.password)
        assertEquals(u.id, server.store().tokens[UserUtils.getToken()])
    }

    @Test
    fun forgotPasswordSetsANewOne() {
        val login = launch(LoginActivity::class.java)
        tap(login.v(R.id.tv_forgotPwd))
        val forgot = follow(login)!!
        type(forgot, R.id.username, "13800138000")
        val code = sms(forgot, "13800138000")
        type(forgot, R.id.newPassword, "654321")
        type(forgot, R.id.password, "654320")
        tap(forgot.v(R.id.tv_submit))
        // The mismatch check runs before the code is looked at, even though no code has been typed
        // yet.
        assertEquals("两次密码输入不一致", toast())

        type(forgot, R.id.password, "654321")
        // "0" is a wrong code: the server rejects it and the seed password "123456" stays.
        type(forgot, R.id.verification, "0")
        tap(forgot.v(R.id.tv_submit))
        waitToast("验证码错误")
        assertEquals("123456", user.password)

        type(forgot, R.id.verification, code)
        tap(forgot.v(R.id.tv_submit))
        waitToast("密码修改成功")
        // Success sends the user back to the login screen.
        assertEquals(LoginActivity::class.java.name, startedClass(forgot))
        assertEquals("654321", user.password)
    }

    @Test
    fun agreementPagesShowEachTypesHtml() {
        // Pairs the agreement_type extra with the key of the HTML the server holds for it: type 0
        // shows agreements["1"] and type 10 the "about" entry.
        for ((type, key) in listOf(0 to "1", 2 to "2", 3 to "3", 4 to "4", 10 to "about")) {
            val page = launch(AgreementActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AgreementActivity::class.java)
                .putExtra("agreement_type", type).putExtra("agreement_title", "T$type"))
            val web = page.v<WebView>(R.id.webview_content)
            // The HTML arrives through loadData rather than as a URL, so the WebView shadow's last
            // loaded data is compared.
            waitUntil("agreement $type") { shadowOf(web).lastLoadData?.data == server.store().agreements[key] }
            // The agreement_title extra appears on the screen as its title.
            assertTrue(page.texts().contains("T$type"))
        }
    }

    @Test
    fun a401ReplyClearsTheLoginAndOpensTheLoginScreen() {
        // A token the server does not know, so the screen's request is answered with 401.
        UserUtils.setToken("expired-token")
        val set = launch(SetActivity::class.java)
        // Waits for the prompt while the token is still held, because the login is cleared only
        // when the user confirms.
        waitUntil("the forced logout") { ShadowDialog.getLatestDialog()?.isShowing == true && UserUtils.isLogin() }
        assertEquals("请先登录", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.tv_tips_dialog_tips).text.toString())
        confirm()
        assertFalse(UserUtils.isLogin())
        // Confirming starts a screen from SetActivity, and that screen in turn starts the login
        // screen.
        val main = follow(set)!!
        assertEquals(LoginActivity::class.java.name, startedClass(main))
    }

    @Test
    fun loginStateAndTheTokenEachRequestCarries() {
        assertFalse(UserUtils.isLogin())
        // While logged out, the common request parameters carry no token.
        assertNull(BaseParamMap()["token"])
        UserUtils.setToken("abc")
        assertTrue(UserUtils.isLogin())
        assertEquals("abc", BaseParamMap()["token"])
        UserUtils.clearAll()
        assertFalse(UserUtils.isLogin())
        // clearAll removes the key itself, not just its value.
        assertFalse(SpUtils.getInstance().contains("token"))
    }

    // ---- mine and settings ----

    @Test
    fun mineShowsProfileCountsAndHotGoodsAndItsEntriesOpen() {
        loginSeedUser(server)
        // One favourite goods entry for user 1, so the favourites count shows "1" and the
        // footprints count "0".
        server.store().favGoods.add(Store.Mark().apply { id = 1; user = 1; target = server.store().goods[0].id })
        val main = launch(MainActivity::class.java)
        main.v<RadioButton>(R.id.main_bottom_mine).performClick()
        waitText(main, "货郎小王")
        // The member number with its prefix, then the favourites and footprints counts.
        assertEquals(listOf("货郎号：HL100001", "1", "0"), listOf(R.id.hongluoid, R.id.count_favorg, R.id.count_hist).map { main.v<android.widget.TextView>(it).text.toString() })

        // listType 0 is favourite shops, 1 favourite goods and 2 footprints, as the list test
        // below uses them.
        for ((id, extra) in listOf(R.id.to_collection to 0, R.id.to_collection_goods to 1, R.id.to_zuji_goods to 2)) {
            tap(main.v(id))
            started(main).let { assertEquals(CommonListActivity::class.java.name, it.component!!.className); assertEquals(extra, it.getIntExtra("listType", -1)) }
        }
        // 100 opens every order, and pay_type1, 3 and 5 open types 0, 2 and 4.
        for ((id, type) in listOf(R.id.to_order_list to 100, R.id.pay_type1 to 0, R.id.pay_type3 to 2, R.id.pay_type5 to 4)) {
            tap(main.v(id))
            started(main).let { assertEquals(OrderListActivity::class.java.name, it.component!!.className); assertEquals(type, it.getIntExtra("type", -1)) }
        }
        tap(main.v(R.id.toset))
        assertEquals(SetActivity::class.java.name, startedClass(main))
        tap(main.v(R.id.tv_share))
        // Sharing also needs WeChat, so it fails with a toast here.
        assertEquals("你未安装微信.分享失败.", toast())
        val hot = server.store().goods.first { it.hot == 1 }.title
        // The hot goods sit further down the list; scrolling lays them out so their title can
        // appear.
        main.v<RecyclerView>(R.id.recyclerView).scrollToPosition(1)
        waitText(main, hot)
        assertTrue(main.v<RecyclerView>(R.id.recyclerView_hotgoods_listview).childCount > 0)
    }

    @Test
    fun favouritesAndFootprintsOpenAndDelete() {
        loginSeedUser(server)
        val s = server.store()
        val goods = s.goods[0]
        val shop = s.shops[0]
        fun mark(l: MutableList<Store.Mark>, t: String) = l.add(Store.Mark().apply { id = 500 + l.size; user = 1; target = t })
        mark(s.favShops, shop.id); mark(s.favGoods, goods.id); mark(s.footprints, goods.id)
        // Per list: its listType, the store list behind it, the name its row shows and the screen
        // a tap on the row opens.
        for ((type, list, name, opens) in listOf(Quad(0, s.favShops, shop.name, ShopIndexActivity::class.java),
                Quad(1, s.favGoods, goods.title, GoodsDetailActivity::class.java), Quad(2, s.footprints, goods.title, GoodsDetailActivity::class.java))) {
            val a = launch(CommonListActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CommonListActivity::class.java).putExtra("listType", type))
            waitText(a, name)
            tap(row(a, name).findViewById(R.id.content))
            // Shop rows pass shopId, while goods and footprint rows pass goodsId.
            started(a).let { assertEquals(opens.name, it.component!!.className); assertEquals(if (type == 0) shop.id else goods.id, it.getStringExtra(if (type == 0) "shopId" else "goodsId")) }
            // Delete sits in the row's menu and asks for confirmation.
            tap(row(a, name).findViewById(R.id.right_menu_delete)); confirm()
            // The row must leave both the server's list and the screen.
            waitUntil("row $type deleted") { list.isEmpty() && !a.texts().contains(name) }
        }
    }

    /**
     * Kotlin's standard library stops at Triple, so a four-value class is declared for the
     * destructuring above.
     */
    private data class Quad<A, B, C, D>(val a: A, val b: B, val c: C, val d: D)

    @Test
    fun settingsEntriesOpenAndLogoutClearsTheLogin() {
        loginSeedUser(server)
        val set = launch(SetActivity::class.java)
        waitText(set, "货郎号：HL100001")
        for ((id, cls) in listOf(R.id.to_set_myinfo to SetMyInfoActivity::class, R.id.to_set_addresslist to SetMyAddressListActivity::class,
                R.id.to_feedback to FeedBackActivity::class, R.id.to_safe to SetSafeActivity::class)) {
            tap(set.v(id))
            assertEquals(cls.java.name, startedClass(set))
        }
        tap(set.v(R.id.to_agreement))
        val about = follow(set)!!
        for ((id, type) in listOf(R.id.tv_about to 2, R.id.tv_agreement to 3)) {
            tap(about.v(id))
            // The two links open the agreement screen with types 2 and 3.
            assertEquals(type, started(about).getIntExtra("agreement_type", -1))
        }
        tap(set.v(R.id.exit_logo)); confirm()
        waitUntil("logout") { shadowOf(set).peekNextStartedActivity() != null }
        /**
         * Logout opens a screen with the fouceLoginOut extra, spelled as the app reads it.
         */
        assertTrue(started(set).hasExtra("fouceLoginOut"))
        assertFalse(UserUtils.isLogin())
        /**
         * Logging out also drops the session on the server.
         */
        assertFalse(server.store().tokens.containsKey("test-token"))
    }

    @Test
    fun changePhoneWithTheSmsCode() {
        loginSeedUser(server)
        val safe = launch(SetSafeActivity::class.java)
        waitText(safe, "13800138000")
        tap(safe.v(R.id.ll_changephone))
        val a = follow(safe)!!
        waitText(a, "13800138000")
        type(a, R.id.mobile_new, "13700137000")
        tap(a.v(R.id.tv_submit))
        // A missing code is refused on the screen, before any request.
        assertEquals("请输入验证码", toast())
        type(a, R.id.verification, sms(a, "13700137000"))
        tap(a.v(R.id.tv_submit))
        // The server stores the new number, and then the screen closes.
        waitUntil("phone changed") { user.tel == "13700137000" }
        waitUntil("closed") { a.isFinishing }
    }

    @Test
    fun changePasswordNeedsTheRightSmsCode() {
        loginSeedUser(server)
        val safe = launch(SetSafeActivity::class.java)
        tap(safe.v(R.id.ll_changepwd))
        val a = follow(safe)!!
        waitText(a, "13800138000")
        val code = sms(a, "13800138000")
        type(a, R.id.newpassword, "abcdef")
        // A wrong code leaves the seed password in place.
        type(a, R.id.verification, "0")
        tap(a.v(R.id.tv_to_submit)); confirm()
        waitToast("验证码错误")
        assertEquals("123456", user.password)

        type(a, R.id.verification, code)
        tap(a.v(R.id.tv_to_submit)); confirm()
        waitUntil("password changed") { user.password == "abcdef" }
        // A new password ends the session, with the same logout as on the settings screen.
        waitUntil("logged out") { shadowOf(a).peekNextStartedActivity() != null }
        assertTrue(started(a).hasExtra("fouceLoginOut"))
        assertFalse(UserUtils.isLogin())
    }

    @Test
    fun myInfoChangesTheNicknameAndUploadsAnAvatar() {
        loginSeedUser(server)
        val a = launch(SetMyInfoActivity::class.java)
        waitText(a, "货郎小王")
        tap(a.v(R.id.to_change_nickname))
        val dialog = ShadowDialog.getLatestDialog()
        // An empty nickname counts as no change, so nothing is saved.
        dialog.findViewById<EditText>(R.id.tv_nickName).setText("")
        confirm()
        waitToast("没有要修改的内容")
        tap(a.v(R.id.to_change_nickname))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_nickName).setText("小王二号")
        confirm()
        waitText(a, "小王二号")
        assertEquals("小王二号", user.name)

        tap(a.v(R.id.userhead))
        // 800 is the request code of the avatar picker, the same one the feedback grid uses.
        val f = pickImage(a, 800)
        waitUntil("avatar saved") { user.img.contains("/uploads/") }
        // The stored upload, keyed by the path's last segment, holds exactly the bytes of the
        // picked file.
        assertArrayEquals(f.readBytes(), server.store().uploads[user.img.substringAfterLast("/")]!!.bytes)
        // a second avatar sends its own path alone, not the first one's again
        val first = user.img
        tap(a.v(R.id.userhead))
        pickImage(a, 800)
        waitUntil("second avatar saved") { user.img != first }
        assertFalse(user.img, user.img.contains(","))
    }

    @Test
    fun addressesListAddEditSetDefaultAndDelete() {
        loginSeedUser(server)
        val s = server.store()
        val list = launch(SetMyAddressListActivity::class.java)
        waitText(list, "王小明")
        tap(list.v(R.id.to_add))
        // Made right after the tap, so the queued start is the add screen.
        val add = ForResult(list)
        tap(add.child.v(R.id.tv_to_submit))
        // Empty fields stop the save with a toast, and the screen stays open.
        assertEquals("请填写完整信息", toast())
        type(add.child, R.id.et_name, "李四"); type(add.child, R.id.et_mobile, "13600136000")
        type(add.child, R.id.et_pca_name, "山东省济南市历下区"); type(add.child, R.id.et_address, "泉城路1号")
        tap(add.child.v(R.id.tv_to_submit))
        // The screen closes only after the server has accepted the address.
        waitUntil("saved") { add.child.isFinishing }
        add.back()
        waitText(list, "李四")
        val added = s.addresses.first { it.name == "李四" }

        // Editing passes the address along, so the form opens filled in.
        tap(row(list, "李四").findViewById(R.id.item_edit))
        val edit = ForResult(list)
        assertEquals("李四", edit.child.v<EditText>(R.id.et_name).text.toString())
        type(edit.child, R.id.et_name, "李四四")
        tap(edit.child.v(R.id.tv_to_submit))
        waitUntil("edited") { edit.child.isFinishing }
        edit.back()
        waitText(list, "李四四")
        // The edit changed the same stored address instead of adding a new one.
        assertEquals("李四四", added.name)

        tap(row(list, "李四四").findViewById(R.id.is_default))
        // Setting a default leaves exactly one default address.
        waitUntil("default") { added.is_default == 1 && s.addresses.count { it.is_default == 1 } == 1 }
        tap(row(list, "李四四").findViewById(R.id.item_delete)); confirm()
        waitUntil("deleted") { s.addresses.none { it.name == "李四四" } && !list.texts().contains("李四四") }
    }

    @Test
    fun feedbackSendsTextAndPhotos() {
        loginSeedUser(server)
        val a = launch(FeedBackActivity::class.java)
        tap(a.v(R.id.tv_to_submit))
        assertEquals("请输入反馈的内容", toast())
        type(a, R.id.et_content, "送货很快")
        // At first the grid holds only the add cell.
        tap(a.v<RecyclerView>(R.id.mulit_image_recyclerView).getChildAt(0).findViewById(R.id.add_image))
        pickImage(a, 800)
        // One photo plus the add cell.
        waitUntil("photo shown") { a.v<RecyclerView>(R.id.mulit_image_recyclerView).childCount == 2 }
        // nine photos fill the grid without its add cell; deleting one brings the add cell back
        tap(a.v<RecyclerView>(R.id.mulit_image_recyclerView).getChildAt(0).findViewById(R.id.add_image))
        pickImage(a, 800, 9)
        // Nine photos, each with a bean, so no add cell remains.
        waitUntil("grid full") { a.mulitLocalMediaList.size == 9 && a.mulitLocalMediaList.none { it.bean == null } }
        tap(a.v<RecyclerView>(R.id.mulit_image_recyclerView).getChildAt(0).findViewById(R.id.add_image_delete))
        // Deleting the first photo brings an add cell back at the front: null, then the eight
        // photos left.
        assertEquals(listOf(null) + List(8) { 1 }, a.mulitLocalMediaList.map { if (it.bean == null) null else 1 })
        tap(a.v(R.id.tv_to_submit)); confirm()
        waitUntil("sent") { server.store().feedback.isNotEmpty() }
        val f = server.store().feedback[0]
        assertEquals("送货很快", f["content"])
        // The photos are uploaded first, and their server paths are sent along with the text.
        assertTrue(f["images"]!!.contains("/uploads/"))
        waitUntil("closed") { a.isFinishing }
    }

    @Test
    fun openAShopWithCategoriesPhotosAndTheAgreement() {
        loginSeedUser(server)
        val a = launch(CreateShopActivity::class.java)
        type(a, R.id.tv_phone, "13800138000"); type(a, R.id.tv_shopname, "小王果蔬")
        type(a, R.id.tv_truename, "王小明"); type(a, R.id.tv_idcard, "37130219900101123X")
        tap(a.v(R.id.tv_choose_gate))
        // Choosing the market opens the category list for a result.
        val cates = ForResult(a)
        val market = server.store().markets[0].name
        waitText(cates.child, market)
        tap(row(cates.child, market).findViewById(R.id.tv_catename))
        // The bar's right button confirms the checked categories and closes the list.
        tap(cates.child.v(R.id.right_bar))
        cates.back()
        waitText(a, market)
        // Each photo view is paired with its own picker request code.
        val photos = listOf(R.id.iv_shop_image to 900, R.id.iv_idcard_true to 920, R.id.iv_idcard_back to 930,
            R.id.iv_idcard_with to 940, R.id.iv_yyzz_images to 950)
        for ((n, pair) in photos.withIndex()) {
            tap(a.v(pair.first))
            pickImage(a, pair.second)
            // Each upload adds one file to the store and fills the matching field of the screen
            // before the next photo is picked.
            waitUntil("upload ${pair.second}") {
                server.store().uploads.size == n + 1 && listOf(a.shop_image, a.idcard_true, a.idcard_back, a.idcard_with, a.yyzz_images)[n] != null }
        }
        tap(a.v(R.id.tv_to_submit))
        // Submitting without the agreement checked only shows a toast.
        assertEquals("请勾选“已阅读并同意《货郎商城协议》”", toast())
        a.v<android.widget.CheckBox>(R.id.cb_agreement).performClick()
        tap(a.v(R.id.tv_to_submit)); confirm()
        waitUntil("applied") { server.store().shopApplications.isNotEmpty() }
        val app = server.store().shopApplications[0]
        assertEquals(listOf("小王果蔬", market), listOf(app["name"], app["category"]))
        assertTrue(listOf("shop_image", "idcard_true", "idcard_back", "idcard_with", "yyzz_images").all { app[it]!!.contains("/uploads/") })
    }

    @Test
    fun shopCategoriesKeepTheirChecksOverARefresh() {
        loginSeedUser(server)
        // An empty list of earlier choices, so the category starts unchecked.
        val a = launch(CreateShopCateListActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CreateShopCateListActivity::class.java)
            .putExtra("tempCateList", arrayListOf<com.beldemex.qiaohl.bean.CateResultBean>()))
        val market = server.store().markets[0].name
        waitText(a, market)
        tap(row(a, market).findViewById(R.id.tv_catename))
        // A downward pull refreshes the list, and the call must report that it ran.
        assertTrue(pull(a, up = false))
        settle(a)
        // The check made before the refresh is still on the reloaded row.
        assertTrue(row(a, market).findViewById<android.widget.CheckBox>(R.id.tv_catename).isChecked)
    }
}
