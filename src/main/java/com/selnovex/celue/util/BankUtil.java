/*
 * Looks up a bank's display name by id in two parallel resource arrays.
 */
package com.selnovex.celue.util;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;

public class BankUtil {
	/**
	 * Read at class initialization, so MainActivity.instance must already exist.
	 */
	static String[] bankIds = MainActivity.instance.getResources().getStringArray(R.array.bankIds);
	static String[] bankNames = MainActivity.instance.getResources().getStringArray(R.array.bankNames);

	
	
	public static String getBankName(String bankId){
		for(int i=0;i<bankIds.length;i++){
			if(bankIds[i].equals(bankId))
				return bankNames[i];
		}
		return "";
	}
}
