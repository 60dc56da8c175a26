/*
 * Chooses the SIP server host from the stored server_type preference: 1 and 2 select fixed hosts,
 * and any other value keeps the fallback host. servceControl only returns the choice, while
 * serverUpdate also saves it under "host" and reapplies the SIP account with the stored sip_port.
 */
package com.galrivio.softphone.util;

import android.content.Context;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.Account;

public class SipServerControl{
	
	
	public static String servceControl(String host){
		
		 // A server_type of 0, the default when unset, returns the given host unchanged.
		 int sever = Util.getSharedPreferences().getInt("server_type",0);
		if(sever==1){
			
			host = "203.0.113.99";
			
		}else if(sever==2){
			
			host = "OSE7.VOICEAPP.EXAMPLE";
			
		}

		return host;

	}

	
	public static void serverUpdate(Context mContext){
		 int server = Util.getSharedPreferences().getInt("server_type",0);
				 Account account=new Account();
				 DBAdapter db=DBAdapter.getInstance(mContext);
				db.getListAccounts(true);
			   // The fallback is the stored old_host, or "" when that is unset.
			   String newHost = Util.getSharedPreferences().getString("old_host", "");
				 if (server==1) {
						 newHost = "203.0.113.99";
					 }
					 else if (server==2) {
						 newHost = "OSE7.VOICEAPP.EXAMPLE";
					 }
				 // commit writes synchronously, so "host" is stored before the account is
				 // reapplied.
				 Util.getSharedPreferences().edit().putString("host", newHost).commit();
				   account.setSipAccount_v2 (mContext, newHost, Util.getSharedPreferences().getString("sip_port", ""));
				   
				
	}
	
	
}
