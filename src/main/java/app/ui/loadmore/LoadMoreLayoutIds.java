/*
 * Supplies the LoadMoreView base with the base library's load-more layout and the IDs of its
 * loading, load-failed and load-ended child views.
 */
package app.ui.loadmore;

import app.ui.loadmore.LoadMoreView;
import com.pay.library.base.R;

public class LoadMoreLayoutIds extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.base_view_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }

}
