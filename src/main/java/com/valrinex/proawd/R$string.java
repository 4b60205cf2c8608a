/*
 * Maps string resource names to integer IDs, covering the app name, the default notification
 * channel, and the web client, sender, key, app, storage and project settings entries.
 */
package com.valrinex.proawd;

public final class R$string {
		public static int app_name = 2131820577;
		public static int default_notification_channel_id = 2131820615;
		public static int default_web_client_id = 2131820616;
		public static int gcm_defaultSenderId = 2131820626;
		public static int google_api_key = 2131820627;
		public static int google_app_id = 2131820628;
		public static int google_crash_reporting_api_key = 2131820629;
		public static int google_storage_bucket = 2131820630;
		public static int project_id = 2131820740;
	}
