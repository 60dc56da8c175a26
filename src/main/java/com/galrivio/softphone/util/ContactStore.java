/*
 * Holds one process-wide contact list and saves it to contacts.out in the app's files directory
 * using Java serialization. writeContact2File replaces the file with the current instance.
 * readContactFromFile swaps the static instance for the one it reads back, so a reference taken
 * from getInstance before the read still points at the old object. loadContacts only runs the read
 * and ignores both its arguments and the result.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.os.Handler;

import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.utils.DialerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ContactStore implements Serializable {
	/**
	 * contacts.out only reads back while this value stays the same; if it changes, the read fails
	 * and readContactFromFile returns false.
	 */
	private static final long serialVersionUID = -8752640271862505220L;
	private static ContactStore contactStore = new ContactStore();

	private ContactStore(){}

	public static ContactStore getInstance() {
		return contactStore;
	}
	public ArrayList<Contact> contacts = new ArrayList<Contact>();

	public static synchronized void writeContact2File() {
		try{
			// MyApplication.baseContext must be set before either method runs, because both build
			// the file path from it.
			File file = new File(MyApplication.baseContext.getFilesDir().getPath() + "/contacts.out");
			if(file.exists()){
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			//在序列化之前，需要判断一下contacts的size，如果size是0，就会把contacts写成空的
			if(contactStore.contacts==null || contactStore.contacts.size()<=0){
				contactStore = ContactStore.getInstance();
			}
			oos.writeObject(contactStore);
			oos.close();
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static boolean readContactFromFile() {
		try{
			File file = new File(MyApplication.baseContext.getFilesDir().getPath() + "/contacts.out");
			if(file.exists()){
				FileInputStream fis = new FileInputStream(file);  
				ObjectInputStream ois = new ObjectInputStream(fis);  
				// Replaces the singleton, so the contacts list from the file becomes the one
				// getInstance hands out from now on.
				contactStore = (ContactStore)ois.readObject();
				ois.close();
				fis.close();
				// An empty stored list returns false, the same result as a missing file or a
				// failed read.
				if(contactStore.contacts.size() == 0){
					DialerLog.e("ContactStore","contacts.out 是空的");
					return false;
				}else{
					return true;
				}
			}else{
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	public static void loadContacts(Context context, Handler handler){
		readContactFromFile();
	}

}
