package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The title menu. */
public class TitleMenuTest {
	@Test
	public void titleItems() throws Exception {
		Phone.toTitle();
		// Sound toggles and is saved at once (record 2: 1 = on)
		boolean before = SoundPlayer.stopped;
		Phone.menu(2);
		assertEquals(!before, SoundPlayer.stopped);
		assertEquals(SoundPlayer.stopped ? 1 : 0, Phone.record("store", 2));
		// Highscores, Help and About are Forms; Back returns to the title
		String[] forms = {null, null, null, "Highscores", "Help", "About"};
		for (int item = 3; item <= 5; item++) {
			Phone.menu(item);
			assertEquals(forms[item], Phone.screen(Form.class).getTitle());
			Phone.command("Back");
			Phone.screen(GameCanvas.class);
			Phone.waitFor("the title", () -> MainMenu.currentState == MainMenu.STATE_MAIN);
		}
		// Without Debug unlocked, Left from the first item wraps to Exit
		Phone.menu(0);
		Phone.press(-7);
		Phone.waitFor("the title", () -> GameState.gameState == GameState.stateTitle);
		Phone.press(Phone.LEFT);
		Phone.waitFor("the wrap", () -> MainMenu.selectedItem == 7);
		assertTrue(GameState.levelStarted);
		// New Campaign starts level 1 at once
		Phone.menu(1);
		assertEquals(GameState.statePlaying, GameState.gameState);
		assertEquals(1, GameLoop.levelNumber);
	}
}
