package com.ralvalor.cc;

/**
 * Called by SimStateReceive when the SIM becomes ready, so the card channel can be opened again.
 */
public interface SimStateCallback {
	void InitSmartCard();
}
