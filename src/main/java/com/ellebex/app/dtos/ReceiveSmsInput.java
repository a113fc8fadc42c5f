package com.ellebex.app.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the receive-sms call: one SMS received on the phone.
 */
public class ReceiveSmsInput {
    @SerializedName("sender")
    private final String sender;
    @SerializedName("message")
    private final String message;
    @SerializedName("received_at")
    private final String receivedAt;
    @SerializedName("sim_subscription_id")
    private final int simSubscriptionId;
    @SerializedName("sim_slot_index")
    private final int simSlotIndex;

    public ReceiveSmsInput(String sender, String message, String receivedAt,
                           int simSubscriptionId, int simSlotIndex) {
        this.sender = sender;
        this.message = message;
        this.receivedAt = receivedAt;
        this.simSubscriptionId = simSubscriptionId;
        this.simSlotIndex = simSlotIndex;
    }
}
