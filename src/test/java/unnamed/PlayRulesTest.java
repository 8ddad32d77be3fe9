package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Rules of play: shot sizes and speeds per kind, the fire rate, and the level wrap after 15. */
public class PlayRulesTest {
	@Test
	public void shotSizesAndSpeedsPerKind() throws Exception {
		Phone.toTitle();
		GameLoop.difficulty = 2;
		Player3 shot = new Player3();
		shot.configure((byte) 54, Player3.KIND_NORMAL, 0, 0, (byte) 1); // the ship's shot, upward
		assertArrayEquals(new int[] {11, 6, 9}, size(shot));
		shot.configure((byte) 54, Player3.KIND_HEAVY, 0, 0, (byte) 3); // rapid fire, leftward
		assertArrayEquals(new int[] {10, 5, 12}, size(shot));
		shot.configure((byte) 54, Player3.KIND_SLOW, 0, 0, (byte) 2); // the back shot, downward
		assertArrayEquals(new int[] {3, 6, Player2.speed == 4 ? 5 : 4}, size(shot));
		shot.configure((byte) 55, Player3.KIND_FAST, 0, 0, (byte) 4); // an enemy shot
		assertArrayEquals(new int[] {3, 3, 3}, size(shot));

		// a normal shot cooling down (delay 6), the whirl taken, fire pressed at tick 4: the rapid
		// delay of 3 ends the wait at the next tick
		Player2.fireShot();
		for (int tick = 0; tick < 4; tick++) Player2.update();
		Player2.power = 10;
		Player2.mode = Player3.KIND_HEAVY;
		Player2.fireShot();
		assertFalse(Player2.ready);
		Player2.update();
		assertTrue(Player2.ready);

		// past level 15 play wraps to level 1, a radar level
		GameLoop.levelNumber = 16;
		GameState.gameScene.startLevel();
		assertEquals(1, GameLoop.levelNumber);
		assertEquals(GameState.modeRadar, GameState.gameMode);
	}

	static int[] size(Player3 shot) {
		return new int[] {shot.width, shot.height, shot.speed};
	}
}
