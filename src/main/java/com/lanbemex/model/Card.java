package com.lanbemex.model;

import android.content.Context;

import com.lanbemex.se.SeChannelManager;
import com.ralvalor.cc.BaseCard;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;

/**
 * The SIM card applet reached over an Open Mobile API logical channel. InitSmartCard starts the
 * SE service; the channel opens in the background, and SendAPDU works once it is open.
 */
public class Card {

	/**
	 * AID of the card's applet. The real applet's AID is not in the sources; set this to it
	 * before InitSmartCard.
	 */
	public static byte[] AID = SimDataUtil.hexToBytes("D15600010100000000000000000000");

	/** CLA of the card's proprietary commands (as CoverCard's B0xx commands). */
	private static final String CLA = "B0";

	SeChannelManager seChannel;

	public Card() {
	}

	/**
	 * Starts connecting to the SE service and opening the applet's channel. Returns false when
	 * context is null.
	 */
	public boolean InitSmartCard(Context context) {
		if (context == null) {
			return false;
		}
		CloseSEService();
		seChannel = new SeChannelManager(context, AID, new CardChannelListener(this));
		return true;
	}

	/** Called with null when no channel could be opened: the card is then closed. */
	static void notifyChannelResult(Card card, Channel channel) {
		if (channel == null) {
			card.seChannel = null;
		}
	}

	public void CloseSEService() {
		if (seChannel != null) {
			seChannel.close();
			seChannel = null;
		}
	}

	/**
	 * Sends one APDU given as hex and returns the response as hex: data followed by the
	 * four-digit status word.
	 *
	 * @throws IOException when no channel is open or the card gives no answer
	 */
	public String SendAPDU(String hexApdu) throws IOException {
		SeChannelManager manager = seChannel;
		byte[] resp = manager == null ? null : manager.sendHexCommand(hexApdu);
		if (resp == null) {
			throw new IOException("no card channel");
		}
		return SimDataUtil.bytesToHex(resp);
	}

	/** ISO 7816-4 VERIFY (INS 20) of the PIN of the given role. */
	public int VerifyPIN(int role, byte[] pin) {
		return pinCommand("20", 0, role, pin);
	}

	/** ISO 7816-4 CHANGE REFERENCE DATA (INS 24): old PIN followed by new PIN. */
	public int ChangePIN(int role, byte[] oldPin, byte[] newPin) {
		return pinCommand("24", 0, role, concat(oldPin, newPin));
	}

	/**
	 * ISO 7816-4 RESET RETRY COUNTER (INS 2C, P1 00): PUK followed by the new PIN, for the PIN
	 * that pukId unlocks.
	 */
	public int UnlockPIN(int pukId, byte[] puk, byte[] pin) {
		return pinCommand("2C", 0, pukId, concat(puk, pin));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Returns XKR_OK for 9000, XKR_PASSWORD for a wrong PIN (63Cx with tries left),
	 * XKR_KEY_LOCKED when none are left (63C0, 6983), XKR_IO_FAILED with no answer and
	 * XKR_FAIL otherwise.
	 */
	private int pinCommand(String ins, int p1, int p2, byte[] data) {
		String apdu = CLA + ins + String.format("%02X%02X%02X", p1, p2 & 0xff, data.length)
				+ SimDataUtil.bytesToHex(data);
		String resp;
		try {
			resp = SendAPDU(apdu);
		} catch (IOException e) {
			return BaseCard.XKR_IO_FAILED;
		}
		String sw = resp.length() < 4 ? "" : resp.substring(resp.length() - 4);
		if (sw.equals("9000")) {
			return BaseCard.XKR_OK;
		} else if (sw.equals("63C0") || sw.equals("6983")) {
			return BaseCard.XKR_KEY_LOCKED;
		} else if (sw.startsWith("63C")) {
			return BaseCard.XKR_PASSWORD;
		}
		return BaseCard.XKR_FAIL;
	}
}
