/*
 * Broadcast receiver that does no work itself; each received intent goes to the owning helper as a
 * message with what 4 and the intent as its obj.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MobileNetwork$NonWidgetHelper$1 extends BroadcastReceiver {

	final /*package*/MobileNetwork.NonWidgetHelper owner;

	MobileNetwork$NonWidgetHelper$1(MobileNetwork.NonWidgetHelper owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		// forward the intent to the helper's handler
		owner.sendMessage(owner.obtainMessage(4, intent));
	}
}
