/*
 * Stand-in for the outside signal-meter library, which no registry serves: one radio family's
 * values, as text.
 */
package com.signal.meter.reading;

import com.signal.meter.type.SignalField;

import java.util.EnumMap;
import java.util.Map;

public class SignalReading {

	private final Map<SignalField, String> values = new EnumMap<SignalField, String>(SignalField.class);

	public void put(SignalField field, int value) {
		values.put(field, String.valueOf(value));
	}

	/** The value as text, or null where this reading has no such field. */
	public String getValue(SignalField field) {
		return values.get(field);
	}
}
