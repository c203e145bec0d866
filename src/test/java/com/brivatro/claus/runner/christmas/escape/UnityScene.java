package com.brivatro.claus.runner.christmas.escape;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kovacnicaCmsLibrary.CMSMain;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity scene's part: starts the activity, then calls on it each line of the file that
 * -Dscene names ("MethodName arg..."), with the -Dads action IDs ready in the CMS, and prints what
 * reached Unity, the CMS and analytics.
 * Run with: mvn -q test -Dtest=UnityScene -Dscene=FILE -Dads=ID,ID...
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScene {

	/**
	 * Index of the next log to print, so each print shows only new lines.
	 */
	private int printed;

	private void print() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; printed < logs.size(); printed++) {
			ShadowLog.LogItem log = logs.get(printed);
			if (Set.of("Unity", "CMS", "Flurry").contains(log.tag))
				System.out.println("  " + log.tag + ": " + log.msg);
		}
	}

	@Test
	public void play() throws Exception {
		System.out.println("> launch");
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		print();
		// Without -Dads, split gives one empty ID.
		CMSMain.readyActionIDs.addAll(Arrays.asList(System.getProperty("ads", "").split(",")));
		// Without -Dscene, Paths.get gets null and throws.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("scene")))) {
			if (line.isBlank())
				continue;
			System.out.println("> " + line);
			String[] words = line.trim().split("\\s+");
			// Every argument is a String, so only public methods taking that many Strings can be
			// named; others throw NoSuchMethodException.
			Class<?>[] types = new Class<?>[words.length - 1];
			Arrays.fill(types, String.class);
			Method method = UnityPlayerActivity.class.getMethod(words[0], types);
			method.invoke(controller.get(), (Object[]) Arrays.copyOfRange(words, 1, words.length));
			// Runs queued main-looper work before the lines are printed.
			shadowOf(Looper.getMainLooper()).idle();
			print();
		}
		System.out.println("> end");
		controller.pause().stop().destroy();
		print();
	}
}
