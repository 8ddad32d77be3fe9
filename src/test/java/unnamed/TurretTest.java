package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A turret of a kernel level fires at the ship. */
public class TurretTest {
	@Test
	public void aTurretShotHitsTheShip() throws Exception {
		Phone.playLevel(3);
		// two cells right of the turret beside the left wall in row 30, which fires rightward
		assertEquals(13, GameLoop.levelMap[30][1]);
		Player2.direction = 0;
		Player2.setPosition(3 * GameRenderer.tileSize, 30 * GameRenderer.tileSize + 2);
		Phone.waitFor("the turret's shot", () -> {
			for (Player3 shot : GameLoop.shots) if (shot.kind == 55 && shot.posY / GameRenderer.tileSize == 30 && shot.direction == 4) return true;
			return false;
		});
		Phone.waitFor("the hit", () -> Player2.hit);
	}
}
