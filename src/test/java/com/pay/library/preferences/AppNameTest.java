/*
 * Checks that R$string.app_name in this package carries the same resource id as the app's own R,
 * and that under Robolectric it resolves to the app's displayed name.
 */
package com.pay.library.preferences;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppNameTest {
    @Test
    public void appNameIdResolvesToTheAppName() {
        assertEquals(com.pay.vpremium.R.string.app_name, R$string.app_name);
        assertEquals("V Premium", RuntimeEnvironment.getApplication().getString(R$string.app_name));
    }
}
