/*
 * Shows a progress dialog only after a 400 ms delay and dismisses it after 1400 ms, both through
 * messages to a Handler. A pending dismiss cancels a pending show: calling showProgressDelayed at
 * 0 ms and dismissProgressDelayed at 100 ms queues DISMISS for 1500 ms, so at 400 ms the show is
 * skipped. A dismiss requested at 500 ms instead keeps the dialog visible from 400 to 1900 ms.
 */
package com.obbetro.commonutils.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DelayProgressDialog extends ProgressDialog {

    public static final int SHOW_DELAY_MILLIS = 400;
    public static final int DISMISS_DELAY_MILLIS = 1400;
    public static final int SHOW = 1;
    public static final int DISMISS = 2;

    private Handler handler;

    public DelayProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        // The Handler uses the looper of the thread running the constructor, so the dialog is to
        // be built on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW:
                        // Skip showing if a dismiss is already pending
                        if(!handler.hasMessages(DISMISS) && !isShowing()) {
                            DelayProgressDialog.super.show();
                            Log.d("showpdr", "show");
                        }
                        break;
                    case DISMISS:
                        try{
                            dismiss();
                        }catch(IllegalArgumentException e){
                            e.printStackTrace();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    public void showProgressDelayed() {
        final Message msg = new Message();
        msg.what = SHOW;
        handler.sendMessageDelayed(msg, SHOW_DELAY_MILLIS);
    }

    public void dismissProgressDelayed() {
        Message msg = new Message();
        msg.what = DISMISS;
        handler.sendMessageDelayed(msg, DISMISS_DELAY_MILLIS);
    }
}
