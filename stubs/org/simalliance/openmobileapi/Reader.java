/*
 * Stand-in for the Open Mobile API reader (see SEService). The card in the reader is a device and
 * is not rebuilt: the plain card answers every APDU with status 6D00 (instruction not supported).
 * A test may put in a card that gives the answers a real card gives.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Reader {

    /** The card in the reader: takes a command APDU, returns the response APDU. */
    public interface Card {
        byte[] transmit(byte[] command);
    }

    public static final Card PLAIN_CARD = new Card() {
        @Override
        public byte[] transmit(byte[] command) {
            return new byte[] { 0x6D, 0x00 };
        }
    };

    public static volatile Card card = PLAIN_CARD;

    private final SEService service;
    private final String name;

    Reader(SEService service, String name) {
        this.service = service;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    SEService getSEService() {
        return service;
    }

    public Session openSession() throws IOException {
        if (!service.isConnected()) {
            throw new IllegalStateException("service is closed");
        }
        return new Session(this);
    }
}
