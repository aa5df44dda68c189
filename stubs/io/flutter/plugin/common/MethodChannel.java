// Stand-in for Flutter's MethodChannel: the handler is kept on the messenger under the channel's
// name; invokeMethod hands the call to the Dart side of the messenger.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Null stays mapped here; Flutter removes the channel's handler.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.methodCallHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
