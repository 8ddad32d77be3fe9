package unnamed;

public class Powerup extends Sprite {

    Powerup(int posX, int posY) {
        kind = (byte) 58;
        this.posX = posX;
        this.posY = posY;
        this.width = 11;
        this.height = 11;
        this.speed = 1;
        this.dead = false;
        animCount = (byte) 1;
    }

    public void update() {
        GameController.setCurrent(this);
        // A dead powerup skips the player collision check, so it cannot be picked up.
        if (!dead)
            GameRenderer.checkPlayerCollision(this);
        GameController.render();
    }

}
