/*
 * Hosts one wallet operation launched by the entity classes. onCreate reads PAY_TYPE and the
 * identity extras from the launching intent and hands them, with a map of every extra, to the
 * matching SDK call, passing this activity as the caller. The SDK's answer returns through
 * onActivityResult, which turns it into a result map, gives it to the static callback and
 * finishes. The callback field must be set before the activity starts. An unknown or missing
 * PAY_TYPE starts no SDK call.
 */
package com.belvalin.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvalin.entity.WalletAccount;
import com.belvalin.entity.WalletTransaction;
import com.belvalin.utils.ReturnMapUtil;
import com.belvalin.utils.ReturnMapUtil.ResultCode;
import com.torvenor.walletsdk.SHRBWalletSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包业务入口页面：按 PAY_TYPE 调用银行SDK（本页面接收结果），结果经 ReturnMapUtil.generateHRMap
 * 转换后交给 callback（SUCCESS 走 onSucess，其余走 onFail），然后关闭。
 */
public class WalletEntryActivtiy extends Activity {

    //由 WalletTransaction / WalletAccount 在打开本页面前设置
    public static WDResultCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String payType = intent.getStringExtra("PAY_TYPE");
        String openID = intent.getStringExtra("openID");
        String personUnionID = intent.getStringExtra("personUnionID");
        //扩展信息：传入本页面的全部参数
        HashMap<String, Object> extral = new HashMap<String, Object>();
        // Every extra is copied, including PAY_TYPE, openID and personUnionID, so the SDK gets
        // those both as arguments and inside extral. getExtras is used without a null check, so
        // the launching intent must carry extras.
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            extral.put(key, extras.get(key));
        }
        // Each comparison calls equals on the constant, so a null PAY_TYPE matches no branch
        // instead of throwing.
        if (WalletTransaction.RECHARGE_TYPE.equals(payType)) {
            SHRBWalletSDK.Account.deposits(openID, personUnionID, intent.getStringExtra("tranAmt"), extral, this);
        } else if (WalletTransaction.SPEND_TYPE.equals(payType)) {
            // Argument positions follow orderPay's parameter list, so a renamed or reordered extra
            // must change here and in SpendSDK's putExtra calls together.
            SHRBWalletSDK.Account.orderPay(openID, personUnionID, intent.getStringExtra("mchName"),
                    intent.getStringExtra("mchID"), intent.getStringExtra("outTradeNo"), intent.getStringExtra("random"),
                    intent.getStringExtra("sign"), intent.getStringExtra("payAmt"), intent.getStringExtra("discountAmt"),
                    intent.getStringExtra("payFee"), intent.getStringExtra("feeType"), extral, this);
        } else if (WalletTransaction.EXTRACT_TYPE.equals(payType)) {
            SHRBWalletSDK.Account.withdraw(openID, personUnionID, intent.getStringExtra("tranAmt"), extral, this);
        } else if (WalletAccount.BUILD_TYPE.equals(payType)) {
            SHRBWalletSDK.Users.bindCard(openID, extral, this);
        } else if (WalletAccount.ADD_CARD_TYPE.equals(payType)) {
            SHRBWalletSDK.Users.addCard(openID, personUnionID, extral, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, Object> result;
        // requestCode and resultCode are not read. Only the "data" extra decides the outcome, and
        // a null intent or a missing extra becomes a CANCEL map.
        if (data == null || data.getSerializableExtra("data") == null) {
            result = ReturnMapUtil.generateReturnMap(ResultCode.CANCEL.toString(), "用户取消");
        } else {
            // The "data" extra is cast to a Map and passed to generateHRMap, and the map it
            // returns is what the caller receives.
            result = ReturnMapUtil.generateHRMap((Map<String, Object>) data.getSerializableExtra("data"));
        }
        WDLogUtil.e("钱包业务结果==>" + result);
        // Only the SUCCESS code goes to onSucess. CANCEL and every other code go to onFail.
        if (ResultCode.SUCCESS.toString().equals(result.get("returnCode"))) {
            callback.onSucess(result);
        } else {
            callback.onFail(result);
        }
        // finish runs after the callback on every path, so the screen closes whatever the result.
        finish();
    }
}
