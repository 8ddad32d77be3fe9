package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A radar level: the bases of the difficulty, shot down, clear the sector; after the time limit enemies fire. */
public class RadarLevelTest {
	@Test
	public void destroyingAllBasesClearsTheSector() throws Exception {
		Phone.playLevel(1);
		assertEquals(GameState.modeRadar, GameState.gameMode);
		assertEquals(3, GameLoop.totalCount);
		assertEquals(5, GameLoop.enemyCount);
		// the bases alone: an enemy that rams the ship would restart the level with new bases
		GameLoop.enemies = new Enemy[0];
		for (final Shooter base : GameLoop.shooters) {
			// fly in under the base, face up and fire until it is hit
			Player2.direction = 0;
			Player2.setPosition(base.posX + base.width / 2 - Player2.playerW / 2, base.posY + 50);
			Player2.facing = 1;
			Phone.waitFor("the base hit", () -> {
				Phone.press(Phone.FIRE);
				Player2.direction = 0;
				return base.dead;
			});
		}
		Phone.waitFor("the sector cleared", () -> GameState.gameState == GameState.stateSectorCleared);
		Phone.waitFor("level 2", () -> GameLoop.levelNumber == 2 && GameState.gameState == GameState.statePlaying);
		assertEquals(2, GameLoop.difficulty);
		assertEquals(0, GameState.killsDone);
		// the time limit raises the alert that lets enemies fire; a new level clears it
		assertFalse(GameController.alertEnabled);
		assertEquals(0, enemyShots());
		GameState.slowTicks = GameLoop.roundTimer - 3;
		Phone.waitFor("the alert", () -> GameController.alertEnabled);
		Phone.waitFor("an enemy's shot", () -> enemyShots() > 0);
	}

	/** The enemies' shots (kind 55) fired, in flight or gone (one may hit the ship before it is seen). */
	static int enemyShots() {
		int count = 0;
		for (Player3 shot : GameLoop.shots) if (shot.kind == 55) count++;
		return count;
	}
}
