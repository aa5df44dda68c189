/*
 * Reads the telephony state extra and shows a long toast for off-hook, ringing and idle. Any
 * exception, including a null state from a missing extra, is caught and ignored, so the method
 * just ends.
 */
package ch.attag.loneworkerswissalarmsolutions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class MyPhoneStateReceiver extends BroadcastReceiver 
{
	
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try 
		{
			String state=intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if(state.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
			{
			  Toast.makeText(context, "Call State Changed.."+state, Toast.LENGTH_LONG).show();
			}
			// This else-if chain shows at most one of the three state toasts per broadcast.
			if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				Toast.makeText(context, "Call Started..",Toast.LENGTH_LONG).show();
			}
			else if(state.equals(TelephonyManager.EXTRA_STATE_RINGING))
			{
				Toast.makeText(context, "Phone Is Ringing", Toast.LENGTH_LONG).show();
			}
			else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE))
			{
				Toast.makeText(context, "Call Ended..",Toast.LENGTH_LONG).show();
			}
			
		}
		catch (Exception e) 
		{
		}

	}

}
