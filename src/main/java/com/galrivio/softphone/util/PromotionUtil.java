/*
 * Reads two promotion flags: the stored "advanceCode" preference (false when absent), and whether
 * a loaded entry carries a non-empty code name.
 */
package com.galrivio.softphone.util;

import android.text.TextUtils;

import com.galrivio.softphone.entity.UserLoadFirstEntry;

public class PromotionUtil {
	public static boolean morePrmotion(){
		return Boolean.valueOf(Util.getSharedPreferences().getBoolean("advanceCode", false));
	}
	
	public static boolean defaultPromotion(UserLoadFirstEntry entry){
		if(TextUtils.isEmpty(entry.getData().getCode().getCodeName())){
			return false;
		}
		return true;
	}
}
