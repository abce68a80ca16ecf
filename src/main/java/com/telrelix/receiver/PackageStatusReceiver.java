package com.telrelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrelix.service.PackageStatusService;

/**
 * Passes package added and removed broadcasts on to PackageStatusService, with the same action
 * and data.
 */
public class PackageStatusReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(context, PackageStatusService.class);
		// The intent is rebuilt for the service. Only the action and data carry over, extras do
		// not.
		service.setAction(intent.getAction());
		service.setData(intent.getData());
		context.startService(service);
	}
}
