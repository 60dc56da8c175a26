package com.galrivio.softphone.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrivio.softphone.entity.listViewItemsHoler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A-Z side index of a sorted list. Touching or dragging over a letter reports it to the
 * OnTouchingLetterChangedListener; getAlphaIndexer() maps each first letter of the list to the
 * position of its first item, so the listener can scroll there.
 */
public class ContactsLettersListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private ArrayList<listViewItemsHoler> list = new ArrayList<listViewItemsHoler>();
	/** Index in LETTERS of the letter being touched, -1 when none. */
	private int choose = -1;
	private Paint paint = new Paint();

	public ContactsLettersListView(Context context) {
		super(context);
	}

	public ContactsLettersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactsLettersListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	/**
	 * The list must already be sorted, so items with the same first letter are adjacent; the
	 * first of them is the one the letter scrolls to. The list is kept, so the index follows
	 * what its owner later puts in it.
	 */
	public void setList(ArrayList<listViewItemsHoler> list) {
		this.list = list;
	}

	public Map<String, Integer> getAlphaIndexer() {
		Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).getFirstLetter();
			if (letter != null && !alphaIndexer.containsKey(letter)) {
				alphaIndexer.put(letter, i);
			}
		}
		return alphaIndexer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(singleHeight * 0.8f,
				24 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener
							.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
