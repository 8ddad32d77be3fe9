package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** A second startApp, and the game's Exit: the end menu and the termination flag. */
public class EndMenuTest {
	@Test
	public void gameExitAndConditionalDestroyShowTheEndList() throws Exception {
		Phone.toTitle();
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		assertFalse("a running game is not a normal end yet", Phone.terminationNormal());
		// the game's Exit shows the end list, Exit first and no Play Game
		Phone.menu(7);
		List end = Phone.screen(List.class, "MobileRated");
		assertEquals(6, end.size());
		assertEquals("Exit", end.getString(0));
		// a second startApp starts the game at once
		midlet.startApp();
		Phone.waitFor("the game", () -> Phone.current() instanceof GameCanvas && Phone.current() != null);
		// a conditional destroy is refused and shows the end list
		try {
			midlet.destroyApp(false);
			fail("a conditional destroy goes through");
		} catch (MIDletStateChangeException expected) {
		}
		Phone.waitFor("the end list", () -> Phone.current() instanceof List && ((List) Phone.current()).getString(0).equals("Exit"));
		// pauseApp puts the game on the title menu
		GameState.gameState = GameState.statePlaying;
		midlet.pauseApp();
		assertEquals(GameState.stateTitle, GameState.gameState);
		Phone.choose("Exit");
		assertTrue("Exit saves the normal end", Phone.terminationNormal());
		Phone.waitFor("the MIDlet to end", () -> !(Phone.current() instanceof List) || !"MobileRated".equals(Phone.current().getTitle()));
	}
}
