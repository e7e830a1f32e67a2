/*
 * Installs the bundled tcpdump binary for the loader: copies the raw resource to
 * Loader.tcpdumpPath, then runs chmod 755 on it through a su shell. It sends 1 to the loader's
 * handler on success and -1 on any Throwable, which LoaderHandler turns into opening the menu or
 * an error dialog.
 */
package com.jalrolin;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;

final class TcpdumpCopyThread extends Thread {
		
		final Loader loader;
		
		TcpdumpCopyThread(Loader loader){
			
			this.loader = loader;
		}
		
		public void run(){
			
			InputStream inputStream;
			FileOutputStream fileOutputStream;
			PrintWriter writer;
			byte[] buffer;
			
			try {
								
				inputStream = loader.getResources().openRawResource(R.raw.tcpdump);
				fileOutputStream = new FileOutputStream(Loader.tcpdumpPath);
				// Copied a buffer at a time until read() reports the end of the stream.
				buffer = new byte[8192];
				for (int count; (count = inputStream.read(buffer)) != -1; )
					fileOutputStream.write(buffer, 0, count);
				inputStream.close();
				fileOutputStream.close();
			
				Process process = Runtime.getRuntime().exec("su");
				
				writer = new PrintWriter(process.getOutputStream(), true);
				writer.write("chmod 755 "+ Loader.tcpdumpPath +"\n");
				// The writer auto-flushes only on println, so each write is flushed by hand before
				// the shell can see it.
				writer.flush();
				// exit ends the root shell so that waitFor below can return.
				writer.write("exit\n");
				writer.flush();
				
				process.waitFor();
				process.destroy();
			
				loader.handler.sendEmptyMessage(1);
			} catch (Throwable e) {
					
				Log.d("TestelDroid",String.valueOf(e.getMessage()));
				loader.handler.sendEmptyMessage(-1);
			} 
		}
	}
