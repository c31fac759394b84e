/*
 * Dialog styled with loadingDialogStyle whose content is the dialog_loading layout.
 */
package app.ui.loadmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.component.featurebase.R;

public class LoadingDialog extends Dialog {

  public LoadingDialog(Context context) {
    super(context, R.style.loadingDialogStyle);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set in onCreate, so the layout is inflated when the dialog is first created or shown, not at
    // construction.
    setContentView(R.layout.dialog_loading);
  }

}
