/*
 * Holds the contract that PhoneNumContentProvider uses: its authority, the three match codes its
 * UriMatcher returns, and, in PhoneNum, the content URIs, MIME types and column names of the
 * phone-number table.
 */
package com.galrivio.softphone.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PhoneNumber {

	public static final String AUTHORITY	= "com.galrivio.softphone.db.PhoneNumber";
	
	/**
	 * These are the values UriMatcher returns for the list, item and name paths; they must stay
	 * distinct from each other and from NO_MATCH.
	 */
	public static final int PHONENUM = 1;
	public static final int PHONENUM_ID = 2;
	public static final int PHONENUM_NAME = 3;
	
	/**
	 * Implements BaseColumns, so _ID ("_id") is inherited alongside the columns declared here, and
	 * the provider relies on it as the first output column.
	 */
	public static class PhoneNum implements BaseColumns{
	
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/phonenumber");
		
		public static final Uri CONTENT_ITEM_URI = Uri.parse("content://" + AUTHORITY + "/phonenum");
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.galrivio.softphone.db.phonenumber";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.galrivio.softphone.db.phonenumber";
        
        
		public static final String CONTACT_ID                    ="contact_id";
		   //手机原号码
		public static final String ORIGINAL_NUMBER               ="original_number";
		   //媒体电话类型
		public static final String PHONE_TYPE                    ="phone_type";
		   // 标识
		public static final String PHONE_LABEL                   ="phone_label";
		
		public static final String PHONE_ID                      ="phone_id";
		
		public static final String COUNTRY_CODE                  ="country_code";
		
		public static final String NATION_CODE                   ="nation_code";
		
		public static final String PHONE_NUMBER                  ="phone_number";
		
		public static final String SIP_NUM                       ="sip_num";
		
		public static final String SIP_NAME                      ="sip_name";
	}
}
