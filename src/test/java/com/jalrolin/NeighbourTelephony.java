/*
 * Makes TelephonyManager.getNeighboringCellInfo return whatever list a test last stored in the
 * static field.
 */
package com.jalrolin;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

/** The device's telephony with a neighbour list, which Robolectric's own shadow doesn't give. */
@Implements(TelephonyManager.class)
public class NeighbourTelephony extends ShadowTelephonyManager {

	/**
	 * Shared by every instance; null until a test assigns it, and that null is returned as is.
	 */
	static List<NeighboringCellInfo> neighbours;

	@Implementation
	protected List<NeighboringCellInfo> getNeighboringCellInfo() {
		return neighbours;
	}
}
