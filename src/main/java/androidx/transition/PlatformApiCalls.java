/*
 * Static helpers that construct a few framework types (remote media user info, window insets
 * builders, touch delegate info), assign an EditorInfo's accepted content MIME types, and test,
 * cast or read the message of a ForegroundServiceStartNotAllowedException. The helpers keep no
 * state and may be called in any order.
 */
package androidx.transition;

import android.app.ForegroundServiceStartNotAllowedException;
import android.media.session.MediaSessionManager;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import java.util.Map;

public final class PlatformApiCalls {
    public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static WindowInsets.Builder newWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newWindowInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map targetMap) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        // The array reference is stored in the public field as given, replacing any earlier value.
        editorInfo.contentMimeTypes = mimeTypes;
    }

    public static String getMessage(ForegroundServiceStartNotAllowedException foregroundServiceStartNotAllowedException) {
        return foregroundServiceStartNotAllowedException.getMessage();
    }

    /**
     * Use this check before asForegroundServiceStartNotAllowed; instanceof gives false for null or
     * for any other type.
     */
    public static boolean isForegroundServiceStartNotAllowed(Object object) {
        return object instanceof ForegroundServiceStartNotAllowedException;
    }

    public static ForegroundServiceStartNotAllowedException asForegroundServiceStartNotAllowed(Object object) {
        // Throws ClassCastException for any other type; a null argument casts to null.
        return (ForegroundServiceStartNotAllowedException) object;
    }
}
