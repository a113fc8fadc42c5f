package com.ellebex.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the sms-status call: a list of status items.
 */
public class SmsStatusInput {
    @SerializedName("statuses")
    private final List<SmsStatusItem> statuses;

    public SmsStatusInput(List<SmsStatusItem> statuses) {
        this.statuses = statuses;
    }
}
