/*
 * Stand-in for the outside signal-meter library, which no registry serves: one reading per radio
 * family, computed from the cell signal strengths that JudgeMethod gives. GSM and WCDMA cells
 * both give the GSM reading.
 */
package com.signal.meter.judge;

import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import com.signal.meter.reading.SignalReading;
import com.signal.meter.type.RadioType;
import com.signal.meter.type.SignalField;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class RssiMeter {

	private final Map<RadioType, SignalReading> readings = new EnumMap<RadioType, SignalReading>(RadioType.class);

	public RssiMeter(List<CellSignalStrength> strengths, TelephonyManager telephony) {
		for (CellSignalStrength strength : strengths) {
			SignalReading reading = new SignalReading();
			if (strength instanceof CellSignalStrengthLte) {
				CellSignalStrengthLte lte = (CellSignalStrengthLte) strength;
				reading.put(SignalField.LTE_RSSI, lte.getRssi());
				reading.put(SignalField.LTE_RSRP, lte.getRsrp());
				reading.put(SignalField.LTE_SNR, lte.getRssnr());
				reading.put(SignalField.LTE_CQI, lte.getCqi());
				reading.put(SignalField.LTE_RSRQ, lte.getRsrq());
				readings.put(RadioType.LTE, reading);
			} else if (strength instanceof CellSignalStrengthCdma) {
				reading.put(SignalField.CDMA_RSSI, strength.getDbm());
				readings.put(RadioType.CDMA, reading);
			} else {
				reading.put(SignalField.GSM_RSSI, strength.getDbm());
				readings.put(RadioType.GSM, reading);
			}
		}
	}

	public boolean isAvailable() {
		return !readings.isEmpty();
	}

	public Map<RadioType, SignalReading> getReadings() {
		return readings;
	}
}
