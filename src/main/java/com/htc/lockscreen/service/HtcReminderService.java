/*
 * Bound service that publishes the reminder interface. onCreate builds a HtcReminderServiceHelper
 * initialized with the base context and a HtcReminderServiceStub wired to that helper, and onBind
 * hands the stub to each binding client. onDestroy tears down the stub first and then the helper.
 */
package com.htc.lockscreen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HtcReminderService extends Service {

    private static final String TAG = "RemiServ";

    private HtcReminderServiceHelper mHtcReminderServiceHelper;
    private HtcReminderServiceStub mHtcReminderServiceStub;

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding client gets the same stub instance created in onCreate.
        return mHtcReminderServiceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mHtcReminderServiceHelper = new HtcReminderServiceHelper();
        if(null != mHtcReminderServiceHelper) {
            mHtcReminderServiceHelper.init(getBaseContext());
        }
        // The stub registers itself with the helper through setClient and starts binding the
        // keyguard service in its constructor.
        mHtcReminderServiceStub = new HtcReminderServiceStub(this, mHtcReminderServiceHelper);
    }

    @Override
    public void onDestroy() {
        if(null != mHtcReminderServiceStub) {
            // The stub's cleanUp only queues its teardown as a handler message, so the helper's
            // cleanUp below runs before the stub detaches itself from the helper.
            mHtcReminderServiceStub.cleanUp();
            mHtcReminderServiceStub = null;
        }
        if(null != mHtcReminderServiceHelper) {
            mHtcReminderServiceHelper.cleanUp();
            mHtcReminderServiceHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
