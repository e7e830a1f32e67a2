/*
 * Stand-in for the outside signal-meter library, which no registry serves: the radio families
 * that readings are given for.
 */
package com.signal.meter.type;

public enum RadioType {
	GSM, CDMA, LTE
}
