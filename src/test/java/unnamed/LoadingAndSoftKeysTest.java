package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Loading, and the soft-key setup. */
public class LoadingAndSoftKeysTest {
	@Test
	public void loadingSoftKeysAndTitleMenu() throws Exception {
		Phone.toTitle();
		// loading: every image loaded, the store created with its 23 records
		assertEquals(GameRenderer.imageCount, GameRenderer.imageLoadCount);
		assertNotNull(GameRenderer.images[GameRenderer.imgSplash]);
		RecordStore store = RecordStore.openRecordStore("store", false);
		assertEquals(23, store.getNumRecords());
		store.closeRecordStore();
		// the soft-key setup: the soft keys are saved, and open the title menu from play
		assertEquals(-6, Phone.record("softkeys", 1));
		assertEquals(-7, Phone.record("softkeys", 2));
		Phone.menu(0);
		assertEquals(GameState.statePlaying, GameState.gameState);
		Phone.waitFor("play", () -> GameState.levelStarted);
		Phone.press(-7);
		Phone.waitFor("the title from play", () -> GameState.gameState == GameState.stateTitle);
		// Menukeys asks Yes/No; '#' says no, '*' runs the setup again
		Phone.menu(6);
		Phone.waitFor("the question", () -> MenuKeySettings.confirmingNew);
		Phone.press(Phone.POUND);
		Phone.waitFor("no", () -> !MenuKeySettings.confirmingNew && !MenuKeySettings.showMenu);
		Phone.fire();
		Phone.waitFor("the question again", () -> MenuKeySettings.confirmingNew);
		Phone.press(Phone.STAR);
		Phone.waitFor("the setup again", () -> MenuKeySettings.showMenu && !MenuKeySettings.confirmingNew);
	}
}
