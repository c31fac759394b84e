/*
 * Sends synthetic touch events to a laid-out TextView whose first nine characters carry a
 * SpanClickListener span, and records what LinkTouchMovementMethod reports. ReceivingTextView logs
 * each span-hit flag and Span logs press changes and clicks, so each test compares the exact order
 * of calls. The last test checks how the custom typeface span's applyTypeface sets fake bold and
 * skew on a Paint.
 */
package widget.touch.span;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.pay.library.base.widget.textview.span.QMUICustomTypefaceSpan;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import widget.touch.TouchSpanReceiver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkTouchMovementMethodTest {

    /**
     * Implements TouchSpanReceiver so that every hit flag the movement method reports is appended
     * to hits.
     */
    static class ReceivingTextView extends TextView implements TouchSpanReceiver {
        final List<Boolean> hits = new ArrayList<>();
        ReceivingTextView(Context context) { super(context); }
        @Override public void setTouchSpanHit(boolean isSpanHit) { hits.add(isSpanHit); }
    }

    static class Span implements SpanClickListener {
        final List<String> events = new ArrayList<>();
        @Override public void setSpanPressed(boolean pressed) { events.add("pressed " + pressed); }
        @Override public void onClick(View widget) { events.add("click"); }
    }

    /**
     * Builds an event at (x, 5) with down time 0 and no meta state; y 5 lies on the text's first
     * line.
     */
    private static boolean touch(TextView view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0);
        return view.onTouchEvent(event);
    }

    private static ReceivingTextView viewWith(Span span) {
        ReceivingTextView view = new ReceivingTextView(RuntimeEnvironment.getApplication());
        SpannableString text = new SpannableString("link text and more");
        // Characters 0 to 8, link text, carry the span, and EXCLUSIVE_EXCLUSIVE keeps it from
        // growing.
        text.setSpan(span, 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text, TextView.BufferType.SPANNABLE);
        view.setMovementMethod(LinkTouchMovementMethod.getInstance());
        // Laying out at 1000x100 px gives the view a Layout, which getPrimaryHorizontal needs to
        // turn a character index into an x position.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(1000, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
        return view;
    }

    @Test
    public void downThenUpOnSpanPressesAndClicksOnce() {
        Span span = new Span();
        ReceivingTextView view = viewWith(span);
        // Character 2 falls inside the span.
        float x = view.getLayout().getPrimaryHorizontal(2);
        touch(view, MotionEvent.ACTION_DOWN, x);
        touch(view, MotionEvent.ACTION_UP, x);
        // Down presses the span; up releases it and then clicks once. The view is told hit both
        // times.
        assertEquals(List.of("pressed true", "pressed false", "click"), span.events);
        assertEquals(List.of(true, true), view.hits);
    }

    @Test
    public void movingOffTheSpanCancelsThePress() {
        Span span = new Span();
        ReceivingTextView view = viewWith(span);
        float on = view.getLayout().getPrimaryHorizontal(2);
        // Character 15 lies in the word more, outside the span.
        float off = view.getLayout().getPrimaryHorizontal(15);
        touch(view, MotionEvent.ACTION_DOWN, on);
        touch(view, MotionEvent.ACTION_MOVE, off);
        touch(view, MotionEvent.ACTION_UP, off);
        // Moving off the span releases the press without a click, and the view is told miss for
        // both the move and the up.
        assertEquals(List.of("pressed true", "pressed false"), span.events);
        assertEquals(List.of(true, false, false), view.hits);
    }

    @Test
    public void applyTypefaceFakesStylesTheNewTypefaceLacks() {
        // A bold-italic paint given a bold-only typeface keeps bold without faking it and gets a
        // -0.25 skew for the italic it lacks. A bold paint given the plain typeface gets fake bold
        // and no skew.
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        QMUICustomTypefaceSpan.applyTypeface(paint, Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        assertFalse(paint.isFakeBoldText());
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);
        Paint plain = new Paint();
        plain.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        QMUICustomTypefaceSpan.applyTypeface(plain, Typeface.DEFAULT);
        assertTrue(plain.isFakeBoldText());
        assertEquals(0f, plain.getTextSkewX(), 0f);
    }
}
