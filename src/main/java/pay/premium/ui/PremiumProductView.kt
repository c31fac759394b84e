/*
 * Builds one selectable tile per billing product, showing its name and price and, when discounted,
 * a struck-through original price and optional discount text. Tiles are sized for a three-per-row
 * FlexboxLayout. The companion keeps every tile made by createProductView in instances and the
 * chosen product in currentProduct. A click calls selectProduct, and refreshSelectors then
 * repaints every registered tile. clearAll empties both before a new set is built, because the
 * count of tiles decides each new tile's margins.
 */
package pay.premium.ui

import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.common.env.CommonEnv
import app.base.util.ShapeFactory
import app.billing.model.ProductDetails
import com.utils.ext.view.hide
import com.utils.ext.view.show

import com.google.android.flexbox.FlexboxLayout
import com.pay.vpremium.R

class PremiumProductView(
    context: Context,
    val product: ProductDetails
) : FrameLayout(context) {

    /**
     * Takes the title from the discount details when discounted, else from the original details,
     * then removes the literal "(V-Premium)" case-sensitively and trims. For example, "Monthly
     * (V-Premium)" becomes "Monthly".
     */
    private val productName: String?
        get() = (if (isDiscounted) product.discountDetails else product.originalDetails)?.title?.replace(
            "(V-Premium)",
            "",
            false
        )?.trim()

    private val payPrice: String?
        get() = product.getPrice()

    private val originPrice: String?
        get() = product.getOriginalPrice()

    private val discountInfo: String?
        get() = product.getDiscountInfo()

    val isDiscounted: Boolean
        get() = product.hasDiscount()

    init {
        LayoutInflater.from(context).inflate(R.layout.v_premium_product_item_layout, this)

        findViewCached<TextView>(R.id.txt_duration).text = productName
        findViewCached<TextView>(R.id.txt_money).text = payPrice

        // 是否打折
        if (isDiscounted) {
            findViewCached<TextView>(R.id.txt_old_money).show()
            findViewCached<TextView>(R.id.txt_old_money).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            findViewCached<TextView>(R.id.txt_old_money).text = originPrice
            //是否有折扣信息
            if (!TextUtils.isEmpty(discountInfo)) {
                // TextUtils.isEmpty treats null and "" alike, so either one hides the label.
                findViewCached<TextView>(R.id.tv_discount_info).show()
                findViewCached<TextView>(R.id.tv_discount_info).text = discountInfo
            } else {
                findViewCached<TextView>(R.id.tv_discount_info).hide()
            }
        } else {
            findViewCached<TextView>(R.id.txt_old_money).hide()
            findViewCached<TextView>(R.id.tv_discount_info).hide()
        }

        setOnClickListener {
            selectProduct(product)
        }

        val margin = marginPx
        val layoutParams =
            FlexboxLayout.LayoutParams(
                widthPx,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // createProductView adds a tile to instances only after construction, so size is this
        // tile's index. Indices 1, 2, 4 and 5 get a left margin, while 0, 3 and 6, which start a
        // row, do not.
        if (instances.size % 3 != 0) {
            layoutParams.leftMargin = margin
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) layoutParams.marginStart =
                margin
        }
        // Tiles from index 3 onward are in the second row or later, so they get top spacing.
        if (instances.size >= 3) {  //增加行间距
            layoutParams.topMargin = margin
        }
        setLayoutParams(layoutParams)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This raises the tile by 12dp on Lollipop and later; older versions show it flat.
            translationZ = translationZPx.toFloat()
        }
    }

    /**
     * 根据选择的状态重设View
     */
    fun setSelector(isSelected: Boolean) {
        // A selected tile gets the highlighted background, white price text and a visible check
        // mark; an unselected one reverts all three.
        if (isSelected) {
            findViewCached<ConstraintLayout>(R.id.root_layout)
                .setBackgroundResource(R.drawable.v_premium_dialog_subs_background_sel)
            findViewCached<TextView>(R.id.txt_money)
                .setTextColor(resources.getColor(R.color.colorWhite))
            findViewCached<ImageView>(R.id.img_premium_check).show()
        } else {
            findViewCached<ConstraintLayout>(R.id.root_layout)
                .setBackgroundResource(R.drawable.v_premium_dialog_subs_background)
            findViewCached<TextView>(R.id.txt_money)
                .setTextColor(resources.getColor(R.color.iab_text_title))
            findViewCached<ImageView>(R.id.img_premium_check).hide()
        }
    }

    fun getSkuDetails() = product.getActiveDetails()

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks up each child id once and reuses the stored view. The cast to T is unchecked, so a
     * wrong type only fails where the result is used.
     */
    protected fun <T : View?> findViewCached(resId: Int): T {
        if (viewCache == null) viewCache = HashMap()
        val viewCache: HashMap<Int, View> = viewCache!!
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById<View>(resId)
            viewCache[resId] = view
        }
        return view as T
    }

    companion object {
        var currentProduct: ProductDetails? = null
            private set
        val instances: MutableList<PremiumProductView> = ArrayList()

        /**
         * Screen width minus 48dp, split into three. For example, a 1080px screen at density 3
         * gives (1080 - 144) / 3 = 312. Being lazy, it is computed once per process.
         */
        private val widthPx by lazy {
            (ShapeFactory.getScreenWidth(CommonEnv.getContext()) - ShapeFactory.dpToPx(
                CommonEnv.getContext(),
                16f * 3
            )) / 3
        }

        private val marginPx by lazy { ShapeFactory.dpToPx(CommonEnv.getContext(), 8f) }

        private val translationZPx by lazy { ShapeFactory.dpToPx(CommonEnv.getContext(), 12f) }

        /**
         * 清除相关状态
         */
        fun clearAll() {
            // Clearing the selection lets the next createProductView make its product current, and
            // emptying instances restarts the margin indices at 0.
            setCurrent(null)
            instances.clear()
        }

        fun createProductView(context: Context, product: ProductDetails): PremiumProductView {
            return PremiumProductView(context, product).apply {
                // Only the first tile made after a clear becomes current. No tile is drawn as
                // selected until refreshSelectors runs.
                if (currentProduct == null) {
                    setCurrent(product)
                }
                instances.add(this)
            }
        }

        /**
         * 选择产品
         *
         * @param product 产品
         */
        fun selectProduct(product: ProductDetails) {
            // Each tile's click listener calls this; it records the choice, then repaints every
            // registered tile.
            setCurrent(product)
            refreshSelectors()
        }

        fun setCurrent(product: ProductDetails?) {
            currentProduct = product
        }

        fun refreshSelectors() {
            instances.forEach {
                // Tiles are matched by their active details, not by product object, so any tile
                // whose active details equal the current product's is highlighted.
                it.setSelector(currentProduct?.getActiveDetails() == it.product.getActiveDetails())
            }
        }
    }
}
