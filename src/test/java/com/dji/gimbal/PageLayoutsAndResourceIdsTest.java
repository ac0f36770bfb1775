/*
 * Checks with Robolectric that AssistantProvider, once created, inflates every layout in
 * PROVIDER_LAYOUTS and that each page in PAGES holds each listed id as a view of the listed class.
 * It also checks that every resource reference written in the main sources still resolves to a
 * resource of the same type and name. PAGES is filled once by the static initializer through
 * page(), as flat arrays that alternate an id with a class, and the first test walks them in
 * insertion order. The provider test depends on static fields of AssistantProvider, so it resets
 * them before creating the provider and then polls until the loader reports completion. The source
 * scan resolves src/main/java against the working directory, so it only finds the sources when run
 * from the directory that holds that tree.
 */
package com.dji.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.util.view.ClearableEditText;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Gimbal, Control, Viewer and More pages that AssistantProvider inflates at start, and every
 * resource name the code uses, pinned to its committed id.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLayoutsAndResourceIdsTest {

	/** Every layout AssistantProvider.UILoader inflates, in its order. */
	private static final int[] PROVIDER_LAYOUTS = { R.layout.bluetooth_scanning, R.layout.bluetooth_list_dialog,
			R.layout.bluetooth_scanning_failed, R.layout.bluetooth_newly, R.layout.bluetooth_signup,
			R.layout.bluetooth_loggedin, R.layout.bluetooth_signin, R.layout.bluetooth_manager,
			R.layout.bluetooth_manager_signin, R.layout.activity_home, R.layout.activity_root, R.layout.activity_gimbal,
			R.layout.activity_gimbal_motor, R.layout.activity_gimbal_endpoint, R.layout.activity_gimbal_manual,
			R.layout.activity_gimbal_follow, R.layout.activity_gimbal_channels, R.layout.activity_control,
			R.layout.activity_control_expo, R.layout.activity_control_smoothing, R.layout.activity_control_settings,
			R.layout.activity_control_window, R.layout.activity_viewer, R.layout.activity_more,
			R.layout.activity_more_import_export, R.layout.activity_help, R.layout.activity_more_about,
			R.layout.activity_more_about_disclaimer, R.layout.activity_more_faq, R.layout.activity_more_accounts,
			R.layout.activity_more_accounts_register, R.layout.activity_more_information, R.layout.activity_more_error,
			R.layout.activity_more_feedbook, R.layout.bluetooth_tips_dialog };

	/** The Gimbal, Control, Viewer and More pages: the ids the code looks up in each and the class it casts each to. */
	private static final Map<Integer, Object[]> PAGES = new LinkedHashMap<>();

	/**
	 * Stores the id/class array under the layout id; because PAGES is a LinkedHashMap, pages are
	 * checked and failures reported in registration order, and registering the same layout twice
	 * would replace the earlier array rather than extend it.
	 */
	private static void page(int layout, Object... idsAndClasses) {
		PAGES.put(layout, idsAndClasses);
	}

	static {
		// One array serves the expo, smoothing and window control pages below, which the code
		// reads through the same ids; the same instance sits under three keys and is only ever
		// read, never modified.
		Object[] window = { R.id.window_back, Button.class, R.id.ioc_helper_entry, View.class,
				R.id.window_scrollview, ScrollView.class, R.id.window_scrollview_layout, RelativeLayout.class,
				R.id.onboard_joystick_pan, TextView.class, R.id.onboard_joystick_tilt, TextView.class,
				R.id.remote_operator_pan, TextView.class, R.id.remote_operator_tilt, TextView.class };
		// Even indices hold ids and odd indices the expected class; a View.class entry only
		// demands that the id exists, since any found view is a View.
		page(R.layout.activity_gimbal, R.id.rLayout_motor, View.class, R.id.rLayout_follow, View.class,
				R.id.rLayout_manualfollow, RelativeLayout.class);
		page(R.layout.activity_control, R.id.rLayout_endpoint, View.class, R.id.rLayout_channels, View.class,
				R.id.rLayout_window, View.class, R.id.rLayout_expo, View.class, R.id.rLayout_smoothing, View.class,
				R.id.rLayout_settings, View.class);
		// The back button, ioc_helper_entry and scroll container repeat on every gimbal settings
		// page, followed here by the save dialog views and six TextViews for each of pan, tilt and
		// roll.
		page(R.layout.activity_gimbal_motor, R.id.motor_back, Button.class, R.id.ioc_helper_entry, View.class,
				R.id.motor_scrollview, ScrollView.class, R.id.motor_scrollview_layout, RelativeLayout.class,
				R.id.auto_calibrate, TextView.class, R.id.motor_camera_tpye_custom, TextView.class,
				R.id.motor_camera_tpye_selector, TextView.class, R.id.motor_save_ok, TextView.class,
				R.id.motor_save_tip, TextView.class, R.id.motor_save_dlg, View.class, R.id.motor_save_dlg_cover, View.class,
				R.id.pan_stiffness, TextView.class, R.id.pan_strength, TextView.class, R.id.pan_outfilter, TextView.class,
				R.id.pan_anticipatory, TextView.class, R.id.pan_power, TextView.class, R.id.pan_atti, TextView.class,
				R.id.tilt_stiffness, TextView.class, R.id.tilt_strength, TextView.class, R.id.tilt_outfilter, TextView.class,
				R.id.tilt_anticipatory, TextView.class, R.id.tilt_power, TextView.class, R.id.tilt_atti, TextView.class,
				R.id.roll_stiffness, TextView.class, R.id.roll_strength, TextView.class, R.id.roll_outfilter, TextView.class,
				R.id.roll_anticipatory, TextView.class, R.id.roll_power, TextView.class, R.id.roll_atti, TextView.class);
		page(R.layout.activity_gimbal_endpoint, R.id.endpoint_back, Button.class, R.id.ioc_helper_entry, View.class,
				R.id.endpoint_scrollview, ScrollView.class, R.id.endpoint_scrollview_layout, RelativeLayout.class,
				R.id.pan_left, TextView.class, R.id.pan_right, TextView.class, R.id.tilt_up, TextView.class,
				R.id.tilt_down, TextView.class, R.id.test_pan_endpoint, TextView.class, R.id.test_tilt_endpoint, TextView.class);
		// The outfilter ids also appear on the motor page; findViewById searches only under each
		// page's own root, so the same id may be checked in several layouts independently.
		page(R.layout.activity_gimbal_manual, R.id.manual_back, Button.class, R.id.ioc_helper_entry, View.class,
				R.id.manualfollow_scrollview, ScrollView.class, R.id.manualfollow_scrollview_layout, RelativeLayout.class,
				R.id.yaw_manualfollow, ImageButton.class, R.id.pitch_manualfollow, ImageButton.class,
				R.id.pan_outfilter, TextView.class, R.id.tilt_outfilter, TextView.class, R.id.roll_outfilter, TextView.class);
		page(R.layout.activity_gimbal_follow, R.id.follow_back, Button.class, R.id.ioc_helper_entry, View.class,
				R.id.follow_scrollview, ScrollView.class, R.id.follow_scrollview_layout, RelativeLayout.class,
				R.id.follow_mode, ImageButton.class, R.id.pan_follow_mode, ImageButton.class,
				R.id.tilt_follow_mode, ImageButton.class, R.id.roll_follow_mode, ImageButton.class,
				R.id.follow_switch_ronin_layout, RelativeLayout.class, R.id.follow_switch_ronin_mini_layout, LinearLayout.class,
				R.id.relativeLayout2, RelativeLayout.class, R.id.line4, LinearLayout.class,
				R.id.tv_configuration, TextView.class, R.id.tv_test, TextView.class,
				R.id.pan_speed, TextView.class, R.id.pan_window, TextView.class, R.id.pan_acc, TextView.class,
				R.id.tilt_speed, TextView.class, R.id.tilt_window, TextView.class, R.id.tilt_acc, TextView.class,
				R.id.roll_speed, TextView.class, R.id.roll_window, TextView.class, R.id.roll_acc, TextView.class,
				R.id.test_pan_speed, TextView.class, R.id.test_tilt_speed, TextView.class, R.id.test_roll_speed, TextView.class);
		// The eight nr ids and eight channel_slider ids, numbered 0 through 7, must be TextViews
		// and ImageViews respectively.
		page(R.layout.activity_gimbal_channels, R.id.channels_back, Button.class, R.id.ioc_helper_entry, View.class,
				R.id.channels_scrollview, ScrollView.class, R.id.channels_scrollview_layout, RelativeLayout.class,
				R.id.stick_ch0, TextView.class, R.id.stick_ch1, TextView.class, R.id.stick_ch3, TextView.class,
				R.id.stick_ch4, TextView.class,
				R.id.nr0, TextView.class, R.id.nr1, TextView.class, R.id.nr2, TextView.class, R.id.nr3, TextView.class,
				R.id.nr4, TextView.class, R.id.nr5, TextView.class, R.id.nr6, TextView.class, R.id.nr7, TextView.class,
				R.id.channel_slider0, ImageView.class, R.id.channel_slider1, ImageView.class,
				R.id.channel_slider2, ImageView.class, R.id.channel_slider3, ImageView.class,
				R.id.channel_slider4, ImageView.class, R.id.channel_slider5, ImageView.class,
				R.id.channel_slider6, ImageView.class, R.id.channel_slider7, ImageView.class);
		// Because these three entries share the window array, adding or changing an id there
		// changes the check for all three pages.
		page(R.layout.activity_control_expo, window);
		page(R.layout.activity_control_smoothing, window);
		page(R.layout.activity_control_window, window);
		// The header ids match the shared window array, but this page lists its own speed choices
		// in place of the joystick and operator labels, and lb_tilt and lb_roll only have to
		// exist.
		page(R.layout.activity_control_settings, R.id.window_back, Button.class, R.id.ioc_helper_entry, View.class,
				R.id.window_scrollview, ScrollView.class, R.id.window_scrollview_layout, RelativeLayout.class,
				R.id.remote_operator, TextView.class, R.id.onboard_controller, TextView.class,
				R.id.control_combined, TextView.class, R.id.control_independent, TextView.class,
				R.id.lb_pan, TextView.class, R.id.lb_tilt, View.class, R.id.lb_roll, View.class,
				R.id.pan_fast, TextView.class, R.id.pan_normal, TextView.class, R.id.pan_slow, TextView.class,
				R.id.tilt_fast, TextView.class, R.id.tilt_normal, TextView.class, R.id.tilt_slow, TextView.class,
				R.id.roll_fast, TextView.class, R.id.roll_normal, TextView.class, R.id.roll_slow, TextView.class);
		// The chart container must be a FrameLayout; the rest are the live power, attitude and
		// status readouts.
		page(R.layout.activity_viewer, R.id.ViewChartRL, FrameLayout.class, R.id.power_operator, TextView.class,
				R.id.atti_operator, TextView.class, R.id.view_pan_power, TextView.class, R.id.view_tilt_power, TextView.class,
				R.id.view_roll_power, TextView.class, R.id.view_pan_atti, TextView.class, R.id.view_tilt_atti, TextView.class,
				R.id.view_roll_atti, TextView.class, R.id.view_voltage, TextView.class, R.id.view_power, TextView.class,
				R.id.view_temp, TextView.class, R.id.view_runtime, TextView.class);
		// Most More rows pair a RelativeLayout with an ImageView icon and a TextView caption, each
		// switch must be a ToggleButton, and the rows listed as View.class only have to exist.
		page(R.layout.activity_more, R.id.accounts_relativeLayout, RelativeLayout.class, R.id.accounts_ImageView, ImageView.class,
				R.id.accounts_text, TextView.class, R.id.accounts_email, TextView.class,
				R.id.bluetooth_manager_entry, RelativeLayout.class, R.id.bluetooth_manager_icon_textview, TextView.class,
				R.id.hardware_ImageView, ImageView.class,
				R.id.briefcase_mode_switch, ToggleButton.class, R.id.motor_kill_switch, ToggleButton.class,
				R.id.roll_kill_relativeLayout, RelativeLayout.class, R.id.roll_kill_switch, ToggleButton.class,
				R.id.receiver_kill_relativeLayout, RelativeLayout.class, R.id.receiver_kill_switch, ToggleButton.class,
				R.id.silent_enable_relativeLayout, RelativeLayout.class, R.id.silent_enable_switch, ToggleButton.class,
				R.id.auto_sleep_relativeLayout, View.class, R.id.auto_sleep_switch, ToggleButton.class,
				R.id.camera_base_invert_relativeLayout, View.class, R.id.camera_base_invert_switch, ToggleButton.class,
				R.id.fast_follow_relativeLayout, View.class, R.id.fast_follow_manual, TextView.class,
				R.id.fast_follow_vehicle, TextView.class,
				R.id.calibrate_center_relativeLayout, RelativeLayout.class, R.id.calibrate_system_relativeLayout, RelativeLayout.class,
				R.id.balance_test_relativeLayout, RelativeLayout.class, R.id.device_activation_relativeLayout, RelativeLayout.class,
				R.id.briefcase_mode_relativeLayout, RelativeLayout.class, R.id.briefcase_mode_text, TextView.class,
				R.id.reset_all_settings_relativeLayout, RelativeLayout.class, R.id.reset_all_settings_ImageView, ImageView.class,
				R.id.reset_all_settings_icon_textview, TextView.class, R.id.information_relativeLayout, View.class,
				R.id.error_relativeLayout, RelativeLayout.class, R.id.error_ImageView, ImageView.class,
				R.id.error_text, TextView.class, R.id.more_error_item_caption, TextView.class,
				R.id.about_relativeLayout, RelativeLayout.class, R.id.about_ImageView, ImageView.class,
				R.id.about_icon_text, TextView.class, R.id.faq_relativeLayout, RelativeLayout.class,
				R.id.faq_ImageView, ImageView.class, R.id.faq_icon_textview, TextView.class,
				R.id.feedback_relativeLayout, RelativeLayout.class, R.id.feedback_ImageView, ImageView.class,
				R.id.feedback_icon_textview, TextView.class, R.id.rate_wm_relativeLayout, RelativeLayout.class,
				R.id.rate_wm_ImageView, ImageView.class, R.id.rate_wm_icon_textview, TextView.class,
				R.id.wiki_relativeLayout, RelativeLayout.class);
		page(R.layout.activity_more_import_export, R.id.import_export_add_btn, Button.class,
				R.id.import_export_home_btn, Button.class, R.id.import_export_list, ListView.class);
		// The help page and the three after it are checked only for their single home button.
		page(R.layout.activity_help, R.id.help_home_entry, Button.class);
		page(R.layout.activity_more_about, R.id.help_home_entry, Button.class, R.id.textVersion, TextView.class,
				R.id.Website, TextView.class, R.id.about_help_document_relativeLayout, RelativeLayout.class,
				R.id.about_help_document_ImageView, ImageView.class, R.id.about_help_document_icon, TextView.class,
				R.id.about_disclaimer_relativeLayout, RelativeLayout.class, R.id.about_disclaimer_ImageView, ImageView.class,
				R.id.about_disclaimer_icon, TextView.class);
		page(R.layout.activity_more_about_disclaimer, R.id.disclaimer_home_entry, Button.class);
		page(R.layout.activity_more_faq, R.id.faq_home_entry, Button.class);
		page(R.layout.activity_more_information, R.id.information_home_entry, Button.class,
				R.id.hardwareID_textView, TextView.class, R.id.loader_textView, TextView.class,
				R.id.firmware_textView, TextView.class, R.id.system_hardwareID_textView, TextView.class,
				R.id.system_loader_textView, TextView.class, R.id.system_firmware_textView, TextView.class);
		page(R.layout.activity_more_error, R.id.error_home_entry, Button.class, R.id.error_title, TextView.class,
				R.id.error_content, TextView.class);
		// The three header fields must be ClearableEditText, and isInstance tests against that
		// custom class, while common_editText only has to be some EditText.
		page(R.layout.activity_more_feedbook, R.id.rate_wm_assistant_home_entry, Button.class,
				R.id.rate_wm_assistant_home_finish, Button.class, R.id.addressee_editText, ClearableEditText.class,
				R.id.sendCC_editText, ClearableEditText.class, R.id.theme_editText, ClearableEditText.class,
				R.id.common_editText, EditText.class);
	}

	/**
	 * Waits at most about 30 seconds (600 polls of 50 ms) for the loader, then requires every
	 * provider layout to be retrievable and every page to hold its listed views.
	 */
	@Test
	public void providerInflatesEveryPageWithTheViewsTheCodeLooksUp() throws InterruptedException {
		// Both fields are static, so a value left by an earlier test in the same JVM could end the
		// wait at once or leave old views in the map; clearing them means only this provider's
		// loading is observed.
		AssistantProvider.mLayoutLoaded = false;
		AssistantProvider.viewMap.clear();
		// Creating the provider is what starts the loading; the string is the authority
		// Robolectric registers the provider under.
		Robolectric.buildContentProvider(AssistantProvider.class).create("assistant.ui.provider");
		// UILoader runs on its own thread and sets mLayoutLoaded once it has set up the observers.
		for (int i = 0; i < 600 && !AssistantProvider.mLayoutLoaded; i++)
			Thread.sleep(50);
		// The flag is read once more after the loop so a timeout fails with this message instead
		// of a later null failure.
		assertTrue("the provider's layout loader did not finish", AssistantProvider.mLayoutLoaded);

		// The resources are used only to turn ids into entry names for the failure messages.
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// All 35 layouts must yield a non-null value from getView; a failure names the layout,
		// such as bluetooth_signin did not inflate.
		for (int layout : PROVIDER_LAYOUTS)
			assertNotNull(res.getResourceEntryName(layout) + " did not inflate", AssistantProvider.getView(layout));
		for (Map.Entry<Integer, Object[]> e : PAGES.entrySet()) {
			// Every PAGES key also appears in PROVIDER_LAYOUTS, so the loop above has already
			// shown this lookup is non-null before the cast.
			View root = (View) AssistantProvider.getView(e.getKey());
			Object[] pairs = e.getValue();
			// Steps by two over id/class pairs; an odd-length array would throw
			// ArrayIndexOutOfBoundsException when it reached the last id.
			for (int i = 0; i < pairs.length; i += 2) {
				View v = root.findViewById((Integer) pairs[i]);
				Class<?> type = (Class<?>) pairs[i + 1];
				// Builds a prefix such as activity_gimbal_motor/pan_power so each failure names
				// both the page and the view.
				String what = res.getResourceEntryName(e.getKey()) + "/" + res.getResourceEntryName((Integer) pairs[i]);
				assertNotNull(what + " missing", v);
				// isInstance accepts subclasses, so a ToggleButton satisfies a TextView entry; the
				// message gives the class actually found.
				assertTrue(what + " is " + v.getClass().getName() + ", not " + type.getName(), type.isInstance(v));
			}
		}
	}

	/** Each R name the app's code uses resolves, through its committed id, to a resource of that name. */
	@Test
	public void everyResourceTheCodeUsesHasItsCommittedId() throws Exception {
		// Matches R.type.name for the eight listed types, allowing whitespace around the dots; the
		// lookbehind rejects a preceding word character or dot, so android.R.string.ok is skipped
		// while (R.id.x) still counts. Group 1 captures the type and group 2 the name.
		Pattern use = Pattern.compile("(?<![\\w.])R\\s*\\.\\s*(anim|color|drawable|id|layout|raw|string|style)\\s*\\.\\s*(\\w+)");
		// A TreeSet removes repeats across files and sorts the names, so the list of mismatches
		// comes out in a stable order.
		TreeSet<String> names = new TreeSet<>();
		List<Path> sources = new ArrayList<>();
		// try-with-resources closes the stream that Files.walk keeps open over the directory tree.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Path.endsWith compares trailing name elements, so only com/dji/gimbal/R.java is left
			// out and every other Java source is scanned.
			files.filter(p -> p.toString().endsWith(".java") && !p.endsWith(Paths.get("com/dji/gimbal/R.java")))
					.forEach(sources::add);
		}
		for (Path p : sources) {
			Matcher m = use.matcher(read(p));
			while (m.find())
				names.add(m.group(1) + "/" + m.group(2));
		}
		// A floor on the count catches a scan that stops matching or finds too few sources, which
		// would otherwise let the checks below pass on almost nothing.
		assertTrue(names.size() > 500);

		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> wrong = new ArrayList<>();
		for (String name : names) {
			// Splits a name such as id/pan_power at its only slash into type id and entry
			// pan_power; the regex groups contain no slash, so there is never a second one.
			String type = name.substring(0, name.indexOf('/'));
			String entry = name.substring(name.indexOf('/') + 1);
			// Reads the static int through reflection from the nested class named by the type; a
			// name used in source but absent there throws NoSuchFieldException and ends the test
			// instead of being added to wrong.
			int id = Class.forName("com.dji.gimbal.R$" + type).getField(entry).getInt(null);
			try {
				// Both the entry name and the type must match what Resources reports for that id,
				// so an id that now points elsewhere is recorded with the full name it resolves
				// to.
				if (!entry.equals(res.getResourceEntryName(id)) || !type.equals(res.getResourceTypeName(id)))
					wrong.add(name + " -> " + res.getResourceName(id));
			} catch (Resources.NotFoundException e) {
				// An id with no resource at all is recorded rather than thrown, so a single run
				// lists every problem.
				wrong.add(name + " undefined");
			}
		}
		// Comparing with an empty list makes a failure print every mismatch at once.
		assertEquals("resources missing or not at their committed id", new ArrayList<String>(), wrong);
	}

	/**
	 * Decodes as UTF-8 regardless of the platform default and rethrows IOException unchecked so
	 * the scanning loop needs no try block.
	 */
	private static String read(Path p) {
		try {
			return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
