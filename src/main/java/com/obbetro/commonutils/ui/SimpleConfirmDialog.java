/*
 * Shows a confirm dialog with a title, message, and positive and negative buttons, and reports the
 * user's choice to a listener together with a token. The nested Builder packs every setting into
 * the fragment's arguments Bundle, so onCreateDialog builds the same AlertDialog again when the
 * fragment is recreated. onAttach picks the listener, onClick forwards button presses and
 * onDismiss forwards dismissal, each passing the stored token so one listener can tell several
 * dialogs apart.
 */
package com.obbetro.commonutils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

public class SimpleConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_TITLE = "title";
    private static final String KEY_NEGATIVE_BUTTON = "negativeButton";
    private static final String KEY_POSITIVE_BUTTON = "positiveButton";
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_MESSAGE = "MESSAGE";
    /**
     * Null when neither the target fragment nor the activity implements the interface, and then
     * clicks and dismissal reach no one.
     */
    private ISimpleConfirmDialogListener mListener;
    
    public interface ISimpleConfirmDialogListener {
        void onPositiveClick(String token);
        void onNegativeClick(String token);
        void onDismissClick(String token);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment wins over the activity, so a fragment that set itself as target gets
        // the callbacks even when its activity also implements the interface.
        final Fragment target = getTargetFragment();
        if (target != null && target instanceof ISimpleConfirmDialogListener) {
            mListener = (ISimpleConfirmDialogListener)target;
        }
        else if (activity instanceof ISimpleConfirmDialogListener) {
            mListener = (ISimpleConfirmDialogListener)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(getArguments().getString(KEY_POSITIVE_BUTTON), this)
                .setNegativeButton(getArguments().getString(KEY_NEGATIVE_BUTTON), this)
                .setTitle(getArguments().getString(KEY_TITLE))
                .setCancelable(getArguments().getBoolean(KEY_CANCELABLE, true))
                .create();
    }

    /**
     * A button press also dismisses the AlertDialog, so the listener can get onDismissClick right
     * after onPositiveClick or onNegativeClick.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismissClick(getArguments().getString(KEY_TOKEN));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        if (mListener != null) {
            // Only the two buttons this dialog sets are handled; any other button id passes
            // through with no callback.
            switch (button) {
                case DialogInterface.BUTTON_POSITIVE:
                    mListener.onPositiveClick(getArguments().getString(KEY_TOKEN));
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    mListener.onNegativeClick(getArguments().getString(KEY_TOKEN));
                    break;
            }
        }
    }

    public static class Builder {
        private String title;
        private String positiveButton;
        private String negativeButton;
        private String token;
        private Context context;
        private String message;
        private Fragment targetFragment;
        private boolean cancelable = true;

        /**
         * The context is used only to turn string resource ids into text at the moment each setter
         * is called.
         */
        public Builder(Context context) {
            this.context = context;
        }
        
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        
        public Builder setMessage(int messageId) {
            this.message = context.getString(messageId);
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
        
        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }
        
        public Builder setNegativeButton(String text) {
            this.negativeButton = text;
            return this;
        }
        
        public Builder setPositiveButton(int textId) {
            this.positiveButton = context.getString(textId);
            return this;
        }
        
        public Builder setNegativeButton(int textId) {
            this.negativeButton = context.getString(textId);
            return this;
        }

        public Builder setTargetFragment(Fragment fragment) {
            this.targetFragment = fragment;
            return this;
        }
        
        /**
         * An unset or empty token becomes the class name, e.g. a null token reaches the listener
         * as the fully qualified name of SimpleConfirmDialog. Cancelable is applied twice: to the
         * fragment itself, and through the arguments to the AlertDialog builder.
         */
        public SimpleConfirmDialog create() {
            final Bundle args = new Bundle(6);
            args.putString(KEY_MESSAGE, message);
            args.putString(KEY_TOKEN, TextUtils.isEmpty(token) ? SimpleConfirmDialog.class.getName() : token);
            args.putString(KEY_POSITIVE_BUTTON, positiveButton);
            args.putString(KEY_NEGATIVE_BUTTON, negativeButton);
            args.putString(KEY_TITLE, title);
            args.putBoolean(KEY_CANCELABLE, this.cancelable);
            final SimpleConfirmDialog f = new SimpleConfirmDialog();
            f.setCancelable(this.cancelable);
            // A null target is allowed, and onAttach then falls back to the activity as listener.
            f.setTargetFragment(targetFragment, 0);
            f.setArguments(args);
            return f;
        }
    }
}
