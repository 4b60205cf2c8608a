/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package common;

public interface UserLeaveHintListener {
    void onUserLeaveHint();
}
