/*
 * One-method contract for sending a named event with string-to-string arguments.
 */
package common;

import java.util.Map;

public interface EventSender {
    void sendEvent(String method, Map<String, String> arguments);
}
