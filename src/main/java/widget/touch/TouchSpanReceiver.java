/*
 * Implemented by views that SpanTouchHandler tells, after each handled touch event, whether the
 * touch is over a pressed span.
 */
package widget.touch;

public interface TouchSpanReceiver {
  public void setTouchSpanHit(boolean isSpanHit);
}
