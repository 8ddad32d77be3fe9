package unnamed;

public class Powerup extends Sprite {

    Powerup(int posX, int posY) {
        kind = (byte) 58;
        this.posX = posX;
        this.posY = posY;
        this.width = 11;
        this.height = 11;
        this.speed = 1;
        this.stunned = false;
        animCount = (byte) 1;
    }

    public void update() {
        GameController.setCurrent(this);
        // A stunned powerup skips the player collision check, so it cannot be picked up.
        if (!stunned)
            GameRenderer.checkPlayerCollision(this);
        GameController.render();
    }

}
