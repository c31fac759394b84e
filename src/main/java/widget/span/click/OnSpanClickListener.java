package widget.span.click;

/**
 * Callback for clicks on spans that carry a URL.
 */
public interface OnSpanClickListener {
  /**
   * 点击超链接
   * @param url   超链接地址
   */
  public boolean onSpanClick(String url);
}
