/*
 * Phone state callbacks that write into NetworkInfo's views. Signal changes refresh the GSM RSSI
 * text and, when the meter reports an LTE reading, four LTE fields. Cell changes refresh cell id,
 * LAC, PSC when sdkSupported is set, and the neighbour list. Data connection changes refresh the
 * network type name.
 */
package com.jalrolin;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.gsm.GsmCellLocation;

import com.signal.meter.judge.JudgeMethod;
import com.signal.meter.judge.RssiMeter;
import com.signal.meter.reading.SignalReading;
import com.signal.meter.type.RadioType;
import com.signal.meter.type.SignalField;

/**
 * Keeps the network screen current: signal, serving cell, neighbours and network type.
 */
final class NetworkPhoneStateListener extends PhoneStateListener {

	final NetworkInfo info;

	NetworkPhoneStateListener(NetworkInfo info) {
		this.info = info;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signal) {
		super.onSignalStrengthsChanged(signal);
		info.rssiView.setText(info.signalStrengthText(signal.getGsmSignalStrength(), true));

		// The signal is first classified by JudgeMethod, then RssiMeter yields readings keyed by
		// radio type. Only the LTE entry is used, and without one the four LTE views keep their
		// previous text.
		SignalReading lte = new RssiMeter(new JudgeMethod(signal).judge(), info.telephony).getReadings().get(RadioType.LTE);
		if (lte != null) {
			info.rsrpView.setText(lte.getValue(SignalField.LTE_RSRP));
			info.snrView.setText(lte.getValue(SignalField.LTE_SNR));
			info.cqiView.setText(lte.getValue(SignalField.LTE_CQI));
			info.rsrqView.setText(lte.getValue(SignalField.LTE_RSRQ));
		}
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		super.onCellLocationChanged(location);
		// A location that is not GSM is replaced by an empty GsmCellLocation, so the views show
		// its default values instead of the cast failing.
		GsmCellLocation cell = (location instanceof GsmCellLocation) ? (GsmCellLocation) location : new GsmCellLocation();
		info.cellIdView.setText(String.valueOf(cell.getCid()));
		info.lacView.setText(String.valueOf(cell.getLac()));
		if (info.sdkSupported) info.pscView.setText(String.valueOf(cell.getPsc()));
		NetworkInfo.showNeighbours(info, info.telephony.getNeighboringCellInfo());
	}

	@Override
	public void onDataConnectionStateChanged(int state, int networkType) {
		super.onDataConnectionStateChanged(state, networkType);
		info.networkView.setText(info.networkTypeName(networkType));
	}
}
