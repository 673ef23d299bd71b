/*
 * Lifecycle states with fixed int codes, which getPreviousSessionStatus is compared against.
 */
package io.jalvato.statistics.page;

public enum AppActiveState {
    OFF(0), INSTALL(1), DEEPLINKINSTALL(2), DEEPLINKLAUNCH(3), LAUNCH(4), FROEGROUND(5), BACKGROUND(6);

    public final int state;

    AppActiveState(int state) {
        this.state = state;
    }
}
