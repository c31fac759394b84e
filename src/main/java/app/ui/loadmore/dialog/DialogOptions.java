package app.ui.loadmore.dialog;

/**
 * Options handed to DialogFactory.createDialog to control how the dialog is shown.
 */
public class DialogOptions {

  // No implementation: always throws.
  public boolean shouldShow() {
    throw new NullPointerException();
  }

}
