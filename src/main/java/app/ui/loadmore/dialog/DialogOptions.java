package app.ui.loadmore.dialog;

/**
 * Options handed to DialogFactory.createDialog to control how the dialog is shown.
 */
public class DialogOptions {

  /** Whether createDialog shows the dialog at once. */
  public boolean show;

  public boolean shouldShow() {
    return show;
  }

}
