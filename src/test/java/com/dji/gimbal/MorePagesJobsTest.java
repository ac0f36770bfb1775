/*
 * Checks the More tab's information and outside-link rows, the help pages and the firmware upgrade
 * hint. No gimbal is attached except where a test adds one. host.outside collects the intents the
 * app sends out of itself, so a link is checked by its action and data without opening anything.
 * helpUrl reads the address the help page's web view last loaded. The two upgrade tests add a
 * version server with withCloud and set the version it offers.
 */
package com.dji.gimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import assistant.core.util.DeviceType;
import assistant.wkm.commands.GimbalDeviceInfoCommand;

import com.dji.gimbal.host.AppHost;
import com.dji.gimbal.ui.HelpActivity;
import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.util.UpgradeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/** About, FAQ, Rate, Wiki, Feedback, the help pages and the upgrade hint (the turn-on tip: ui.TurnOnTipJobTest). */
@RunWith(RobolectricTestRunner.class)
public class MorePagesJobsTest {

	/** The app started with no account server reachable: it opens Home by itself. */
	private static AppHost home() {
		// No gimbal and no account server are attached, so launch ends on Home with nothing
		// linked.
		AppHost host = new AppHost().launch();
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof HomeActivity));
		return host;
	}

	private static String string(AppHost host, int id) {
		return host.app.getString(id);
	}


	/** The help page on top, and the document its web view loads. */
	private static String helpUrl(AppHost host) {
		assertTrue(host.activity() instanceof HelpActivity);
		// Relies on the help layout: the content root's first child is the page, and that page's
		// second child must be the WebView, or the cast fails.
		ViewGroup page = (ViewGroup) ((ViewGroup) host.activity().findViewById(android.R.id.content)).getChildAt(0);
		// getLastLoadedUrl is Robolectric's record of the load, so no page is fetched.
		return shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl();
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheDisclaimerTheHelpDocumentAndTheWebsite() {
		AppHost host = home();
		host.tap("More").click("about_relativeLayout");
		// The version text is compared whole, prefix included.
		assertEquals("V1.0", ((TextView) host.view("textVersion")).getText().toString());
		host.click("about_disclaimer_relativeLayout");
		assertTrue(host.texts().contains(string(host, R.string.Disclaimer)));
		host.click("disclaimer_home_entry").click("about_help_document_relativeLayout");
		assertEquals(string(host, R.string.help_url_index), helpUrl(host));
		host.click("help_home_entry");
		assertTrue(host.activity() instanceof HomeActivity);
		host.click("Website");
		// The newest outside intent belongs to Website; earlier entries are not examined.
		Intent web = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(string(host, R.string.WebsiteURL), web.getDataString());
	}

	@Test
	public void faqOpensAndRateAndWikiOpenTheirAddresses() {
		AppHost host = home();
		host.tap("More").click("faq_relativeLayout");
		// view throws if the FAQ page is not showing, so this line is the check that it opened.
		host.view("faq_home_entry");
		host.click("faq_home_entry").click("rate_wm_relativeLayout").click("wiki_relativeLayout");
		// Exactly two: the FAQ page and its back button sent nothing out, and Rate came before
		// Wiki.
		assertEquals(2, host.outside.size());
		assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
		assertEquals(string(host, R.string.app_store_url), host.outside.get(0).getDataString());
		assertEquals(Intent.ACTION_VIEW, host.outside.get(1).getAction());
		assertEquals(string(host, R.string.wiki_url), host.outside.get(1).getDataString());
	}

	@Test
	public void rateWithoutANetworkWarnsAndOpensNothing() {
		AppHost host = home();
		// With no active network recorded in Robolectric's ConnectivityManager, Rate must warn and
		// leave outside empty.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.tap("More").click("rate_wm_relativeLayout");
		assertTrue(host.outside.isEmpty());
		assertTrue(host.texts().contains(string(host, R.string.The_network_is_not_connected)));
	}

	@Test
	public void feedbackChecksTheAddressesAndSendsTheMail() {
		AppHost host = home();
		host.tap("More").click("feedback_relativeLayout");
		// Each failing attempt is followed by OK, which closes the message before the next try.
		host.type("addressee_editText", "").click("rate_wm_assistant_home_finish");
		assertTrue(host.texts().contains(string(host, R.string.The_email_is_required)));
		host.tap(string(host, R.string.OK));
		host.type("addressee_editText", "not-an-address").click("rate_wm_assistant_home_finish");
		assertTrue(host.texts().contains(string(host, R.string.The_email_is_illegal)));
		host.tap(string(host, R.string.OK));
		// A valid addressee with a malformed CC still fails as a whole, and nothing leaves the
		// app.
		host.type("addressee_editText", "support@vendor.example").type("sendCC_editText", "bad;address")
				.click("rate_wm_assistant_home_finish");
		assertTrue(host.texts().contains(string(host, R.string.The_email_is_illegal)));
		assertTrue(host.outside.isEmpty());
		host.tap(string(host, R.string.OK));
		host.type("sendCC_editText", "me@mail.example").type("theme_editText", "Follow mode")
				.type("common_editText", "It follows too slowly.").click("rate_wm_assistant_home_finish");
		assertEquals(1, host.outside.size());
		Intent chooser = host.outside.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String[] to = mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
		// The CC address is sent as a second recipient, after the addressee.
		assertArrayEquals(new String[] { "support@vendor.example", "me@mail.example" }, to);
		assertEquals("Follow mode", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It follows too slowly.", mail.getStringExtra(Intent.EXTRA_TEXT));
		// the form has closed: the More page shows again
		host.view("feedback_relativeLayout");
		// with the CC field cleared, the mail goes to the address alone
		host.click("feedback_relativeLayout").type("sendCC_editText", "").click("rate_wm_assistant_home_finish");
		// The addressee typed earlier is still in the field; only the CC was cleared, so the
		// second mail goes to one address.
		assertEquals(2, host.outside.size());
		mail = host.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void helpIconsOpenTheirPagesHelpFromThePagesAndTheTabs() {
		AppHost host = home();
		// a page observer opens the help page from the application context
		host.click("rLayout_motor").click("ioc_helper_entry");
		assertEquals(string(host, R.string.help_url_motor), helpUrl(host));
		// Reads the flags of the intent that started the help page.
		assertTrue((host.activity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		host.click("help_home_entry").click("motor_back");
		host.tap("Control").click("rLayout_settings").click("ioc_helper_entry");
		assertEquals(string(host, R.string.help_url_settings), helpUrl(host));
		host.click("help_home_entry").click("window_back");
		// Home's own icon in the top bar, on the More tab
		host.tap("More").click("ioc_helper_entry");
		assertEquals(string(host, R.string.help_url_more), helpUrl(host));
		// System back from a help page opened on Home returns to Home.
		host.back();
		assertTrue(host.activity() instanceof HomeActivity);
	}

	@Test
	public void homeHintsAtNewerFirmwareFromTheVersionServer() {
		// withCloud adds the version server and withGimbal(null, null) adds an unnamed gimbal, so
		// the hint can only come after the sign-up below.
		AppHost host = home().withCloud().withGimbal(null, null);
		// Takes the server entry, the version offered, a second version, and a Chinese and an
		// English message; the test looks for the English one.
		host.cloud.setVersion(CloudServer.ENTRY_GIMBAL, "1.9", "1.0", "有新的固件版本 1.9。", "New firmware 1.9 is available.");
		assertTrue(host.pumpUntil(60000, () -> host.texts().contains("Bluetooth devices")));
		host.item("bluetooth_list", 0);
		assertTrue(host.pumpUntil(60000, () -> host.shown("bluetooth_signup_usrname")));
		host.type("bluetooth_signup_usrname", "Cam1").type("bluetooth_signup_password", "123456").click("bluetooth_signup_go");
		assertTrue(host.pumpUntil(60000, () -> host.shown("bluetooth_welcome_ok")));
		host.click("bluetooth_welcome_ok");
		assertTrue(host.pumpUntil(60000, () -> host.texts().contains("New firmware 1.9 is available.")));
		host.tap(string(host, R.string.upgrdeHintConfirm));
		// Checked with no pump: the confirm tap closes the hint at once.
		assertFalse(host.texts().contains("New firmware 1.9 is available."));
		// Closed by the test itself, since this class has no @After method.
		host.close();
	}

	@Test
	public void anOlderMajorOrAnAnswerThatIsNoVersionListGivesNoHint() {
		AppHost host = home().withCloud();
		// the stand-in gimbal's loader, GCU and system firmware and hardware id
		GimbalDeviceInfoCommand.mInfo = "1.0.0.0,1.2.0.5,1.3.0.2,01020304";
		host.cloud.setVersion(CloudServer.ENTRY_GIMBAL, "0.9", "1.0", "", "Firmware 0.9.");
		// Each call uses a new UpgradeController, but mInfo is static, so all three calls see the
		// value set above.
		new UpgradeController().upgradeHint(DeviceType.Gimbal);
		// A fixed 2000 of pumping rather than pumpUntil, because the check is that the hint never
		// shows.
		host.pump(2000);
		assertFalse(host.texts().contains("Firmware 0.9."));
		host.cloud.setVersion(CloudServer.ENTRY_GIMBAL, "1.9", "1.0", "", "Firmware 1.9.");
		new UpgradeController().upgradeHint(DeviceType.Gimbal);
		// Version 1.9 does bring the hint, within 10000.
		assertTrue(host.pumpUntil(10000, () -> host.texts().contains("Firmware 1.9.")));
		host.tap(string(host, R.string.upgrdeHintConfirm));
		// the account server's answer is no version list: no hint, not even the last one again
		System.setProperty("upgrade.url", host.cloud.baseUrl() + "/ios/signin");
		new UpgradeController().upgradeHint(DeviceType.Gimbal);
		host.pump(2000);
		assertFalse(host.texts().contains("Firmware 1.9."));
		host.close();
	}
}
