/*
 * Dialog click listener holding a Connectivity reference; a click on any button of its dialog runs
 * no code here.
 */
package com.jalrolin;

import android.content.DialogInterface;

final class ConnectivityDialogListener implements DialogInterface.OnClickListener {
	
		final Connectivity connectivity;
		
			ConnectivityDialogListener(Connectivity connectivity) {
				this.connectivity = connectivity;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}
