/*
 * Enables the port field only for the second spinner choice; the first choice disables it, and
 * other positions leave it unchanged.
 */
package com.jalrolin;

import android.view.View;
import android.widget.AdapterView;

public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		final Connectivity connectivity;
		
		public ItemSelectedListener(Connectivity connectivity){
			
			this.connectivity = connectivity;
		}

		@Override
		public void onItemSelected(AdapterView parent, View view, int pos,
				long id) {
			
			switch(pos){
			
			case 0: connectivity.portField.setEnabled(false);
			 		 break;
			
			case 1: connectivity.portField.setEnabled(true);
					break;
			}	
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			
		}
	}
