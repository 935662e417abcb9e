package com.novoda.merlin.registerable.disconnection;

/** Stand-in for Merlin's Disconnectable (see com.novoda.merlin.Merlin). */
public interface Disconnectable {
    void onDisconnect();
}
