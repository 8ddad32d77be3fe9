package unnamed;

public class Player3 extends Sprite {
    static byte KIND_NORMAL = 1;
    static byte KIND_FAST   = 2;
    static byte KIND_HEAVY  = 3;
    static byte KIND_SLOW   = 4;

    Player3() {
        kind = 53;
        shotKind = KIND_NORMAL;

        // parked off-screen until configured.
        posX = -200000;
        posY = -200000;

        width = 3;
        height = 3;
        speed = 5;
        dead = false;
    }

    /**
     * Size and speed are reset on every call, so nothing from an earlier configure carries over.
     * Later blocks override earlier ones: a heavy or slow shot kind replaces the kind 54 size and
     * speed.
     */
    public void configure(byte kind, byte shotKind, int posX, int posY, byte direction) {
        this.kind = kind;
        this.shotKind = shotKind;
        this.posX = posX;
        this.posY = posY;

        this.direction = direction;
        dead = false;

        width = 3;
        height = 3;
        speed = 5;
        if (shotKind == KIND_FAST) speed = 1 + GameLoop.difficulty;

        if (kind == 54) { // powerup shot
            speed = 7 + GameLoop.difficulty;
            // resize the hitbox to match the emitted projectile shape.
            switch (direction) {
                case 1: width = 11; height = 6; break;
                case 2: width = 11; height = 6; break;
                case 3: width = 6; height = 11; break;
                case 4: width = 6; height = 11; break;
            }
        }

        if (shotKind == KIND_HEAVY) {
            switch (direction) {
                case 1: width = 5; height = 10; break;
                case 2: width = 5; height = 10; break;
                case 3: width = 10; height = 5; break;
                case 4: width = 10; height = 5; break;
            }
            speed = 10 + GameLoop.difficulty;
        }

        if (shotKind == KIND_SLOW) {
            switch (direction) {
                case 1: width = 3; height = 6; break;
                case 2: width = 3; height = 6; break;
                case 3: width = 6; height = 3; break;
                case 4: width = 6; height = 3; break;
            }
            // This is integer halving, so difficulty 2 gives 4. The bump keeps slow shots from
            // moving at Player2.speed.
            speed = (7 + GameLoop.difficulty) / 2;
            if (speed == Player2.speed) speed = Player2.speed + 1;
        }
    }

    public void update() {
        GameController.setCurrent(this);
        GameController.moveCurrent();
        GameController.render();
    }
}
