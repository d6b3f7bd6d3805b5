/*
 * Stand-in for the anti-fraud SDK's OnBqsContactsListener (com.bqs.risk.df.android): the result of
 * gathering contacts, SMS and call records.
 */
package com.bqs.risk.df.android;

public interface OnBqsContactsListener {

    void onSuccess(String tokenKey);

    void onFailure(String resultCode, String resultDesc);

    void onGatherResult(boolean gatherContact, boolean gatherSMSRecord, boolean gatherCallRecord);
}
