/*
 * Tests TCP reachability of the host and port typed on the Connectivity screen, off the UI thread.
 * An invalid port sends a message under the key warning and stops; otherwise it connects with the
 * configured timeout, builds a success or failure text, and sends it under socketResult. The
 * handler can tell the two outcomes apart by the bundle key.
 */
package com.jalrolin;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

final class SocketTestThread extends Thread {
		
final Connectivity connectivity;
	
	SocketTestThread(Connectivity connectivity){
		
		this.connectivity = connectivity;
	}
		
		public void run(){
			
			int timeout = 0;
			String s = "";
			String host = "";
			int port = Connectivity.parseNumber(connectivity.portField.getText().toString());
			
			// Port 0, a port that is no number, or any port above 65535 sends only a warning
			// message and never attempts a connection.
			if(port == 0 || port > 65535){
			
					Bundle data = new Bundle();
					data.putString("warning", connectivity.getString(R.string.porterror));
					Message msg = connectivity.handler.obtainMessage();
					msg.setData(data);
					connectivity.handler.sendMessage(msg);
					return;
			}
			
			host = connectivity.hostField.getText().toString();
			// Closed in finally, so a failed connection doesn't leave it open.
			Socket mSocket = new Socket();
			try
			{
				//Parse the timeout to miliseconds
				timeout = Integer.parseInt(connectivity.prefs.getString("connectionTimeout", "20"));
				// The preference is in seconds: the default 20 becomes 20000 ms for connect.
				timeout *= 1000;
				InetSocketAddress socketAddress = new InetSocketAddress(host, port);
				mSocket.connect(socketAddress, timeout);
					
				s=connectivity.getString(R.string.connectionok) + "\n";
				s += "Host: " + host + " Port: " + port;
					
				BufferedReader in= new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
					
				// ready() only reports bytes that have already arrived, so this takes what is
				// buffered now and doesn't wait for more.
				while(in.ready()){
						
					s += in.readLine();
					s += "\n";
				}
					
				in.close();
					
			} catch (UnknownHostException e) {
				
				// This catch has to stay before the IOException one, since UnknownHostException is
				// a subclass of IOException.
				s = connectivity.getString(R.string.connectionfailed);
				s += " Unknown host.\n " + e.getMessage();
				
			} catch (IOException e) {
					
				s= connectivity.getString(R.string.connectionfailed)+"\n";
				s += "Unable to reach host " + host + " on port " + port+ " " + e.getMessage();
					
			} finally
			{
				try {
					mSocket.close();
				} catch (IOException e) {}
				//Pass the data to the handler
				Bundle data = new Bundle();
				// Sent from finally, so a result reaches the handler even when connecting fails.
				data.putString("socketResult", s);
				Message msg = connectivity.handler.obtainMessage();
				msg.setData(data);
				connectivity.handler.sendMessage(msg);
			}
		}
	}
