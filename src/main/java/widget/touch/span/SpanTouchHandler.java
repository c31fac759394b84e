/*
 * Tracks a press on a clickable span across one touch gesture. Down finds the span under the
 * finger, marks it pressed and selects its text. Move cancels the press once the finger leaves
 * that span, and up clicks the span if it is still pressed. Any other action unpresses the span
 * and clears the selection. pressedSpan carries the span from one event to the next, so a handler
 * follows one gesture at a time.
 */
package widget.touch.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.TextView;

import widget.touch.TouchSpanReceiver;

public class SpanTouchHandler {

  /**
   * The span pressed on the last down event, or null; it is cleared when the finger moves off it
   * or on up.
   */
  public SpanClickListener pressedSpan;

  /**
   * Maps the touch into layout coordinates by subtracting padding and adding scroll, then returns
   * the first SpanClickListener at that character offset, or null. For example, a tap at x=120
   * with 16 of left padding and scrollX 30 becomes x=134 in the layout.
   */
  public SpanClickListener findSpanAt(TextView directTarget, Spannable fullText, MotionEvent mEvent) {
    int eventX = (int) mEvent.getX();
    int eventY = (int) mEvent.getY();
    eventX -= directTarget.getTotalPaddingLeft();
    eventY -= directTarget.getTotalPaddingTop();
    eventX += directTarget.getScrollX();
    eventY += directTarget.getScrollY();
    Layout layout = directTarget.getLayout();
    // getLineForVertical clamps to the first or last line, so a touch above or below the text
    // still maps to a line.
    int line = layout.getLineForVertical(eventY);
    // An IndexOutOfBoundsException from the offset lookups is caught below and treated as no span.
    try {
      int offset = layout.getOffsetForHorizontal(line, eventX);
      // a touch left or right of the line's text hits no span
      if ((eventX < layout.getLineLeft(line)) || (eventX > layout.getLineRight(line))) {
        offset = -1;
      }
      // When spans overlap at the offset, only the first one found is used.
      SpanClickListener[] spans = fullText.getSpans(offset, offset, SpanClickListener.class);
      if (spans.length > 0) {
        return spans[0];
      }
    } catch (IndexOutOfBoundsException exception) {/*NO-OP*/}
    return null;
  }

  public boolean handleTouch(TextView directTarget, Spannable fullText, MotionEvent mEvent) {
    if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
      SpanClickListener link = findSpanAt(directTarget, fullText, mEvent);
      pressedSpan = link;
      if (link != null) {
        link.setSpanPressed(true);
        // Selecting the span's range highlights the link while it is pressed. Up, moving off the
        // span and other actions remove that selection.
        Selection.setSelection(fullText, fullText.getSpanStart(pressedSpan), fullText.getSpanEnd(pressedSpan));
      }
      // After every action, a view implementing TouchSpanReceiver is told whether a span is
      // currently pressed.
      if (directTarget instanceof TouchSpanReceiver) {
        ((TouchSpanReceiver) directTarget).setTouchSpanHit((pressedSpan != null));
      }
      // Returning true on down claims the gesture, so LinkTouchMovementMethod skips the default
      // scrolling.
      return (pressedSpan != null);
    } else if (mEvent.getAction() == MotionEvent.ACTION_MOVE) {
      SpanClickListener link = findSpanAt(directTarget, fullText, mEvent);
      // Moving onto another span or off every span cancels the press. Moving back does not press
      // it again, since only down sets pressedSpan.
      if (pressedSpan != null && link != pressedSpan) {
        pressedSpan.setSpanPressed(false);
        pressedSpan = null;
        Selection.removeSelection(fullText);
      }
      if (directTarget instanceof TouchSpanReceiver) {
        ((TouchSpanReceiver) directTarget).setTouchSpanHit((pressedSpan != null));
      }
      return (pressedSpan != null);
    } else if (mEvent.getAction() == MotionEvent.ACTION_UP) {
      boolean response = false;
      // onClick fires only if the press survived every move since down.
      if (pressedSpan != null) {
        pressedSpan.setSpanPressed(false);
        pressedSpan.onClick(directTarget);
        response = true;
      }
      // Reset here so the next gesture starts with no pressed span.
      pressedSpan = null;
      Selection.removeSelection(fullText);
      if (directTarget instanceof TouchSpanReceiver) {
        ((TouchSpanReceiver) directTarget).setTouchSpanHit(response);
      }
      return response;
    } else {
      // Other actions, such as ACTION_CANCEL, unpress the span without clicking it.
      if (pressedSpan != null) {
        pressedSpan.setSpanPressed(false);
      }
      if (directTarget instanceof TouchSpanReceiver) {
        ((TouchSpanReceiver) directTarget).setTouchSpanHit(false);
      }
      Selection.removeSelection(fullText);
    }
    // Other actions return false, so the default touch handling runs.
    return false;
  }

}
