/*
 * Holds the integer resource ID of the provider paths XML file.
 */
package com.valrinex.proawd;

public final class R$xml {
		public static int provider_paths = 2132017155;
	}
