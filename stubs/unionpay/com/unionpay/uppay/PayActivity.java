/*
 * Stand-in for the UnionPay plug-in's payment screen: it answers at once with "pay_result" set to
 * UPPayAssistEx.answer ("cancel" unless a test's own call sets "success" or "fail").
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.answer));
        finish();
    }
}
