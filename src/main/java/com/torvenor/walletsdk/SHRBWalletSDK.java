/*
 * Runs a wallet implementation that is copied out of the app's assets, loaded at run time with a
 * DexClassLoader, and reached only by reflection on static methods of the loaded class.
 * initWithAppID must succeed first. It checks its arguments, loads the class into the shared
 * HRSDKdex field, starts the BqsDF risk library, forwards the call and then sets initSuccess,
 * which each reflective wrapper checks. Handler-based calls report failures as a map posted to the
 * caller's Handler. Activity-based calls take a map back from the loaded code and start
 * WalletActivity with it, and WalletActivity calls the protected methods to have the loaded code
 * build its screens.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bqs.risk.df.android.BqsDF;
import com.bqs.risk.df.android.BqsParams;
import com.bqs.risk.df.android.OnBqsContactsListener;
import com.bqs.risk.df.android.OnBqsDFListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 钱包SDK对外接口，通过反射调用assets中加载的SDK实现
 */

public class SHRBWalletSDK {

    /**
     * Class loaded from the copied jar. It is assigned only when loadClass succeeds, and a failed
     * later init leaves the earlier value in place, so the wrappers rely on initSuccess rather
     * than a null check.
     */
    private static Class HRSDKdex;

    //绑定
    public static final int METHOD_BIND_CARD = 10001;

    //充值
    public static final int METHOD_DEPOSITS = 10002;

    //提现
    public static final int METHOD_WITHDRAW = 10003;

    //授权处理
    public static final int METHOD_AUTHENTICATE = 10004;

    //添加银行卡
    public static final int METHOD_ADD_CARD = 10005;

    //订单支付
    public static final int METHOD_PAY = 10006;

    //用户是否初始化成功
    private static boolean initSuccess = false;

    //成功码
    public static String HRSDK_HR_CODE_SUCCESS = "000000";

    //失败码
    public static String HRSDK_HR_CODE_FAILURE =  "999999";

    //加载assets目录 SDK
    private static class SDKInit {

        /**
         * Copies the jar asset into internal storage, loads the named class from it and stores
         * that class in HRSDKdex. It returns the copied file's absolute path on success, or the
         * literal "SDK load failed" on any exception; initWithAppID detects failure only by
         * searching the result for "failed".
         */
        public static String getSDK(Context context) {

            String path = "";
            try {

                // The class loader needs a real file path, so the asset is written out under
                // getFilesDir first, and this happens on every init.
                path = copyAssetFileToFiles(context, "HREWalletSDK_encrypt.jar");

                String libPath = context.getApplicationInfo().nativeLibraryDir;

                File extractedFile = new File (path);

                // The files directory also serves as the optimized-output directory. With the
                // app's native library directory and class loader as parent, the loaded class can
                // resolve the host's classes and libraries. A missing class name throws and lands
                // in the generic catch.
                HRSDKdex = new DexClassLoader(
                        extractedFile.toString(),
                        context.getFilesDir().getAbsolutePath(),
                        libPath,
                        context.getClassLoader()).loadClass("com.torvenor.wallet.HREWalletSDK");

            } catch (IOException e){
                e.printStackTrace();
                // Both catch branches return the same sentinel, so a caller cannot tell an I/O
                // failure from a class-loading failure.
                return "SDK load failed";
            } catch (Exception e) {
                e.printStackTrace();
                return "SDK load failed";
            }
            return path;
        }

        /**
         * Reads the whole asset into a buffer sized by available() in one read call, then writes
         * it to a file with the same name under getFilesDir. createNewFile does nothing when the
         * file already exists, and opening the output stream truncates it anyway, so the previous
         * copy is replaced.
         */
        private static String copyAssetFileToFiles(Context context, String filename) throws IOException {
            InputStream is = context.getAssets().open(filename);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            File of = new File(context.getFilesDir() + "/" + filename);
            of.createNewFile();

            FileOutputStream os = new FileOutputStream(of);
            os.write(buffer);
            os.close();

            return of.getAbsolutePath();
        }

    }

    /**
     * Reply for any Handler-based call made before a successful initWithAppID.
     */
    private static void initFailResponse(Handler mHandler){
        failResponse(mHandler, "请先初始化SDK");
    }

    /**
     * Failure reply with the given message, also for a Handler-based call whose reflective call
     * fails after init.
     */
    private static void failResponse(Handler mHandler, String msg){

        // Both the return and the error key pairs carry the failure code and the same message.
        Map result = new HashMap();
        result.put("returnCode",HRSDK_HR_CODE_FAILURE);
        result.put("returnMsg",msg);
        result.put("errorCode",HRSDK_HR_CODE_FAILURE);
        result.put("errorMsg",msg);

        // The result map travels in Message.obj, and a new Message leaves what, arg1 and arg2 at
        // 0, so callers can tell replies apart only by the map's contents.
        Message message = new Message();
        message.obj = result;
        mHandler.sendMessage(message);

    }

    /**
     * Forwards to the loaded class only after initialization. Before that, and on any reflection
     * error, it does nothing and sends no reply.
     */
    public static void initCrashLog(Context context){

        if(initSuccess) {

            Method method;
            try {
                method = HRSDKdex.getMethod("initCrashLog", new Class[]{Context.class});
                method.invoke(null, context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 注册接口，初始化SDK
     * @param applicationId(开发者ID)
     * @param activity (上下文)
     * @param mHandler (数据回调通知)
     */
    public static void initWithAppID(String applicationId, Context activity, Handler mHandler){

        Map result = new HashMap();
        // Cleared first, so a failed re-init turns off every wrapper even if an earlier init had
        // succeeded.
        initSuccess = false;

        try {

            if(Common.isNull(applicationId)){
                result.put("returnCode",HRSDK_HR_CODE_FAILURE);
                result.put("returnMsg","appId为空");
                result.put("errorCode",HRSDK_HR_CODE_FAILURE);
                result.put("errorMsg","appId为空");

                Message message = mHandler.obtainMessage();
                message.obj = result;
                mHandler.sendMessage(message);
            }else if (null == activity){

                // A null context gets the same failure map and message as a missing id.
                result.put("returnCode",HRSDK_HR_CODE_FAILURE);
                result.put("returnMsg","appId为空");
                result.put("errorCode",HRSDK_HR_CODE_FAILURE);
                result.put("errorMsg","appId为空");

                Message message = mHandler.obtainMessage();
                message.obj = result;
                mHandler.sendMessage(message);

            }else if(SDKInit.getSDK(activity).contains("failed") ){

                // Reached when getSDK returned its sentinel. Unlike the argument checks, this map
                // also echoes the appID.
                result.put("returnCode",HRSDK_HR_CODE_FAILURE);
                result.put("returnMsg","sdk校验失败，请检查sdk的完整性");
                result.put("errorCode",HRSDK_HR_CODE_FAILURE);
                result.put("errorMsg","sdk校验失败");
                result.put("appID",applicationId);

                Message message = mHandler.obtainMessage();
                message.obj = result;
                mHandler.sendMessage(message);

            }else {
                // The risk library is started before the loaded initWithAppID runs. If either
                // throws, the catch below posts the same integrity-failure map as a load failure,
                // and initSuccess stays false.
                initWhiteKnight(activity);
                Method method;
                method = HRSDKdex.getMethod("initWithAppID",new Class[]{String.class, Context.class, android.os.Handler.class});
                method.invoke(null, applicationId, activity, mHandler);
                // Set only after the forwarded call returns normally. Any success reply to
                // mHandler comes from the loaded code, not from this class.
                initSuccess = true;
            }

        }catch (Exception e){
            e.printStackTrace();
            result.put("returnCode",HRSDK_HR_CODE_FAILURE);
            result.put("returnMsg","sdk校验失败，请检查sdk的完整性");
            result.put("errorCode",HRSDK_HR_CODE_FAILURE);
            result.put("errorMsg","sdk校验失败");
            result.put("appID",applicationId);

            Message message = mHandler.obtainMessage();
            message.obj = result;
            mHandler.sendMessage(message);

        }

    }

    /**
     * 初始化反欺诈服务
     * @param context
     */
    private static void initWhiteKnight(Context context) {

        // Configures BqsDF with dev mode off and gathering of contacts, SMS and call records all
        // switched off. Both listeners registered below have empty bodies, so token results and
        // failures from the library are ignored.
        BqsParams params = new BqsParams();
        //设置合作方id
        params.setPartnerId("shrbank");
        //关闭开发模式
        params.setDevMode(false);
        //是否采集通讯录信息
        params.setGatherContact(false);
        //是否采集短信息
        params.setGatherSMSRecord(false);
        //是否采集呼叫记录。
        params.setGatherCallRecord(false);
        //设置事件监听器
        BqsDF.setOnBqsContactsListener(new OnBqsContactsListener() {
            @Override
            public void onSuccess(String tokenKey) {
            }

            @Override
            public void onFailure(String resultCode, String resultDesc) {

            }

            @Override
            public void onGatherResult(boolean gatherContact, boolean gatherSMSRecord, boolean gatherCallRecord) {

            }

        });

        BqsDF.setOnBqsDFListener(new OnBqsDFListener() {
            @Override
            public void onSuccess(String tokenKey) {
            }

            @Override
            public void onFailure(String resultCode, String resultDesc) {

            }

        });

        //初始化，使用ApplicationContext
        BqsDF.initialize(context.getApplicationContext(), params);

    }

    /**
     * 校验app签名
     * @param sign （签名）
     * @param random （随机串）
     * @param mHandler （回调）
     */
    public static void approveDev(String sign,String random,Handler mHandler){

        // Before init the caller gets the failure map; a reflection error after init gets one
        // too.
        if(initSuccess) {

            Method method;
            try {
                // The static method is looked up by its exact parameter types.
                // InvocationTargetException wraps anything the loaded method itself throws, and
                // each of the three failures posts "sdk调用失败".
                method = HRSDKdex.getMethod("approveDev",new Class[]{String.class, String.class, Handler.class});
                method.invoke(null, sign, random, mHandler);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                failResponse(mHandler, "sdk调用失败");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                failResponse(mHandler, "sdk调用失败");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                failResponse(mHandler, "sdk调用失败");
            }

        }

        else{
            initFailResponse(mHandler);
        }

    }

    /**
     * 钱包SDK功能类型
     */
    public static class Users{

        /**
         * 根据用户令牌查询用户ID
         * @param userToken
         * @param mHandler
         */
        public static void getUserIDs(String userToken,Handler mHandler){

            // Same contract as approveDev: failure map before init and on reflection errors.
            if(initSuccess) {

                Method method;
                try {
                    method = HRSDKdex.getMethod("getUserIDs", new Class[]{String.class, Handler.class});
                    method.invoke(null, userToken, mHandler);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    failResponse(mHandler, "sdk调用失败");
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    failResponse(mHandler, "sdk调用失败");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    failResponse(mHandler, "sdk调用失败");
                }

            }

            else{
                initFailResponse(mHandler);
            }

        }


        /**
         * 绑定
         * @param openID
         * @param extral （扩展信息）
         * @param activity (调用页面)
         */
        public static void bindCard(String openID, Map extral,Activity activity){

            // Unlike the Handler-based calls, nothing is reported when the SDK is not initialized
            // or a reflection error occurs; WalletActivity is simply not started.
            if(initSuccess) {

                Method method = null;
                try {
                    method = HRSDKdex.getMethod("bindCard", new Class[]{String.class, Map.class});
                    // The loaded method returns the parameter map that WalletActivity will check.
                    // The cast throws ClassCastException if it returns another type, and that
                    // exception is not caught here.
                    ConcurrentHashMap returnMap = (ConcurrentHashMap)method.invoke(null, openID, extral);

                    // The METHOD_* constant serves as both the type extra that WalletActivity
                    // branches on and the request code, so the caller's onActivityResult receives
                    // the result under that code.
                    Intent i = new Intent(activity, WalletActivity.class);
                    i.putExtra("data", returnMap);
                    i.putExtra("type", METHOD_BIND_CARD);//绑定
                    activity.startActivityForResult(i, METHOD_BIND_CARD);

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * 添加银行卡
         * @param openID
         * @param personUnionID
         * @param extral（扩展信息）
         * @param activity
         */
        public static void addCard(String openID, String personUnionID, Map extral,Activity activity){

            // Same pattern as bindCard, with personUnionID passed through and METHOD_ADD_CARD as
            // the type and request code.
            if(initSuccess) {

                Method method;

                try {
                    method =  HRSDKdex.getMethod("addCard",new Class[]{String.class,String.class,Map.class});
                    ConcurrentHashMap returnMap = (ConcurrentHashMap)method.invoke(null,openID,personUnionID,extral);
                    Intent i = new Intent(activity, WalletActivity.class);
                    i.putExtra("data",returnMap);
                    i.putExtra("type", SHRBWalletSDK.METHOD_ADD_CARD);//添加银行卡
                    activity.startActivityForResult(i,SHRBWalletSDK.METHOD_ADD_CARD);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * 充提转账授权类型
     */
    public static class Account{

        /**
         * 充值
         * @param openID
         * @param personUnionID
         * @param tranAmt （充值金额）
         * @param extral （扩展信息）
         * @param activity （调用界面）
         */
        public static void deposits(String openID, String personUnionID, String tranAmt, Map extral, Activity activity){

            // Same pattern as bindCard; tranAmt goes to the loaded code as a string, and
            // WalletActivity later checks its format and that it is not zero.
            if(initSuccess) {

                Method method;

                try {
                    method = HRSDKdex.getMethod("deposits",new Class[]{String.class,String.class,String.class,Map.class});
                    ConcurrentHashMap returnMap = (ConcurrentHashMap)method.invoke(null,openID,personUnionID,tranAmt,extral);
                    Intent i = new Intent(activity, WalletActivity.class);
                    i.putExtra("data",returnMap);
                    i.putExtra("type", SHRBWalletSDK.METHOD_DEPOSITS);//充值
                    activity.startActivityForResult(i,SHRBWalletSDK.METHOD_DEPOSITS);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * 提现
         * @param openID
         * @param personUnionID
         * @param tranAmt (提现金额)
         * @param extral (扩展信息)
         * @param activity（调用页面）
         */
        public static void withdraw(String openID, String personUnionID, String tranAmt, Map extral, Activity activity){

            // Mirrors deposits, with METHOD_WITHDRAW as the type and request code.
            if(initSuccess) {

                Method method;

                try {
                    method = HRSDKdex.getMethod("withdraw",new Class[]{String.class,String.class,String.class,Map.class});
                    ConcurrentHashMap returnMap = (ConcurrentHashMap)method.invoke(null,openID,personUnionID,tranAmt,extral);
                    Intent i = new Intent(activity, WalletActivity.class);
                    i.putExtra("data",returnMap);
                    i.putExtra("type", SHRBWalletSDK.METHOD_WITHDRAW);//提现
                    activity.startActivityForResult(i,SHRBWalletSDK.METHOD_WITHDRAW);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * 转账授权
         * @param openID
         * @param personUnionID
         * @param extral（扩展信息）
         * @param activity（调用页面）
         */
        public static void accountPlain(String openID, String personUnionID, Map extral, Activity activity){

            // The authorization call uses METHOD_AUTHENTICATE as its type and request code, and
            // WalletActivity applies no local checks for it.
            if(initSuccess) {

                Method method;

                try {
                    method = HRSDKdex.getMethod("accountPlain",new Class[]{String.class,String.class,Map.class});
                    ConcurrentHashMap returnMap = (ConcurrentHashMap)method.invoke(null,openID,personUnionID,extral);
                    Intent i = new Intent(activity, WalletActivity.class);
                    i.putExtra("data",returnMap);
                    i.putExtra("type", SHRBWalletSDK.METHOD_AUTHENTICATE);//授权处理
                    activity.startActivityForResult(i,SHRBWalletSDK.METHOD_AUTHENTICATE);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * 订单支付
         * @param openID
         * @param personUnionID
         * @param mchName（商户名称）
         * @param mchID（商户ID）
         * @param outTradeNo（商户订单号）
         * @param random（随机串）
         * @param sign（签名）
         * @param payAmt（支付金额）
         * @param discountAmt（优惠金额）
         * @param payFee（实付金额）
         * @param feeType（费用类型）
         * @param extral（扩展信息）
         * @param activity（调用页面）
         */
        public static void orderPay(String openID,String personUnionID,String mchName,
                                       String mchID,String outTradeNo,String random,String sign,String payAmt,
                                       String discountAmt,String payFee,String feeType,Map extral,Activity activity){
            if(initSuccess) {

                Method method;

                try {
                    // Twelve parameter types in the same order as the arguments: eleven strings,
                    // then the extension map. Any mismatch with the loaded signature throws
                    // NoSuchMethodException, which is only logged.
                    method = HRSDKdex.getMethod("orderPay",new Class[]{String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class,Map.class});
                    ConcurrentHashMap returnMap = (ConcurrentHashMap)method.invoke(null,openID,personUnionID,mchName,mchID,outTradeNo,random,sign,payAmt,discountAmt,payFee,feeType,extral);
                    Intent i = new Intent(activity, WalletActivity.class);
                    i.putExtra("data",returnMap);
                    i.putExtra("type", SHRBWalletSDK.METHOD_PAY);//订单支付
                    activity.startActivityForResult(i,SHRBWalletSDK.METHOD_PAY);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * 按功能类型初始化钱包界面
     * @param activity
     * @param result
     * @param paramsType
     */
    protected static void bindWalletLayout(WalletActivity activity, HashMap result,Integer paramsType){

        // Called from WalletActivity once its checks pass. The activity's HashMap is converted
        // because the loaded method is looked up with a ConcurrentHashMap parameter. paramsType is
        // one of WalletActivity's small codes (BIND_CARD to ADD_CARD), not a METHOD_* constant.
        if(initSuccess) {

            Method method;
            try {
                method = HRSDKdex.getMethod("initWalletLayout",new Class[]{Activity.class,ConcurrentHashMap.class,Integer.class});
                method.invoke(null, activity, getParamsMap(result),paramsType);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 初始化开通钱包界面
     * @param activity
     * @param result
     */
    protected static void bindOpenWalletLayout(WalletActivity activity,HashMap result){

        if(initSuccess) {

            Method method;
            try {
                // Used by WalletActivity for bind when personUnionID does not equal
                // CODE_SDK010013. It takes no type code.
                method = HRSDKdex.getMethod("initOpenWalletLayout",new Class[]{Activity.class,ConcurrentHashMap.class});
                method.invoke(null, activity, getParamsMap(result));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 绑定回退事件
     * @param activity
     */
    protected static void walletBackPressed(WalletActivity activity){

        if(initSuccess) {

            Method method;
            try {
                // Reached from WalletActivity.onKeyDown for the back key, for every type except
                // bind.
                method = HRSDKdex.getMethod("walletBackPressed",new Class[]{Activity.class});
                method.invoke(null, activity);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 返回部分事件绑定
     * @param resultCode
     * @param data
     */
    protected static void putDataToLayout(int resultCode, Intent data){

        if(initSuccess) {

            Method method;
            try {
                // getMethod matches Integer, not int, so the loaded method must declare a boxed
                // parameter; invoke autoboxes the int resultCode.
                method = HRSDKdex.getMethod("putDataToLayout",new Class[]{Integer.class,Intent.class});
                method.invoke(null, resultCode, data);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 参数转换
     * @param result
     * @return
     */
    private static ConcurrentHashMap getParamsMap(HashMap result){

        // Copies every entry into a new ConcurrentHashMap, and an empty input gives an empty map.
        // ConcurrentHashMap rejects null keys and values, so a null entry makes put throw
        // NullPointerException, which the callers' catch blocks do not cover.
        ConcurrentHashMap paramsMap = new ConcurrentHashMap();
        Set keys = result.keySet();

        Iterator it = keys.iterator();

        while(it.hasNext()){

            Object key = it.next();
            paramsMap.put(key,result.get(key));

        }

        return paramsMap;

    }

}
