/*
 * Runs the login and register screens end to end through AppHost with a local account server. Each
 * test launches a host, waits with pumpUntil for the activity or dialog text it expects, and
 * drives views by their id names; closeServer shuts the host after every test. registerElsewhere
 * creates accounts over HTTP before launch, so login tests start with an existing user. The last
 * test exits and relaunches to check that the stored account skips the login screen.
 */
package com.dji.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dji.gimbal.host.AppHost;
import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.ui.LoginActivity;
import com.dji.gimbal.ui.RegisterActivity;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in, register and the remembered account, with the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Every test assigns this before anything can fail, because closeServer calls close on it.
	 */
	private AppHost host;

	@After
	public void closeServer() {
		host.close();
	}

	@Test
	public void logInOnTheLoginScreenAndFromMoreAccounts() throws Exception {
		host = new AppHost().withCloud();
		registerElsewhere("anna@mail.example", "secret1");
		registerElsewhere("bob@mail.example", "secret2");
		host.launch();
		// Launch passes through other screens first, so the login screen is waited for.
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof LoginActivity));
		host.click("accounts_login");
		// The empty-address tip is checked without pumping, so it appears before any server
		// request.
		assertTrue(host.texts().contains("Please enter an e-mail address."));
		// Tapping OK dismisses the tip before the next input.
		host.tap("OK").type("accounts_email_edit", "anna").click("accounts_login");
		assertTrue(host.texts().contains("The e-mail address is not valid."));
		host.tap("OK").type("accounts_email_edit", "anna@mail.example").type("accounts_password_edit", "wrong1");
		host.click("accounts_login");
		// The wrong-password refusal needs a round trip to the server, so it is waited for.
		assertTrue(host.pumpUntil(60000, () -> host.texts().contains("Wrong user name or password.")));
		host.tap("OK").type("accounts_password_edit", "secret1").click("accounts_login");
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof HomeActivity));
		// Opens a second login form from the More tab; success shows the new address on that tab.
		host.tap("More").click("accounts_relativeLayout");
		host.type("accounts_email_edit", "bob@mail.example").type("accounts_password_edit", "secret2").click("accounts_login");
		assertTrue(host.pumpUntil(60000, () -> "bob@mail.example".equals(text("accounts_email"))));
	}

	@Test
	public void registerOnTheRegisterScreenAndFromMoreAccounts() {
		host = new AppHost().withCloud().launch();
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof LoginActivity));
		host.click("create_user_textview");
		assertTrue(host.activity() instanceof RegisterActivity);
		host.type("accounts_register_email_edit", "anna@mail.example").type("accounts_register_password_edit", "secret1");
		host.click("accounts_register_finish");
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof HomeActivity));
		host.tap("More");
		assertEquals("anna@mail.example", text("accounts_email"));
		host.click("accounts_relativeLayout").click("create_relativeLayout");
		host.type("accounts_register_email_edit", "anna@mail.example").type("accounts_register_password_edit", "secret2");
		host.click("accounts_register_finish");
		// Registering an address already in use gives the server's duplicate message.
		assertTrue(host.pumpUntil(60000, () -> host.texts().contains("This e-mail address is already used.")));
		host.tap("OK").type("accounts_register_email_edit", "bob@mail.example").click("accounts_register_finish");
		// the new account's e-mail comes back on the login page
		assertTrue(host.pumpUntil(60000, () -> host.shown("accounts_email_edit") && "bob@mail.example".equals(text("accounts_email_edit"))));
	}

	@Test
	public void aRequestTheServerCannotTakeClosesItsProgress() {
		host = new AppHost().withCloud().launch();
		String sending = host.app.getString(R.string.Data_is_being_submitted);
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof LoginActivity));
		host.click("create_user_textview");
		host.type("accounts_register_email_edit", "anna@mail.example").type("accounts_register_password_edit", "secret1");
		// the network drops: the server is out of reach and no answer comes back
		System.setProperty("cloud.user.url", "http://127.0.0.1:1/ios");
		host.click("accounts_register_finish");
		// The submitting text going away shows the progress closes after a failed request.
		assertTrue(host.pumpUntil(10000, () -> !host.texts().contains(sending)));
		// Points the app back at the server, so the same filled form now succeeds.
		host.cloud.pointAppHere();
		host.click("accounts_register_finish");
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof HomeActivity));
		host.tap("More").click("accounts_relativeLayout");
		// Out of reach again, first for login from More and then for register.
		System.setProperty("cloud.user.url", "http://127.0.0.1:1/ios");
		host.type("accounts_email_edit", "bob@mail.example").type("accounts_password_edit", "secret2").click("accounts_login");
		assertTrue(host.pumpUntil(10000, () -> !host.texts().contains(sending)));
		host.click("create_relativeLayout");
		host.type("accounts_register_email_edit", "bob@mail.example").type("accounts_register_password_edit", "secret2");
		host.click("accounts_register_finish");
		assertTrue(host.pumpUntil(10000, () -> !host.texts().contains(sending)));
	}

	@Test
	public void theNextStartGoesToHomeWithTheStoredAccount() throws Exception {
		host = new AppHost().withCloud();
		registerElsewhere("anna@mail.example", "secret1");
		host.launch();
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof LoginActivity));
		host.type("accounts_email_edit", "anna@mail.example").type("accounts_password_edit", "secret1").click("accounts_login");
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof HomeActivity));
		// Two backs leave Home and then the app, which must mark the host as exited before a
		// relaunch.
		host.back().back();
		assertTrue(host.exited);
		AppHost next = host.relaunch();
		// MainActivity shows first; once it is gone, Home must be showing rather than Login.
		assertTrue(next.pumpUntil(60000, () -> !(next.activity() instanceof com.dji.gimbal.ui.MainActivity)));
		assertTrue(next.activity() instanceof HomeActivity);
		next.tap("More");
		assertEquals("anna@mail.example", ((TextView) next.view("accounts_email")).getText().toString());
		assertFalse(next.texts().contains("Log in"));
	}

	private String text(String idName) {
		return ((TextView) host.view(idName)).getText().toString();
	}

	/** The account was made before, on another phone: a register form signed as the app signs it. */
	private static void registerElsewhere(String user, String password) throws Exception {
		// The timestamp and nonce change on every call, so two registrations never send the same
		// signed form.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String nonce = "n" + System.nanoTime();
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("HMAC_SECRET_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// The fields are joined in alphabetical order with only the user URL-encoded. The HmacSHA1
		// of this string is sent as the signature.
		String signed = "nonce=" + nonce + "&password=" + password + "&timestamp=" + timestamp + "&user=" + URLEncoder.encode(user, "utf-8");
		// Forty uppercase hex digits, zero-padded on the left: the whole 20-byte HmacSHA1 output.
		String signature = String.format("%040X", new BigInteger(1, mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))));
		HttpURLConnection request = (HttpURLConnection) new URL(System.getProperty("cloud.user.url") + "/register").openConnection();
		request.setDoOutput(true);
		try (OutputStream out = request.getOutputStream()) {
			out.write(("user=" + user + "&password=" + password + "&timestamp=" + timestamp + "&nonce=" + nonce
					+ "&signature=" + signature).getBytes(StandardCharsets.UTF_8));
		}
		// A reply of "0" counts as a successful registration.
		assertEquals("0", new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
	}
}
