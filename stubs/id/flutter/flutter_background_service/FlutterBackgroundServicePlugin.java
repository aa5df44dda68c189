// Stand-in for the flutter_background_service plug-in (no registry serves it): hands an event to
// the Dart side of the engine the app caches; with no engine running the event is dropped.
package id.flutter.flutter_background_service;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

public class FlutterBackgroundServicePlugin {
    public static final String CHANNEL = "flutter_background_service";

    public static void sendEventToFlutter(String event) {
        FlutterEngine engine = FlutterEngineCache.getInstance().get("my_engine_id");
        if (engine != null) {
            new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), CHANNEL).invokeMethod("event", event);
        }
    }
}
