/*
 * Forwards the Application create and terminate callbacks to ClidApplication, handing it the
 * application context after the framework's own onCreate has run.
 */
package ru.yandex;

import android.app.Application;

public class YApplication extends Application {
    public static final String TAG = "[YSearchLib:YApplication]";

    @Override
	public void onCreate() {
		super.onCreate();

        ClidApplication.onCreate(getApplicationContext());
    }

	@Override
	public void onTerminate() {
		super.onTerminate();

		ClidApplication.onTerminate();
	}
}
