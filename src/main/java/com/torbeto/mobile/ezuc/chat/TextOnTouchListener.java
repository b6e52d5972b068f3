/*
 * Turns touches on a chat bubble's text into span clicks, bubble clicks or bubble long clicks. On
 * DOWN and UP the point is shifted by padding and scroll and mapped to a character offset. A
 * MixtureTextView maps it itself, while a plain TextView maps it through its Layout. DOWN records
 * the time and, when no link is hit, shows the pressed background. UP compares the elapsed time
 * with 600 ms.
 */
package com.torbeto.mobile.ezuc.chat;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.view.MixtureTextView;

public class TextOnTouchListener implements View.OnTouchListener {

	private final ViewGroup mGroup;

	/**
	 * True selects the white drawables and false the green ones, for both pressed and normal
	 * states.
	 */
	private final boolean mIsLeftSide;

	/**
	 * Holds the time of the last DOWN and is shared by both branches. It starts at 0, so an UP
	 * with no recorded DOWN counts as a long press.
	 */
	private Long lastClickTime = Long.valueOf(0);

	public TextOnTouchListener(ViewGroup onTouchView, boolean isLeftSide) {
		this.mGroup = onTouchView;
		this.mIsLeftSide = isLeftSide;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CharSequence text;
		Spannable buffer;
		if (event.getAction() == MotionEvent.ACTION_CANCEL) { // 取消
			if (mIsLeftSide)
				mGroup.setBackgroundResource(R.drawable.whitedialog);
			else
				mGroup.setBackgroundResource(R.drawable.greendialog);
			return false;
		}
		if (v instanceof MixtureTextView) { // 處理MixtureTextView
			MixtureTextView widget = (MixtureTextView) v;
			text = widget.getText();
			// 轉化爲spannable
			buffer = Spannable.Factory.getInstance()
					.newSpannable(text);
			// Only DOWN and UP are handled here; CANCEL only restores the background. Other actions return false.
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_UP)
					|| (action == MotionEvent.ACTION_DOWN)) { // 按下或放開
				// x,y爲相對于該view的位置
				int x = (int) event.getX();
				int y = (int) event.getY();

				// 減去Padding的偏移量
				x -= widget.getPaddingLeft();
				y -= widget.getPaddingTop();

				// Adding the scroll offset turns view coordinates into content coordinates.
				x += widget.getScrollX();
				y += widget.getScrollY();

				int off = widget.getOffSetByPosition(x, y);
				if (off != -1) { // -1 表示沒有點擊到文字部分，讓事件向下傳遞
					ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
					if (link.length != 0) { // 點擊到了可點擊的span
						if (action == MotionEvent.ACTION_UP) { // 放開
							// For example, DOWN at 1000 ms and UP at 1450 ms gives 450, which is
							// under 600, so the view clicks and then link[0] fires. An UP at 1700
							// ms gives 700 and long-clicks the bubble instead.
							if (System.currentTimeMillis() - lastClickTime < 600) { // 短按
								widget.performClick();
								link[0].onClick(widget);
							} else // 長按
							{
								mGroup.performLongClick();
							}
						} else { // 按下
							lastClickTime = System.currentTimeMillis();
						}
						return true;
					} else {
						if (action == MotionEvent.ACTION_DOWN) { // 按下
							// The pressed background follows the bubble side and is restored on
							// UP or CANCEL.
							if (mIsLeftSide)
								mGroup.setBackgroundResource(R.drawable.whitedialog_click);
							else
								mGroup.setBackgroundResource(R.drawable.greendialog_click);

							lastClickTime = System.currentTimeMillis();
						} else { // 放開
							if (mIsLeftSide)
								mGroup.setBackgroundResource(R.drawable.whitedialog);
							else
								mGroup.setBackgroundResource(R.drawable.greendialog);
							if (System.currentTimeMillis() - lastClickTime < 600) { // 短按
								// When no link is hit, a short press clicks both the text view and
								// the bubble group.
								v.performClick();
								mGroup.performClick();
							} else // 長按
							{
								mGroup.performLongClick();
							}
						}
						return true;
					}
				}
			}

		} else if (v instanceof TextView) {
			TextView widget = (TextView) v;
			text = widget.getText();
			// 轉化爲spannable
			buffer = Spannable.Factory.getInstance()
					.newSpannable(text);
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_UP)
					|| (action == MotionEvent.ACTION_DOWN)) { // 按下或放開
				// x,y爲相對于該view的位置
				int x = (int) event.getX();
				int y = (int) event.getY();

				// 減去Padding的偏移量
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				// Unlike the MixtureTextView branch there is no -1 case, so every DOWN or UP here
				// is consumed.
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] link = buffer.getSpans(off, off,
						ClickableSpan.class);
				if (link.length != 0) { // 點擊到了可點擊的span
					if (action == MotionEvent.ACTION_UP) { // 放開
						if (System.currentTimeMillis() - lastClickTime < 600) { // 短按
							widget.performClick();
							link[0].onClick(widget);
						} else // 長按
						{
							mGroup.performLongClick();
						}
					} else { // 按下
						lastClickTime = System.currentTimeMillis();
					}
					return true;
				} else {
					if (action == MotionEvent.ACTION_DOWN) { // 按下
						if (mIsLeftSide)
							mGroup.setBackgroundResource(R.drawable.whitedialog_click);
						else
							mGroup.setBackgroundResource(R.drawable.greendialog_click);

						lastClickTime = System.currentTimeMillis();
					} else { // 放開
						if (mIsLeftSide)
							mGroup.setBackgroundResource(R.drawable.whitedialog);
						else
							mGroup.setBackgroundResource(R.drawable.greendialog);
						if (System.currentTimeMillis() - lastClickTime < 600) { // 短按
							v.performClick();
							mGroup.performClick();
						} else // 長按
						{
							mGroup.performLongClick();
						}
					}
					return true;
				}
			}
		}

		// Other actions, a MixtureTextView touch off the text, and views that are not TextViews
		// leave the event unconsumed.
		return false;
	}

}
