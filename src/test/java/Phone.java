import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's Headless host, presses keys and commands
 * through the host's display, and reads what the screen holds.
 */
final class Phone {
	private static boolean started = false;

	/** Launches the MIDlet as the host does: the first time through Headless, then again. */
	static Displayable launch() throws Exception {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "ChEnDictionary" });
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		sync();
		return current();
	}

	/** Reaches the input screen at once: Help En, then its OK. */
	static InputCanvas inputScreen() throws Exception {
		launch();
		command("Help En");
		command("OK");
		return (InputCanvas) current();
	}

	/** Waits, as a user would, until the screen shows an instance of the given class. */
	static Displayable waitFor(Class screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		sync();
		return current();
	}

	static Displayable current() {
		return ChEnDictionary.display.getCurrent();
	}

	private static DisplayAccess host() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int keyCode) throws Exception {
		host().keyPressed(keyCode);
		host().keyReleased(keyCode);
		sync();
	}

	static void keys(int... keyCodes) throws Exception {
		for (int i = 0; i < keyCodes.length; i++) {
			key(keyCodes[i]);
		}
	}

	/** On the Pinyin screen: presses a key until it shows the letter, then FIRE keeps it. */
	static void pinyinLetter(int keyCode, char letter) throws Exception {
		for (int i = 0; i == 0 || i < 4 && !current().getTitle().endsWith(String.valueOf(letter)); i++) {
			key(keyCode);
		}
		key(-5);
	}

	static void command(String label) throws Exception {
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				host().commandAction(c, d);
				sync();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/**
	 * Waits until the host has handled every key, command and repaint queued so far, and what
	 * those queued in turn (a setCurrent).
	 */
	static void sync() throws Exception {
		onHost(() -> { });
		onHost(() -> { });
	}

	/** Runs work on the host's thread after what is queued there, and waits for it. */
	private static void onHost(Runnable work) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		ChEnDictionary.display.callSerially(() -> {
			work.run();
			done.countDown();
		});
		// An ended MIDlet's display runs nothing more.
		for (int i = 0; !done.await(50, TimeUnit.MILLISECONDS); i++) {
			if (!(MIDletBridge.getCurrentMIDlet() instanceof ChEnDictionary)) return;
			if (i == 200) throw new AssertionError("host did not answer");
		}
	}

	/** Paints a canvas into an image of the given height on the host's thread. */
	static Image screenshot(Canvas canvas, int height) throws Exception {
		Image shot = Image.createImage(canvas.getWidth(), height);
		Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		Exception[] failure = new Exception[1];
		onHost(() -> {
			try {
				paint.invoke(canvas, shot.getGraphics());
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) throw failure[0];
		return shot;
	}

	static Object field(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}
}
