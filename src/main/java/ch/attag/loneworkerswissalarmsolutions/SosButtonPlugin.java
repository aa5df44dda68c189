/*
 * Flutter plugin that, while attached to an engine, serves the event channel named by
 * EVENT_CHANNEL. It keeps the sink Dart supplies when it starts listening and drops it on cancel
 * or on detach.
 */
package ch.attag.loneworkerswissalarmsolutions;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

public class SosButtonPlugin implements FlutterPlugin {
    private static final String EVENT_CHANNEL = "your.package.name/sos_event_channel";
    private EventChannel eventChannel;
    /**
     * Null until Dart listens and again after cancel or detach, so any code that sends on it must
     * check for null first.
     */
    private EventChannel.EventSink eventSink;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        eventChannel = new EventChannel(binding.getBinaryMessenger(), EVENT_CHANNEL);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // Dart started listening: keep its sink
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Expects onAttachedToEngine to have run, since eventChannel is otherwise null; removing
        // the handler unregisters the channel from the engine's messenger.
        eventChannel.setStreamHandler(null);
        eventSink = null;
    }
}
