package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The debug menu, unlocked by '7' on Help. */
public class DebugMenuTest {
	@Test
	public void switchesLevelAndDelayAreSavedOnLeaving() throws Exception {
		Phone.toTitle();
		while (MainMenu.selectedItem != 4) {
			Phone.press(Phone.RIGHT);
			Phone.waitFor("a menu step", () -> Player2.direction == 0);
		}
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM7);
		assertTrue(GameCanvas.debugUnlocked);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("Debug in reach", () -> MainMenu.selectedItem == 5);
		Phone.menu(8);
		Phone.waitFor("the debug menu", () -> MainMenu.currentState == MainMenu.STATE_DEBUG);
		// the cursor starts on Level: Right raises level and difficulty
		Phone.press(Phone.RIGHT);
		Phone.waitFor("level 2", () -> GameLoop.levelNumber == 2 && GameLoop.difficulty == 2);
		// up to Add Speed, then up again wraps to THDDelay
		Phone.press(Phone.UP);
		Phone.waitFor("Add Speed", () -> MainMenu.cursorY == 20);
		Phone.fire();
		assertEquals(1, GameCanvas.addSpeed);
		Phone.press(Phone.UP);
		Phone.waitFor("THDDelay", () -> MainMenu.cursorY == 130);
		int delay = GameCanvas.frameDelay;
		Phone.press(Phone.LEFT);
		Phone.waitFor("a shorter delay", () -> GameCanvas.frameDelay == delay - 1);
		// a soft key leaves and saves level, difficulty and sound
		Phone.press(-6);
		Phone.waitFor("the title", () -> MainMenu.currentState == MainMenu.STATE_MAIN);
		assertEquals(2, Phone.record("store", 1));
		assertEquals(2, Phone.record("store", 23));
	}
}
