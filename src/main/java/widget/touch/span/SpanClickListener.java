/*
 * Span contract used by SpanTouchHandler. The span's pressed state is switched on and off as a
 * touch reaches or leaves it, and onClick receives the TextView when the touch lifts on the span.
 */
package widget.touch.span;

import android.view.View;

public interface SpanClickListener {
  public void setSpanPressed(boolean pressed);
  public void onClick(View widget);
}
