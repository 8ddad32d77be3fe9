package unnamed;

/**
 * Every method here acts on the one static current sprite, so callers must call setCurrent before
 * each batch of calls. A posX of -200000 marks a parked sprite.
 */
public final class GameController {

    /**
     * These direction codes are stored in Sprite.direction. Player2.direction in respawn follows
     * the same 1 to 4 order: above, below, left, then right of the target.
     */
    static byte DIR_UP    = 1;
    static byte DIR_DOWN  = 2;
    static byte DIR_LEFT  = 3;
    static byte DIR_RIGHT = 4;

    static Sprite current;

    // not read anywhere.
    static byte spawnSide = 0;

    // not read anywhere.
    static byte spareCounter = 0;

    // respawn tick counter.
    static byte frameCounter = 0;

    // makes respawned sprites start shooting.
    static boolean alertEnabled = false;

    /* ============================================================
     *  core movement
     * ============================================================ */

    public static void setCurrent(Sprite sprite) {
        current = sprite;
    }

    /** checks whether the active sprite touches the player; the result is not used. */
    public static void updateCollision() {
        if (GameRenderer.checkPlayerCollision(current)) {
        }
    }

    /**
     * advance the active sprite one step along its current facing,
     * subject to speed, with per-kind special handling.
     */
    public static void moveCurrent() {
        // Parked sprites are skipped. Dead sprites stay in place while render plays their
        // explosion.
        if ((current.posX != -200000) && (!current.dead)) {
            if (current.direction == DIR_UP) current.posY -= current.speed;
            if (current.direction == DIR_DOWN) current.posY += current.speed;
            if (current.direction == DIR_LEFT) current.posX -= current.speed;
            if (current.direction == DIR_RIGHT) current.posX += current.speed;

            // kind 55 = cannon shot; hits the player.
            if (current.kind == 55) {
                if (GameRenderer.checkPlayerCollision(current)) {
                    Player2.hitBy(current);
                    current.deactivate();
                }
            }
            // kind 54 = powerup shot; detonates on walls.
            if (current.kind == 54) {
                GameRenderer.handleTileHit(current);
                if (GameRenderer.handleEnemyCollision(current)) {
                    current.deactivate();
                }
            }

            // wall collision (new 'active' pos check).
            if (current.posX != -200000) {
                // posX is read again because a branch above may already have called deactivate().
                if (GameRenderer.hitsTileType(current.posX, current.posY, current.width, current.height)) {
                    current.deactivate();
                }
            }
        }
    }

    /* ============================================================
     *  direction pickers
     * ============================================================ */

    /** random wander: occasionally re-roll direction, then move. */
    public static void chooseRandomDirection() {
        if (current.dead) return;

        // Direction is re-rolled only when the remainder is 5, which is about one call in 25 if
        // randomUpTo is uniform. randomUpTo(3) + 1 gives DIR_UP to DIR_RIGHT when it yields 0 to
        // 3.
        if ((GameRenderer.randomUpTo(1000) % 25) == 5) {
            current.direction = (byte) (GameRenderer.randomUpTo(3) + 1);
        }

        // At most four tryStep calls are made. If all are blocked, the sprite stays put, facing
        // the last rolled direction.
        byte attempts = 0;
        while (!tryStep(current.direction)) {
            current.direction = (byte) (GameRenderer.randomUpTo(3) + 1);
            attempts++;
            if (attempts > 3) break;
        }

        updateCollision();
    }

    /** seek the player: turn toward the target and attempt to step. */
    public static void faceTarget() {
        if (current.dead) return;

        // y axis
        if (current.posY - current.speed < Player2.posY && Player2.posY < current.posY + current.speed) {
            // too close to correct; don't force an axis preference.
        } else {
            // This is reached only when the gap exceeds speed. Inside that dead zone no step is
            // taken on this axis, so the sprite does not overshoot and bounce around the target.
            if (Player2.posY < current.posY) {
                tryStep(DIR_UP);
                // direction is set even when the step was blocked. Both axes can step in one call,
                // and the x axis overwrites direction, so a diagonal move shows the horizontal
                // facing.
                current.direction = DIR_UP;
            } else {
                tryStep(DIR_DOWN);
                current.direction = DIR_DOWN;
            }
        }

        // x axis
        if (current.posX - current.speed < Player2.posX && Player2.posX < current.posX + current.speed) {
            // too close to correct.
        } else {
            if (Player2.posX < current.posX) {
                tryStep(DIR_LEFT);
                current.direction = DIR_LEFT;
            } else {
                tryStep(DIR_RIGHT);
                current.direction = DIR_RIGHT;
            }
        }

        updateCollision();
    }

    /** periodically fire a shot (kind 55) from the current position. */
    public static void spawnShot(byte shotKind) {
        if (current.dead) return;

        // reloading is the fire cooldown flag. It is set on firing, and reloadTimer then counts seven
        // calls before another shot may roll.
        if (!current.reloading) {
            if ((GameRenderer.randomUpTo(1000) % 25) == 5) {
                // (3 / 2) is 1 in integer math, half the 3x3 size a Player3 gets by default. An
                // 11x11 shooter at x fires from x + 4, so the shot spans x + 4 to x + 6 around the
                // shooter's centre x + 5.
                GameRenderer.spawnEnemyOrBullet(
                        (byte) 55,
                        shotKind,
                        current.posX + (current.width / 2) - (3 / 2),   // centered on shooter
                        current.posY + (current.height / 2) - (3 / 2),
                        current.direction
                );
                current.reloading = true;
            }
        } else {
            current.reloadTimer++;
            if (current.reloadTimer == 7) {
                current.reloading = false;
                current.reloadTimer = 0;
            }
        }
    }

    /* ============================================================
     *  rendering
     * ============================================================ */

    public static void render() {
        if (current.dead) {
            // dying sprites replay their explosion.
            animateExplosion();
            return;
        }

        // kind 52: splash ring.
        if (current.kind == 52) {
            current.animIndex = GameRenderer.cycleFrame(current.animIndex, 0, 1, 1);
            GameRenderer.drawSpriteFrame(GameRenderer.imgEnemy10, current.width, current.height, current.animIndex, current.posX, current.posY);
        }
        // kind 57: bonus pickup.
        if (current.kind == 57) {
            if (GameCanvas.lowMemory == true) {
                current.animIndex = GameRenderer.cycleFrame(current.animIndex, 0, 1, 1);
            } else {
                current.animIndex = GameRenderer.cycleFrame(current.animIndex, 0, 3, 2);
            }
            GameRenderer.drawSpriteFrame(GameRenderer.imgBase, current.width, current.height, current.animIndex, current.posX, current.posY);
        }
        // kind 50: seeker normal move (4 dirs).
        if (current.kind == 50) {
            // The image strip is ordered up, left, down, right, which differs from the order of
            // the DIR_ codes.
            if (current.direction == DIR_UP) current.animIndex = 0;
            if (current.direction == DIR_DOWN) current.animIndex = 2;
            if (current.direction == DIR_LEFT) current.animIndex = 1;
            if (current.direction == DIR_RIGHT) current.animIndex = 3;
            GameRenderer.drawSpriteFrame(GameRenderer.imgEnemy4, current.width, current.height, current.animIndex, current.posX, current.posY);
        }
        // kind 51: drifter.
        if (current.kind == 51) {
            current.animIndex = GameRenderer.cycleFrame(current.animIndex, 0, 1, 4);
            GameRenderer.drawSpriteFrame(GameRenderer.imgEnemy9, current.width, current.height, current.animIndex, current.posX, current.posY);
        }
        // kind 56: bouncer.
        if (current.kind == 56) {
            current.animIndex = GameRenderer.cycleFrame(current.animIndex, 0, 3, 1);
            GameRenderer.drawSpriteFrame(GameRenderer.imgEnemy2, current.width, current.height, current.animIndex, current.posX, current.posY);
        }

        // kind 55: cannon shot (fixed center, no animation).
        if (current.kind == 55) {
            GameRenderer.drawSpriteFrame(GameRenderer.imgCannonBullet, current.width, current.height, (byte) 0, current.posX, current.posY);
        }

        // kind 54: powerup shot — shape determined by shotKind and direction.
        if (current.kind == 54) {
            // For kind 54, shotKind holds the Player3 KIND_ value passed to configure.
            if (current.shotKind == Player3.KIND_HEAVY) {
                if (current.direction == DIR_UP) GameRenderer.drawSpriteFrame(GameRenderer.imgZapShot1, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_DOWN) GameRenderer.drawSpriteFrame(GameRenderer.imgZapShot2, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_LEFT) GameRenderer.drawSpriteFrame(GameRenderer.imgZapShot3, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_RIGHT) GameRenderer.drawSpriteFrame(GameRenderer.imgZapShot4, current.width, current.height, (byte) 0, current.posX, current.posY);
            } else if (current.shotKind == Player3.KIND_SLOW) {
                if (current.direction == DIR_UP) GameRenderer.drawSpriteFrame(GameRenderer.imgBackShot1, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_DOWN) GameRenderer.drawSpriteFrame(GameRenderer.imgBackShot2, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_LEFT) GameRenderer.drawSpriteFrame(GameRenderer.imgBackShot3, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_RIGHT) GameRenderer.drawSpriteFrame(GameRenderer.imgBackShot4, current.width, current.height, (byte) 0, current.posX, current.posY);
            } else {
                // normal + fast: a single asset per axis.
                if (current.direction == DIR_UP) GameRenderer.drawSpriteFrame(GameRenderer.imgBulletV, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_DOWN) GameRenderer.drawSpriteFrame(GameRenderer.imgBulletV, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_LEFT) GameRenderer.drawSpriteFrame(GameRenderer.imgBulletH, current.width, current.height, (byte) 0, current.posX, current.posY);
                if (current.direction == DIR_RIGHT) GameRenderer.drawSpriteFrame(GameRenderer.imgBulletH, current.width, current.height, (byte) 0, current.posX, current.posY);
            }
        }

        // kind 58: whirl, 4 frames.
        if (current.kind == 58) {
            current.animIndex = GameRenderer.cycleFrame(current.animIndex, 0, 1, 4);
            GameRenderer.drawSpriteFrame(GameRenderer.imgZap, current.width, current.height, current.animIndex, current.posX, current.posY);
        }
        // kind 59: ring, 2 frames.
        if (current.kind == 59) {
            current.animIndex = GameRenderer.cycleFrame(current.animIndex, 0, 1, 2);
            GameRenderer.drawSpriteFrame(GameRenderer.imgBackShot, current.width, current.height, current.animIndex, current.posX, current.posY);
        }
    }

    /** play the 5-frame explosion for a dying sprite, then remove or relocate it. */
    public static void animateExplosion() {
        // The explosion is 20x20 and centred on the sprite. An 11-wide sprite draws it at posX -
        // 4, since (20 - 11) / 2 is 4 in integer math.
        int size = 20;
        int posX = current.posX - ((size - current.width) / 2);
        int posY = current.posY - ((size - current.height) / 2);
        int frameCount = 5;

        if (current.kind == 54) {
            GameRenderer.drawSpriteFrame(GameRenderer.imgExplosion1, size, size, current.animIndex, posX, posY);
        }
        if (current.kind == 57) {
            // five-burst splash.
            GameRenderer.drawSpriteFrame(GameRenderer.imgExplosion1, size, size, current.animIndex, (posX) - 10, (posY) - 10);
            GameRenderer.drawSpriteFrame(GameRenderer.imgExplosion1, size, size, current.animIndex, (posX) + 10, (posY) - 10);
            GameRenderer.drawSpriteFrame(GameRenderer.imgExplosion1, size, size, current.animIndex, posX, posY);
            GameRenderer.drawSpriteFrame(GameRenderer.imgExplosion1, size, size, current.animIndex, (posX) - 10, (posY) + 10);
            GameRenderer.drawSpriteFrame(GameRenderer.imgExplosion1, size, size, current.animIndex, (posX) + 10, (posY) + 10);
        } else {
            GameRenderer.drawSpriteFrame(GameRenderer.imgExplosion1, size, size, current.animIndex, posX, posY);
        }

        current.animTick++;
        // animCount must be nonzero. The frame advances every animCount calls, and after the fifth
        // frame the sprite is removed or moved.
        if ((current.animTick % current.animCount) == 0) {
            current.animIndex++;

            if (current.animIndex >= frameCount) {

                if (current.kind == 54) {
                    current.deactivate();
                } else {
                    if (current.kind == 57) {
                        // Only kind 57 adds to killsDone here, and the return skips the radar
                        // handling.
                        GameState.killsDone++;
                        current.deactivate();
                        current.dead = false;
                        return;
                    }

                    // In radar mode the sprite is revived instead of removed. dead is cleared
                    // and it jumps one level size plus its own size along a random diagonal. A
                    // value outside 0 to 3 leaves it in place.
                    if (GameState.gameMode == GameState.modeRadar) {
                        current.dead = false;
                        switch (GameRenderer.randomUpTo(3)) {
                            case 0:
                                current.posX += GameRenderer.screenWidth + current.width;
                                current.posY += GameRenderer.screenHeight + current.height;
                                break;
                            case 1:
                                current.posX -= GameRenderer.screenWidth + current.width;
                                current.posY -= GameRenderer.screenHeight + current.height;
                                break;
                            case 2:
                                current.posX += GameRenderer.screenWidth + current.width;
                                current.posY -= GameRenderer.screenHeight + current.height;
                                break;
                            case 3:
                                current.posX -= GameRenderer.screenWidth + current.width;
                                current.posY += GameRenderer.screenHeight + current.height;
                                break;
                        }
                        return;
                    } else {
                        current.deactivate();
                    }
                }
            }
        }
    }

    /* ============================================================
     *  movement primitives
     * ============================================================ */

    /**
     * try to step one frame in direction dir while respecting walls
     * and solid objects. returns true if the step was applied.
     */
    public static boolean tryStep(byte dir) {
        // The move is applied first so that handleEnemyCollision sees the new position. A blocked
        // step is undone exactly below.
        if (dir == DIR_UP) current.posY -= current.speed;
        if (dir == DIR_DOWN) current.posY += current.speed;
        if (dir == DIR_LEFT) current.posX -= current.speed;
        if (dir == DIR_RIGHT) current.posX += current.speed;

        // check the hitbox that the new position would occupy.
        int nx = current.posX + current.speed;
        int ny = current.posY + current.speed;
        // The test box is shrunk by speed on every side, so sprites may overlap walls by up to
        // speed pixels. An 11x11 sprite at speed 2 is tested as 7x7 at posX + 2, posY + 2. A speed
        // of half the size or more leaves an empty or negative box.
        int nw = current.width - (current.speed * 2);
        int nh = current.height - (current.speed * 2);

        // kind 56 (bouncer) opts out of the speed inset.
        if (current.kind == 56) {
            nx = current.posX;
            ny = current.posY;
            nw = current.width;
            nh = current.height;
        }

        if (GameRenderer.hitsTileType(nx, ny, nw, nh)
                || GameRenderer.handleEnemyCollision(current)) {
            // oops, back out.
            if (dir == DIR_UP) current.posY += current.speed;
            if (dir == DIR_DOWN) current.posY -= current.speed;
            if (dir == DIR_LEFT) current.posX += current.speed;
            if (dir == DIR_RIGHT) current.posX -= current.speed;
            return false;
        }
        return true;
    }

    public static void respawn(Sprite sprite) {
        // frameCounter is static, so the one-in-five rhythm is shared by every sprite that calls
        // respawn rather than counted per sprite.
        frameCounter++;
        if (frameCounter > 127) frameCounter = 0;

        if ((frameCounter % 5) == 0) {
            // visible is what lets Monster and Projectile fire in update().
            if (alertEnabled == true) sprite.visible = true;

            // The spot is half a level plus 20 from the target on the side Player2.direction names,
            // spread randomly along that edge. A 240-wide level gives offX 140 and a spread of
            // about -120 to 120.
            int offX = (GameRenderer.screenWidth / 2) + 20;
            int offY = (GameRenderer.screenHeight / 2) + 20;
            int spread = (GameRenderer.randomUpTo(GameRenderer.screenWidth)) - (GameRenderer.screenWidth / 2);
            // Player2.direction values outside 1 to 4 leave the position unchanged.
            switch (Player2.direction) {
                case 1:
                    sprite.posX = Player2.posX + spread;
                    sprite.posY = Player2.posY - offY;
                    break;
                case 2:
                    sprite.posX = Player2.posX + spread;
                    sprite.posY = Player2.posY + offY;
                    break;
                case 3:
                    sprite.posX = Player2.posX - offX;
                    sprite.posY = Player2.posY + spread;
                    break;
                case 4:
                    sprite.posX = Player2.posX + offX;
                    sprite.posY = Player2.posY + spread;
                    break;
            }

            // wall check on the spawn spot.
            if (GameRenderer.reportCollision(sprite)) {
                sprite.dead = false;
                sprite.deactivate();
            }
        } else {
            // faceTarget works on current, which the caller's update() has set to this same
            // sprite.
            faceTarget();
        }
    }
}
