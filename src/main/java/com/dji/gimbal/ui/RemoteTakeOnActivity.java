/*
 * Shows the remote power-on prompt: a move animation runs on the hand, the widened background and
 * the point images, a notice sound plays, and the cancel button closes the screen. The player
 * created in onCreate is released in onDestroy.
 */
package com.dji.gimbal.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dji.gimbal.R;

/**
 * 遥控上电界面
 *
 */
public final class RemoteTakeOnActivity extends Activity {
	protected MediaPlayer mPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remote_takeon_window);

		// The same Animation object drives all three images, so they move together.
		Animation anim =  AnimationUtils.loadAnimation(this, R.anim.turnon_move);
		ImageView iv = (ImageView) findViewById(R.id.turnon_hand);
		iv.startAnimation(anim);

		iv = (ImageView) findViewById(R.id.turnon_mc_bg);
		// Only the background is stretched, to 1.8 times its width.
		iv.setScaleX(1.8f);
		iv.startAnimation(anim);

		iv = (ImageView) findViewById(R.id.turnon_mc_point);
		iv.startAnimation(anim);
		
		 mPlayer = MediaPlayer.create(this, R.raw.turn_on_notice); 
		 mPlayer.start();

		final Button cancel = (Button) findViewById(R.id.turnon_cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The player is released with the screen, however it closes.
		mPlayer.release();
		super.onDestroy();
	}
}
