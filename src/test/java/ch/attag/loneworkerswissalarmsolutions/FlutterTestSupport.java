/*
 * Helpers shared by the Robolectric tests: the launcher intent, a full MainActivity launch, the
 * cached engine's messenger, a method call into a registered handler that captures its reply, and
 * what Android sent to Dart. Every helper after launch goes through the engine cached under
 * "my_engine_id", so a launch must come first.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.content.Context;
import android.content.Intent;

import id.flutter.flutter_background_service.FlutterBackgroundServicePlugin;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android's launcher does and plays the Dart side of its channels. */
final class FlutterTestSupport {
    /**
     * Static helpers only; never instantiated.
     */
    private FlutterTestSupport() {
    }

    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity declared in the manifest, so the test starts the app as a
        // user tap would.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static MainActivity launch(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, in that order.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static BinaryMessenger messenger() {
        // Throws NullPointerException if no activity has yet cached an engine under this key.
        return FlutterEngineCache.getInstance().get("my_engine_id").getDartExecutor().getBinaryMessenger();
    }

    /** Calls a channel's Android handler as Dart's invokeMethod does. */
    static RecordingResult callFromDart(String channel, String method) {
        RecordingResult result = new RecordingResult();
        // Passes null arguments; a channel with no handler throws NullPointerException here.
        messenger().methodCallHandlers.get(channel).onMethodCall(new MethodCall(method, null), result);
        return result;
    }

    /** What reached Dart on a channel, by method name and arguments. */
    static List<MethodCall> sentToDart(String channel) {
        // A channel that was never used gives a fresh empty list, which is not stored in the map.
        return messenger().sentToDart.getOrDefault(channel, new ArrayList<>());
    }

    /** The events that MainActivity.sendEventToFlutter delivered. */
    static List<Object> flutterEvents() {
        List<Object> events = new ArrayList<>();
        // Each event is the arguments of one call on the background service plugin's channel, kept
        // in the order it was sent.
        for (MethodCall call : sentToDart(FlutterBackgroundServicePlugin.CHANNEL)) {
            events.add(call.arguments);
        }
        return events;
    }

    /**
     * Captures the reply of a single call; error() keeps nothing, so an error reply leaves both
     * flags false.
     */
    static final class RecordingResult implements MethodChannel.Result {
        boolean succeeded;
        boolean notImplemented;
        Object value;

        @Override
        public void success(Object result) {
            succeeded = true;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
