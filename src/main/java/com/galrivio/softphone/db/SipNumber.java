/*
 * Defines the contract for the sipnum provider: its authority, content URI, MIME types and column
 * names. Private constructors keep either class from being instantiated.
 */
package com.galrivio.softphone.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class SipNumber {
	
	public static final String AUTHORITY = "com.galrivio.softphone.db.SipNumber";
	
	private SipNumber(){
		
	}
	public static final class SipNum implements BaseColumns{
		
		/**
		 * Matches the provider's list path "sipnum" under the same authority.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/sipnum");
		
		public static final String CONTENT_TYPE	= "vnd.android.cursor.dir/vnd.com.galrivio.softphone.db.sipnum";
		
		public static final String CONTENT_ITEM_TYPE	= "vnd.android.cursor.item/vnd.com.galrivio.softphone.db.sipnum";
		
		public static final String PHONENUM                      ="phonenum";
		
		public static final String SIPNUM                        ="sipnumber";
		
		public static final String STATUS                        ="status"; 
		
		public static final String COUNTRYCODE                   ="countrycode";
		
		public static final String MEMO                          ="memo";
		
		/**
		 * Holds "name", the seventh column, which the provider fills with a looked-up contact
		 * name.
		 */
		public static final String Name                          ="name";

		private SipNum(){
			
		}
	}
}
