/*
 * Stand-in for the Open Mobile API logical channel (see SEService): hands each APDU to the card
 * in the reader.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {

    private final Reader reader;

    Channel(Reader reader) {
        this.reader = reader;
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (command == null || command.length < 4) {
            throw new IllegalArgumentException("command must hold at least CLA INS P1 P2");
        }
        if (!reader.getSEService().isConnected()) {
            throw new IOException("service is closed");
        }
        return Reader.card.transmit(command);
    }
}
