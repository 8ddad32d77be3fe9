package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

/** A wall crash and the reactor cost a life; with none left, game over and a dated high score. */
public class GameOverTest {
	@Test
	public void crashesEndTheGameWithAHighScore() throws Exception {
		Phone.playLevel(3);
		Player2.score = 1234;
		int lives = Player2.lives;
		Phone.press(Phone.DOWN);
		Phone.waitFor("the crash", () -> Player2.hit);
		Phone.waitFor("the restart", () -> Player2.lives == lives - 1 && !Player2.hit);
		assertEquals(3, GameLoop.levelNumber);
		// the countdown running out explodes the reactor: another life lost, and no escape bonus
		// for reaching the exit on that last frame
		GameState.exitReached = true;
		GameState.timer = 1;
		GameState.countdownRunning = true;
		Phone.waitFor("the reactor", () -> GameState.gameState == GameState.stateExploded);
		assertEquals(1234, Player2.score);
		// each frame of the explosion draws with that frame's Graphics
		Object graphics = GameRenderer.graphics;
		Phone.waitFor("the next frame", () -> GameRenderer.graphics != graphics);
		assertEquals(GameState.stateExploded, GameState.gameState);
		Phone.waitFor("the restart", () -> Player2.lives == lives - 2 && GameState.gameState == GameState.statePlaying);
		Player2.lives = 0;
		Phone.waitFor("the intro", () -> !GameState.showingIntro);
		Phone.press(Phone.DOWN);
		Phone.waitFor("game over", () -> GameState.gameState == GameState.stateGameOver);
		Phone.waitFor("the title", () -> GameState.gameState == GameState.stateTitle);
		Calendar now = Calendar.getInstance();
		String date = now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR);
		assertEquals(1234, GameRenderer.highScores[0]);
		assertEquals(date, GameRenderer.highScoreNames[0]);
		assertEquals(1234, Phone.record("store", 3));
		assertEquals(2, Player2.lives);
		assertEquals(0, Player2.score);
		assertFalse(GameState.levelStarted);
	}

	@Test
	public void highScoresStayInOrder() throws Exception {
		GameRenderer.highScores = new int[] {900, 800, 700, 600, 500, 400, 300, 200, 100, 50};
		GameRenderer.addHighScore(500, "x"); // a tie lands below, the last entry drops out
		assertArrayEquals(new int[] {900, 800, 700, 600, 500, 500, 400, 300, 200, 100}, GameRenderer.highScores);
		GameRenderer.addHighScore(100, "x"); // not higher than the last: no entry
		assertArrayEquals(new int[] {900, 800, 700, 600, 500, 500, 400, 300, 200, 100}, GameRenderer.highScores);
	}
}
