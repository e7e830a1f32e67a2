/*
 * Stand-in for the outside signal-meter library, which no registry serves: takes a
 * SignalStrength apart into its cell signal strengths.
 */
package com.signal.meter.judge;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

import java.util.List;

public class JudgeMethod {

	private final SignalStrength signal;

	public JudgeMethod(SignalStrength signal) {
		this.signal = signal;
	}

	public List<CellSignalStrength> judge() {
		return signal.getCellSignalStrengths();
	}
}
