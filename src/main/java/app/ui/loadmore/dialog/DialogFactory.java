/*
 * Contract for building a Dialog in a Context from DialogOptions.
 */
package app.ui.loadmore.dialog;

import android.app.Dialog;
import android.content.Context;

public interface DialogFactory {

  Dialog createDialog(Context context, DialogOptions options);

}
