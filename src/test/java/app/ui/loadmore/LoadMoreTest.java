package app.ui.loadmore;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import app.ui.loadmore.dialog.LoadingDialog;
import app.ui.loadmore.dialog.LoadingDialogFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {
    @Test
    public void loadingDialogShowsItsLayout() {
        Dialog dialog = new LoadingDialogFactory().createDialog(RuntimeEnvironment.getApplication(), null);
        assertTrue(dialog instanceof LoadingDialog);
        dialog.show();
        assertNotNull(dialog.findViewById(android.R.id.content));
    }
}
