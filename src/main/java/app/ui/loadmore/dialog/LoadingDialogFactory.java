package app.ui.loadmore.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Builds a LoadingDialog for the given context when no options are passed.
 */
public class LoadingDialogFactory implements DialogFactory {

  @Override public Dialog createDialog(Context context, DialogOptions options) {
    LoadingDialog dialog = new LoadingDialog(context);

    if (options != null) {
      options.shouldShow();
      throw new NullPointerException();
    }

    return dialog;
  }

}
