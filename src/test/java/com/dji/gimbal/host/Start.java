/*
 * Runs a scripted session. It sets up the cloud server and the gimbal from system properties,
 * launches the app, then reads the steps file line by line and maps each step's first word to an
 * AppHost call. After every step it prints the screen's texts, any running services and any new
 * intents sent to other apps. The host variable is replaced on start, since relaunch returns a new
 * AppHost. Once the app has ended, any step other than start ends the run.
 */
package com.dji.gimbal.host;

import assistant.core.util.DeviceType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.CloudServer;

/**
 * The start command: `mvn -B -q test -Dtest=Start -Dsteps=FILE` (see README). It starts the app
 * with AppHost, then follows the steps file, one step a line (# starts a comment):
 * click VIEW_ID | tap TEXT | item LIST_ID N | type VIEW_ID TEXT | enter TEXT (into the focused field) | pick PICKER_ID VALUE | back |
 * wait MS | shot NAME | gimbal off | gimbal on | gimbal set NAME VALUE | start (after the app has ended, a person starts it again).
 * It starts the stand-in account server and a stand-in gimbal: a new one, or with -Dgimbal.name=NAME
 * (and -Dgimbal.password=PW, 123456 by default) one that has been set up before; -Dfirmware.latest=GCU,IMU
 * sets the latest firmware the stand-in version server names.
 * After each step it prints the texts on the screen; shot writes target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

	@Test
	public void run() throws Exception {
		// Without -Dsteps, the example steps file beside this class is used.
		String steps = System.getProperty("steps", "src/test/java/com/dji/gimbal/host/example.steps");
		AppHost host = new AppHost().withCloud();
		String known = System.getProperty("gimbal.name");
		// the model, -Dgimbal.type=Gimbal (default), RoninM or RoninMX
		host.withGimbal(DeviceType.valueOf(System.getProperty("gimbal.type", "Gimbal")), known, System.getProperty("gimbal.password", "123456"));
		// the version server's latest gimbal firmware, -Dfirmware.latest=GCU,IMU (e.g. 1.9,1.0)
		String latest = System.getProperty("firmware.latest");
		if (latest != null) {
			String[] v = latest.split(",");
			// Splitting "1.9,1.0" gives GCU "1.9" and IMU "1.0"; the last two arguments are the
			// notice texts, and both name the GCU version.
			host.cloud.setVersion(CloudServer.ENTRY_GIMBAL, v[0], v[1], "有新的固件版本 " + v[0] + "。", "New firmware " + v[0] + " is available.");
		}
		// One pump lets the launcher activity's first work run before the first screen is printed.
		host.launch().pump(100);
		show(host, "start");
		for (String line : Files.readAllLines(new File(steps).toPath())) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// The split stops at three words, so the last keeps its spaces: "type name hello
			// world" types "hello world".
			String[] w = line.split("\\s+", 3);
			if (host.exited && !w[0].equals("start"))
				break;
			switch (w[0]) {
			case "click": host.click(w[1]); break;
			// The text is taken from the line itself, after the four characters of "tap", so a
			// label of several words keeps every space.
			case "tap": host.tap(line.substring(4).trim()); break;
			case "item": host.item(w[1], Integer.parseInt(w[2])); break;
			case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
			case "enter": host.enter(line.substring(5).trim()); break;
			case "pick": host.pick(w[1], Integer.parseInt(w[2])); break;
			case "gimbal":
				// "off" and "set" are checked by name and any other word powers the gimbal on; for
				// set, w[2] holds "NAME VALUE" and is split again, with the value read as a
				// double.
				if (w[1].equals("off"))
					host.gimbal.powerOff();
				else if (w[1].equals("set")) // gimbal set NAME VALUE: the gimbal's own reading changes
					host.gimbal.setParameter(w[2].split("\\s+")[0], Double.parseDouble(w[2].split("\\s+")[1]));
				else
					host.gimbal.powerOn();
				host.pump(100);
				break;
			case "back": host.back(); break;
			// relaunch returns a new host, which later steps and show then use; it throws if the
			// app has not ended.
			case "start": host = host.relaunch().pump(100); break;
			case "wait": host.pump(Long.parseLong(w[1])); break;
			// Skipped when no activity is on screen, because shot draws over the top activity's
			// window.
			case "shot": if (host.activity() != null) host.shot(new File("target/screens/" + w[1] + ".png")); break;
			default: throw new IllegalArgumentException("unknown step: " + line);
			}
			show(host, line);
		}
		host.close();
	}

	private static void show(AppHost host, String step) {
		// An ended app shows nothing, so texts is not called for it.
		List<String> texts = host.exited ? List.of() : host.texts();
		String screen = host.exited ? "the app has ended" : host.activity() == null ? "no screen" : host.activity().getClass().getSimpleName();
		System.out.println("> " + step + "\n  [" + screen + "] " + String.join(" | ", texts)
				+ (host.services.isEmpty() ? "" : "\n  services: " + host.services.keySet()));
		// what the app handed to other apps (browser, store, mail) since the last step
		for (; shownOutside < host.outside.size(); shownOutside++)
			System.out.println("  to another app: " + describe(host.outside.get(shownOutside)));
	}

	/** The intent as a URI, with the extras a URI leaves out: wrapped intents (a chooser's) and lists of texts. */
	private static String describe(android.content.Intent intent) {
		// toUri leaves out Intent and String[] extras, so they are added after it, and nested
		// intents are described the same way.
		StringBuilder out = new StringBuilder(intent.toUri(0));
		if (intent.getExtras() != null)
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				if (value instanceof android.content.Intent)
					out.append(" ").append(key).append("=[").append(describe((android.content.Intent) value)).append("]");
				else if (value instanceof String[])
					out.append(" ").append(key).append("=").append(java.util.Arrays.toString((String[]) value));
			}
		return out.toString();
	}

	/**
	 * Static and only ever growing, so each outside intent is printed once, even across a relaunch
	 * that carries the list over.
	 */
	private static int shownOutside;
}
