package com.novoda.merlin.registerable.connection;

/** Stand-in for Merlin's Connectable (see com.novoda.merlin.Merlin). */
public interface Connectable {
    void onConnect();
}
