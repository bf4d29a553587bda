/*
 * Stand-in for the Open Mobile API session (see SEService).
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Session {

    private final Reader reader;
    private boolean closed;

    Session(Reader reader) {
        this.reader = reader;
    }

    /** Opens a logical channel to the applet with this AID (the stand-in's card takes any AID). */
    public Channel openLogicalChannel(byte[] aid) throws IOException {
        if (aid == null || aid.length < 5 || aid.length > 16) {
            throw new IllegalArgumentException("AID must be 5 to 16 bytes");
        }
        if (closed || !reader.getSEService().isConnected()) {
            throw new IllegalStateException("session or service is closed");
        }
        return new Channel(reader);
    }

    public void close() {
        closed = true;
    }
}
