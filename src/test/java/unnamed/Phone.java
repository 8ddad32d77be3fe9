package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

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

	/** The kuid that MobileRated keeps in its store kal_mr2 (termination flag, kuid, From). */
	public static String kuid() throws Exception {
		java.io.DataInputStream in = mobileRated();
		in.readBoolean();
		return in.readUTF();
	}

	public static boolean terminationNormal() throws Exception {
		return mobileRated().readBoolean();
	}

	private static java.io.DataInputStream mobileRated() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("kal_mr2", false);
		try {
			return new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
		} finally {
			rs.closeRecordStore();
		}
	}

	public static GameCanvas gameCanvas() {
		return GameCanvas.instance;
	}

	public static RUSK midlet() {
		return GameCanvas.app;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Picks the entry of the current List that starts with the given text. */
	public static void choose(String entry) throws Exception {
		List list = screen(List.class);
		waitFor("a list with " + entry, () -> has((List) current(), entry));
		list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).startsWith(entry)) {
				list.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	private static boolean has(List list, String entry) {
		for (int i = 0; i < list.size(); i++) if (list.getString(i).startsWith(entry)) return true;
		return false;
	}

	public static void command(String label) throws Exception {
		final Displayable[] screen = new Displayable[1];
		final Command[] command = new Command[1];
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		// a screen may add its commands just after the state a test waited for
		waitFor("command " + label, () -> {
			screen[0] = current();
			for (Object o : ((Vector<?>) commands.invoke(screen[0])).toArray()) {
				if (((Command) o).getLabel().equals(label)) command[0] = (Command) o;
			}
			return command[0] != null;
		});
		display().commandAction(command[0], screen[0]);
	}

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

	/** Play Game, the soft-key setup of a fresh store (left -6, right -7), loading: the title. */
	public static void toTitle() throws Exception {
		start();
		choose("Play Game");
		screen(GameCanvas.class);
		waitFor("the soft-key setup", () -> !MenuKeySettings.firstRun && MenuKeySettings.showMenu);
		press(-6);
		waitFor("the left key", () -> MenuKeySettings.leftKey == -6);
		press(STAR);
		waitFor("the right-key step", () -> !MenuKeySettings.leftSelected);
		press(-7);
		waitFor("the right key", () -> MenuKeySettings.rightKey == -7);
		press(STAR);
		waitFor("the title", () -> GameState.gameState == GameState.stateTitle && !MenuKeySettings.showMenu);
		press(Canvas.KEY_NUM1); // the first key only wakes the menu
		waitFor("the menu", () -> GameCanvas.keyHeld);
	}

	/** Steps the title menu (Right moves down) to the item, then fires it. */
	public static void menu(int item) throws Exception {
		while (MainMenu.selectedItem != item) {
			press(RIGHT);
			waitFor("a menu step", () -> Player2.direction == 0);
		}
		fire();
	}

	/** From the title, Play on the given level (and difficulty), past its intro. */
	public static void playLevel(int level) throws Exception {
		toTitle();
		GameLoop.levelNumber = GameLoop.difficulty = level;
		menu(0);
		waitFor("the intro", () -> GameState.levelStarted && !GameState.showingIntro);
	}

	/** Level 3 with no life left, and the ship flown into the wall below: the game's own game over. */
	public static void loseLastLife() throws Exception {
		playLevel(3);
		Player2.lives = 0;
		press(DOWN);
	}

	public static void fire() throws Exception {
		press(FIRE);
		waitFor("the fire key to be taken", () -> Player2.action == 0);
	}

	public static int record(String store, int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return GameRenderer.bytesToInt(rs.getRecord(id));
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Presses and releases a key, and returns once the phone has handled both events. */
	public static void press(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		final boolean[] handled = {false};
		display().getDisplay().callSerially(() -> handled[0] = true);
		waitFor("key " + keyCode, () -> handled[0]);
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

	/** Waits until the phone shows the screen of that title. */
	public static <T extends Displayable> T screen(final Class<T> kind, final String title) throws Exception {
		waitFor(title, () -> kind.isInstance(current()) && title.equals(current().getTitle()));
		return kind.cast(current());
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; shown: " + current() + " messages: " + messages);
			Thread.sleep(20);
		}
	}
}
