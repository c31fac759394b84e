// Plain stand-in for the skin library's image view: an AppCompat image view whose applySkin reapplies nothing.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SkinCompatImageView extends AppCompatImageView {

    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No skins here: the view keeps its images. */
    public void applySkin() {
    }
}
