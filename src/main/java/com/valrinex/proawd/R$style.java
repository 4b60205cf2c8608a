/*
 * Holds integer resource IDs for the launch theme and the normal theme.
 */
package com.valrinex.proawd;

public final class R$style {
		public static int LaunchTheme = 2131886372;
		public static int NormalTheme = 2131886393;
	}
