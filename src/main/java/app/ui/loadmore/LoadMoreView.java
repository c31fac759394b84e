/*
 * Subclasses supply a footer layout resource and the ids of the loading, failed and ended views
 * inside that layout.
 */
package app.ui.loadmore;

/**
 * Names the layout of a load-more footer and the ids of its three state views.
 */
public abstract class LoadMoreView {

    public abstract int getLayoutId();

    public abstract int getLoadingViewId();

    public abstract int getLoadFailViewId();

    public abstract int getLoadEndViewId();

}
