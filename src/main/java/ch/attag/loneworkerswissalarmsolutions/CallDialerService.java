/*
 * Acting as the in-call service, this answers every call the telecom framework adds, at once and
 * audio-only (video state 0); removed calls are ignored.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.telecom.Call;
import android.telecom.InCallService;
import android.util.Log;

public class CallDialerService extends InCallService {

    @Override
    public void onCallAdded(Call call) {

        Log.d("Incoming Caller", "1");
        call.answer(0);
        Log.d("Incoming Caller", "2");

    }

    @Override
    public void onCallRemoved(Call call) {
    }
}
