package com.ellebex.app.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * The status of one SMS: SENT, DELIVERED or FAILED, with the raw error code (0 unless failed).
 */
public class SmsStatusItem {
    @SerializedName("sms_id")
    private final String smsId;
    @SerializedName("status")
    private final String status;
    @SerializedName("error_code")
    private final int errorCode;
    @SerializedName("updated_at")
    private final String updatedAt;

    public SmsStatusItem(String smsId, String status, int errorCode, String updatedAt) {
        this.smsId = smsId;
        this.status = status;
        this.errorCode = errorCode;
        this.updatedAt = updatedAt;
    }
}
