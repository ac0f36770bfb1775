package com.dji.gimbal.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dji.gimbal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Home's turn-on tip opens RemoteTakeOnActivity with its animation and sound; Cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class TurnOnTipJobTest {

	@Test
	public void turnOnTipPlaysItsAnimationAndSoundAndCancelCloses() {
		// the sound file is there to play: Robolectric only needs to be told it is a sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		AppHost host = new AppHost().launch();
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof HomeActivity));
		((HomeActivity) host.activity()).showTurnOnTip();
		host.pump(100);
		assertTrue(host.activity() instanceof RemoteTakeOnActivity);
		assertNotNull(host.view("turnon_hand").getAnimation());
		assertNotNull(host.view("turnon_mc_point").getAnimation());
		assertTrue(((RemoteTakeOnActivity) host.activity()).mPlayer.isPlaying());
		host.click("turnon_cancel_button");
		assertTrue(host.activity() instanceof HomeActivity);
	}
}
