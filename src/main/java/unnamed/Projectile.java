/*
 * A kind 51, speed 1 enemy updated like Monster, except that it seeks the player with faceTarget
 * instead of wandering.
 */
package unnamed;

public class Projectile extends Sprite {

    Projectile(int x, int y) {
        kind = 51;
        posX = x;
        this.posY = y;

        width = 8;
        height = 9;
        speed = 1;

        dead = false;
    }

    public void update() {
        GameController.setCurrent(this);

        if (GameRenderer.cullIfOffscreen(this)) {
            GameController.faceTarget();
        } else {
            // Relocates only on every fifth respawn tick; on other calls it seeks.
            GameController.respawn(this);
        }

        if (visible) {
            GameController.spawnShot(Player3.KIND_NORMAL);
        }

        GameController.render();
    }
}
