/*
 * On Android 10 and above, answers each incoming call with a response that allows it, does not
 * reject it and keeps its call-log entry and notification. Outgoing calls and calls on older API
 * levels are never responded to.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.util.Log;

public class MyCallScreeningService extends CallScreeningService {

    @Override
    public void onScreenCall(Call.Details callDetails) {
        Log.d("MyCallScreeningService", "onScreenCall");

        // Only proceed for incoming calls on API 29 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int callDirection = callDetails.getCallDirection();
            if (callDirection == Call.Details.DIRECTION_INCOMING) {
                Log.d("MyCallScreeningService", "Incoming Call = null for now  ");

            // With all four flags false, the call goes on as if it had not been screened.
            CallResponse.Builder responseBuilder = new CallResponse.Builder();
            responseBuilder.setDisallowCall(false);
            responseBuilder.setRejectCall(false);
            responseBuilder.setSkipCallLog(false);
            responseBuilder.setSkipNotification(false);
            CallResponse callResponse = responseBuilder.build();
            respondToCall(callDetails, callResponse);
            }
        }
    }

    
}
