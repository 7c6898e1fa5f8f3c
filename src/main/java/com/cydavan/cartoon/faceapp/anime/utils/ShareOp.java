/*
 * A horizontal share bar inflated from the share_op layout, with five tappable items. Each item's
 * click is forwarded to the registered OnShareOpListener as one of the TOP_ constants, so the host
 * decides what sharing to do. Both constructors run init, which wires the clicks and narrows the
 * items on small screens.
 */
package com.cydavan.cartoon.faceapp.anime.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydavan.cartoon.faceapp.anime.R;

import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

public class ShareOp extends LinearLayout {

	/**
	 * TOP_WHATSAPP has no item wired here, so the listener receives only 1, 2, 3, 4 and 6.
	 */
	public final static int TOP_INSTAGRAM = 1;
	public final static int TOP_FB = 2;
	public final static int TOP_TWITTER = 3;
	public final static int TOP_EMAIL = 4;
	public final static int TOP_WHATSAPP = 5;
	public final static int TOP_MORE = 6;

	private FrameLayout ly_instagram, ly_facebook, ly_twitter, ly_email , ly_more;
	private OnShareOpListener listener;

	public ShareOp(Context context) {
		super(context);
		init(context);
	}

	public ShareOp(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.share_op, this, true);

		// layout
		ly_instagram = findViewById(R.id.ly_instagram);
		setBtnListener(ly_instagram, TOP_INSTAGRAM);

		ly_facebook = findViewById(R.id.ly_facebook);
		setBtnListener(ly_facebook, TOP_FB);

		ly_twitter = findViewById(R.id.ly_twitter);
		setBtnListener(ly_twitter, TOP_TWITTER);

		ly_email = findViewById(R.id.ly_email);
		setBtnListener(ly_email, TOP_EMAIL);

		ly_more = findViewById(R.id.ly_more);
		setBtnListener(ly_more, TOP_MORE);

		int width = ScreenInfoUtil.screenWidth(getContext());
		// If six items at the layout width would not fit across the screen, all five are set to
		// the screen width divided by 4.5. A 1080-pixel screen gives 240 each.
		if (width < ly_instagram.getLayoutParams().width * 6) {
			int newitemwidth =(int) (width / 4.5f);
			ly_instagram.getLayoutParams().width = newitemwidth;
			ly_facebook.getLayoutParams().width = newitemwidth ;
			ly_twitter.getLayoutParams().width = newitemwidth ;
			ly_email.getLayoutParams().width = newitemwidth ;
			ly_more.getLayoutParams().width  =newitemwidth ;
		}


	}

	private void setBtnListener(FrameLayout btn, final int flag) {
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicks before a listener is set, or after it is cleared with null, are ignored.
				if (listener != null) {
					listener.onShareOpItemClick(flag);
				}

			}
		});
	}

	public void setOnShareOpListener(OnShareOpListener listener) {
		this.listener = listener;
	}

	public interface OnShareOpListener {
		void onShareOpItemClick(int flag);
	}

}
