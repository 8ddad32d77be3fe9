package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The whirl gives rapid fire (Z power), the ring back shots (B). */
public class PickupsTest {
	@Test
	public void whirlAndRing() throws Exception {
		Phone.playLevel(4); // rings come from difficulty 4
		Player2.setPosition(GameLoop.powerups[0].posX, GameLoop.powerups[0].posY);
		Phone.waitFor("the whirl", () -> Player2.power == 10);
		assertEquals(Player3.KIND_HEAVY, Player2.mode);
		Player2.facing = 1;
		Phone.waitFor("a rapid shot", () -> {
			if (Player2.power == 10) Phone.press(Phone.FIRE);
			return shots(Player3.KIND_HEAVY, 1) > 0;
		});
		assertEquals(9, Player2.power);
		Player2.setPosition(GameLoop.drifters[0].posX, GameLoop.drifters[0].posY);
		Phone.waitFor("the ring", () -> Player2.backShots == 35);
		Phone.waitFor("a back shot", () -> {
			if (Player2.backShots == 35) Phone.press(Phone.FIRE);
			return shots(Player3.KIND_SLOW, 2) > 0;
		});
		assertEquals(34, Player2.backShots);
	}

	/** The ship's shots of that kind fired in that direction (one that hit something at once counts too). */
	static int shots(byte shotKind, int direction) {
		int count = 0;
		for (Player3 shot : GameLoop.shots) if (shot.kind == 54 && shot.shotKind == shotKind && shot.direction == direction) count++;
		return count;
	}
}
