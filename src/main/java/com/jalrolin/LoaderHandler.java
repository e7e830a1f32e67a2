package com.jalrolin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LoaderHandler extends Handler {
			
			final Loader loader;
			
			LoaderHandler(Loader loader){
				
				this.loader = loader;
			}
			
			@Override
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				Loader.progressDialog.dismiss();
				loader.applyLoggingState();
				
				// A what of 1 means the copy succeeded and the menu opens; any other value shows
				// an error and closes the loader once the user dismisses it.
				if(msg.what == 1){
				
					loader.startActivity(new Intent(loader.getBaseContext(), MenuTestel.class));
					loader.finish();
						
				} else{
					new AlertDialog.Builder(loader)
					.setMessage("Error while copying resources! Application will close").setPositiveButton("OK", null)
					.setOnDismissListener(new FinishClickListener(loader)).show();
				}
			}
		}
