/*
 * An EditText that screens the context-menu paste action. When paste is chosen, isPaste() checks
 * the clipboard. The PasteListener is notified and the normal paste proceeds only if a primary
 * clip exists and its trimmed text is at most 10 characters. Otherwise nothing is pasted.
 */
package com.galrivio.softphone.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

public class MyEditText extends EditText {
	private PasteListener pasteListener;
	private Context context;
	

	public MyEditText(Context context) {
		super(context);
		this.context = context;
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Every other menu item passes straight to the default handling.
		if(id == android.R.id.paste){
			if(isPaste()){
				// The listener runs before the text is inserted. A listener must already be set by
				// setPasteListener when a paste passes the check.
				pasteListener.pastefunction(id);
				
			}else{
				// Returning false without calling super means the paste never happens.
				return false;
			}
		}
		return super.onTextContextMenuItem(id);
	}
	
	public void setPasteListener(PasteListener pasteListener){
		this.pasteListener = pasteListener;
	}
	
	public boolean isPaste(){
		ClipboardManager mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if(!mClipboard.hasPrimaryClip()){
			// Tells the user why nothing was pasted.
			Toast.makeText(context, "Clipboard is empty", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			String data = mClipboard.getText().toString().trim();
			int len = data.length();
			// Trimming happens first, so " 12345 " counts as 5 characters and is allowed, while
			// "12345678901" (11 characters) is refused.
			if(len>10){
				return false;
			}
		}
		return true;
	}
	
	public interface PasteListener{
		public void pastefunction(int id);
	}

}
