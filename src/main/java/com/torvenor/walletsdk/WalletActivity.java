/*
 * Receives the parameter map and a METHOD_* type from SHRBWalletSDK and checks the inputs for that
 * type. It then either finishes at once with an error map or asks SHRBWalletSDK to have the loaded
 * code build the wallet screen on this activity. Failures return RESULT_OK with the map in the
 * data extra, so callers must read the map, not the result code, to see an error. The back key and
 * child-activity results are forwarded to the loaded code the same way.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * SDK 入口页面
 */

public class WalletActivity extends Activity {

    //绑定
    public final static int BIND_CARD = 1;

    //支付
    public final static int ORDER_PAY = 2;

    //授权处理
    public final static int AUTHENTICATE = 3;

    //提现
    public static final int WITHDRAW = 4;

    //充值
    public final static int DEPOSITS = 5;

    //添加银行卡
    public final static int ADD_CARD = 6;

    /**
     * Map from the data extra. Its tradeData entry is read at once, and the payment, deposit and
     * withdrawal branches depend on it.
     */
    private HashMap mParams;

    private HashMap tradeData;

    /**
     * METHOD_* value from the type extra, or 0 if it is absent. It selects the initLayout branch
     * and decides whether the back key is forwarded.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //功能类型，取值见 SHRBWalletSDK.METHOD_*
        type = getIntent().getIntExtra("type",0);

        mParams = (HashMap)getIntent().getSerializableExtra("data");

        tradeData = (HashMap)mParams.get("tradeData");

        // Work continues only when Common.checkData returns false. An error map for openID takes
        // precedence over one for personUnionID, and the layout is built only when neither exists.
        if(!Common.checkData(mParams,type,this)){

            HashMap result = ErrorMessage.getErrorMap((String) mParams.get("openID"));

            if(null == result) {

                result = ErrorMessage.getErrorMap((String) mParams.get("personUnionID"));

            }

            if(null != result) {
                callFailure(result);
            }else {
                initLayout();
            }

        }

    }

    /**
     * Checks run in order, and the first one that fails finishes the activity with its error map.
     * A type that matches no branch builds nothing and leaves the screen open.
     */
    private void initLayout(){

        //绑定
        if(type == SHRBWalletSDK.METHOD_BIND_CARD){

            //卡号绑定
            HashMap extral = (HashMap)mParams.get("extraMessage");
            String realName = (String)extral.get("realName");
            String cardNo = (String)extral.get("cardNo");
            String id = (String)extral.get("identity");
            String phoneNo = (String)extral.get("mobile");

            // Length limits: real name up to 21 characters, card number 6 to 19, identity up to
            // 18, mobile up to 11. An absent field passes. For example, a 5-digit cardNo fails
            // with CODE_SDK010009.
            if(null != realName && realName.length() > 21){
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK010007));
            }else if(null != cardNo && (cardNo.length() > 19 || cardNo.length() < 6) ){
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK010009));
            }else if (null != id && id.length() > 18){
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK010006));
            }else if (null != phoneNo && phoneNo.length() > 11){
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK010008));
            }else if(mParams.get("personUnionID") != null && !"".equals(mParams.get("personUnionID"))){
                // A non-empty personUnionID fails bind. Otherwise, bind opens the full layout when
                // personUnionID equals CODE_SDK010013 and the open-wallet layout in any other
                // case.
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK010001));
            }else if (ErrorMessage.CODE_SDK010013.equals(mParams.get("personUnionID"))){
                SHRBWalletSDK.bindWalletLayout(WalletActivity.this,mParams,BIND_CARD);
            }else {
                SHRBWalletSDK.bindOpenWalletLayout(WalletActivity.this,mParams);
            }

        }

        //添加银行卡
        else if (type == SHRBWalletSDK.METHOD_ADD_CARD){

            //卡号
            HashMap extral = (HashMap)mParams.get("extraMessage");
            String cardNo = (String)extral.get("cardNo");
            String phoneNo = (String)extral.get("mobile");

            // Adding a card needs a mobile of exactly 11 characters when one is given, and a
            // non-empty personUnionID.
            if(null != cardNo && (cardNo.length() > 19 || cardNo.length() < 6)){
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK010009));
            }
            else if (null != phoneNo && phoneNo.length() != 11){
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK010008));
            }else if(mParams.get("personUnionID") == null || "".equals(mParams.get("personUnionID"))){
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK010002));
            }
            else {
                SHRBWalletSDK.bindWalletLayout(WalletActivity.this,mParams,ADD_CARD);
            }

        }

        //支付
        else if(type == SHRBWalletSDK.METHOD_PAY){

            //金额
            String discountAmt = (String)tradeData.get("discountAmt");
            String payAmt = (String)tradeData.get("payAmt");
            String payFee = (String)tradeData.get("payFee");

            // All three amounts must pass Common.checkMoneyFormat, so the Double parsing below
            // sees only strings that check accepts.
            if(!Common.checkMoneyFormat(payFee) || !Common.checkMoneyFormat(discountAmt) || !Common.checkMoneyFormat(payAmt)){
                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK020005));
            }else {

                // payAmt minus discountAmt is computed in BigDecimal and then compared as a double
                // with payFee. For example, 10.00 minus 2.50 gives 7.5, which matches a payFee of
                // 7.50. A payFee of 0 or less skips the comparison.
                BigDecimal b1 = BigDecimal.valueOf(Double.valueOf(payAmt).doubleValue());

                BigDecimal b2 = BigDecimal.valueOf(Double.valueOf(discountAmt).doubleValue());

                BigDecimal b3 = b1.subtract(b2);

                int bFlag = Double.valueOf(b3.toString()).compareTo(Double.valueOf(payFee));

                if(bFlag != 0 && Double.valueOf(payFee) > 0) {

                    callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK020004));

                }else {
                    SHRBWalletSDK.bindWalletLayout(WalletActivity.this,mParams,ORDER_PAY);
                }

            }

        }

        //充值
        else if(type == SHRBWalletSDK.METHOD_DEPOSITS){

            String tranAmt = (String)tradeData.get("tranAmt");

            if(!Common.checkMoneyFormat(tranAmt)) {

                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK020005));

            }else {

                // The parsed value is compared, so 0, 0.0 and 0.00 all fail with CODE_SDK020001.
                if (Double.valueOf(tranAmt) == 0){
                    callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK020001));
                }else {
                    SHRBWalletSDK.bindWalletLayout(WalletActivity.this,mParams,DEPOSITS);
                }

            }

        }

        //提现
        else if(type == SHRBWalletSDK.METHOD_WITHDRAW){

            String tranAmt = (String)tradeData.get("tranAmt");

            // A zero withdrawal amount and a badly formatted one both finish with CODE_SDK020005.
            if(Common.checkMoneyFormat(tranAmt) && Double.valueOf(tranAmt) != 0) {

                if (Double.valueOf(tranAmt) == 0){
                    callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK020002));
                }else {
                    SHRBWalletSDK.bindWalletLayout(WalletActivity.this,mParams,WITHDRAW);
                }

            }else {

                callFailure(ErrorMessage.getErrorMap(ErrorMessage.CODE_SDK020005));

            }

        }

        //授权处理
        else if(type == SHRBWalletSDK.METHOD_AUTHENTICATE){
            SHRBWalletSDK.bindWalletLayout(WalletActivity.this,mParams,AUTHENTICATE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code BIND_CARD (1) is forwarded to the loaded code; any other result is
        // dropped.
        switch (requestCode){

            case BIND_CARD:
                SHRBWalletSDK.putDataToLayout(resultCode,data);
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, so the default back handling never finishes this
        // screen; for bind, the back key has no effect at all.
        if(keyCode == KeyEvent.KEYCODE_BACK && type != SHRBWalletSDK.METHOD_BIND_CARD){
            SHRBWalletSDK.walletBackPressed(this);
        }
        return true;
    }

    /**
     * 回调接口
     * @param result （回调参数）
     */
    public void callFailure(HashMap result){

        // Also used for the checkData error maps in onCreate. The result is always RESULT_OK, so
        // the map in data carries the outcome.
        Intent returnIntent = new Intent();

        returnIntent.putExtra("data",result);

        setResult(Activity.RESULT_OK,returnIntent);

        finish();

    }

}
