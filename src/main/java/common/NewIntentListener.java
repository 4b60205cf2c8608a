/*
 * One-method callback that is handed a single Intent and returns nothing.
 */
package common;

import android.content.Intent;

public interface NewIntentListener {
    void onNewIntent(Intent intent);
}
