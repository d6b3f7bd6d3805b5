/*
 * Stand-in for the anti-fraud SDK's BqsParams (com.bqs.risk.df.android), which no registry serves:
 * the settings SHRBWalletSDK gives BqsDF.initialize.
 */
package com.bqs.risk.df.android;

public class BqsParams {

    String partnerId;
    boolean devMode;
    boolean gatherContact;
    boolean gatherSMSRecord;
    boolean gatherCallRecord;

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setDevMode(boolean devMode) {
        this.devMode = devMode;
    }

    public void setGatherContact(boolean gatherContact) {
        this.gatherContact = gatherContact;
    }

    public void setGatherSMSRecord(boolean gatherSMSRecord) {
        this.gatherSMSRecord = gatherSMSRecord;
    }

    public void setGatherCallRecord(boolean gatherCallRecord) {
        this.gatherCallRecord = gatherCallRecord;
    }
}
