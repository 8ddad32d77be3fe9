/*
 * Holds the player as static state shared with the key handler, game loop and renderer.
 * setPosition places the player, sets speed and scroll limits and centres the camera offsets.
 * update then runs each tick: it advances the fire cooldown, moves by speed in direction, undoes a
 * move into a wall tile in kernel mode and shifts the offsets only inside the limits. render draws
 * walk, turn or explosion frames and restarts the level after an explosion, while hitBy and
 * fireShot handle pickups, damage and bullets.
 */
package unnamed;

public final class Player2 {

    /**
     * Copied once when the class loads; later changes to GameRenderer's screen sizes are not seen
     * here.
     */
    static int screenW = GameRenderer.screenWidth;
    static int screenH = GameRenderer.screenHeight;
    /**
     * Set in setPosition: midY and midX are half the view, maxY and maxX the map size minus that
     * half, bounding where the camera scrolls.
     */
    static int midY;
    static int maxY;
    static int midX;
    static int maxX;
    static int posX;
    static int posY;
    static int playerW = 15;
    static int playerH = 15;

    /**
     * Written by keyPressed: 1 up, 2 down, 3 left, 4 right, 0 stopped; facing keeps the last
     * non-zero one for aiming shots.
     */
    static byte direction = 0;

    static byte action = 0;
    static byte facing = 1;

    static int offsetX;
    static int offsetY;
    /**
     * Recomputed in setPosition; until then it holds whatever playerSpeed was when the class loaded.
     */
    static int speed = GameCanvas.playerSpeed;

    //Game states
    static int lives = 2;
    static int score = 0;
    static int pad = 0;
    static boolean hit = false;

    //Animation
    static byte spriteIndex = 0;
    static byte animFrame = 0;
    static byte prevDirection = 1;
    static boolean animating = false;
    static byte stepCount = 0;
    static byte stepMax = GameCanvas.turnFrames;

    /**
     * Fire cooldown: fireShot clears ready and sets delay, and update counts delayTimer back up to
     * it.
     */
    static boolean ready = true;
    static byte delayTimer = 0;
    static byte delay = 3;

    //1 - 2 - 3 -4	== Up - Down - Left - Right (Null)
    static byte mode = Player3.KIND_NORMAL;

    /**
     * Heavy-shot ammunition: each kind 58 pickup adds 10 and each heavy shot uses one.
     */
    static int power = 0;
    /**
     * Back-shot charges: each kind 59 pickup adds 35.
     */
    static int backShots = 0;

    public static void setPosition(int newX, int newY) {
        // Speed depends on both playerSpeed and addSpeed, e.g. 3 with addSpeed 1 gives 4 per step.
        speed = GameCanvas.playerSpeed + GameCanvas.addSpeed;

        posX = newX;
        posY = newY;

        // Scroll limits, e.g. screenH 160 and mapHeight 480 give midY 80 and maxY 400.
        midY = 0 + (screenH / 2);
        maxY = GameRenderer.mapHeight - midY;
        midX = 0 + (screenW / 2);
        maxX = GameRenderer.mapWidth - midX;

        // Centres the player in the view: screenW 176 and posX 100 give offsetX 88 - 7 - 100 =
        // -19.
        offsetX = (screenW / 2) - (playerW / 2) - posX;
        offsetY = (screenH / 2) - (playerH / 2) - posY;

        if (GameState.gameMode == GameState.modeKernel) {
            // Near the left edge this pins offsetX to -playerW/2 whatever posX is: posX 40 gives
            // 41, then 41 + 40 - 88 = -7.
            if (offsetX > 0)
                offsetX += posX - screenW / 2;
            // Positive when the player is within half a screen of mapHeight; the view is held
            // back by that amount.
            int shiftY = posY + screenH / 2 - GameRenderer.mapHeight;
            if (shiftY > 0)
                offsetY += shiftY;
        }

    }

    public static void update() {
        // Fire-rate cooldown: after a shot, ready returns after delay ticks (3 for rapid, 6 for
        // normal), or at once when the delay has dropped below the ticks already counted.
        if (!ready) { //Fire Rate
            delayTimer++;
            if (delayTimer >= delay) {
                ready = true;
                delayTimer = 0;
            }
        }
        // While hit the player neither moves nor fires; render plays the explosion instead.
        if (!hit) {

            if (direction == 1)
                posY -= speed;
            if (direction == 2)
                posY += speed;
            if (direction == 3)
                posX -= speed;
            if (direction == 4)
                posX += speed;

            if (GameState.gameMode == GameState.modeKernel) {

                // The wall test uses a box shrunk by speed + 3 per side: speed 3 gives margin 6
                // and a 3x3 box at (posX+6, posY+6).
                final int margin = speed + 3;
                if (GameRenderer.hitsTileType(posX + margin, posY + margin,
                                              playerW - 2 * margin, playerH - 2 * margin)) {
                    SoundPlayer.setSoundId((byte) 2);
                    hit = true;
                    // Undoes the step just taken and stops, so the player stays where it was
                    // before touching the wall.
                    if (direction == 1)
                        posY += speed;
                    if (direction == 2)
                        posY -= speed;
                    if (direction == 3)
                        posX += speed;
                    if (direction == 4)
                        posX -= speed;
                    direction = 0;
                }

                // Scrolls only between the mid and max limits, so the view stops at the map edges:
                // with midY 80 and speed 3, moving up from posY 100 scrolls, from 78 it does not.
                if (direction == 1 && posY > midY && posY < maxY - speed)
                    offsetY += speed;
                if (direction == 2 && posY > midY + speed && posY < maxY)
                    offsetY -= speed;
                if (direction == 3 && posX > midX && posX < maxX - speed)
                    offsetX += speed;
                if (direction == 4 && posX > midX + speed && posX < maxX)
                    offsetX -= speed;
            } else {
                // Outside kernel mode the camera follows every step with no limits.
                if (direction == 1)
                    offsetY += speed;
                if (direction == 2)
                    offsetY -= speed;
                if (direction == 3)
                    offsetX += speed;
                if (direction == 4)
                    offsetX -= speed;
            }

            if (action == 5)
                handleFire();

            checkExit();
        }
    }

    /**
     * Not hit: draws a walk frame for the direction, or a turn frame for stepMax renders after a
     * change. Hit: plays explosion frames and then restarts the level.
     */
    public static void render() {
        if (!hit) {
            final byte[] dirOneFrames = {0, 1};
            final byte[] dirThreeFrames = {2, 3};
            final byte[] dirTwoFrames = {4, 5};
            final byte[] dirFourFrames = {6, 7};

            animFrame = GameRenderer.cycleFrame(animFrame, 0, 1, stepMax);

            // Any change, including to or from 0, starts a turn; pairs with no table entry keep
            // the last spriteIndex, and direction 0 draws it unchanged.
            if (direction != prevDirection)
                animating = true;

            if (!animating) {

                if (direction == 1)
                    spriteIndex = dirOneFrames[animFrame];
                if (direction == 2)
                    spriteIndex = dirTwoFrames[animFrame];
                if (direction == 3)
                    spriteIndex = dirThreeFrames[animFrame];
                if (direction == 4)
                    spriteIndex = dirFourFrames[animFrame];

                GameRenderer.drawSpriteFrame(GameRenderer.imgPlayer,
                                             playerW, playerH,
                                             spriteIndex,
                                             posX, posY
                                            );

            } else { //Turn animation: shows a transition frame from the previous direction to the new one for stepMax frames.
                //1 - 2 - 3 -4	== Up - Down - Left - Right (Null)
                // 8..11 are turn frames for quarter turns; reversals use frame 0 of the new
                // direction's pair.
                if (prevDirection == 1 && direction == 3) spriteIndex = 10;
                if (prevDirection == 1 && direction == 4) spriteIndex = 8;
                if (prevDirection == 3 && direction == 1) spriteIndex = 10;
                if (prevDirection == 3 && direction == 2) spriteIndex = 9;
                if (prevDirection == 2 && direction == 3) spriteIndex = 9;
                if (prevDirection == 2 && direction == 4) spriteIndex = 11;
                if (prevDirection == 4 && direction == 1) spriteIndex = 8;
                if (prevDirection == 4 && direction == 2) spriteIndex = 11;
                if (prevDirection == 1 && direction == 2) spriteIndex = 4;
                if (prevDirection == 2 && direction == 1) spriteIndex = 0;
                if (prevDirection == 3 && direction == 4) spriteIndex = 6;
                if (prevDirection == 4 && direction == 3) spriteIndex = 2;

                GameRenderer.drawSpriteFrame(GameRenderer.imgPlayer,
                                             playerW, playerH,
                                             spriteIndex,
                                             posX, posY
                                            );

                stepCount++;
                if (stepCount == stepMax) {
                    animating = false;
                    stepCount = 0;
                }

            }

            // Recorded after drawing so the next render compares against this frame's direction.
            prevDirection = direction;

        } else {
            // At frame 6 the explosion ends: startLevel restarts the level, a life is lost unless
            // GameState.paused is set, and hit clears so movement resumes.
            if (animFrame == 6) {
                GameState.gameState = GameState.statePlaying;
                GameState.gameScene.startLevel();
                if (!GameState.paused)
                    lives--;
                hit = false;
                animFrame = 0;
            } else
                GameRenderer.drawSpriteFrame(GameRenderer.imgExplosion1, 20, 20,
                                             animFrame,
                                             posX, posY
                                            );

            animFrame = GameRenderer.cycleFrame(animFrame, 0, 6, 1);
        }
    }

    public static void checkExit() {
        // Tile type 27 under the player is the exit.
        if (GameRenderer.getTileAt(posX, posY, playerW, playerH) == 27)
            GameState.exitReached = true;
    }

    /**
     * Kind 59 adds back shots and kind 58 switches to heavy shots with 10 more power; both are
     * moved to x -200000. Any other sprite starts the explosion, but only once while a hit is in
     * progress.
     */
    public static void hitBy(Sprite sprite) {

        if (sprite.kind == 59) {
            backShots += 35;
            sprite.posX = -200000;
            SoundPlayer.setSoundId((byte) 8);
        } else if (sprite.kind == 58) {
            mode = Player3.KIND_HEAVY;
            power += 10;
            sprite.posX = -200000;
            SoundPlayer.setSoundId((byte) 8);
        } else if (!hit) {
            SoundPlayer.setSoundId((byte) 2);
            System.out.println("Player was hit!");
            hit = true;
            animFrame = 0;
        }
    }

    /**
     * Clears the request whether or not a shot left, so one press fires at most once and a press
     * during cooldown is lost.
     */
    public static void handleFire() {
        fireShot();
        action = 0;
    }

    /**
     * Shot sizes only centre the bullet on the player's centre: a heavy shot facing up is 5x10 and
     * spawns at (posX+5, posY+2).
     */
    public static void fireShot() {

        int spriteW = 3;
        int spriteH = 3;
        if (mode == Player3.KIND_HEAVY) {
            switch (facing) {
                case 1:
                    spriteW = 5;
                    spriteH = 10;
                    break;
                case 2:
                    spriteW = 5;
                    spriteH = 10;
                    break;
                case 3:
                    spriteW = 10;
                    spriteH = 5;
                    break;
                case 4:
                    spriteW = 10;
                    spriteH = 5;
                    break;
            }
            mode = Player3.KIND_HEAVY;
            delay = 3;
            // With no power left, mode falls back to normal in this same call, so the normal sizes
            // and delay 6 below apply to this shot.
            if (power <= 0) {
                mode = Player3.KIND_NORMAL;
            }
        }

        if (mode == Player3.KIND_NORMAL) {
            delay = 6;

            switch (facing) {
                case 1:
                    spriteW = 11;
                    spriteH = 6;
                    break;
                case 2:
                    spriteW = 11;
                    spriteH = 6;
                    break;
                case 3:
                    spriteW = 6;
                    spriteH = 11;
                    break;
                case 4:
                    spriteW = 6;
                    spriteH = 11;
                    break;
            }
        }

        // During cooldown only mode, delay and sizes change; nothing spawns.
        if (ready) {
            if (mode == Player3.KIND_HEAVY)
                power--;
            GameRenderer.spawnEnemyOrBullet((byte) 54, mode,
                                            posX + playerW / 2 - spriteW / 2,
                                            posY + playerH / 2 - spriteH / 2,
                                            facing
                                           );
            ready = false;
            if (backShots > 0) {
                switch (facing) {
                    case 1:
                        spriteW = 3;
                        spriteH = 6;
                        break;
                    case 2:
                        spriteW = 3;
                        spriteH = 6;
                        break;
                    case 3:
                        spriteW = 6;
                        spriteH = 3;
                        break;
                    case 4:
                        spriteW = 6;
                        spriteH = 3;
                        break;
                }
                // Each back-shot charge adds a second shot.
                backShots--;
                // Fires opposite to facing as a slow shot: up 1 pairs with down 2, left 3 with
                // right 4.
                int backDirection = 0;
                if (facing == 1)
                    backDirection = 2;
                if (facing == 2)
                    backDirection = 1;
                if (facing == 3)
                    backDirection = 4;
                if (facing == 4)
                    backDirection = 3;

                GameRenderer.spawnEnemyOrBullet((byte) 54, Player3.KIND_SLOW,
                                                posX + playerW / 2 - spriteW / 2,
                                                posY + playerH / 2 - spriteH / 2,
                                                (byte) backDirection
                                               );
            }
        }

    }
}
