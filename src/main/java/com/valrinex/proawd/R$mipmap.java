/*
 * Holds the launcher icon's integer resource ID as a static field.
 */
package com.valrinex.proawd;

public final class R$mipmap {
		public static int ic_launcher = 2131623936;
	}
