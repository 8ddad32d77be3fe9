/*
 * Enemy sprite of kind 56, 15x6 and one speed step slower than the player; each update culls or
 * respawns it, changes direction, fires normal shots while visible, then renders.
 */
package unnamed;

public class Enemy extends Sprite {

    Enemy(int posX, int posY) {
        kind = (byte) 56;
        this.posX = posX;
        this.posY = posY;
        this.width = 15;
        this.height = 6;
        speed = Player2.speed - 1;
        this.dead = false;
    }

    public void update() {
        GameController.setCurrent(this);
        if (GameRenderer.cullIfOffscreen(this))
            GameController.chooseRandomDirection();
        else
            GameController.respawn(this);
        if (visible)
            GameController.spawnShot(Player3.KIND_NORMAL);
        GameController.render();
    }

}
