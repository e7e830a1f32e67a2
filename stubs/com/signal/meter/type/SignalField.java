/*
 * Stand-in for the outside signal-meter library, which no registry serves: the values that a
 * reading holds.
 */
package com.signal.meter.type;

public enum SignalField {
	GSM_RSSI, CDMA_RSSI, LTE_RSSI, LTE_RSRP, LTE_SNR, LTE_CQI, LTE_RSRQ
}
