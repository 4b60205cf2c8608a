/*
 * Gives a plugin its host activity, an untyped lifecycle object, and add/remove pairs for result,
 * new-intent and user-leave-hint listeners. A listener registered with one add method is taken out
 * with its matching remove.
 */
package plugin.activity;

import android.app.Activity;

import common.ActivityResultListener;
import common.NewIntentListener;
import common.UserLeaveHintListener;

public interface ActivityBinding {
    Activity getActivity();
    Object getLifecycle();

    // Listeners
    void addActivityResultListener(ActivityResultListener listener);
    void removeActivityResultListener(ActivityResultListener listener);

    void addOnNewIntentListener(NewIntentListener listener);
    void removeOnNewIntentListener(NewIntentListener listener);

    void addUserLeaveHintListener(UserLeaveHintListener listener);
    void removeUserLeaveHintListener(UserLeaveHintListener listener);
}
