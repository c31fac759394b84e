/*
 * Holds a single int resource constant for this package.
 */
package com.pay.library.preferences;

public final class R$string {
	public static final int app_name = 2131689500;
}
