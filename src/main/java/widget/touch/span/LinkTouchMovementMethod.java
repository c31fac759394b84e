/*
 * Movement method that sends text touches to a shared SpanTouchHandler first and falls back to the
 * framework's Touch scrolling when no span takes the event. The handler is static, so every
 * TextView using this method shares one pressed-span state.
 */
package widget.touch.span;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod{

  public static SpanTouchHandler touchHandler = new SpanTouchHandler();

  public static MovementMethod getInstance() {
    if (instance == null) {
      instance = new LinkTouchMovementMethod();
    }
    return instance;
  }
  public static LinkTouchMovementMethod instance;

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    // When the handler consumes the event, the || skips Touch.onTouchEvent, so pressing a span
    // does not also scroll the text.
    return touchHandler.handleTouch(widget, buffer, event) || Touch.onTouchEvent(widget, buffer, event);
  }

}
