package io.jalvato.statistics.events.inapp;

import io.jalvato.JalvaTo;
import io.jalvato.statistics.events.GoalEvent;

/**
 * Goal with the fixed category "jalvato.user.signup". The setters pass values to the tracker,
 * not into this event's data.
 */
public class SignUpEvent extends GoalEvent {
    public SignUpEvent() {
        super("jalvato.user.signup");
    }

    public SignUpEvent setUserId(String userId) {
        JalvaTo.getTracker().setUserId(userId);
        return this;
    }

    public SignUpEvent setUserEmail(String userEmail) {
        JalvaTo.getTracker().setUserEmail(userEmail);
        return this;
    }

    public SignUpEvent setUserPhoneNumber(String userPhone) {
        JalvaTo.getTracker().setUserPhoneNumber(userPhone);
        return this;
    }
}
