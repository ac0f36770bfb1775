package com.dji.gimbal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import assistant.core.CoreService;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.host.AppHost;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash brings the core up and moves on to Home; Back leaves. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashStartsTheCoreAndOpensHomeByItself() {
		AppHost host = new AppHost().launch();
		host.pump(100);
		assertTrue(host.activity() instanceof MainActivity);
		assertTrue(host.services.containsKey(CoreService.class.getName()));
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof HomeActivity));
		assertTrue(AssistantProvider.mLayoutLoaded);
		assertEquals(4, ((TabHost) host.view("tabhost")).getTabWidget().getTabCount());
		assertNotNull(host.view("bluetooth_scanning"));
		host.back();
		assertTrue(host.activity() instanceof HomeActivity);
		host.back();
		assertTrue(host.exited);
	}

	@Test
	public void aUserAlreadyThereAsTheFirstCloudAnswerOpensLogin() throws Exception {
		// the account server takes the splash's ping and has not answered yet
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("cloud.user.url", "http://127.0.0.1:" + silent.getLocalPort() + "/ios");
			AppHost host = new AppHost();
			// the layouts are loaded first: the splash moves on at its first check, long before the ping gives up
			assertTrue(host.pumpUntil(60000, () -> AssistantProvider.mLayoutLoaded));
			host.launch().pump(100);
			((MainActivity) host.activity()).mCloudListener.OnAlreadyExist();
			assertTrue(host.pumpUntil(8000, () -> host.activity() instanceof LoginActivity));
		}
	}

	@Test
	public void backOnTheSplashStopsTheCoreService() {
		AppHost host = new AppHost().launch();
		host.pump(100).back();
		assertFalse(host.services.containsKey(CoreService.class.getName()));
		host.pump(6000);
		assertTrue(host.activities.isEmpty());
	}
}
