/*
 * Shows a thanks dialog: a fixed-width window with a rounded, themed background and a done button
 * that dismisses it.
 */
package app.feedback.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.feedback.util.ViewStyler
import app.base.util.ShapeFactory
import com.pay.feature.feedback.R
import lib.theme.content.res.ResourceUtils

/**
 * 说明:使用android原生的Dialog
 */
class FeedbackThanksDialog(context: Context) : Dialog(context, R.style.feedback_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_dialog_thanks)

        // Sizing happens after setContentView. The width comes from a dimension resource, while
        // the height wraps the content.
        this.getWindow()!!.setLayout(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_310), WindowManager.LayoutParams.WRAP_CONTENT)

        val clParent = findViewById<View>(R.id.clParent)
        // The background fills a rounded rectangle, whose corner radius comes from the qb_px_4
        // dimension, with the themed second-page colour.
        clParent.setBackgroundDrawable(ViewStyler.createBackground(ResourceUtils.getColor(getContext(), R.color.secondPageBackgroundColor), ShapeFactory.createRoundedRect(getContext(), getContext().getResources().getDimension(R.dimen.qb_px_4))))
        // 设置点击完成事件
        val tvDone: TextView = findViewById<TextView>(R.id.tvDone)
        // Styling is applied before the click listener is set. Both act on the same tvDone view,
        // which is looked up twice.
        ViewStyler.style(tvDone, getContext())
        findViewById<TextView>(R.id.tvDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }
}
