/*
 * Abstract status element exposing a View, its text and a click listener.
 */
package app.ui.loadmore;

import android.view.View;

public abstract class StatusView {

  public abstract void setText(String text);
  public abstract View getView();
  public abstract void setOnClickListener(View.OnClickListener clickListener);

}
