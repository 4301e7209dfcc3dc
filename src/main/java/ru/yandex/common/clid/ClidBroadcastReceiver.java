/*
 * Keeps the clid registry in step with installed apps by reacting to package broadcasts. The
 * action is matched against each known case in turn. On removal, the package is dropped from
 * ClidProvider and ClidManager is refreshed. On install, ClidManager is refreshed, and a
 * ClidService update starts if the package is clidable. On replacement, the notification is
 * cancelled, any package other than the host app is dropped, and the same update starts. Clidable,
 * boot and external-apps broadcasts are only logged or ignored.
 */
package ru.yandex.common.clid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.yandex.ClidApplication;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.notification.NotificationService;

public class ClidBroadcastReceiver extends BroadcastReceiver
{
	public static final String TAG = "[YSearchLib:ClidBroadcastReceiver]";
	public static final String ACTION_CLIDABLE = "ru.yandex.common.clid.intent.CLIDABLE";//$NON-NLS-1$
	public static final String ACTION_PACKAGE = "ru.yandex.common.clid.intent";

	Context context;
	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent){
		final String action = intent.getAction();
		this.context = context;
		// A broadcast without an action has nothing to dispatch on, so it is dropped before any
		// work.
		if (intent == null || action == null)
			return;

		String packageName;

		Log.d(TAG, context.getPackageName() + " onReceive ACTION: " + action);//$NON-NLS-1$

		if (ACTION_CLIDABLE.equals(action)){
			// nothing to do for the clidable broadcast itself
		}else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)){
			// A missing EXTRA_DATA_REMOVED counts as true, so cleanup runs by default. A removal
			// sent during an upgrade, with EXTRA_REPLACING true and EXTRA_DATA_REMOVED false,
			// fails both tests and is skipped.
			if (intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED,true)
					|| !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
				// Package broadcasts carry the package as a package: URI, so the scheme-specific
				// part is the bare package name.
				packageName = intent.getData().getEncodedSchemeSpecificPart();
				Log.d(TAG, context.getPackageName() + " ACTION_PACKAGE_REMOVED: >" + packageName + "<");
				ClidProvider.getInstance().removeApplication(packageName);
				ClidManager.getInstance().update();
			}
		}else if (Intent.ACTION_PACKAGE_ADDED.equals(action)){
	    	packageName = intent.getData().getEncodedSchemeSpecificPart();
	    	Log.d(TAG, context.getPackageName() + " ACTION_PACKAGE_ADDED: " + packageName);//$NON-NLS-1$
	    	ClidManager.getInstance().update();
	    	// Only packages in the clidable set start a service update; any other install just
	    	// refreshes the manager.
	    	if (ClidServiceConnector.getAllClidablePackages().contains(packageName)){
	    		ClidService.startToUpdate();
	    	}
	    } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)){
	    	packageName = intent.getData().getEncodedSchemeSpecificPart();
			Log.d(TAG, context.getPackageName() + " ACTION_PACKAGE_REPLACES: " + packageName);//$NON-NLS-1$
			NotificationService.cancelNotification();
			// The host app's own entry stays in the provider across its own upgrade; only other
			// replaced packages are removed.
			if(!ClidApplication.getAppContext().getPackageName().equals(packageName)){
				ClidProvider.getInstance().removeApplication(packageName);
			}
			if (ClidServiceConnector.getAllClidablePackages().contains(packageName)){
				ClidService.startToUpdate();
			}
	    }
	    else if (Intent.ACTION_BOOT_COMPLETED.equals(action)){
	    	Log.d(TAG, context.getPackageName() + " ACTION_BOOT_COMPLETED");
	    }
	    else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)){
	    	Log.d(TAG, context.getPackageName() + " ACTION_EXTERNAL_APPLICATIONS_AVAILABLE");
	    }
	}
}
