/*
 * Serves read-only access to the contact_phone_num table through a ContentProvider, and routes
 * each request by matching its URI against three fixed paths registered in a static block. The
 * plain list path returns the database cursor directly. The item path copies every row into an
 * in-memory MatrixCursor and appends a twelfth "name" column, looked up per row through
 * Util.checkContactsName. The third path returns at most one synthetic row, whose only filled
 * value comes from DBAdapter.checkContactsName. onCreate must run first so the shared
 * DatabaseHelper is set before query uses it, and insert, update and delete change nothing.
 */
package com.galrivio.softphone.db;

import static com.galrivio.softphone.db.PhoneNumber.AUTHORITY;
import static com.galrivio.softphone.db.PhoneNumber.PHONENUM;
import static com.galrivio.softphone.db.PhoneNumber.PHONENUM_ID;
import static com.galrivio.softphone.db.PhoneNumber.PHONENUM_NAME;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.PhoneNumber.PhoneNum;
import com.galrivio.softphone.util.Util;

import java.util.HashMap;

public class PhoneNumContentProvider extends ContentProvider{
	
	/**
	 * Maps the three registered paths under AUTHORITY to the PhoneNumber codes; an unmatched URI
	 * gives NO_MATCH, which falls to the default branch and throws.
	 */
	private static final UriMatcher Urimatcher = new UriMatcher(UriMatcher.NO_MATCH);  
	private DatabaseHelper dbHelper;
	
	/**
     *视图Map，将全部字段与视图字段互映射 
     */  
    private static HashMap<String, String> phonnum;  
	
	static{

		Urimatcher.addURI(AUTHORITY, "phonenumber", PHONENUM);
		
		// The second segment is the literal text "2", not a wildcard, so only the exact URI
		// .../phonenumber/2 reaches the item branch; the selection, not the path, chooses which
		// rows come back.
		Urimatcher.addURI(AUTHORITY, "phonenumber/2", PHONENUM_ID);
		
		Urimatcher.addURI(AUTHORITY, "phonenumber/3", PHONENUM_NAME);
		
		phonnum = new HashMap<String, String>();  
		
		// Every key maps to itself, so each phonnum.get below returns the same column name it is
		// given; for example, _ID gives "_id".
		phonnum.put(PhoneNum._ID, PhoneNum._ID);  
		phonnum.put(PhoneNum.CONTACT_ID, PhoneNum.CONTACT_ID);  
		phonnum.put(PhoneNum.ORIGINAL_NUMBER, PhoneNum.ORIGINAL_NUMBER); 
		phonnum.put(PhoneNum.PHONE_TYPE, PhoneNum.PHONE_TYPE);
		phonnum.put(PhoneNum.PHONE_LABEL, PhoneNum.PHONE_LABEL);
		phonnum.put(PhoneNum.PHONE_ID, PhoneNum.PHONE_ID);
		phonnum.put(PhoneNum.COUNTRY_CODE, PhoneNum.COUNTRY_CODE); 
		phonnum.put(PhoneNum.NATION_CODE, PhoneNum.NATION_CODE); 
		phonnum.put(PhoneNum.PHONE_NUMBER, PhoneNum.PHONE_NUMBER); 
		
		phonnum.put(PhoneNum.SIP_NUM, PhoneNum.SIP_NUM); 
		phonnum.put(PhoneNum.SIP_NAME, PhoneNum.SIP_NAME); 
	}
	@Override
	public boolean onCreate() {
		// Only the helper is fetched here; query opens the database itself on each call.
		dbHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (Urimatcher.match(uri)) {  
		case PHONENUM:  
			return PhoneNum.CONTENT_TYPE;  
		case PHONENUM_ID:  
			return PhoneNum.CONTENT_ITEM_TYPE;  
		case PHONENUM_NAME:  
			// The third path has no MIME type, so null is returned rather than an exception.
			return null;
		default:  
			throw new IllegalArgumentException("您的Uri不合法！Uri:" + uri);  
		}  
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is written, and callers always get null back.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor c = null;
		Cursor cursor = null;
		SQLiteDatabase db =dbHelper.getReadableDatabase();  
		switch (Urimatcher.match(uri)) {  
		case PHONENUM:  
			// Projection, selection and sort order pass straight to SQLite, and the cursor is
			// handed to the caller unclosed.
			c = db.query("contact_phone_num", projection, selection,selectionArgs,null,null,sortOrder);  
			return c;  
		case PHONENUM_ID:  
			MatrixCursor cursor1 = null;
			try {
			 c = db.query("contact_phone_num", projection, selection,selectionArgs,null,null,sortOrder);  
			 
			 // Twelve columns: the eleven table columns in a fixed order, plus a computed "name".
			 cursor1 =  new MatrixCursor(new String[]{phonnum.get(PhoneNum._ID), phonnum.get(PhoneNum.CONTACT_ID),
					 phonnum.get(PhoneNum.ORIGINAL_NUMBER),phonnum.get(PhoneNum.PHONE_TYPE),phonnum.get(PhoneNum.PHONE_LABEL),
					 phonnum.get(PhoneNum.PHONE_ID),phonnum.get(PhoneNum.COUNTRY_CODE),phonnum.get(PhoneNum.NATION_CODE),
					 phonnum.get(PhoneNum.PHONE_NUMBER),phonnum.get(PhoneNum.SIP_NUM),phonnum.get(PhoneNum.SIP_NAME), "name"});   
			 Contact contactName = null;
			 // With an empty result moveToFirst is false, and an empty MatrixCursor is returned.
			 if (c!=null&&c.moveToFirst()) {
				 for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					// The contact lookup reads result column 1, so that column's meaning follows
					// the caller's projection order. Every getColumnIndex below needs its column
					// present in the projection; otherwise the read throws, and the catch returns
					// the rows copied so far.
					contactName = Util.checkContactsName(c.getString(1), 5);
					if (contactName != null) {
						cursor1.addRow(new Object[] {
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum._ID))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.CONTACT_ID))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.ORIGINAL_NUMBER))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.PHONE_TYPE))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.PHONE_LABEL))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.PHONE_ID))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.COUNTRY_CODE))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.NATION_CODE))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.PHONE_NUMBER))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.SIP_NUM))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.SIP_NAME))),
								contactName.getName()
								
						});
					} else {
						// Rows without a matching contact still appear, with an empty name, so the
						// output has as many rows as the query.
						cursor1.addRow(new Object[] {
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum._ID))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.CONTACT_ID))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.ORIGINAL_NUMBER))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.PHONE_TYPE))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.PHONE_LABEL))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.PHONE_ID))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.COUNTRY_CODE))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.NATION_CODE))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.PHONE_NUMBER))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.SIP_NUM))),
								c.getString(c.getColumnIndex(phonnum.get(PhoneNum.SIP_NAME))),
								"",

						});
					}
				}
			}
			} catch (Exception e) {
				// Errors are printed, not rethrown; if db.query itself throws, cursor1 is still
				// null and null is returned.
				e.printStackTrace();
			}finally{
				if(c!=null){
					// The source cursor can be closed here because its data were already copied
					// into cursor1.
					c.close();
				}

			}
			 return cursor1;
		case PHONENUM_NAME:
			cursor = new MatrixCursor(new String[]{phonnum.get(PhoneNum._ID), phonnum.get(PhoneNum.CONTACT_ID),
					 phonnum.get(PhoneNum.ORIGINAL_NUMBER),phonnum.get(PhoneNum.PHONE_TYPE),phonnum.get(PhoneNum.PHONE_LABEL),
					 phonnum.get(PhoneNum.PHONE_ID),phonnum.get(PhoneNum.COUNTRY_CODE),phonnum.get(PhoneNum.NATION_CODE),
					 phonnum.get(PhoneNum.PHONE_NUMBER),phonnum.get(PhoneNum.SIP_NUM),phonnum.get(PhoneNum.SIP_NAME), "name"});   
			Contact contactName = null;

			String demameString = "";
			// Selection and projection are ignored here; the empty string and sortOrder are the
			// only arguments passed on, and sortOrder is not used to sort.
			contactName = DBAdapter.checkContactsName(demameString, sortOrder);
			// Yields zero or one row, with every column blank except name.
			if (contactName != null) {
				((MatrixCursor) cursor).addRow(new Object[] { "",
                        "", "", "",
                        "", "", "", "", "", "", "", contactName.getName() });
			}
        	return cursor;
		default:  
			throw new IllegalArgumentException("您的Uri不合法！Uri:" + uri);  
		}
	}
	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Always reports zero rows affected, without touching the database.
		return 0;
	}

	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Always reports zero rows updated; the values are not written.
		return 0;
	}

}
