/*
 * style combines createBackground with a rounded rectangle from ShapeFactory and the primary
 * feedback colour; the corner radius comes from the qb_px_4 dimension. Only a TextView also gets
 * white text, and any other view gets just the background.
 */
package app.feedback.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import android.view.View
import android.widget.TextView
import app.base.util.ShapeFactory
import com.pay.feature.feedback.R

/**
 * The feedback screens' backgrounds and button style.
 */
object ViewStyler {

    /**
     * A background of the given shape filled with the given colour.
     */
    fun createBackground(color: Int, shape: Shape): Drawable {
        // Each call returns a new ShapeDrawable, so styled views never share one background
        // drawable.
        return ShapeDrawable(shape).apply { paint.color = color }
    }

    /**
     * The button style: a rounded background in the primary colour, with white text on a text view.
     */
    fun style(view: View, context: Context) {
        view.background = createBackground(
            context.resources.getColor(R.color.feedback_colorPrimary),
            ShapeFactory.createRoundedRect(context, context.resources.getDimension(R.dimen.qb_px_4))
        )
        (view as? TextView)?.setTextColor(Color.WHITE)
    }
}
