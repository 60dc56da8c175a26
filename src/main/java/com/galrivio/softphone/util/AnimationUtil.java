/*
 * Builds view animations for show and hide effects, and each call returns a new, separately
 * configured instance. All but instanceTranslateAnimHide set fillAfter, so the view keeps the
 * final frame once the animation ends. Several add a start offset, which delays the visible change
 * after the animation is started. Scale pairs pivot on the view's own centre, except the
 * centre-scale pair, which pivots on the parent's centre.
 */
package com.galrivio.softphone.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	
	public static Animation instanceAlphaShow() {
		AlphaAnimation aa = new AlphaAnimation(0.0f,1f);
		aa.setDuration(500);
		aa.setStartOffset(400);
		aa.setFillAfter(true);
		return aa;
	}
	
	public static Animation instanceAlphaHide() {
		AlphaAnimation aa = new AlphaAnimation(1f,0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		return aa;
	}
	
	public static Animation instanceScaleAnimShow() {
		// At 35 times, a 20 px view ends 700 px wide, and fillAfter keeps it at that size.
		ScaleAnimation anim = new ScaleAnimation(1.0f, 35.0f, 1.0f, 35.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		AccelerateInterpolator aInterpolator = new AccelerateInterpolator();
		anim.setInterpolator(aInterpolator);//Acceleration effect of small to large scaling process 		
		return anim;
	}
	
	public static Animation instanceScaleAnimHide() {
		// Reverses the 35x growth back to normal size, beginning 400 ms after the animation is
		// started.
		ScaleAnimation anim = new ScaleAnimation(35.0f, 1f, 35.0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(500);
		anim.setStartOffset(400);	
		AccelerateInterpolator aInterpolator = new AccelerateInterpolator();
		anim.setInterpolator(aInterpolator);
		anim.setFillAfter(true);
		return anim;
	}
	
	public static Animation instanceScaleSmalAnimHide() {
		ScaleAnimation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(200);
		anim.setStartOffset(600);
		LinearInterpolator lInterpolator = new LinearInterpolator();
		anim.setInterpolator(lInterpolator);
		anim.setFillAfter(true);
		return anim;
	}
	
	
	public static Animation instanceTranslateAnimShow(float fromx,float tox,float fromy,float toy) {
		// Only the x target is negated: tox 100 moves the view to -100 px on x, while the y values
		// are used as given.
		TranslateAnimation anim = new TranslateAnimation(fromx, -tox, fromy, toy);
		anim.setDuration(500);
		anim.setFillAfter(true);
		return anim;
	}
	
	public static Animation instanceTranslateAnimHide(float fromx,float tox,float fromy,float toy) {
		// With no fillAfter, the view snaps back to its layout position once the 500 ms move ends.
		TranslateAnimation anim = new TranslateAnimation(fromx, tox, fromy, toy);
		anim.setDuration(500);
		anim.setStartOffset(500);
		return anim;
	}
	public static Animation instanceCenterScaleAnimShow() {
		ScaleAnimation anim = new ScaleAnimation(0.0f,1f,0.0f,1f,Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);
		anim.setDuration(500);
		anim.setStartOffset(500);
		anim.setFillAfter(true);
		return anim;
	}	
	
	public static Animation instanceCenterScaleAnimHide() {
		ScaleAnimation anim = new ScaleAnimation(1f,0f,1f,0f,Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		return anim;
	}
}
