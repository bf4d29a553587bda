package cn.com.talvevo.pnxclient;

import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxgateway.PnxGateway;

/** One gateway stand-in for the tests of a run, and certificates it issues. */
public final class GatewayFixture {

    private static PnxGateway gw;

    public static synchronized PnxGateway gateway() throws Exception {
        if (gw == null) {
            gw = PnxGateway.open();
            gw.trustOnThisDevice();
        }
        return gw;
    }

    /** Applies for a certificate of the type ("RSA" or "SM2") with the password PWD; its alias. */
    public static String apply(CertSupport certs, String type) throws Exception {
        PnxGateway g = gateway();
        return type.equals("SM2")
                ? certs.requestSM2CertWitchAlias(g.credential(false), SdkFixture.PWD, g.host(), g.port(), null)
                : certs.genRSACertWithAlias(g.credential(false), SdkFixture.PWD, g.host(), g.port(), 1024, null);
    }

    private GatewayFixture() {
    }
}
