/*
 * Activity that looks up the device address once, when created, and shows it with a back button.
 * getLocalIpAddress is static and is also called outside the activity, such as by
 * LogServiceConnectivityReceiver.
 */
package com.jalrolin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Shows this device's IP address.
 */
public class TrafficTest extends Activity {

	/** The first non-loopback IPv4 address of this device, or null. */
	static String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Interfaces and addresses are walked in the order the system lists them and
					// the first match returns, so with several networks up the result depends on
					// that order. IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffictest);

		String ip = getLocalIpAddress();
		TextView ipView = (TextView) findViewById(R.id.ipAddress);
		if (ip != null) ipView.setText(ip);
		else ipView.setText(R.string.unavailable);

		findViewById(R.id.nback).setOnClickListener(new FinishClickListener(this));
	}
}
