package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A kernel level from level3.dat, steered by keys: kernel, countdown, barrier, exit. */
public class KernelLevelTest {
	static int col() {
		return (Player2.posX + Player2.playerW / 2) / GameRenderer.tileSize;
	}

	static int row() {
		return (Player2.posY + Player2.playerH / 2) / GameRenderer.tileSize;
	}

	@Test
	public void shootTheKernelAndEscape() throws Exception {
		Phone.playLevel(3);
		assertEquals(GameState.modeKernel, GameState.gameMode);
		assertEquals(22, col());
		assertEquals(17, GameLoop.levelMap[6][16]);
		// steer left to the kernel's column, then up, firing at it
		Phone.press(Phone.LEFT);
		Phone.waitFor("the kernel column", () -> col() <= 16 && (Player2.posX + 7) % 20 >= 8);
		Phone.press(Phone.UP);
		Phone.waitFor("the kernel shot", () -> {
			Phone.press(Phone.FIRE);
			return GameState.countdownRunning;
		});
		int lives = Player2.lives;
		assertEquals(0, GameLoop.levelMap[6][16]);
		int timer = GameState.timer;
		Phone.waitFor("the countdown", () -> GameState.timer < timer);
		// back right to the exit's column and up through the opened barrier
		Phone.waitFor("row 10", () -> row() <= 10);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the exit column", () -> col() >= 22 && (Player2.posX + 7) % 20 >= 8);
		Phone.press(Phone.UP);
		Phone.waitFor("the escape", () -> GameState.gameState == GameState.stateEscaped);
		assertTrue(Player2.score > GameState.timeBonus);
		assertEquals(lives, Player2.lives);
		Phone.waitFor("level 4", () -> GameLoop.levelNumber == 4 && GameState.gameState == GameState.statePlaying);
		assertEquals(GameState.modeRadar, GameState.gameMode);
	}
}
