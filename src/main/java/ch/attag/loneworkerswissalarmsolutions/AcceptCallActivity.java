/*
 * Screen with no layout that, as soon as it is created, asks CallHandlingUtils to answer the
 * ringing call with a delay of 0 and then finishes.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AcceptCallActivity extends Activity {
    private static final String TAG = "AcceptCallActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Answering the ringing call");
        CallHandlingUtils.answerCallWithDelay(getApplicationContext(), 0);
        finish();
    }
}
