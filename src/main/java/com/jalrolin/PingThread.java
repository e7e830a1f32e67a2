package com.jalrolin;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class PingThread extends Thread {
		
		final Connectivity connectivity;
		
		PingThread(Connectivity connectivity){
			
			this.connectivity = connectivity;
		}

		public void run()
		{
			String s= "";
			Process p = null;
			
			try
			{
				
				// Each option comes from preferences with a default, e.g. 4 pings of 56 bytes;
				// trim() keeps stray spaces out of each argument.
				String[] command = new String[] {
						"ping",
						"-c", connectivity.prefs.getString("numberOfPings", "4").trim(),
						"-t", connectivity.prefs.getString("ttlPing", "46").trim(),
						"-s", connectivity.prefs.getString("pingSize", "56").trim(),
						"-W", connectivity.prefs.getString("pingTimeout", "30").trim(),
						connectivity.hostField.getText().toString().trim()
				};
					
					//Runs a ping command in the background and returns 
					//its output in a process
					p = Runtime.getRuntime().exec(command);
					
					BufferedReader outputReader= new BufferedReader(new InputStreamReader(p.getInputStream()));
					BufferedReader errorReader= new BufferedReader(new InputStreamReader(p.getErrorStream()));
					//s will store the entire ping output
					s = "";
					
					// Output is read only after the process exits; error lines come first, then
					// output lines, each followed by a blank line.
					p.waitFor();
					//Read the command error output to the string s
					while(errorReader.ready()){
						
						s += errorReader.readLine()+"\n";
					}
					
					while(outputReader.ready()){
						
						s += outputReader.readLine() + "\n\n";
					}
					
				} catch (Exception e) {
					
					// The failure is shown in place of the output, so the screen stops waiting.
					s = String.valueOf(e.getMessage());
					Log.d("TestelDroid", s);
				} 
				
				//Kill the process
				finally
				{
					// The process is destroyed whether the ping succeeded or failed.
					if(p != null)
						p.destroy();
				}
				
				//Construct a bundle to pass the data to the handler
				Bundle data = new Bundle();
				data.putString("pingOutput",s);

				Message msg = connectivity.handler.obtainMessage();
				msg.setData(data);
				connectivity.handler.sendMessage(msg);
		}
	}
