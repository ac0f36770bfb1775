/*
 * Inflates each layout in LAYOUTS on its own themed context and checks that each listed id is
 * present as a view of the listed class, then confirms that dialog_iphone_title inflates to an
 * IphoneDialogView. LAYOUTS is filled once by the static initializer through layout(), as flat
 * arrays alternating an id with a class, and read back in insertion order. A second test builds
 * MainActivity through Robolectric, checks the logo immediately and the other two images after
 * advancing the main looper past two seconds, and then drives the activity to destroy.
 */
package com.dji.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.android.dialog.IphoneDialogView;
import com.dji.gimbal.ui.MainActivity;
import com.util.view.ClearableEditText;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The layouts of the splash, home frame, accounts, device dialogs and pickers: each inflates with
 * every view the code looks up in it, of the class the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndDialogLayoutsTest {

	/**
	 * Insertion order fixes the order in which layouts are inflated and checked, so the first
	 * failing layout in registration order is the one reported.
	 */
	private static final Map<Integer, Object[]> LAYOUTS = new LinkedHashMap<>();

	private static void layout(int layout, Object... idsAndClasses) {
		LAYOUTS.put(layout, idsAndClasses);
	}

	static {
		// Shared by the three iphone dialog layouts, which the code reads through the same ids, so
		// all three must contain every one of these views.
		Object[] dialog = { R.id.dialog_title, TextView.class, R.id.dialog_message, TextView.class,
				R.id.dialog_yes, Button.class, R.id.dialog_left, Button.class, R.id.dialog_right, Button.class,
				R.id.dialog_two, RelativeLayout.class, R.id.dialog_edittext, EditText.class };
		layout(R.layout.activity_main, R.id.image_logo, ImageView.class, R.id.image_wkm, ImageView.class,
				R.id.image_assistant, ImageView.class);
		layout(R.layout.activity_home, R.id.homeFlipper, ViewFlipper.class, R.id.image_connect, ImageView.class,
				R.id.image_transport, ImageView.class, R.id.topbar_error_icon, ImageView.class,
				R.id.home_mode, TextView.class);
		layout(R.layout.activity_root, R.id.tabhost, TabHost.class, R.id.tab1, LinearLayout.class,
				R.id.tab2, LinearLayout.class, R.id.tab3, LinearLayout.class, R.id.tab4, LinearLayout.class,
				R.id.text_title, TextView.class, R.id.tabbar_error_icon, ImageView.class,
				R.id.ioc_helper_entry, View.class);
		layout(R.layout.tab_indicator, R.id.icon, ImageView.class, R.id.text_title, TextView.class);
		layout(R.layout.activity_more_accounts, R.id.accounts_email_edit, ClearableEditText.class,
				R.id.accounts_password_edit, ClearableEditText.class, R.id.accounts_login, Button.class,
				R.id.accounts_home_entry, Button.class, R.id.create_user_textview, TextView.class,
				R.id.forgotPassword_textview, TextView.class, R.id.forgotPassword_ImageView, ImageView.class,
				R.id.accounts_forgotPassword_relativeLayout, RelativeLayout.class,
				R.id.create_relativeLayout, RelativeLayout.class);
		layout(R.layout.activity_more_accounts_register, R.id.accounts_register_email_edit, ClearableEditText.class,
				R.id.accounts_register_password_edit, ClearableEditText.class,
				R.id.accounts_register_finish, Button.class, R.id.accounts_register_home_entry, Button.class);
		layout(R.layout.bluetooth_scanning, R.id.bluetooth_scanning, ProgressBar.class);
		layout(R.layout.bluetooth_list_dialog, R.id.bluetooth_list, ListView.class,
				R.id.bluetooth_list_dialog_close, Button.class, R.id.bluetooth_list_dialog_image_close, ImageView.class,
				R.id.bluetooth_keep_scanning, ProgressBar.class);
		layout(R.layout.bluetooth_list_item, R.id.bluetooth_listitem_caption, TextView.class,
				R.id.bluetooth_listitem_locker, ImageView.class, R.id.bluetooth_listitem_arrow, View.class,
				R.id.bluetooth_listitem_signal, View.class);
		layout(R.layout.bluetooth_scanning_failed, R.id.ScanFailed_Caption, TextView.class,
				R.id.ScanFailed_Cancel, Button.class, R.id.ScanFailed_Retry, Button.class);
		// Registered with no pairs, so the inner loop does nothing and this layout only has to
		// inflate without throwing.
		layout(R.layout.bluetooth_newly);
		layout(R.layout.bluetooth_signup, R.id.bluetooth_signup_usrname, EditText.class,
				R.id.bluetooth_signup_password, EditText.class, R.id.bluetooth_signup_back, Button.class,
				R.id.bluetooth_signup_go, Button.class);
		layout(R.layout.bluetooth_loggedin, R.id.bluetooth_welcome_name, TextView.class,
				R.id.bluetooth_welcome_ok, Button.class);
		layout(R.layout.bluetooth_signin, R.id.bluetooth_signin_error_tip, TextView.class,
				R.id.bluetooth_signin_name, TextView.class, R.id.bluetooth_signin_password, EditText.class,
				R.id.bluetooth_signin_back, Button.class, R.id.bluetooth_signin_go, Button.class);
		layout(R.layout.bluetooth_manager, R.id.bluetooth_manager_back, Button.class,
				R.id.bluetooth_manager_list, ListView.class, R.id.blt_loading_process, ProgressBar.class,
				R.id.blt_manager_switcher, ToggleButton.class);
		layout(R.layout.bluetooth_manager_list_item, R.id.blt_mgr_el_caption, TextView.class,
				R.id.blt_mgr_el_locker, ImageView.class, R.id.blt_mgr_el_setting, ImageView.class);
		layout(R.layout.bluetooth_manager_signin, R.id.blt_mgr_signin_title, TextView.class,
				R.id.blt_mgr_signin_back, Button.class, R.id.blt_mgr_signin_save, Button.class,
				R.id.blt_mgr_signin_devname, EditText.class, R.id.blt_mgr_signin_pw, EditText.class);
		layout(R.layout.bluetooth_tips_dialog, R.id.tips_Cancel, Button.class, R.id.tips_Retry, Button.class);
		layout(R.layout.alert_dialog_bottom, R.id.title_dialog_textview, TextView.class,
				R.id.cancel_dialog_btn, Button.class, R.id.sure_dialog_btn, Button.class);
		layout(R.layout.dialog_iphone, dialog);
		layout(R.layout.dialog_iphone_title, dialog);
		layout(R.layout.dialog_iphone_edittext, dialog);
		layout(R.layout.spanumberpicker_layout, R.id.numberPicker, NumberPicker.class,
				R.id.spanumberpicker_write, Button.class, R.id.spanumberpicker_cancel, ImageView.class);
		layout(R.layout.spanumberpicker2_layout, R.id.numberPicker2, NumberPicker2.class,
				R.id.spanumberpicker_write, Button.class, R.id.spanumberpicker_cancel, ImageView.class);
		layout(R.layout.keyboard_layout, R.id.keyboard_btn0, Button.class, R.id.keyboard_btn1, Button.class,
				R.id.keyboard_btn2, Button.class, R.id.keyboard_btn3, Button.class, R.id.keyboard_btn4, Button.class,
				R.id.keyboard_btn5, Button.class, R.id.keyboard_btn6, Button.class, R.id.keyboard_btn7, Button.class,
				R.id.keyboard_btn8, Button.class, R.id.keyboard_btn9, Button.class, R.id.keyboard_btn_dot, Button.class,
				R.id.keyboard_btn_del, ImageButton.class, R.id.keyboard_btn_left, ImageButton.class,
				R.id.keyboard_right, ImageButton.class, R.id.spanumberpicker_write, Button.class,
				R.id.spanumberpicker_cancel, ImageView.class, R.id.title_caption_layout, RelativeLayout.class);
		layout(R.layout.button_add_reduce_view, R.id.button_add, ImageView.class, R.id.button_reduce, ImageView.class);
		layout(R.layout.seekbar_view, R.id.mciobar_seekbar_bg_main_left, ImageView.class,
				R.id.mciobar_seekbar_bg_main_right, ImageView.class, R.id.mciobar_seekbar_bg_main_center, ImageView.class,
				R.id.main_controller_output_bar_imageview, ImageView.class,
				R.id.main_controller_output_bar_imageview_move, ImageView.class);
		layout(R.layout.remote_takeon_window, R.id.turnon_hand, ImageView.class, R.id.turnon_mc_bg, ImageView.class,
				R.id.turnon_mc_point, ImageView.class, R.id.turnon_cancel_button, Button.class);
	}

	/**
	 * Inflates with a FrameLayout parent and attachToRoot false, so the root's layout params are
	 * resolved against a parent but the root is not added to it and is returned itself.
	 */
	private static View inflate(int layout) {
		Context app = RuntimeEnvironment.getApplication();
		// A context of its own per layout: IphoneDialogView sets its own theme on the context.
		Context context = new ContextThemeWrapper(app, R.style.AppTheme);
		// A new FrameLayout per call keeps layouts from sharing a parent.
		return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
	}

	/**
	 * Each id is searched only under the root of its own layout, so an id listed for several
	 * layouts must be present in each of them.
	 */
	@Test
	public void eachLayoutHasTheViewsTheCodeLooksUp() {
		for (Map.Entry<Integer, Object[]> e : LAYOUTS.entrySet()) {
			// The entry name is looked up once per layout and used only in failure messages.
			String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(e.getKey());
			View root = inflate(e.getKey());
			Object[] pairs = e.getValue();
			for (int i = 0; i < pairs.length; i += 2) {
				int id = (Integer) pairs[i];
				Class<?> type = (Class<?>) pairs[i + 1];
				View v = root.findViewById(id);
				// The id's name comes from the themed context's resources, which wrap the same app
				// resources used for the layout name.
				String what = name + "/" + root.getResources().getResourceEntryName(id);
				assertNotNull(what + " missing", v);
				assertTrue(what + " is " + v.getClass().getName() + ", not " + type.getName(), type.isInstance(v));
			}
		}
		// Inflates afresh because the loop keeps no views; the check holds only when the layout's
		// root element is that custom class.
		assertTrue(inflate(R.layout.dialog_iphone_title) instanceof IphoneDialogView);
	}

	@Test
	public void splashOpensAndShowsItsImages() {
		// setup drives create, start and resume and makes the activity visible, so its views are
		// laid out before the lookups.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity splash = controller.get();
		ImageView logo = (ImageView) splash.findViewById(R.id.image_logo);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertNotNull(logo.getDrawable());
		// A positive intrinsic width shows a real image was loaded rather than an empty drawable.
		assertTrue(logo.getDrawable().getIntrinsicWidth() > 0);
		// The product image and the banner appear 2 s after the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// 2100 ms runs the paused main looper 100 ms past the 2 s mark, so tasks posted for that
		// moment have run before the two images are checked.
		for (int id : new int[] { R.id.image_wkm, R.id.image_assistant }) {
			ImageView image = (ImageView) splash.findViewById(id);
			assertEquals(View.VISIBLE, image.getVisibility());
			assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
		}
		// The static accessor must return this very instance while it is alive.
		assertSame(splash, MainActivity.getIntance());
		// Ends the lifecycle so the activity does not outlive the test.
		controller.pause().stop().destroy();
	}
}
