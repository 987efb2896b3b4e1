/*
 * Reports soft-keyboard show and hide to a single listener by watching for large height changes of
 * this layout.
 */
package com.dalvetor.kuosanyun.homepage;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class LoginAndRegisterLayout extends LinearLayout {
	private KeyBordStateListener keyBordStateListener;
	private static final int SOFTKEYPAD_MIN_HEIGHT = 200;
	public final static int KEYBORAD_SHOW = 1;
	public final static int KEYBORAD_HIDE = 0;
	private int keyBordHeight;
	private Handler uiHandler = new Handler();
	
	public LoginAndRegisterLayout(Context context) {
		super(context);
	}
	
	public LoginAndRegisterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted, so the listener runs after the current layout pass instead of inside
		// onSizeChanged.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Changes of 200 px or less are ignored. Any bigger change first reports SHOW, and
				// if the height grew, HIDE follows at once. Example: 1800 to 1000 sends only SHOW,
				// while 1000 to 1800 sends SHOW then HIDE.
				if (Math.abs(oldh - h) > SOFTKEYPAD_MIN_HEIGHT) {//通过软件盘键的高度来监听状态
					if (keyBordStateListener != null) {
						keyBordStateListener.stateChange(KEYBORAD_SHOW);//高度变化较大时先按软键盘显示处理
					}
					if (oldh-h<0) {//软键盘状态收起时的高度变化
						Log.i("xie", "keybordheight2>>>>" + (oldh-h));
						if (keyBordStateListener != null) {
							keyBordStateListener.stateChange(KEYBORAD_HIDE);//软键盘已隐藏，做相应操作
						}
					}
				}
			}
		});
	}
	
	public void setKeyBordStateListener(KeyBordStateListener keyBordStateListener) {
		this.keyBordStateListener = keyBordStateListener;
	}
	
	public interface KeyBordStateListener {//软键盘的状态监听
		void stateChange(int state);
	}
}
