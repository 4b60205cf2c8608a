/*
 * Declares the activity events a host delivers to a plugin: lifecycle binding and teardown,
 * activity and permission results, new intents, user-leave hints and saved-state bundles. The two
 * result callbacks return a boolean to the host, while all other callbacks return nothing.
 */
package plugin.activity;

import host.PluginHost;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.j_2;

public interface PluginActivityCallbacks {
    // ========== Activity生命周期 ==========
    void bindLifecycle(PluginHost host, j_2 lifecycle);
    void onDestroyPlugin();
    void onDetachFromActivity();

    // ========== Activity 结果 ==========
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    // =========== Activity 相关 ==========
    void onNewIntent(Intent intent);
    void onUserLeaveHint();
    void onRestoreInstanceState(Bundle bundle);
    void onSaveInstanceState(Bundle bundle);
}
