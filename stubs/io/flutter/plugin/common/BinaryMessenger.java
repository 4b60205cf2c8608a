// Stand-in for the Flutter engine's BinaryMessenger, which no registry serves and no engine runs
// here. It carries method calls in memory, per channel name, between the platform side (the
// MethodChannel handlers) and the Dart side, which the caller plays.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Flutter's BinaryMessenger is an interface that sends encoded ByteBuffers; this class hands
 * MethodCall objects straight to handlers, synchronously on the caller's thread.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, Consumer<MethodCall>> dartListeners = new ConcurrentHashMap<>();

    void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call) {
        Consumer<MethodCall> listener = dartListeners.get(channel);
        if (listener != null) {
            listener.accept(call);
        }
    }

    /** The Dart side sends a call on the channel; the handler's reply comes back on result. */
    public void sendFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** The Dart side listens for the calls that the platform side invokes on the channel. */
    public void setDartListener(String channel, Consumer<MethodCall> listener) {
        dartListeners.put(channel, listener);
    }
}
