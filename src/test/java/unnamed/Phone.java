package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test harness: starts the MIDlet the way MicroEmulator's Headless runner does (in this JVM,
 * memory RMS), hands the tests the current screen and presses keys on it.
 */
public final class Phone {
	/** Every URL handed to platformRequest, as MicroEmulator reports it. */
	public static final Vector<String> messages = new Vector<String>();

	public static void start() {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.add(text);
			}
		});
		Headless.main(new String[] {"--appclassloader", "system", "unnamed.RUSK"});
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Picks the entry of the current List that starts with the given text. */
	public static void choose(String entry) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).startsWith(entry)) {
				list.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	public static void command(String label) throws Exception {
		Displayable screen = current();
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object o : (Vector<?>) commands.invoke(screen)) {
			Command c = (Command) o;
			if (c.getLabel().equals(label)) {
				display().commandAction(c, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	public static void press(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** Waits until the phone shows a screen of the given kind, and returns it. */
	public static <T> T screen(final Class<T> kind) throws Exception {
		waitFor("a " + kind.getSimpleName(), new Condition() {
			public boolean holds() {
				return kind.isInstance(current());
			}
		});
		return kind.cast(current());
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
