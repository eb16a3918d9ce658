/*
 * Builds a title-less dialog from dialog_custom and wires its buttons in the constructor, so
 * setText works at any time after construction. Every button press goes through finishDialog,
 * which dismisses the dialog and then passes the press value and the NotificationItem from the
 * constructor to the listener set by setListenerFinishedDialog.
 */
package com.ixdeno.cityofottawahelper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The dialog of a pushed notification. Type 1 (a forced push) has only the confirm button and
 * cannot be cancelled. Type 2 also has a close button. Confirm reports 1, close reports 0, and
 * both dismiss the dialog.
 */
public class DialogCustom extends Dialog {

    NotificationItem notificationItem;
    FinishDialogConfirmListener listener;
    TextView tv_message;

    public DialogCustom(Context context, NotificationItem notificationItem, int type) {
        super(context);
        this.notificationItem = notificationItem;
        // The no-title feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        tv_message = (TextView) findViewById(R.id.tv_message);
        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        Button btn_close = (Button) findViewById(R.id.btn_close);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog(1);
            }
        });
        // Any type other than 1, not only 2, keeps the close button and stays cancellable.
        if (type == 1) {
            btn_close.setVisibility(View.GONE);
            setCancelable(false);
        } else {
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishDialog(0);
                }
            });
        }
    }

    public void setText(String text) {
        tv_message.setText(text);
    }

    public void setListenerFinishedDialog(FinishDialogConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog is dismissed even when no listener was ever set; in that case the press value is
     * simply dropped.
     */
    private void finishDialog(int value) {
        dismiss();
        if (listener != null) {
            listener.onFinishConfirmDialog(value, notificationItem);
        }
    }

    public interface FinishDialogConfirmListener {
        void onFinishConfirmDialog(int value, NotificationItem notificationItem);
    }
}
