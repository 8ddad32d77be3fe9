/*
 * Shared state for game objects (kind, position, size, speed, animation and reload counters);
 * subclasses supply update, and deactivate parks the sprite at -200000 on both axes.
 */
package unnamed;

public abstract class Sprite {

    byte kind = -1;
    byte shotKind = -1;

    int posX;
    int posY;

    int width;
    int height;
    int speed;
    byte direction = 1;

    boolean visible = false;
    boolean dead = false;
    byte animTick = (byte) 0;
    byte animIndex = (byte) 0;
    byte animCount = (byte) 2;
    boolean reloading = false;
    byte reloadTimer = (byte) 0;

    abstract void update();

    public void deactivate() {
        posX = -200000;
        posY = -200000;
    }
}
