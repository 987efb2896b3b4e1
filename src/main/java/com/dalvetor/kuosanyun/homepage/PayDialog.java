/*
 * Shows a centered, transparent-backed payment dialog with a cancel control and a pay control.
 * Cancel only closes it. Pay closes it, builds a payment URL from the application's base URL and
 * opens it in the app's web view activity, but only when LinkJudge.judge accepts the URL.
 */
package com.dalvetor.kuosanyun.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.activitys.KSYCoreWebViewActivity;
import com.dalvetor.kuosanyun.common.LinkJudge;
import com.dalvetor.kuosanyun.common.MyApplication;

public class PayDialog extends Dialog {
    private RelativeLayout pay_dialog_cancel_id,pay_button_id;
    private Context mContext;
    /**
     * Read once when the dialog is constructed, so a later change to the application's URL is not
     * seen by this instance.
     */
    private String original_url = MyApplication.getInstance().getUrl();
    public PayDialog(Context context) {
        super(context);
        mContext = context;
        // 设置Dialog外部透明
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }

    /**
     * Same window setup as the one-argument constructor, but with a caller-chosen theme.
     */
    public PayDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // 设置Dialog外部透明
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 点击空白处不消失
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_pay_dialog);

        // Keeps the keyboard hidden when the dialog opens, and resizes the window if the keyboard
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // If either id is missing from layout_pay_dialog, findViewById returns null and the
        // setOnClickListener calls below throw.
        pay_dialog_cancel_id = (RelativeLayout) findViewById(R.id.pay_dialog_cancel_id);
        pay_button_id = (RelativeLayout) findViewById(R.id.pay_button_id);

        pay_dialog_cancel_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pay_button_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whether or not the URL check below passes.
                dismiss();

                Intent intent = new Intent(mContext, KSYCoreWebViewActivity.class);

                // For a base URL X this yields "X/alipay2/?vl=1".
                String PAY_ALI_URL = original_url + "/alipay2/?" + "vl=1";
                if (LinkJudge.judge(PAY_ALI_URL)) {
                    // The URL reaches the activity under the extra key "posturl".
                    intent.putExtra("posturl", PAY_ALI_URL);
                    mContext.startActivity(intent);
                }
            }
        });
    }

}
