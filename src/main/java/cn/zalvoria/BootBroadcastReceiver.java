/*
 * Starts AppService when the device finishes booting, the battery reports okay or a change, or the
 * minute tick fires; other broadcast actions are ignored.
 */
package cn.zalvoria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
	static final String action_time_ticlk = "android.intent.action.TIME_TICK";
	static final String action_boot    = "android.intent.action.BOOT_COMPLETED";
	static final String action_battery_ok  = "android.intent.action.BATTERY_OKAY";
	static final String action_battery_change = "android.intent.action.BATTERY_CHANGED";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("info", "111");
		if (intent.getAction().equals(action_boot) || intent.getAction().equals(action_battery_ok) || 
				intent.getAction().equals(action_battery_change) || intent.getAction().equals(action_time_ticlk)){
			Intent serviceIntent=new Intent(context, AppService.class);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Repeated broadcasts send repeated start requests; Android keeps one running service
			// instance and delivers each request to it as another start command.
			context.startService(serviceIntent);
		}
	}
}
