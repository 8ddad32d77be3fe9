/*
 * A kind 50 enemy that, each update, becomes GameController's current sprite, then wanders or is
 * respawned, may fire while visible, and is drawn last.
 */
package unnamed;

public class Monster extends Sprite {

    Monster(int x, int y) {
        kind = 50;
        this.posY = y;
        posX = x;

        width = 11;
        height = 11;
        speed = Player2.speed;
        // legacy overrides Player2.speed.
        if (GameCanvas.legacy == true) speed = 1;

        dead = false;
    }

    public void update() {
        // Must come first, since every GameController call below acts on this shared current
        // sprite.
        GameController.setCurrent(this);

        if (GameRenderer.cullIfOffscreen(this)) {
            GameController.chooseRandomDirection();
        } else {
            GameController.respawn(this);
        }

        if (visible) {
            GameController.spawnShot(Player3.KIND_NORMAL);
        }

        GameController.render();
    }
}
