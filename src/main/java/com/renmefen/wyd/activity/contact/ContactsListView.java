/*
 * Draws 27 index labels stacked evenly down the view's height and turns touch positions into label
 * picks. onDraw and onTouchEvent split the height the same way, one slot per entry of LETTERS, so
 * a drawn letter and its touch band line up. The choose field keeps a held finger from reporting
 * the same letter repeatedly and is cleared when the gesture ends.
 */
package com.renmefen.wyd.activity.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 联系人列表右侧的字母索引条（#、A-Z），按下或滑动到某个字母时通知监听器
 */
public class ContactsListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingContactsChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 当前选中的字母下标，-1表示没有
	private int choose = -1;

	public ContactsListView(Context context) {
		super(context);
	}

	public ContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slot; for example, a 540 px tall view gives 20 px slots.
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Text is 80% of a slot, capped at 12 scaled pixels; with 20 px slots and a scaledDensity
		// of 2, min(16, 24) gives 16 px.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		paint.setColor(0xFF555555);
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// Labels are centred horizontally, and each baseline sits a fifth of a slot above its
			// slot's bottom edge.
			canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the touch y to a slot; on a 540 px view, y = 110 gives 110 / 540 × 27 = 5.5,
		// truncated to 5, which is "E". The cast truncates toward zero, so a y just above the top
		// still yields 0.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Reports only a change of letter within range; a listener has to be set before
			// touches arrive, since it is called without a check.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				listener.onTouchingContactsChanged(LETTERS[c]);
			}
			break;
		default:
			// Up, cancel and any other action clear the pick, so pressing the same letter again
			// reports it again.
			choose = -1;
			break;
		}
		// Returning true claims the gesture, so the following move and up events reach this view.
		return true;
	}

	public void setOnTouchingContactsChangedListener(OnTouchingContactsChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingContactsChangedListener {
		void onTouchingContactsChanged(String s);
	}
}
