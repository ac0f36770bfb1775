/*
 * Drives CloudUser sign-up and login against a local CloudServer and reads each outcome from the
 * DispatchCode it posts. setUp starts the server, points the app's URL properties at it and
 * registers AssistantProvider. The UIMessenger subclass puts codes into a blocking queue instead
 * of sending them on, and nextCode runs the main looper until one arrives. tearDown stops the
 * server and clears both properties so later tests do not reach it.
 */
package assistant.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dji.gimbal.AssistantProvider;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

/** CloudUser signs its requests and CloudRequestor sends them to the stand-in account server; the replies become dispatch codes. */
@RunWith(RobolectricTestRunner.class)
public class CloudUserRequestTest {
	/**
	 * Filled from whichever thread calls sendMessage; the blocking queue lets nextCode wait on it
	 * with a timeout.
	 */
	private final BlockingQueue<DispatchCode> codes = new LinkedBlockingQueue<DispatchCode>();
	private CloudServer server;
	private CloudUser cloudUser;

	@Before
	public void setUp() {
		server = CloudServer.start();
		server.pointAppHere();
		Robolectric.setupContentProvider(AssistantProvider.class, "assistant.ui.provider");
		Context context = RuntimeEnvironment.getApplication();
		UIMessenger messenger = new UIMessenger(context, "assistant.ui.receiver") {
			@Override
			public void sendMessage(DispatchCode code) {
				codes.add(code);
			}
		};
		// The Watcher callbacks stay empty because these tests check only the dispatch codes.
		cloudUser = new CloudUser(context, messenger, new CloudUser.Watcher() {
			@Override
			public void Online(String user) {}
			@Override
			public void Offline() {}
		});
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("cloud.user.url");
		System.clearProperty("upgrade.url");
	}

	@Test
	public void registerLoginAndTheServersRefusals() throws InterruptedException {
		cloudUser.signup("anna@mail.example", "secret1");
		assertEquals(DispatchCode.CloudSignned, nextCode());
		// The same address with another password must be refused as a duplicate, not signed up
		// again.
		cloudUser.signup("anna@mail.example", "other22");
		assertEquals(DispatchCode.CloudUserAlreadyExist, nextCode());
		cloudUser.login("anna@mail.example", "secret1");
		assertEquals(DispatchCode.CloudLoggedIn, nextCode());
		cloudUser.login("anna@mail.example", "wrong33");
		assertEquals(DispatchCode.CloudUserUserNameOrPasswrodError, nextCode());
	}

	@Test
	public void anAddressAndPasswordWithPlusAmpersandAndSpace() throws InterruptedException {
		// Sent without form encoding, +, & and space would be read as separators or a space, so a
		// matching login shows the values are encoded.
		cloudUser.signup("anna+cam@mail.example", "a&b c+1");
		assertEquals(DispatchCode.CloudSignned, nextCode());
		cloudUser.login("anna+cam@mail.example", "a&b c+1");
		assertEquals(DispatchCode.CloudLoggedIn, nextCode());
	}

	@Test
	public void aReplyThatIsNoNumberIsNoCrash() {
		// the version server's JSON page answers in place of the account server
		CloudRequestor request = new CloudRequestor(CloudRequestor.Type.Login, System.getProperty("upgrade.url"), "user=anna");
		assertFalse(cloudUser.new CloudUserAsync().doInBackground(request));
	}

	private DispatchCode nextCode() throws InterruptedException {
		// Up to 100 rounds of 100 ms, about ten seconds in all, running the main looper each round
		// so posted results are delivered. Null means no code came.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			DispatchCode code = codes.poll(100, TimeUnit.MILLISECONDS);
			if (code != null)
				return code;
		}
		return null;
	}
}
