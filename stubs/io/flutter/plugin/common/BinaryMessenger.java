// Stand-in for Flutter's messenger. It keeps the handler that each MethodChannel sets under the
// channel's name, and lets the Dart side send a call to a channel by that name. A channel with no
// handler answers notImplemented, as the Dart side sees a call that nothing takes.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Takes the call object itself; Flutter's messenger interface sends encoded bytes instead.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
