// Stand-in for Flutter's BinaryMessenger, the Dart side of every channel: it keeps each channel's
// Android handler by the channel's name, for Dart to call, and the calls Android sends to Dart.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new HashMap<>();
    public final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    public final Map<String, List<MethodCall>> sentToDart = new HashMap<>();

    /**
     * Records the call; Flutter delivers it to Dart.
     */
    void send(String channel, MethodCall call) {
        sentToDart.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }
}
