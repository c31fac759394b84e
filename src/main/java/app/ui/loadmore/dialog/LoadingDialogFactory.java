package app.ui.loadmore.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Builds a LoadingDialog for the given context; options may ask for it to be shown at once.
 */
public class LoadingDialogFactory implements DialogFactory {

  @Override public Dialog createDialog(Context context, DialogOptions options) {
    LoadingDialog dialog = new LoadingDialog(context);

    if (options != null && options.shouldShow()) {
      dialog.show();
    }

    return dialog;
  }

}
