/*
 * Serves as a singleton front for wallet operations, forwarding each call to one of four helpers:
 * WalletManager, WalletTransaction, WalletAccount or WalletQuery. Each helper is created on first
 * use by a synchronized getter and then reused for the life of the singleton. Every public method
 * passes params and the callback through unchanged, so results arrive only through the callback.
 * It also declares string codes for query types and a private channel enum.
 */
package com.belvalin.wallet;

import com.belvalin.entity.WalletAccount;
import com.belvalin.entity.WalletManager;
import com.belvalin.entity.WalletQuery;
import com.belvalin.entity.WalletTransaction;

import java.util.Map;

public class WDPwSDK {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one object.
     */
    private static WDPwSDK mInstance;


    public synchronized static WDPwSDK getInstance() {
        if (mInstance == null) {
            mInstance = new WDPwSDK();
        }
        return mInstance;
    }

    // Wallet Manager
    private WalletManager mManager;

    /**
     * Synchronized so that concurrent first calls share one WalletManager instead of each creating its
     * own; the other getters follow the same rule.
     */
    private synchronized WalletManager getManager() {
        if (mManager == null) {
            mManager = new WalletManager();
        }
        return mManager;
    }

    /**
     * No check is made on params or callback here; validation, if any, is left to WalletManager.
     */
    public void initWalletSDK(Map<String, Object> params, WDResultCallback callback) {
        getManager().initWalletSDK(params, callback);
    }

    public void loginWalletSDK(Map<String, Object> params, WDResultCallback callback) {
        getManager().loginWalletSDK(params, callback);
    }


    // Wallet Transaction
    private WalletTransaction mTransaction;

    private synchronized WalletTransaction getTransaction() {
        if (mTransaction == null) {
            mTransaction = new WalletTransaction();
        }
        return mTransaction;
    }

    /**
     * Recharge, spend and extract calls all share the single WalletTransaction returned by
     * getTransaction.
     */
    public void RechargeSDK(Map<String, Object> params, WDResultCallback callback) {
        getTransaction().RechargeSDK(params, callback);
    }

    public void SpendSDK(Map<String, Object> params, WDResultCallback callback) {
        getTransaction().SpendSDK(params, callback);
    }

    public void ExtractSDK(Map<String, Object> params, WDResultCallback callback) {
        getTransaction().ExtractSDK(params, callback);
    }

    // WalletAccount
    private WalletAccount mAccount;

    private synchronized WalletAccount getAccount() {
        if (mAccount == null) {
            mAccount = new WalletAccount();
        }
        return mAccount;
    }

    // 账户管理 - 开立账户
    public void BuildWalletSDK(Map<String, Object> params, WDResultCallback callback) {
        // Account opening and card adding share the single WalletAccount from getAccount.
        getAccount().BuildWalletSDK(params, callback);
    }

    // 账户管理 - 开卡
    public void AddCardSDK(Map<String, Object> params, WDResultCallback callback) {
        getAccount().AddCardSDK(params, callback);
    }

    // WalletQuery
    private WalletQuery mQuery;

    private synchronized WalletQuery getQuery() {
        if (mQuery == null) {
            mQuery = new WalletQuery();
        }
        return mQuery;
    }

    // 账户管理 - 查询账户余额

    public void queryAccountBalance(Map<String, Object> params, WDResultCallback callback) {
        // All six query methods share the single WalletQuery from getQuery.
        getQuery().queryAccountBalance(params, callback);
    }

    // 账户管理 - 查询绑定的卡
    public void queryBindedCardList(Map<String, Object> params, WDResultCallback callback) {
        getQuery().queryBindedCardList(params, callback);
    }

    // 查询订单信息列表
    public void queryOrderList(Map<String, Object> params, WDResultCallback callback) {
        getQuery().queryOrderList(params, callback);
    }

    // 查询交易信息列表
    public void queryTransactionList(Map<String, Object> params, WDResultCallback callback) {
        getQuery().queryTransactionList(params, callback);
    }


    // 账户管理 - 查询个人信息
    public void queryuserinfo(Map<String, Object> params, WDResultCallback callback) {
        // The lowercase public name forwards to queryUserInfo.
        getQuery().queryUserInfo(params, callback);

    }

    // 账户管理 - 查询用户信息
    public void queryAccountMsg(Map<String, Object> params, WDResultCallback callback) {
        getQuery().queryAccountMsg(params, callback);
    }

    /**
     * Always returns SHRB, the enum's only constant.
     */
    private static Channel getChannel() {
        return Channel.SHRB;
    }

    /**
     * Query type codes are kept as strings from "1" to "5" rather than as numbers.
     */
    public static final String Query_Payment = "1";
    public static final String Query_Recharge = "2";
    public static final String Query_Extract = "3";
    public static final String Query_Spend = "4";
    public static final String Query_Refund = "5";

    @SuppressWarnings("unused")
    private enum Channel {
        SHRB;

        /**
         * Returns a display label for each channel; any constant without its own case falls to the
         * default label, which SHRB never reaches.
         */
        private static String getChannelName(Channel channel) {
            String str = null;
            switch (channel) {
                case SHRB:
                    str = "华瑞银行";
                    break;
                default:
                    str = "未知渠道";
            }
            return str;
        }
    }
}
