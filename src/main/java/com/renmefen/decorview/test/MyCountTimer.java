/*
 * Runs a verification-code button through a one-minute countdown: after start(), each tick
 * disables the button, shows the whole seconds left and sets the timing color, and onFinish
 * restores the label, the normal color and clickability.
 */
package com.renmefen.decorview.test;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的60秒倒计时：计时中不可点击并显示剩余秒数
 */
public class MyCountTimer extends CountDownTimer {
	private Button btn;
	private int normalColor, timingColor;

	public MyCountTimer(Button btn, int normalColor, int timingColor) {
		// 60,000 ms in all, with a tick about every 1,000 ms.
		super(60000, 1000);
		this.btn = btn;
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Integer division truncates, so 59,400 ms left shows "(59)".
		btn.setText("(" + millisUntilFinished / 1000 + ")重新获取");
		btn.setTextColor(timingColor);
	}

	@Override
	public void onFinish() {
		btn.setText("获取验证码");
		btn.setTextColor(normalColor);
		btn.setClickable(true);
	}
}
