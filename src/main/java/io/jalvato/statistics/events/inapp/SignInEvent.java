package io.jalvato.statistics.events.inapp;

import io.jalvato.JalvaTo;
import io.jalvato.statistics.events.GoalEvent;

/**
 * Goal with the fixed category "jalvato.user.signin". The setters pass values to the tracker,
 * not into this event's data.
 */
public class SignInEvent extends GoalEvent {
    public SignInEvent() {
        super("jalvato.user.signin");
    }

    public SignInEvent setUserId(String userId) {
        JalvaTo.getTracker().setUserId(userId);
        return this;
    }

    public SignInEvent setUserEmail(String userEmail) {
        JalvaTo.getTracker().setUserEmail(userEmail);
        return this;
    }

    public SignInEvent setUserPhoneNumber(String userPhone) {
        JalvaTo.getTracker().setUserPhoneNumber(userPhone);
        return this;
    }
}
