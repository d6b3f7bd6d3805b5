/*
 * The three money flows each run in two stages. First the caller's map is checked locally. Then a
 * PaymentServer request (deposits, pay or enchashment) is sent, and its reply, once returnCode is
 * "00" and the needed fields are present, becomes intent extras for WalletEntryActivtiy. The
 * caller's activity and callback span both stages: the activity builds the intent and starts the
 * entry screen, and the callback is parked in WalletEntryActivtiy's static field so the final
 * result reaches the same caller. None of the flows returns a value.
 */
package com.belvalin.entity;

import android.app.Activity;
import android.content.Intent;

import com.belvalin.PwServer.PaymentServer;
import com.belvalin.utils.ParamValidator;
import com.belvalin.utils.ReturnMapUtil;
import com.belvalin.utils.ReturnMapUtil.ResultCode;
import com.belvalin.wallet.WDLogUtil;
import com.belvalin.wallet.WDResultCallback;
import com.belvalin.wallet.WalletEntryActivtiy;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry points for the recharge, spend and extract flows. Each checks the caller's map, sends a
 * request through PaymentServer and, on returnCode "00", opens WalletEntryActivtiy with a PAY_TYPE
 * of one of the constants below.
 */
public class WalletTransaction {
	/**
	 * These values travel as the "PAY_TYPE" extra, so WalletEntryActivtiy must compare against the
	 * same strings.
	 */
	public static final String RECHARGE_TYPE = "Recharge";// 充值
	public static final String SPEND_TYPE = "Spend";// 消费
	public static final String EXTRACT_TYPE = "Extract";// 提现

	/**
	 * Recharge: the caller's map needs merAppId, merUserId, tranAmt, openID, personUnionID and the
	 * "Activity". Every failure, local or remote, reaches the caller through callback.onFail.
	 */
	public void RechargeSDK(Map<String, Object> map,final WDResultCallback callback) {
		// Filled only once every check has passed. The activity goes in under "Context" beside the
		// String request fields, so the request map mixes value types.
		final Map<String, Object> params=new HashMap<>();
		// Every value except "Activity" is cast to String, so a non-String value throws
		// ClassCastException before any check runs.
		String merAppId=(String) map.get("merAppId");
		String merUserId=(String) map.get("merUserId");
		String tranAmt=(String) map.get("tranAmt");
		String openID=(String) map.get("openID");
		String personUnionID=(String) map.get("personUnionID");
        final Activity activity=(Activity) map.get("Activity");
        // Checks run in order and only the first failing field is reported. Here the activity is
        // checked last, while the other two flows check it first.
        if(ParamValidator.isNull(merAppId)){
            // Each local failure passes PARAM_ERROR and a message naming the field to
            // generateReturnMap, and the returned map goes to onFail, after which the method
            // returns without sending anything.
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"merAppId参数有误"));
            return;
        }else if(ParamValidator.isNull(merUserId)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"merUserId参数有误"));
            return;
        }else if(ParamValidator.isNull(tranAmt)||!ParamValidator.isJinE(tranAmt)){
            // Reached for a missing, empty, zero, negative or over-two-decimal tranAmt. For
            // example, "0", "-5" and "1.005" all land here, while "10.50" passes.
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"tranAmt参数有误"));
            return;
        }else if(ParamValidator.isNull(openID)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"openID参数有误"));
            return;
        }else if(ParamValidator.isNull(personUnionID)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"personUnionID参数有误"));
            return;
        }else if(activity==null){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"activity参数有误"));
            return;
        }else {
            // Only the Context, merAppId, merUserId, tranAmt and terminal type go to deposits.
            // openID and personUnionID are held back for the intent.
            params.put("Context", activity);
            params.put("merAppId",merAppId);
            params.put("merUserId", merUserId);
            params.put("tranAmt", tranAmt);
            // terminalType is fixed to "android" in the requests of all three flows.
            params.put("terminalType", "android");
            PaymentServer.deposits(params, new WDResultCallback() {
                @Override
                public void onSucess(Map<String, Object> resut) {
                    // Any returnCode other than "00", including a missing one, passes the server's
                    // map to the caller unchanged.
                    if(!"00".equals(resut.get("returnCode"))){
                        callback.onFail(resut);
                        return;
                    }else {
                        // The server's orderId and tranAmt are forwarded, not the caller's
                        // tranAmt, so the activity works with the amount the server returned.
                        String SoutTradeNo = (String) resut.get("orderId");
                        String StranAmt = (String) resut.get("tranAmt");
                        // These reply checks use isNull, so an empty orderId or tranAmt fails as
                        // well as a missing one, reported as SERVER_ERROR. The first message names
                        // outTradeNo, the key the orderId takes in the intent.
                        if(ParamValidator.isNull(SoutTradeNo)){
                            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"outTradeNo参数有误"));
                            return;
                        }else if(ParamValidator.isNull(StranAmt)){
                            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"tranAmt参数有误"));
                            return;
                        }else{
                            // The static field is set before the activity starts so that it can
                            // report the result. A later call to any flow replaces it, so only the
                            // most recent caller is notified.
                            WalletEntryActivtiy.callback=callback;
                            Intent intent = new Intent(activity,
                                    WalletEntryActivtiy.class);
                            // RECHARGE_TYPE selects the deposits branch in
                            // WalletEntryActivtiy.onCreate, which reads openID, personUnionID and
                            // tranAmt from this intent.
                            intent.putExtra("PAY_TYPE", RECHARGE_TYPE);
                            intent.putExtra("openID", openID);
                            // The server's orderId travels under "outTradeNo". The key name
                            // differs from the reply's.
                            intent.putExtra("outTradeNo", SoutTradeNo);
                            intent.putExtra("personUnionID", personUnionID);
                            intent.putExtra("tranAmt", StranAmt);
                            activity.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFail(Map<String, Object> result) {
                    callback.onFail(result);
                }
            });
        }
	}

	//消费
	public void SpendSDK(Map<String, Object> map,final WDResultCallback callback) {
		final Activity activity=(Activity) map.get("Activity");
		String openID=(String) map.get("openID");
		String personUnionID=(String) map.get("personUnionID");
		String merAppId=(String) map.get("merAppId");
		String merUserId=(String) map.get("merUserId");
		String outTradeNo=(String) map.get("outTradeNo");
		String body=(String) map.get("body");
		String detail=(String) map.get("detail");
		String attach=(String) map.get("attach");
		String confirmOrder=(String) map.get("confirmOrder");
		String payAmt=(String) map.get("payAmt");
		String discountAmt=(String) map.get("discountAmt");
		String payFee=(String) map.get("payFee");
		String goodsTag=(String) map.get("goodsTag");
		String timeValid=(String) map.get("timeValid");
		// deviceInfo is read but never validated, so it may be null in both the request map and
		// the intent extras.
		String deviceInfo=(String) map.get("deviceInfo");
		
		if(activity==null){
		    // Checks run top to bottom and stop at the first failure, so a map missing both openID
		    // and payAmt reports only openID.
		    callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：activity为空！"));
			return;
		}else if(ParamValidator.isNull(openID)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：openID为空！"));
            return;
        }else if(ParamValidator.isNull(personUnionID)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：personUnionID为空！"));
            return;
        }else if(ParamValidator.isNull(merAppId)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：merAppId为空！"));
            return;
        }else if(ParamValidator.isNull(merUserId)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：merUserId为空！"));
			return;
		}else if(ParamValidator.isNull(outTradeNo)){
			callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：outTradeNo为空！"));
			return;
		}else if(body==null){
            // body is checked only against null, so an empty body passes, unlike the fields tested
            // with isNull.
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：body为空！"));
			return;
		}else if(ParamValidator.isNull(detail)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：detail为空！"));
			return;
		}else if(ParamValidator.isNull(attach)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：attach为空！"));
			return;
		}else if(ParamValidator.isNull(confirmOrder)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：confirmOrder为空！"));
			return;
		}else if(!ParamValidator.isJinE(payAmt)){
            // isJinE returns false for null, so a missing payAmt lands here too, as do "0" and
            // "0.00".
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：payAmt！"));
			return;
		}else if(!ParamValidator.isDiscountJinE(discountAmt)){
			// discountAmt and payFee may be zero, such as "0" or "0.00", but must be present,
			// non-negative and have at most two decimals. "5.5" passes and "5.555" fails.
			callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：discountAmt！"));
			return;
		}else if(!ParamValidator.isDiscountJinE(payFee)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：payFee！"));
			return;
		}else if(ParamValidator.isNull(goodsTag)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：goodsTag为空！"));
			return;
		}else if(ParamValidator.isNull(timeValid)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：timeValid为空！"));
			return;
		}
		// Reached only when every check above passed, since each failing branch returns.
		Map<String, Object> params=new HashMap<>();
		params.put("Context", activity);
		params.put("merAppId", merAppId);
		params.put("merUserId", merUserId);
		params.put("outTradeNo", outTradeNo);
		params.put("body", body);
		params.put("detail",detail);
		params.put("attach", attach);
		params.put("confirmOrder",confirmOrder);
		params.put("discountAmt", discountAmt);
		params.put("payAmt", payAmt);
		params.put("payFee", payFee);
		// limitPay and feeType are fixed here and sent again as extras below, so the two sets must
		// stay in step.
		params.put("limitPay", "01");
		params.put("feeType", "CNY");
		params.put("goodsTag", goodsTag);
		params.put("timeValid", timeValid);
		params.put("deviceInfo", deviceInfo);
	    params.put("terminalType", "android");
	    // Logs the caller's amounts so they can be compared with the server's reply logged below.
	    WDLogUtil.e("DBG", "后台通讯前：订单金额:"+payAmt+";"+"支付金额:"+payFee+";"+"优惠金额:"+discountAmt);
		// pay's reply decides everything from here on. Both of its paths log the raw map under the
		// tag "DBG" before deciding.
		PaymentServer.pay(params, new WDResultCallback() {
			@Override
			public void onSucess(Map<String, Object> resultmap) {
				WDLogUtil.e("DBG", "消费后台SUCCESS："+resultmap.toString());
				if(!"00".equals(resultmap.get("returnCode"))){
					callback.onFail(resultmap);
					return;
				}else {
					// All eight reply fields are read before any check so they can be logged
					// together. The casts assume String values in the reply.
					String SoutTradeNo = (String) resultmap.get("outTradeNo");
					String SdiscountAmt = (String) resultmap.get("discountAmt");
					String SpayFee = (String) resultmap.get("payFee");
					String StotalFee = (String) resultmap.get("totalFee");
					String Srandom = (String) resultmap.get("random");
					String Ssign = (String) resultmap.get("sign");
					String SmerName = (String) resultmap.get("merName");
					String SmerId = (String) resultmap.get("merId");
					WDLogUtil.e("DBG", "后台返回订单金额:"+StotalFee+";"+"支付金额:"+SpayFee+";"+"优惠金额:"+SdiscountAmt);
					// Response fields are checked only for null, so empty strings reach the
					// activity.
					if(SoutTradeNo == null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"参数有误：outTradeNo为空！"));return;}
					else if(SdiscountAmt == null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"参数有误：discountAmt为空！"));return;}
					else if(SpayFee == null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"参数有误：payFee为空！"));return;}
					else if(StotalFee == null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"参数有误：totalFee为空！"));return;}
					else if(Srandom == null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"参数有误：random为空！"));return;}
					else if(Ssign == null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"参数有误：sign为空！"));return;}
					else if(SmerName == null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"参数有误：merName为空！"));return;}
					else if(SmerId == null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.SERVER_ERROR.toString(),"参数有误：merId为空！"));return;}
					else{
						WalletEntryActivtiy.callback=callback;
						Intent intent = new Intent(activity, WalletEntryActivtiy.class);
						// SPEND_TYPE selects orderPay in WalletEntryActivtiy, which reads the
						// identity, merchant, order, random, sign, amount and feeType extras
						// directly. The remaining extras reach the SDK only through the copied
						// extras map.
						intent.putExtra("PAY_TYPE", SPEND_TYPE);
						intent.putExtra("openID", openID);
				        intent.putExtra("personUnionID", personUnionID);
						// The reply's merName and merId are renamed mchName and mchID, the keys
						// WalletEntryActivtiy reads for orderPay.
						intent.putExtra("mchName", SmerName);
						intent.putExtra("mchID", SmerId);
						intent.putExtra("outTradeNo",SoutTradeNo);
						intent.putExtra("random",Srandom);
						intent.putExtra("sign",Ssign);
						// The "payAmt" extra carries the server's totalFee, not the caller's
						// payAmt.
						intent.putExtra("payAmt", StotalFee);
						intent.putExtra("payFee", SpayFee);
						intent.putExtra("discountAmt", SdiscountAmt);
						intent.putExtra("feeType", "CNY");
						// attach, goodsTag, timeValid, detail and deviceInfo are the caller's own
						// values, passed to the activity as given.
						intent.putExtra("attach", attach);
						// The activity always receives confirmOrder "N" and a fixed body, whatever
						// the caller passed. The caller's values go only to the server.
						intent.putExtra("confirmOrder", "N");
						intent.putExtra("limitPay", "01");
						intent.putExtra("goodsTag", goodsTag);
						intent.putExtra("timeValid", timeValid);
						intent.putExtra("deviceInfo", deviceInfo);
						intent.putExtra("body", "手机");
						intent.putExtra("detail", detail);
						activity.startActivity(intent);
					}
				}
			}
			
			@Override
			public void onFail(Map<String, Object> result) {
				// result.toString() is called before forwarding, so pay must hand a non-null map
				// to onFail.
				WDLogUtil.e("DBG", "消费后台FAIL："+result.toString());
				callback.onFail(result);
			}
		});
	}

	/**
	 * Extract: needs the activity, openID, personUnionID, merAppId, merUserId and a tranAmt that
	 * passes isJinE.
	 */
	public void ExtractSDK(Map<String, Object> map,final WDResultCallback callback) {
		final Activity activity=(Activity) map.get("Activity");
		final String openID=(String) map.get("openID");
		String personUnionID=(String) map.get("personUnionID");
		String merAppId=(String) map.get("merAppId");
		String merUserId=(String) map.get("merUserId");
		String tranAmt=(String) map.get("tranAmt");

		// The activity is the only field checked with a null test rather than isNull, since it is
		// not a String.
		if(activity==null){
		    callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"activity参数有误"));
			return;
		}else if(ParamValidator.isNull(openID)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"openID参数有误"));
            return;
        }else if(ParamValidator.isNull(personUnionID)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"personUnionID参数有误"));
            return;
        }else if(ParamValidator.isNull(merAppId)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"merAppId参数有误"));
            return;
        }else if(ParamValidator.isNull(merUserId)){
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"merUserId参数有误"));
            return;
        }else if(!ParamValidator.isJinE(tranAmt)){
            // There is no separate isNull check for tranAmt here, because isJinE already returns
            // false for null and for "".
            callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"tranAmt参数有误"));
            return;
		}
		// Only the merchant ids, amount and terminal type go into this request. openID and
		// personUnionID are passed only to the activity.
		Map<String, Object> params=new HashMap<>();
		// Only the merchant ids, amount and terminal type are sent, and there is no Context entry,
		// unlike the deposits and pay requests.
		params.put("merAppId", merAppId);
		params.put("merUserId", merUserId);
		params.put("tranAmt", tranAmt);
	    params.put("terminalType", "android");
		PaymentServer.enchashment(params, new WDResultCallback() {
			@Override
			public void onSucess(Map<String, Object> map) {
				if(!"00".equals(map.get("returnCode"))){
					callback.onFail(map);
					return;
				}else {
					// Only tranAmt and orderId are taken from the reply. They are tested for null
					// alone, so empty strings still reach the activity.
					String StranAmt = (String) map.get("tranAmt");
					String SorderId = (String) map.get("orderId");					
					// Missing response fields are reported as PARAM_ERROR here, unlike the
					// SERVER_ERROR used by the other two flows.
					if(StranAmt==null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：tranAmt为空！"));}
					else if(SorderId==null){callback.onFail(ReturnMapUtil.generateReturnMap(ResultCode.PARAM_ERROR.toString(),"参数有误：orderId为空！"));}
					else{
						WalletEntryActivtiy.callback=callback;
						Intent intent = new Intent(activity, WalletEntryActivtiy.class);
						// EXTRACT_TYPE selects withdraw in WalletEntryActivtiy, which reads
						// openID, personUnionID and tranAmt from this intent.
						intent.putExtra("PAY_TYPE", EXTRACT_TYPE);
						intent.putExtra("openID", openID);
						intent.putExtra("personUnionID", personUnionID);
						// As in recharge, the reply's amount is forwarded, not the caller's
						// tranAmt.
						intent.putExtra("tranAmt", StranAmt);
						// The server's orderId is passed under the key "outTradeNo", the same key
						// the recharge flow uses.
						intent.putExtra("outTradeNo", SorderId);
						activity.startActivity(intent);
					}
				}
			}
			
			@Override
			public void onFail(Map<String, Object> result) {
				callback.onFail(result);
			}
		});
	}
}
