/*
 * Checks three UI pieces under Robolectric. LoadingDialogFactory must build a LoadingDialog whose
 * content is a ProgressBar with no dimmed background, and must show the dialog itself when options
 * ask for it. Every view id LoadMoreLayoutIds reports must exist in the layout it names.
 * DialogRegistry must keep its dialogs in the order they were put.
 */
package app.ui.loadmore;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import app.ui.loadmore.dialog.LoadingDialog;
import app.ui.loadmore.dialog.DialogOptions;
import app.ui.loadmore.dialog.LoadingDialogFactory;
import dialog.DialogRegistry;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {
    @Test
    public void loadingDialogShowsItsLayoutInItsStyle() {
        // Null options are passed to check that the factory still returns a usable dialog without
        // them.
        Dialog dialog = new LoadingDialogFactory().createDialog(RuntimeEnvironment.getApplication(), null);
        assertTrue(dialog instanceof LoadingDialog);
        dialog.show();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ProgressBar);
        // Masking the window flags with FLAG_DIM_BEHIND and expecting 0 proves the dialog does not
        // darken what lies behind it.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        DialogOptions options = new DialogOptions();
        options.show = true;
        // With show set, the factory shows the dialog itself, so isShowing is true without any
        // show() call.
        assertTrue(new LoadingDialogFactory().createDialog(RuntimeEnvironment.getApplication(), options).isShowing());
    }

    @Test
    public void loadMoreIdsAllExistInItsLayout() {
        LoadMoreView ids = new LoadMoreLayoutIds();
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(ids.getLayoutId(), null);
        assertNotNull(layout.findViewById(ids.getLoadingViewId()));
        assertNotNull(layout.findViewById(ids.getLoadFailViewId()));
        assertNotNull(layout.findViewById(ids.getLoadEndViewId()));
    }

    @Test
    public void dialogRegistryKeepsInsertionOrder() {
        for (int key : new int[] {3, 1, 2}) {
            DialogRegistry.getDialogs().put(key, new Dialog(RuntimeEnvironment.getApplication()));
        }
        // Keys go in as 3, 1, 2; a HashMap of small Integer keys would yield 1, 2, 3, so this
        // order proves insertion order is kept.
        assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(DialogRegistry.getDialogs().keySet().toArray()));
    }
}
