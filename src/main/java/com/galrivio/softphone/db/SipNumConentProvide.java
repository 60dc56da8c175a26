/*
 * Exposes the sipnum table through a ContentProvider whose three URI paths are matched in a static
 * block. The list path returns the database cursor as is. The item path copies rows into a
 * MatrixCursor and fills its seventh column with a contact name from Util.checkContactsName. The
 * third path returns at most one synthetic row, named through DBAdapter.checkContactsName. Insert
 * writes a row and notifies observers of its new URI, while update and delete change nothing;
 * onCreate must run before the other calls so the shared DatabaseHelper is set.
 */
package com.galrivio.softphone.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.SipNumber.SipNum;
import com.galrivio.softphone.util.Util;

import java.util.HashMap;

public class SipNumConentProvide extends ContentProvider{
	

	/**
	 * Path segments "2" and "3" are literals, so only those exact URIs reach the item and name
	 * branches.
	 */
	private static final UriMatcher Urimatcher = new UriMatcher(UriMatcher.NO_MATCH);  
	/**
	 * Maps each column name to itself.
	 */
	private static HashMap<String, String> sipnum;  
	private static final int SIP = 1;
	private static final int SIP_ID = 2;
	private static final int SIP_NAME = 3;
	private DatabaseHelper dbHelper;
	static{

		Urimatcher.addURI(SipNumber.AUTHORITY, "sipnum", SIP);
		Urimatcher.addURI(SipNumber.AUTHORITY, "sipnum/2", SIP_ID);
		Urimatcher.addURI(SipNumber.AUTHORITY, "sipnum/3",  SIP_NAME);
		
		sipnum = new HashMap<String, String>();  
		sipnum.put(SipNum._ID, SipNum._ID);  
		sipnum.put(SipNum.PHONENUM, SipNum.PHONENUM);  
		sipnum.put(SipNum.SIPNUM, SipNum.SIPNUM); 
		sipnum.put(SipNum.STATUS, SipNum.STATUS);
		sipnum.put(SipNum.COUNTRYCODE, SipNum.COUNTRYCODE);
		sipnum.put(SipNum.MEMO, SipNum.MEMO);
		sipnum.put(SipNum.Name, SipNum.Name);
	}
	
	@Override
	public String getType(Uri uri) {  
		// Only the list and item codes have a MIME type; the name path, like any unmatched URI,
		// reaches the default and throws.
		switch (Urimatcher.match(uri)) {  
		case SIP:  
			return SipNum.CONTENT_TYPE;  
		case SIP_ID:
			return SipNum.CONTENT_ITEM_TYPE;
		default:  
			throw new IllegalArgumentException("Unknown URI " + uri);  
		}  

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentResolver resolver = getContext().getContentResolver();
		// SQLiteDatabase.insert returns -1 on failure, so any id above zero means a row was
		// written.
		long rowId= db.insert("sipnum", null, values);
		if(rowId > 0){
		 // The new row id is appended to the caller's URI, so .../sipnum with id 7 becomes
		 // .../sipnum/7, and observers of that URI are notified.
		 Uri newUri = ContentUris.withAppendedId(uri, rowId);
		 resolver.notifyChange(newUri, null);
		return newUri;
		}
		// Null tells the caller that nothing was inserted.
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db =dbHelper.getReadableDatabase();  
        Cursor c = null;
        Cursor cursor = null;
	        switch (Urimatcher.match(uri)) {  
	        case SIP:  
	            c = db.query("sipnum", projection, selection,selectionArgs,null,null,sortOrder);  
	            // Breaks to the return at the end, which hands the unclosed database cursor to the
	            // caller.
	            break;
	        case SIP_ID:   
	        	MatrixCursor cursor1 = null;
		        try {
				 c = db.query("sipnum", projection, selection,selectionArgs,null,null,sortOrder);  
				 
				 // Seven output columns; the first six are copied by position from the query, so
				 // the projection must list them in this order.
				 cursor1 =  new MatrixCursor(new String[]{SipNum._ID, SipNum.PHONENUM,
						SipNum.SIPNUM,SipNum.STATUS,SipNum.COUNTRYCODE,
						SipNum.MEMO,SipNum.Name});   
				 Contact contactName = null;
				 if (c!=null&&c.moveToFirst()) {
					 for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						// The contact lookup uses result column 1, which is the phone number when
						// the projection follows the order above.
						contactName = Util.checkContactsName(c.getString(1), 5);
						if (contactName != null) {
							cursor1.addRow(new Object[] {
									c.getString(0),
									c.getString(1),
									c.getString(2),
									c.getString(3),
									c.getString(4),
									c.getString(5),
									contactName.getName()

							});
						} else {
							// Unmatched rows keep their place with an empty name, so the row count
							// matches the query.
							cursor1.addRow(new Object[] {
									c.getString(0),
									c.getString(1),
									c.getString(2),
									c.getString(3),
									c.getString(4),
									c.getString(5),
									"",

							});
						}
					}
				}
				} catch (Exception e) {
					// Errors are printed; if db.query throws, cursor1 is still null and null is
					// returned.
					e.printStackTrace();
				}finally{
					if(c!=null){
						// Safe to close because its rows were already copied into cursor1.
						c.close();
					}

				}
				 return cursor1;
	        	
	        case SIP_NAME:
	        	cursor = new MatrixCursor(new String[]{SipNum._ID, SipNum.PHONENUM,
	        			SipNum.SIPNUM,SipNum.STATUS,SipNum.COUNTRYCODE,
	        			SipNum.MEMO,SipNum.Name});   
	        	Contact contactName = null;
	        	
	        	String demameString = "";
	        	// Selection and projection are ignored; the empty string and sortOrder are the
	        	// only arguments passed on.
	        	contactName = DBAdapter.checkContactsName(demameString, sortOrder);
	        	// Zero or one row, with only the name column filled.
	        	if (contactName != null) {
	        		((MatrixCursor) cursor).addRow(new Object[] { "",
	        				"", "", "",
	        				"", "", contactName.getName() });
	        	}
	        	return cursor;
	        default:  
	            throw new IllegalArgumentException("this is Unknown Uri："+uri);  
	        }
	        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Always returns zero, without changing the table.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Always returns zero, and no rows are removed.
		return 0;
	}
}
