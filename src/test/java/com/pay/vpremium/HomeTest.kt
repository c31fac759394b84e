/*
 * Drives MainActivity under Robolectric through its home states: product tiles from the server and
 * catalogue, a retry panel when loading fails, billing setup errors, a rejected purchase, the paid
 * view from a stored purchase, and the links, menu and purchase service. Each test runs between
 * HomeEnv.begin() and HomeEnv.end(), so the app finds nothing the test did not add. The helpers
 * read views by id from the current activity, and tiles() lists the children of flex_box_layout in
 * order.
 */
package com.pay.vpremium

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.billing.store.VPremiumStore
import app.billing.util.BillingManagerImpl
import app.core.ServiceLocator
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.app.base.sdk.purchase.PurchaseService
import com.pay.feature.feedback.activity.FeedbackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var activity: MainActivity

    /**
     * setup() runs the activity through create, start and resume, so start-up loading has begun
     * when open() returns.
     */
    private fun open() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun tiles() = v<ViewGroup>(R.id.flex_box_layout).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
    private fun texts(id: Int) = tiles().map { it.findViewById<TextView>(id).text.toString() }
    /**
     * A tile counts as selected when its img_premium_check is visible.
     */
    private fun checked() = tiles().map { it.findViewById<View>(R.id.img_premium_check).visibility == View.VISIBLE }

    /**
     * The server and the catalogue must both be in place before open(); the retry test shows that
     * missing either one ends in the retry panel. The method waits until all three tiles exist.
     */
    private fun openUnpaidHome() {
        HomeEnv.serve()
        HomeEnv.fillCatalogue()
        open()
        HomeEnv.waitUntil("product tiles") { tiles().size == 3 }
    }

    @Before fun begin() = HomeEnv.begin()
    @After fun end() = HomeEnv.end()

    @Test
    fun unpaidHomeShowsProductTilesAndBuysTheSelectedOne() {
        openUnpaidHome()
        assertEquals(listOf("1 Month", "1 Year", "Lifetime"), texts(R.id.txt_duration))
        // Advances the main looper's clock by 300 ms so delayed tasks run; after that the latest
        // dialog must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("$4.99", "$19.99", "$99.99"), texts(R.id.txt_money))
        val old = tiles()[1].findViewById<TextView>(R.id.txt_old_money)
        assertEquals("$39.99", old.text.toString())
        assertTrue(old.visibility == View.VISIBLE && old.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("50% off", texts(R.id.tv_discount_info)[1])
        assertEquals(View.GONE, tiles()[0].findViewById<View>(R.id.txt_old_money).visibility)
        // The first tile starts selected, and a click moves the single selection to the clicked
        // tile.
        assertEquals(listOf(true, false, false), checked())
        tiles()[2].performClick()
        assertEquals(listOf(false, false, true), checked())

        // Lays the window out at 720x1280 px so the test can check that all three tiles share one
        // top and the last one ends inside the flex box's width.
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        assertEquals(1, tiles().map { it.top }.distinct().size)
        assertTrue(tiles()[2].right <= v<View>(R.id.flex_box_layout).width)

        // In the unpaid state, continue is shown and the paid title is hidden. Clicking continue
        // must start a billing flow for the selected lifetime SKU.
        assertTrue(shown(R.id.txt_continue) && !shown(R.id.txt_main_title))
        v<View>(R.id.txt_continue).performClick()
        assertEquals("vp_once_life", BillingClient.lastFlow!!.skuDetails.sku)
        // The SKU table keeps vp_year's own price, $39.99, not the $19.99 shown on the year tile.
        assertEquals("$39.99", VPremiumStore.Instance.skuDao.getBySku("vp_year")!!.price)
    }

    @Test
    fun productLoadFailureShowsRetryAndRetryReloads() {
        // serve() has not been called, so app.server still points at the closed port set by
        // HomeEnv.begin() and the load fails.
        open()
        HomeEnv.waitUntil("retry after an unreachable server") { shown(R.id.txt_retry) }
        assertTrue(shown(R.id.txt_load_fail_title) && shown(R.id.txt_load_fail_info) && tiles().isEmpty())
        HomeEnv.serve()
        v<View>(R.id.txt_retry).performClick()
        // Retry hides itself at once. With the server up but no SKU details the load fails again
        // and retry returns. Only after fillCatalogue() does a retry produce the tiles.
        assertFalse(shown(R.id.txt_retry))
        HomeEnv.waitUntil("retry after no SKU details") { shown(R.id.txt_retry) }
        HomeEnv.fillCatalogue()
        v<View>(R.id.txt_retry).performClick()
        HomeEnv.waitUntil("product tiles") { tiles().size == 3 }
        assertFalse(shown(R.id.txt_load_fail_title) || shown(R.id.txt_retry))
    }

    @Test
    fun billingSetupFailuresAreShown() {
        // A BILLING_UNAVAILABLE setup result must show a toast and the error panel with tips, and
        // hide continue. The second tips text must carry StyleSpans over exactly the error_tips2_2
        // and error_tips2_4 strings.
        BillingClient.setupResult = BillingResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "unavailable")
        open()
        assertEquals(activity.getString(2131689674), ShadowToast.getTextOfLatestToast())
        assertTrue(shown(R.id.iv_error) && shown(R.id.tv_error) && shown(R.id.tv_error_tips1) && !shown(R.id.txt_continue))
        val tips = v<TextView>(R.id.tv_error_tips2).text as Spanned
        assertEquals("Please make sure that Google Play is installed and signed in and that Google Play services are up to date.", tips.toString())
        assertEquals(listOf(activity.getString(R.string.error_tips2_2), activity.getString(R.string.error_tips2_4)),
            tips.getSpans(0, tips.length, StyleSpan::class.java).map { tips.subSequence(tips.getSpanStart(it), tips.getSpanEnd(it)).toString() })

        // end() resets BillingClient between starts, so a null setupResult and then connects =
        // false each give their own toast. The last toast arrives asynchronously, so the test
        // polls for it.
        HomeEnv.end()
        BillingClient.setupResult = null
        open()
        assertEquals(activity.getString(2131689673), ShadowToast.getTextOfLatestToast())

        HomeEnv.end()
        BillingClient.connects = false
        open()
        HomeEnv.waitUntil("billing service lost") { ShadowToast.getTextOfLatestToast() == activity.getString(2131689503) }
    }

    @Test
    fun purchaseWithoutValidSignatureIsRejected() {
        openUnpaidHome()
        // The test waits for a pay event of type fail in files/plog/plog.txt, because the purchase
        // handed to completeFlow carries a signature that does not verify.
        val log = File(activity.filesDir, "plog/plog.txt")
        v<View>(R.id.txt_continue).performClick()
        BillingClient.completeFlow(HomeEnv.purchase("GPA.9", BillingClient.lastFlow!!.skuDetails.sku))
        HomeEnv.waitUntil("pay fail event") { log.exists() && Regex("event pay\\{.*type=fail").containsMatchIn(log.readText()) }
        // The rejected purchase is not stored, and the home stays unpaid with all three tiles.
        assertTrue(VPremiumStore.Instance.purchaseDao.allPurchases.isEmpty())
        assertTrue(shown(R.id.txt_continue) && !shown(R.id.txt_main_title) && tiles().size == 3)
    }

    @Test
    fun storedPurchaseShowsThePaidView() {
        HomeEnv.store("GPA.5", "vp_year")
        // The manager that getInstance() builds here must report connected before any activity
        // exists. No server or catalogue is set up, so the stored row alone must produce the paid
        // view.
        assertTrue(BillingManagerImpl.getInstance().isConnected())
        // created only: the purchase check (which clears the table) waits for billing's setup on the main looper
        activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // In the paid view, the title, subheading and attention group are shown, while continue,
        // the product box and the privilege text are hidden and no tiles were added.
        assertTrue(shown(R.id.txt_main_title) && shown(R.id.txt_subheading) && shown(R.id.group_attention))
        assertFalse(shown(R.id.txt_continue) || shown(R.id.flex_box_layout) || shown(R.id.txt_privilege))
        assertTrue(tiles().isEmpty())
    }

    @Test
    fun homeLinksMenuStatusBarAndPurchaseSdk() {
        // The controller is kept so destroy() can be called. The purchase service from
        // ServiceLocator must be inactive while the home is alive and active once it is destroyed.
        // Contact us starts FeedbackActivity, and privacy starts an ACTION_VIEW intent on the
        // privacy page.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val sdk = ServiceLocator.get(PurchaseService::class.java)
        assertFalse(sdk.isActive)
        v<View>(R.id.txt_contact_us).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        v<View>(R.id.txt_privacy).performClick()
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("http://www.app-site.example/privacy.html", privacy.dataString)

        // Depth-first search for the first Toolbar in the view tree, used to reach the menu
        // holding action_settings.
        fun find(view: View): Toolbar? = view as? Toolbar
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        assertNotNull(find(activity.window.decorView)!!.menu.findItem(R.id.action_settings))
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        controller.destroy()
        assertTrue(sdk.isActive)
    }
}
