/*
 * Keeps all renderer and game-helper state in static fields, so initRenderer and loadImages must
 * run once and setGraphics must run before each paint, because every draw method writes through
 * the one shared Graphics. World positions become view positions through Player2.offsetX and
 * offsetY: the visible world area starts at -offsetX, -offsetY and spans screenWidth by
 * screenHeight. A sprite sheet is a strip of equal frames, and a frame is shown by clipping to its
 * box and drawing the strip shifted left. Free pool slots in GameLoop.shots are marked with posX
 * -200000, which culling writes and the spawn code looks for.
 */
package unnamed;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Central rendering and gameplay helpers: image loading, tile drawing, HUD
 * fonts, high-score RMS persistence, starfield/bouncer background animations,
 * and collision checks.
 */
public final class GameRenderer {
    // ALIGN_TOP_LEFT flag
    static int anchorTopLeft = 20;

    static byte baseVariant = 17;

    /**
     * Edge of one map tile in pixels, and also the divisor that turns world pixels into a levelMap
     * row or column, so x 47 falls in column 2.
     */
    static int tileSize = 20;

    /**
     * Added to screenHeight when the background is filled and when starfield stars are placed or
     * wrapped, so the HUD strip gets the same background.
     */
    static byte hudHeight = 0;

    /**
     * Viewport size in pixels; the on-screen tests, star wrapping and text centring all measure
     * against it.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;

    // Grafikkontext
    static Graphics graphics;

    static int mapWidth = 0;

    static int mapHeight = 0;

    // Random Generator
    static Random random;

    // Text
    static Font font;

    /**
     * Line height of the system font set by initRenderer; the bitmap glyphs use glyphWidth and
     * glyphHeight instead.
     */
    static int fontHeight;

    // CLIP zur Vermeidung von Magic Numbers
    static int clipBound = 999999999;

    /**
     * Counts images stored so far by loadImages; after a failure it equals the number of images
     * created before the one that failed, and the error log prints it.
     */
    static byte imageLoadCount = 0;

    /**
     * Indexed with the img constants below; its length is imageCount, one more than the highest
     * index, 44.
     */
    static Image[] images;

    /**
     * Slot for a blank 5 by 5 image made in memory rather than read from a resource.
     */
    static byte imgStarfieldTile = 0;

    static byte imgPlayer = 1;

    /**
     * loadImages sets this slot, imgNullB and imgNullZ to null, so they must not be passed to a
     * draw method, whose drawImage call does not accept null.
     */
    static byte imgEmptyA = 2;

    static byte imgBullet = 3;

    static byte imgCannonBullet = 4;

    static byte imgRuskSplash = 5;

    static byte imgExplosion1 = 6;

    static byte imgExplosion2 = 7;

    static byte imgEnemy4 = 8;

    static byte imgEnemy10 = 9;

    static byte imgEnemy9 = 10;

    static byte imgNullB = 11;

    // Glyph dimensions used for stylized text drawing
    static int glyphHeight = 7;

    static int glyphWidth = 7;

    /**
     * Loaded first; logoLoaded turns true as soon as this one succeeds, even if a later image
     * fails.
     */
    static byte imgLogo = 12;

    static byte imgMenuLeft = 13;

    static byte imgMenuRight = 14;

    static byte imgZap = 15;

    static byte imgEnemy2 = 16;

    /**
     * Filled from a smaller resource when GameCanvas.lowMemory is set; either image goes in this
     * same slot.
     */
    static byte imgBase = 17;

    static byte imgRadar = 18;

    static byte imgZapShot1 = 19;

    static byte imgZapShot2 = 20;

    static byte imgZapShot3 = 21;

    static byte imgZapShot4 = 22;

    static byte imgBackTile1 = 23;

    static byte imgScore = 24;

    static byte imgBases = 25;

    static byte imgCountdown = 26;

    /**
     * Slot for a blank 1 by 1 image made in memory.
     */
    static byte imgEmpty = 27;

    static byte imgNullZ = 28;

    /**
     * Glyph strips used by drawText: frames 0 to 28 come from this sheet, higher codes come from
     * imgFontB after subtracting 29.
     */
    static byte imgFontA = 29;

    static byte imgFontB = 30;

    static byte imgLevelA1 = 31;

    static byte imgLevelA2 = 32;

    static byte imgLevelB1 = 33;

    static byte imgLevelB2 = 34;

    static byte imgLevelC = 35;

    static byte imgBackTile2 = 36;

    static byte imgBackShot = 37;

    static byte imgBackShot1 = 38;

    static byte imgBackShot2 = 39;

    static byte imgBackShot3 = 40;

    static byte imgBackShot4 = 41;

    static byte imgBulletV = 42;

    static byte imgBulletH = 43;

    static byte imgSplash = 44;

    /**
     * Length of the images array; any new image index must stay below it.
     */
    static byte imageCount = 45;

    /**
     * Becomes true right after the logo loads, independent of the later loads.
     */
    static boolean logoLoaded = false;

    // Allgemeiner Canvas-Algorithmus
    static boolean canDraw = true;

    static int gridSize = 10;

    static int gridRows = 10;

    /**
     * Copies gridSize's value when the class initializes; later changes to gridSize do not reach
     * it.
     */
    static int defaultGridSize = gridSize;

    // High Score Control
    static int scoreLimit = 10000;

    static int spawnInterval = 15;

    static int startLives = 3;

    static int initialStage = 1;

    // Rainbow Control
    static byte frameTick = 0;

    /**
     * prepareFrame compares its argument with these: colorDark fills black, colorAlert fills dark
     * red, and any other value, stateOne included, fills white.
     */
    static byte colorDark = 0;

    static byte stateOne = 1;

    static byte colorAlert = 2;

    // Sternenfeld
    static boolean starsNeedInit = true;

    /**
     * Star layer A, 20 positions. The loops size themselves by starXA.length, so all six star
     * arrays must keep the same length.
     */
    static int[] starXA = new int[20];

    static int[] starYA = new int[20];

    /**
     * Star layer B; both star methods move it twice as far per step as layer A, except updateStars
     * in kernel mode, where only B moves.
     */
    static int[] starXB = new int[20];

    static int[] starYB = new int[20];

    /**
     * Star layer C is placed with A and B but no method here moves it, so its stars stay where
     * they were first put.
     */
    static int[] starXC = new int[20];

    static int[] starYC = new int[20];

    /**
     * Grows by 5 on every drawStarfield call and is reset once it passes logoY.
     */
    static int scrollOffset = 0;

    static int maxItems = 20;

    // Bouncer
    static byte animFrame = 0;

    /**
     * The saucer starts 20 pixels left of the screen and moves 3 pixels per drawBouncer call in
     * the direction of saucerDirX.
     */
    static int saucerX = -20;

    static int saucerDirX = 1;

    static int saucerDirY = 1;

    /**
     * While true, the next drawBouncer call takes its saucerStart argument as the vertical
     * position; later calls keep the stored saucerY.
     */
    static boolean saucerInit = true;

    static int saucerY;

    // Object Pools -> höhere Performance
    static int playerShotStart = 0;

    /**
     * Slots of shots [playerShotStart, playerShotEnd) hold kind 54 items and [bulletPoolStart,
     * bulletPoolEnd) hold kind 55; the two ranges adjoin. Both bounds are copied once when this
     * class initializes, so later changes to the GameLoop fields do not move them.
     */
    static int playerShotEnd = GameLoop.playerShotSlots;

    static int bulletPoolStart = playerShotEnd;

    static int bulletPoolEnd = GameLoop.shotSlots;

    // **** J2ME 1 Security (Persistenter Speicher und Highscore ) ****
    static RecordStore recordStore = null;

    /**
     * Name of the single RMS store that loadRecords and saveRecord open and close on every call.
     */
    static String recordStoreName = "store";

    /**
     * Record id of the level number, and also the value that makes saveRecord write it.
     */
    static byte SAVE_LEVEL = 1;

    static byte SAVE_SOUND_FLAG = 2;

    /**
     * First of ten score records, ids 3 to 12; the ten names follow at ids 13 to 22.
     */
    static byte SAVE_HIGH_SCORES = 3;

    /**
     * Only a saveRecord selector: it makes saveRecord write the difficulty to record 23, not to
     * record 4.
     */
    static byte SAVE_ITEM_COUNT = 4;

    // Persönliche Liste der High Scores
    static int[] highScores = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Parallel to highScores: entry n labels score n, and addHighScore shifts both arrays
     * together.
     */
    static String[] highScoreNames = { "-", "-", "-", "-", "-", "-", "-", "-", "-", "-" };

    // ****J2ME 2 FRAME CONTROL ****
    static int tickCounter = 0;

    // **** J2ME 2 MEM-INFO ****
    static long lastFreeMemory = 0;

    /**
     * Free-memory figure, as text, from the last time getMemoryUsage refreshed its values.
     */
    static String memoryText = "";

    /**
     * Used heap as computed on the last call where free memory had grown.
     */
    static long usedMemory = 0;

    /**
     * Creates the random generator and the default font and stores the font
     * height.
     */
    static void initRenderer() {
        // Must run before randomUpTo, which reads this generator.
        random = new Random();
        // Monospace face, plain style, small size.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
    }

    /**
     * Binds the active graphics context from the current MIDlet paint cycle.
     */
    static void setGraphics(Graphics graphics2) {
        // Every draw method in this class writes through this shared reference, so it must be set
        // for each paint before any of them runs.
        graphics = graphics2;
    }

    /**
     * Loads every bitmap used by the renderer.
     *
     * <p>Failures are caught and logged together with the number of images
     * loaded so far.</p>
     */
    public static void loadImages() {
        try {
            // The array is created before any load, so a failure partway leaves earlier slots
            // filled and the rest null; one try covers all loads, so nothing after the first
            // failing image is attempted.
            images = new Image[imageCount];

            images[imgLogo] = Image.createImage("/pxl/QIOO");
            imageLoadCount++;
            logoLoaded = true;
            images[imgBackShot] = Image.createImage("/pxl/backshot");
            imageLoadCount++;
            images[imgRuskSplash] = Image.createImage("/pxl/rusk_splash");
            imageLoadCount++;
            images[imgExplosion1] = Image.createImage("/pxl/exp1");
            imageLoadCount++;
            images[imgExplosion2] = Image.createImage("/pxl/exp2");
            imageLoadCount++;
            images[imgEnemy4] = Image.createImage("/pxl/enemy_4");
            imageLoadCount++;
            images[imgEnemy10] = Image.createImage("/pxl/enemy_10");
            imageLoadCount++;
            images[imgEnemy9] = Image.createImage("/pxl/enemy_9");
            imageLoadCount++;
            images[imgMenuLeft] = Image.createImage("/pxl/menu_left");
            imageLoadCount++;
            images[imgMenuRight] = Image.createImage("/pxl/menu_right");
            imageLoadCount++;
            images[imgZap] = Image.createImage("/pxl/zap");
            imageLoadCount++;
            if (GameCanvas.lowMemory) {
                images[imgBase] = Image.createImage("/pxl/baseSmall");
            } else {
                images[imgBase] = Image.createImage("/pxl/base");
            }
            imageLoadCount++;
            images[imgRadar] = Image.createImage("/pxl/radar");
            imageLoadCount++;
            images[imgZapShot1] = Image.createImage("/pxl/zap_shot1");
            imageLoadCount++;
            images[imgZapShot2] = Image.createImage("/pxl/zap_shot2");
            imageLoadCount++;
            images[imgZapShot3] = Image.createImage("/pxl/zap_shot3");
            imageLoadCount++;
            images[imgZapShot4] = Image.createImage("/pxl/zap_shot4");
            imageLoadCount++;
            images[imgBackShot1] = Image.createImage("/pxl/back_shot1");
            imageLoadCount++;
            images[imgBackShot2] = Image.createImage("/pxl/back_shot2");
            imageLoadCount++;
            images[imgBackShot3] = Image.createImage("/pxl/back_shot3");
            imageLoadCount++;
            images[imgBackShot4] = Image.createImage("/pxl/back_shot4");
            imageLoadCount++;
            images[imgBulletV] = Image.createImage("/pxl/bulletV");
            imageLoadCount++;
            images[imgBulletH] = Image.createImage("/pxl/bulletH");
            imageLoadCount++;
            // Made in memory, so this step cannot fail for a missing resource.
            images[imgEmpty] = Image.createImage(1, 1);
            imageLoadCount++;
            images[imgNullB] = null;
            imageLoadCount++;
            images[imgBackTile1] = Image.createImage("/pxl/backtile1");
            imageLoadCount++;
            images[imgBackTile2] = Image.createImage("/pxl/backtile2");
            imageLoadCount++;
            images[imgNullZ] = null;
            imageLoadCount++;
            images[imgEmptyA] = null;
            imageLoadCount++;
            images[imgBases] = Image.createImage("/pxl/bases");
            imageLoadCount++;
            images[imgCountdown] = Image.createImage("/pxl/countdown");
            imageLoadCount++;
            images[imgBullet] = Image.createImage("/pxl/bullet");
            imageLoadCount++;
            images[imgCannonBullet] = Image.createImage("/pxl/cannon_bullet");
            imageLoadCount++;
            images[imgFontA] = Image.createImage("/pxl/font_a");
            imageLoadCount++;
            images[imgFontB] = Image.createImage("/pxl/font_b");
            imageLoadCount++;
            images[imgScore] = Image.createImage("/pxl/score");
            imageLoadCount++;
            images[imgPlayer] = Image.createImage("/pxl/player");
            imageLoadCount++;
            images[imgEnemy2] = Image.createImage("/pxl/enemy_2");
            imageLoadCount++;
            images[imgLevelA1] = Image.createImage("/pxl/level_a1");
            imageLoadCount++;
            images[imgLevelA2] = Image.createImage("/pxl/level_a2");
            imageLoadCount++;
            images[imgLevelB1] = Image.createImage("/pxl/level_b1");
            imageLoadCount++;
            images[imgLevelB2] = Image.createImage("/pxl/level_b2");
            imageLoadCount++;
            images[imgLevelC] = Image.createImage("/pxl/level_c");
            imageLoadCount++;
            images[imgStarfieldTile] = Image.createImage(5, 5);
            imageLoadCount++;

            images[imgSplash] = Image.createImage("/pxl/splash");
            imageLoadCount++;
        } catch (Exception exc) {
            System.out.println(new StringBuffer().append("Bildladefehler! ").append(imageLoadCount).toString());
        }
    }

    /**
     * Draws one map tile from the level atlas.
     */
    public static void drawLevelTile(byte tileOrShape, int drawAtX, int drawAtY) {
        // Stays 0 unless clipAtViewEdge is set and the tile sticks out past the view's left edge.
        int xOffset = 0;
        // Tiles wholly outside the view are skipped, so the clip is not touched for them.
        if (isOnScreen(drawAtX, drawAtY)) {
            if (GameCanvas.clipAtViewEdge) {
                // The clip starts no further left than the view's left edge.
                // With the edge at 100 and a tile at 90, xOffset is 10 and the clip runs from 100
                // with width 10.
                if (drawAtX < -Player2.offsetX) {
                    xOffset = -Player2.offsetX - drawAtX;
                }
                graphics.setClip(drawAtX + xOffset, drawAtY, tileSize - xOffset, tileSize);
            } else {
                graphics.setClip(drawAtX, drawAtY, tileSize, tileSize);
            }

            // With singleWallTile set, tile ids 1 to 12 are all drawn as tile 20.
            if (tileOrShape >= 1 && tileOrShape < 13 && GameCanvas.singleWallTile) {
                tileOrShape = 20;
            }

            // Ids are split across strips of five frames; each strip is drawn shifted left by
            // frame times tileSize so the clip shows the chosen frame. Id 0 gives the first A1
            // frame, and id 7 draws the A2 strip at drawAtX - 20, showing its second frame.
            if (tileOrShape <= 5) {
                graphics.drawImage(images[imgLevelA1], drawAtX - tileOrShape * tileSize, drawAtY, anchorTopLeft);
            } else if (tileOrShape > 5 && tileOrShape <= 10) {
                graphics.drawImage(images[imgLevelA2], drawAtX - ((byte) (tileOrShape - 6)) * tileSize, drawAtY, anchorTopLeft);
            } else if (tileOrShape > 10 && tileOrShape <= 15) {
                graphics.drawImage(images[imgLevelB1], drawAtX - ((byte) (tileOrShape - 11)) * tileSize, drawAtY, anchorTopLeft);
            } else if (tileOrShape > 15 && tileOrShape <= 20) {
                graphics.drawImage(images[imgLevelB2], drawAtX - ((byte) (tileOrShape - 16)) * tileSize, drawAtY, anchorTopLeft);
            } else if (tileOrShape > 20) {
                graphics.drawImage(images[imgLevelC], drawAtX - ((byte) (tileOrShape - 24)) * tileSize, drawAtY, anchorTopLeft);
            }

            // Resets the clip to a rectangle far larger than any screen so later drawing is not
            // cut; 2 * clipBound still fits in an int.
            graphics.setClip(-clipBound, -clipBound, clipBound * 2, clipBound * 2);
        }
    }

    /**
     * Draws frame animCounter of a strip of frameWidth-wide frames at drawX, drawY. canDraw is a
     * shared field that this call resets to true each time and leaves false when the sprite was
     * culled.
     */
    public static void drawSpriteFrame(byte spriteSheet, int frameWidth, int frameHeight, byte animCounter, int drawX, int drawY) {
        canDraw = true;

        // Only these sheets are culled against the view; any other sheet, such as the fonts or
        // explosions, is drawn wherever it lands.
        if (spriteSheet == imgEnemy2 || spriteSheet == imgBase || spriteSheet == imgEnemy4 || spriteSheet == imgEnemy9 || spriteSheet == imgBullet || spriteSheet == imgCannonBullet || spriteSheet == imgEnemy10 || spriteSheet == imgZap) {
            if (!isOnScreenRect(drawX, drawY, frameWidth, frameHeight)) {
                canDraw = false;
            }
        }
        if (canDraw) {
            int clipX = drawX;
            int xOffset = 0;
            if (GameCanvas.clipAtViewEdge) {
                // Only the clip is cut at the left view border; the image keeps its position
                if (GameState.gameState == GameState.statePlaying && !GameState.drawingHud && spriteSheet != imgFontA && spriteSheet != imgFontB && spriteSheet != imgScore && spriteSheet != imgBases && spriteSheet != imgCountdown) {
                    if (drawX < -Player2.offsetX) {
                        xOffset = -Player2.offsetX - drawX;
                    }

                    clipX = drawX + xOffset;
                }

                // The clip width shrinks by the same xOffset, so its right edge stays at drawX +
                // frameWidth.
                graphics.setClip(clipX, drawY, frameWidth - xOffset, frameHeight);
            } else {
                graphics.setClip(drawX, drawY, frameWidth, frameHeight);
            }

            // Shifting the strip left by animCounter * frameWidth puts the wanted frame inside the
            // clip; with width 15 and frame 2 the strip starts at drawX - 30.
            graphics.drawImage(images[spriteSheet], drawX - animCounter * frameWidth, drawY, anchorTopLeft);
            graphics.setClip(-clipBound, -clipBound, clipBound * 2, clipBound * 2);
        }
    }

    /**
     * Renders HUD text using the stylized bitmap font instead of the system
     * {@link Font}.
     */
    public static void drawText(String textParam, int drawX, int drawY) {
        // gehe alle Zeichen durch
        int fontFrame = 0;
        // Upper-casing first makes lower-case letters use the same glyphs as capitals.
        char[] textCharA = textParam.toUpperCase().toCharArray();
        for (int n = 0; n < textCharA.length; n++) {
            // In Asciicode runterrechnen
            fontFrame = textCharA[n] - 43;
            // 'A' (65) gives frame 22 on sheet A, and 'Z' (90) gives 47, which becomes frame 18 on
            // sheet B. Space and '!' are remapped to 52 and 54, which are frames 23 and 25 of
            // sheet B.
            if (textCharA[n] == ' ') {
                fontFrame = 52;
            }
            if (textCharA[n] == '!') {
                fontFrame = 54;
            }

            // Erste Zeile?
            if (fontFrame <= 28) {
                drawSpriteFrame(imgFontA, glyphWidth, glyphHeight, ((byte) fontFrame), drawX, drawY);
            } else {
                fontFrame = fontFrame - 29;
                // Zweite Zeile?
                drawSpriteFrame(imgFontB, glyphWidth, glyphHeight, ((byte) fontFrame), drawX, drawY);
            }

            // Steps by glyphHeight, which equals glyphWidth (7), so the glyphs sit edge to edge.
            drawX = drawX + glyphHeight;
        }
    }

    public static void drawCenteredText(String textParam, int drawY) {
        int textLength = textParam.length();
        int fontW = glyphWidth;

        // Centres by taking each character as glyphWidth wide, with integer division: on a
        // 176-pixel screen a 4-letter string starts at 88 - 14 = 74.
        drawText(textParam, (screenWidth / 2) - fontW * textLength / 2, drawY);
    }

    /**
     * Advances animation phases every {@code speed} frames using the global
     * {@link #frameTick} clock.
     */
    public static byte cycleFrame(byte animValue, int minVal, int maxVal, int speed) {
        // Advances at most one step per call, and only when frameTick is a multiple of speed; past
        // maxVal it wraps to minVal, so with a range of 0 to 3 the value 3 becomes 0. speed must
        // not be 0.
        if (frameTick % speed == 0) {
            animValue++;
            if (animValue > maxVal) {
                animValue = (byte) minVal;
            }
        }
        return animValue;
    }

    /**
     * Returns the levelMap entry under the centre of the box, or -1 outside kernel mode. A box at
     * x 30 with width 10 has centre 35, which is column 1. The centre must lie inside the map.
     */
    public static int getTileAt(int posX, int posY, int sizeX, int sizeY) {
        if (GameState.gameMode == GameState.modeKernel) {
            int centerX = posX + sizeX / 2;
            int centerY = posY + sizeY / 2;

            return GameLoop.levelMap[centerY / tileSize][centerX / tileSize];
        }
        return -1;
    }

    /**
     * The three GameCanvas flags are independent, so more than one layer may be painted into the
     * same cell, each later one over the earlier.
     */
    public static void drawCellBackground(int x, int y) {
        if (GameCanvas.luxuryBackTiles) {
            drawSpriteFrame(imgBackTile2, tileSize, tileSize, (byte) 0, x, y);
        }

        if (GameCanvas.blackTrackImage) {
            drawLevelTile((byte) 0, x, y);
        }
        if (GameCanvas.blackTrackRect) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(x, y, tileSize, tileSize);
        }
    }

    /**
     * The fill colour first depends on whether the index is dark, then colorAlert overrides it;
     * afterwards the colour goes back to white and a small monospace font is set for later
     * strings.
     */
    public static void prepareFrame(byte rainbowIndex) {
        if (rainbowIndex == colorDark) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }

        if (rainbowIndex == colorAlert) {
            graphics.setColor(200, 0, 0);
        }

        // Background
        graphics.fillRect(0, 0, screenWidth, screenHeight + hudHeight);
        graphics.setColor(255, 255, 255);

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
    }

    /**
     * The first call already breaks a tile 19 found at a corner and then ends this method; only
     * when none is found is tile 17 tried, which scores a kernel hit. Both paths play sound 6
     * through breakTileAndSpawn.
     */
    public static void handleTileHit(Sprite inputSprite) {
        // if sprite inside not zap (19)
        if (!checkTileCorners(((byte) 19), inputSprite)) {
            if (checkTileCorners(((byte) 17), inputSprite)) {
                Player2.score += GameState.pointsKernel;
                SoundPlayer.setSoundId((byte) 6);

                GameLoop.kernelHits += 1;

                // Reaching GameLoop.kernelsNeeded kernel hits starts the countdown.
                if (GameLoop.kernelHits >= GameLoop.kernelsNeeded) {
                    GameState.countdownRunning = true;
                }

                // On level 12 the door opens exactly at the second kernel hit; later hits do not
                // touch doorClosed.
                if (GameLoop.levelNumber == 12 && GameLoop.kernelHits == 2) {
                    GameLoop.doorClosed = false;
                }
            }
        }
    }

    /**
     * Tests the sprite's corners in the order top-left, top-right, bottom-left, bottom-right; the
     * first corner on a figure tile breaks that tile and returns true, so one call breaks at most
     * one tile. Right and bottom corners are at posX + width and posY + height, one pixel past the
     * box. Outside kernel mode it returns false without reading the map.
     */
    public static boolean checkTileCorners(byte figure, Sprite inputSprite) {
        if (GameState.gameMode == GameState.modeKernel) {
            int leftX = inputSprite.posX;
            int topY = inputSprite.posY;
            int rightX = inputSprite.posX + inputSprite.width;
            int oberY = inputSprite.posY;
            int untenX = inputSprite.posX;
            int untenY = inputSprite.posY + inputSprite.height;
            int rechtX = inputSprite.posX + inputSprite.width;
            int rechtY = inputSprite.posY + inputSprite.height;

            // finde Kacheln
            if (GameLoop.levelMap[topY / tileSize][leftX / tileSize] == figure) {
                breakTileAndSpawn(inputSprite, leftX, topY);
                return true;
            }
            if (GameLoop.levelMap[oberY / tileSize][rightX / tileSize] == figure) {
                breakTileAndSpawn(inputSprite, rightX, oberY);
                return true;
            }
            if (GameLoop.levelMap[untenY / tileSize][untenX / tileSize] == figure) {
                breakTileAndSpawn(inputSprite, untenX, untenY);
                return true;
            }
            if (GameLoop.levelMap[rechtY / tileSize][rechtX / tileSize] == figure) {
                breakTileAndSpawn(inputSprite, rechtX, rechtY);
                return true;
            }
        }
        return false;
    }

    /**
     * This clears the tile to 0, deactivates the sprite and places a kind 54 item, dead so that it
     * plays its explosion, centred in the broken tile. For example, x = 47, y = 63 gives tile (2, 3)
     * and centre (50, 70). If no slot in the bullet range is free, nothing spawns.
     */
    public static void breakTileAndSpawn(Sprite inputSprite, int x, int y) {
        SoundPlayer.setSoundId((byte) 6);
        // setze Tile neu
        GameLoop.levelMap[y / tileSize][x / tileSize] = 0;
        inputSprite.deactivate();

        // Zap bekommen
        for (int n = bulletPoolStart; n < bulletPoolEnd; n++) {
            if (GameLoop.shots[n].posX == -200000) {
                GameLoop.shots[n].kind = 54;
                GameLoop.shots[n].animIndex = 0;
                // bereits beschossen
                GameLoop.shots[n].dead = true;
                x = x / tileSize;
                y = y / tileSize;
                GameLoop.shots[n].posX = x * tileSize + tileSize / 2;
                GameLoop.shots[n].posY = y * tileSize + tileSize / 2;

                break;
            }
        }
    }

    /**
     * Axis-aligned overlap test against the logical map grid for kernel-mode tiles.
     *
     * @param xPos world X
     * @param yPos world Y
     * @return {@code true} if any tile id from {@link GameLoop#tileIds} intersects the footprint
     */
    public static boolean hitsTileType(int xPos, int yPos, int width, int height) {
        // Unlike checkTileCorners this only reads the map. The right and bottom corners lie one
        // pixel past the box, so a box ending exactly on a tile border also samples the next tile.
        byte tileTL = 0;
        byte tileTR = 0;
        byte tileBL = 0;
        byte tileBR = 0;

        if (GameState.gameMode == GameState.modeKernel) {
            int leftX = xPos, topY = yPos;
            int rightX = xPos + width, rechtsY = yPos;
            int untenX = xPos, untenY = yPos + height;
            int rechtX = xPos + width, rechtY = yPos + height;

            // finde Kacheln
            tileTL = GameLoop.levelMap[topY / tileSize][leftX / tileSize];
            tileTR = GameLoop.levelMap[rechtsY / tileSize][rightX / tileSize];
            tileBL = GameLoop.levelMap[untenY / tileSize][untenX / tileSize];
            tileBR = GameLoop.levelMap[rechtY / tileSize][rechtX / tileSize];

            for (int n = 0; n < GameLoop.tileIds.length; n++) {
                if (tileTL == GameLoop.tileIds[n] || tileTR == GameLoop.tileIds[n] || tileBL == GameLoop.tileIds[n] || tileBR == GameLoop.tileIds[n]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes two boxes as corner pairs (ax, ay)-(bx, by) and (cx, cy)-(dx, dy). The comparisons use
     * >=, so boxes that only share an edge count as overlapping: 0..10 against 10..20 gives true.
     */
    public static boolean rectOverlaps(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
        if (bx + 0 >= cx && dx >= ax + 0 && by >= cy && dy >= ay) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether a tile-sized square intersects the current viewport in
     * world coordinates.
     */
    public static boolean isOnScreen(int xPos, int yPos) {
        // The comparisons are strict: with offsetX -100 the view starts at world x 100, and a tile
        // at 80 ends at 100, so it is not on screen.
        if (xPos + tileSize > -Player2.offsetX && -Player2.offsetX + screenWidth > xPos && yPos + tileSize > -Player2.offsetY && -Player2.offsetY + screenHeight > yPos) {
            return true;
        }

        return false;
    }

    /**
     * Same test as isOnScreen, with a square edge given by the caller instead of tileSize.
     */
    public static boolean isOnScreenSquare(int xPos, int yPos, int size) {
        if (xPos + size > -Player2.offsetX && -Player2.offsetX + screenWidth > xPos && yPos + size > -Player2.offsetY && -Player2.offsetY + screenHeight > yPos) {
            return true;
        }

        return false;
    }

    /**
     * Same test with separate width and height; drawSpriteFrame uses it for culling.
     */
    public static boolean isOnScreenRect(int xPos, int yPos, int widthVal, int heightVal) {
        if (xPos + widthVal > -Player2.offsetX && -Player2.offsetX + screenWidth > xPos && yPos + heightVal > -Player2.offsetY && -Player2.offsetY + screenHeight > yPos) {
            return true;
        }

        return false;
    }

    // frame rect x, y, screen rect x, y
    public static boolean rectsIntersect(int frameX, int frameY, int frameW, int frameH, int screenX, int screenY, int screenW, int screenH) {
        // Turns both width-height boxes into corners for rectOverlaps, so boxes that only touch at
        // an edge also count as intersecting here.
        return rectOverlaps(frameX, frameY, frameX + frameW, frameY + frameH, screenX, screenY, screenX + screenW, screenY + screenH);
    }

    /**
     * Checks whether a sprite is in view; sprites of kind 54 and 55 that are out
     * of view are parked off-screen at {@code -200000}.
     *
     * @return {@code true} when the sprite is on screen
     */
    public static boolean cullIfOffscreen(Sprite sprite) {
        // If Sprite is on screen then return ok else unload sprite
        if (sprite.posX != -200000 && rectsIntersect(sprite.posX, sprite.posY, sprite.width, sprite.height, -Player2.offsetX, -Player2.offsetY, screenWidth, screenHeight)) {
            // Sprite is on Screen
            // Sprite is active
            return true;
        } else {
            // Only pooled kinds 54 and 55 are parked, which frees their slot for the spawn
            // methods; other sprites just report false and keep their position. A sprite that is
            // already parked is reported off screen without the view test.
            if (sprite.kind == 55 || sprite.kind == 54) {
                sprite.posX = -200000;
                sprite.posY = -200000;
            }

            // return if sprite is active
            return false;
        }
    }

    /**
     * Stars are placed once, on the first call while starsNeedInit is set, and are drawn only when
     * GameCanvas.lineStars is set. The bouncer is skipped in legacy mode.
     */
    public static void drawStarfield(int logoX, int logoY, int logoWidth, int logoHeight) {
        // Even-indexed stars are two-pixel dashes and odd ones single pixels, chosen through
        // yLength in the loop below.
        int yLength = 1;
        // Clears the whole screen, HUD strip included, to black before the stars.
        prepareFrame(colorDark);

        if (GameCanvas.lineStars) {
            if (starsNeedInit) {
                // Init
                for (int n = 0; n < starXA.length; n++) {
                    // Positions range from 0 to the full width, and to the height plus hudHeight,
                    // both inclusive.
                    starXA[n] = randomUpTo(screenWidth);
                    starYA[n] = randomUpTo(screenHeight + hudHeight);
                    starXB[n] = randomUpTo(screenWidth);
                    starYB[n] = randomUpTo(screenHeight + hudHeight);
                    starXC[n] = randomUpTo(screenWidth);
                    starYC[n] = randomUpTo(screenHeight + hudHeight);
                }

                starsNeedInit = false;
            }

            for (int n = 0; n < starXA.length; n++) {
                if (n % 2 == 0) {
                    yLength = 1;
                } else {
                    yLength = 0;
                }
                graphics.setColor(100, 30, 255);
                graphics.drawLine(starXA[n], starYA[n], starXA[n] + yLength, starYA[n]);
                graphics.setColor(255, 255, 255);
                graphics.drawLine(starXB[n], starYB[n], starXB[n], starYB[n] + yLength);
                graphics.setColor(50, 20, 100);
                graphics.drawLine(starXC[n], starYC[n], starXC[n] + yLength, starYC[n]);

                // Control stars
                boolean secondFactorA = true;
                boolean negativeFactor = false;
                boolean secondFactorB = false;
                boolean secondFactorC = false;

                if (secondFactorA) {
                    starYA[n] += 1;
                    starYB[n] += 2;
                }

                if (negativeFactor) {
                    starYA[n] -= 1;
                    starYB[n] -= 2;
                }

                if (secondFactorB) {
                    starXA[n] += 1;
                    starXB[n] += 2;
                }

                if (secondFactorC) {
                    starXA[n] -= 1;
                    starXB[n] -= 2;
                }

                // A star leaving one edge reappears at the opposite one. Layer C is not wrapped
                // because it never moves.
                if (starXA[n] < 0) {
                    starXA[n] = screenWidth;
                }
                if (starYA[n] < 0) {
                    starYA[n] = (screenHeight + hudHeight);
                }
                if (starXA[n] > screenWidth) {
                    starXA[n] = 0;
                }
                if (starYA[n] > (screenHeight + hudHeight)) {
                    starYA[n] = 0;
                }

                if (starXB[n] < 0) {
                    starXB[n] = screenWidth;
                }
                if (starYB[n] < 0) {
                    starYB[n] = (screenHeight + hudHeight);
                }
                if (starXB[n] > screenWidth) {
                    starXB[n] = 0;
                }
                if (starYB[n] > (screenHeight + hudHeight)) {
                    starYB[n] = 0;
                }
            }
        }

        // Scroller
        scrollOffset += 5;

        if (scrollOffset > logoY) {
            // Past logoY, scrolling restarts at logoY - 215 + logoHeight. For example,
            // 300 and 5 give 90.
            scrollOffset = logoY - 215 + logoHeight;
        }

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);

        // Each channel is 100 to 255, since randomUpTo(155) returns 0 to 155, so the colour
        // changes on every call.
        graphics.setColor(randomUpTo(155) + 100, randomUpTo(155) + 100, randomUpTo(155) + 100);
        if (screenWidth >= 128) {
        }

        // The saucer is placed 10 pixels below the logo's bottom edge.
        if (!GameCanvas.legacy) {
            drawBouncer(logoY + logoHeight + 10);
        }
    }

    /**
     * Moves a four-frame saucer from the imgEnemy2 strip across the screen; its position and
     * directions stay in static fields between calls.
     */
    public static void drawBouncer(int saucerStart) {
        if (saucerInit) {
            saucerY = saucerStart;
            saucerInit = false;
        }

        // Frames 0 to 3, advancing on every second frameTick.
        animFrame = cycleFrame(animFrame, 0, 3, 2);

        // The clip and the offset together show one 15 by 7 frame of the strip.
        graphics.setClip(saucerX, saucerY, 15, 7);
        graphics.drawImage(images[imgEnemy2], saucerX - animFrame * 15, saucerY, anchorTopLeft);
        graphics.setClip(-clipBound, -clipBound, clipBound * 2, clipBound * 2);

        // Horizontal steps are 3 pixels, and the turn points lie outside the screen, at -50 and
        // screenWidth + 30, so the saucer leaves the view before it turns.
        saucerX += 3 * saucerDirX;
        // bouncen
        if (saucerX < -50) {
            saucerDirX *= -1;
        }
        if (saucerX > screenWidth + 30) {
            saucerDirX *= -1;
        }

        saucerY += 1 * saucerDirY;

        if (saucerY < saucerStart + 2) {
            saucerDirY *= -1;
        }
        if (saucerY > saucerStart - 2) {
            saucerDirY *= -1;
        }
    }

    /**
     * Reuses the star arrays that drawStarfield fills; if that has not run, every star starts at
     * 0, 0. The stars move according to Player2.direction, not at a fixed pace.
     */
    public static void updateStars() {
        // Zeichnet und verschiebt die Sterne in Weltkoordinaten je nach Richtung des Spielers
        graphics.translate(-Player2.offsetX, -Player2.offsetY);

        int yLength = 1;
        prepareFrame(colorDark);

        for (int n = 0; n < starXA.length; n++) {
            // yLength is forced to 0, so each star is a single pixel.
            yLength = 0;
            graphics.setColor(100, 30, 255);
            graphics.drawLine(starXA[n], starYA[n], starXA[n] + yLength, starYA[n]);
            graphics.setColor(155, 155, 255);
            graphics.drawLine(starXB[n], starYB[n], starXB[n], starYB[n] + yLength);
            graphics.setColor(60, 50, 130);
            graphics.drawLine(starXC[n], starYC[n], starXC[n] + yLength, starYC[n]);

            // Bewegung je nach Direction
            int powerBConst = 2;
            // Layer B moves twice as far as layer A; in kernel mode A stands still and B moves 1
            // pixel.
            int powerAConst = 1;
            if (GameState.gameMode == GameState.modeKernel) {
                powerAConst = 0;
                powerBConst = 1;
            }

            // Direction 1 moves stars down, 2 up, 3 right and 4 left; any other value leaves them
            // in place.
            if (Player2.direction == 1) {
                starYA[n] += powerAConst;
                starYB[n] += powerBConst;
            }

            if (Player2.direction == 2) {
                starYA[n] -= powerAConst;
                starYB[n] -= powerBConst;
            }

            if (Player2.direction == 3) {
                starXA[n] += powerAConst;
                starXB[n] += powerBConst;
            }

            if (Player2.direction == 4) {
                starXA[n] -= powerAConst;
                starXB[n] -= powerBConst;
            }

            // Wraps at screenHeight without hudHeight, unlike drawStarfield.
            if (starXA[n] < 0) {
                starXA[n] = screenWidth;
            }
            if (starYA[n] < 0) {
                starYA[n] = screenHeight;
            }
            if (starXA[n] > screenWidth) {
                starXA[n] = 0;
            }
            if (starYA[n] > screenHeight) {
                starYA[n] = 0;
            }

            if (starXB[n] < 0) {
                starXB[n] = screenWidth;
            }
            if (starYB[n] < 0) {
                starYB[n] = screenHeight;
            }
            if (starXB[n] > screenWidth) {
                starXB[n] = 0;
            }
            if (starYB[n] > screenHeight) {
                starYB[n] = 0;
            }
        }

        // Undoes the translation from the start; a return between the two calls would leave
        // graphics shifted for all later drawing.
        graphics.translate(Player2.offsetX, Player2.offsetY);
    }

    /**
     * Draws 20 explosion frames, each a random frame from 0 to 3 at a random spot from -20 up to
     * screenWidth + 20 and screenHeight + 20; this sheet is not culled, so every one is drawn.
     */
    public static void spawnRandomExplosions() {
        for (int n = 0; n < 20; n++) {
            drawSpriteFrame(imgExplosion2, 20, 20, (byte) randomUpTo(3), -20 + randomUpTo(screenWidth + 40), -20 + randomUpTo(screenHeight + 40));
        }
    }

    /**
     * Uses rectsIntersect, so sprites that only touch at an edge count as overlapping.
     */
    public static boolean overlaps(Sprite spr1, Sprite spr2) {
        return rectsIntersect(spr1.posX, spr1.posY, spr1.width, spr1.height, spr2.posX, spr2.posY, spr2.width, spr2.height);
    }

    /**
     * Shrinks the player box by 3 pixels on every side before the test, so a 16-wide player is hit
     * only inside a 10-wide box starting at posX + 3. On a hit it calls Player2.hitBy before
     * returning true.
     */
    public static boolean checkPlayerCollision(Sprite sprite) {
        int inset = 3;
        boolean collisionOk = false;
        if (rectsIntersect(sprite.posX, sprite.posY, sprite.width, sprite.height, Player2.posX + inset, Player2.posY + inset, Player2.playerW - 2 * inset, Player2.playerH - 2 * inset)) {
            collisionOk = true;
            Player2.hitBy(sprite);
        } else {
            collisionOk = false;
        }

        return collisionOk;
    }

    /**
     * Same test against the full player box, with no hit handling.
     */
    public static boolean insidePlayerBox(Sprite sprite) {
        return rectsIntersect(sprite.posX, sprite.posY, sprite.width, sprite.height, Player2.posX, Player2.posY, Player2.playerW, Player2.playerH);
    }

    /**
     * Scans each type in slotIds and returns on the first other sprite that overlaps this one, so
     * at most one enemy is handled per call.
     */
    public static boolean handleEnemyCollision(Sprite sprite) {
        // Runs only outside the playing state, with checkCollisions set, or for kind 54 sprites.
        // Slot type 53 is never checked.
        if (GameState.gameState != GameState.statePlaying || GameCanvas.checkCollisions || sprite.kind == 54) {
            for (int n = 0; n < GameLoop.slotIds.length; n++) {
                if (GameLoop.slotIds[n] != 53) {
                    Sprite[] enemies = GameLoop.getItemsByType(GameLoop.slotIds[n]);

                    if (enemies != null) {
                        for (int m = 0; m < enemies.length; m++) {

                            // The identity check keeps a sprite from colliding with itself when it
                            // belongs to the list being scanned.
                            if (overlaps(enemies[m], sprite) && enemies[m] != sprite) {

                                // A kind 54 sprite scores each enemy once. The enemy becomes
                                // dead and its kind picks the points and sound.
                                if (sprite.kind == 54) {
                                    if (!enemies[m].dead) {
                                        enemies[m].dead = true;
                                        enemies[m].animIndex = 0;
                                        switch (enemies[m].kind) {
                                            case 57:
                                                Player2.score += GameState.pointsShooter;
                                                SoundPlayer.setSoundId((byte) 7);
                                                break;
                                            case 56:
                                                Player2.score += GameState.pointsEnemy;
                                                SoundPlayer.setSoundId((byte) 6);
                                                break;
                                            case 50:
                                                Player2.score += GameState.pointsMonster;
                                                SoundPlayer.setSoundId((byte) 6);
                                                break;
                                            case 51:
                                                Player2.score += GameState.pointsProjectile;
                                                SoundPlayer.setSoundId((byte) 6);
                                                break;
                                            case 52:
                                                Player2.score += GameState.pointsMine;
                                                SoundPlayer.setSoundId((byte) 6);
                                                break;
                                            default:
                                                // Kinds not listed above score 50.
                                                Player2.score += 50;
                                                SoundPlayer.setSoundId((byte) 6);
                                                break;
                                        }
                                    } else {
                                        // already dead enemies are not hit again
                                        return false;
                                    }
                                }

                                // For sprites of other kinds the enemy is left unchanged and only
                                // true is reported.
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same scan as handleEnemyCollision without the kind 54 case or scoring; it skips null
     * entries, prints both x positions and returns true on the first overlap.
     */
    public static boolean reportCollision(Sprite sprite) {
        if (GameState.gameState != GameState.statePlaying || GameCanvas.checkCollisions) {
            for (int n = 0; n < GameLoop.slotIds.length; n++) {
                if (GameLoop.slotIds[n] != 53) {
                    Sprite[] enemies = GameLoop.getItemsByType(GameLoop.slotIds[n]);

                    if (enemies != null) {
                        for (int m = 0; m < enemies.length; m++) {
                            if (enemies[m] != null && overlaps(enemies[m], sprite) && enemies[m] != sprite) {
                                System.out.println(new StringBuffer().append("kollision ").append(enemies[m].posX).append(" ").append(sprite.posX).toString());

                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Fills the first free slot of the pool for its kind: 54 uses the player-shot range, 55 the
     * bullet range. Returns false when that range is full or the kind is neither; configure
     * receives the arguments unchanged.
     */
    public static boolean spawnEnemyOrBullet(byte inputKind, byte shotKind, int initX, int initY, byte direction) {
        boolean itemSpawned = false;

        if (inputKind == 54) {
            for (int n = playerShotStart; n < playerShotEnd; n++) {
                if (GameLoop.shots[n].posX == -200000) {
                    // Spawn player shot
                    GameLoop.shots[n].configure(inputKind, shotKind, initX, initY, direction);

                    return true;
                }
            }
        }

        if (inputKind == 55) {
            for (int n = bulletPoolStart; n < bulletPoolEnd; n++) {
                if (GameLoop.shots[n].posX == -200000) {
                    // Spawn Bullet
                    GameLoop.shots[n].configure(inputKind, shotKind, initX, initY, direction);

                    return true;
                }
            }
        }
        return itemSpawned;
    }

    /**
     * Loads level, sound flag, high scores and difficulty from RMS, or writes
     * the current values when the store does not hold all entries yet.
     */
    public static synchronized void loadRecords() {
        // Record ids in a new RMS store start at 1 and rise by one, so the additions below produce
        // 1 level, 2 sound flag, 3 to 12 scores, 13 to 22 names and 23 difficulty, matching the
        // reads.
        try {
            /* The Record Store may not exist yet. If so, create it. */
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            System.out.println(new StringBuffer().append("Lese RMS. Eintr\u00e4ge:").append(recordStore.getNumRecords()).toString());
            // A store with 23 or more records is read; fewer records lead to writing the current
            // values.
            if (recordStore.getNumRecords() >= 23) {
                // lese Bytes
                byte[] rmsBytes = null;

                // Level
                rmsBytes = null;
                rmsBytes = recordStore.getRecord(SAVE_LEVEL);
                // Mappe direkt
                GameLoop.levelNumber = ((byte) bytesToInt(rmsBytes));

                rmsBytes = null;
                rmsBytes = recordStore.getRecord(SAVE_SOUND_FLAG);

                // A stored 1 means sound is stopped; any other value turns it on.
                if (bytesToInt(rmsBytes) == 1) {
                    SoundPlayer.stopped = true;
                } else {
                    SoundPlayer.stopped = false;
                }

                int counter = 0;
                for (int n = SAVE_HIGH_SCORES; n < SAVE_HIGH_SCORES + 10; n++, counter++) {
                    rmsBytes = null;
                    rmsBytes = recordStore.getRecord(n);
                    int score = bytesToInt(rmsBytes);
                    highScores[counter] = score;
                }

                counter = 0;
                for (int n = SAVE_HIGH_SCORES + 10; n < SAVE_HIGH_SCORES + 20; n++, counter++) {
                    rmsBytes = null;
                    rmsBytes = recordStore.getRecord(n);

                    // Names are decoded with the platform default encoding, the same one getBytes
                    // uses when they are written.
                    String textLine = new String(rmsBytes);
                    highScoreNames[counter] = textLine;
                }

                rmsBytes = null;
                rmsBytes = recordStore.getRecord(23);
                // Mappe direkt
                GameLoop.difficulty = ((byte) bytesToInt(rmsBytes));
            } else {
                byte[] rmsBytes = null;
                rmsBytes = intToBytes(GameLoop.levelNumber);
                recordStore.addRecord(rmsBytes, 0, rmsBytes.length);

                rmsBytes = null;

                rmsBytes = intToBytes(SoundPlayer.stopped ? 1 : 0);
                recordStore.addRecord(rmsBytes, 0, rmsBytes.length);

                int counter = 0;
                for (int n = SAVE_HIGH_SCORES; n < SAVE_HIGH_SCORES + 10; n++, counter++) {
                    rmsBytes = null;
                    rmsBytes = intToBytes(highScores[counter]);
                    recordStore.addRecord(rmsBytes, 0, rmsBytes.length);
                }

                counter = 0;
                for (int n = SAVE_HIGH_SCORES + 10; n < SAVE_HIGH_SCORES + 20; n++, counter++) {
                    rmsBytes = null;

                    String textEntry = highScoreNames[counter];
                    rmsBytes = textEntry.getBytes();
                    recordStore.addRecord(rmsBytes, 0, rmsBytes.length);
                }

                rmsBytes = null;
                rmsBytes = intToBytes(GameLoop.difficulty);
                recordStore.addRecord(rmsBytes, 0, rmsBytes.length);

                System.out.println("RMS-Entries first time added.");
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("RMSError: ").append(e.toString()).toString());
        }
    }

    /**
     * Overwrites the records chosen by whatToSave; setRecord needs those records to exist, which
     * loadRecords ensures on the first run. Any exception, such as a missing record, is only
     * printed, and a value matching no selector writes nothing.
     */
    public static void saveRecord(byte whatToSave) {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            byte[] rmsBytes = null;
            if (whatToSave == SAVE_LEVEL) {
                rmsBytes = null;
                rmsBytes = intToBytes(GameLoop.levelNumber);
                recordStore.setRecord(SAVE_LEVEL, rmsBytes, 0, rmsBytes.length);
            }

            if (whatToSave == SAVE_SOUND_FLAG) {
                rmsBytes = null;
                rmsBytes = intToBytes(SoundPlayer.stopped ? 1 : 0);
                recordStore.setRecord(SAVE_SOUND_FLAG, rmsBytes, 0, rmsBytes.length);
            }

            if (whatToSave == SAVE_HIGH_SCORES) {
                int counter = 0;
                for (int n = SAVE_HIGH_SCORES; n < SAVE_HIGH_SCORES + 10; n++, counter++) {
                    rmsBytes = null;
                    // scores
                    rmsBytes = intToBytes(highScores[counter]);

                    recordStore.setRecord(n, rmsBytes, 0, rmsBytes.length);
                }

                counter = 0;
                // Daten
                for (int n = SAVE_HIGH_SCORES + 10; n < SAVE_HIGH_SCORES + 20; n++, counter++) {
                    rmsBytes = null;

                    String textEntry = highScoreNames[counter];
                    rmsBytes = textEntry.getBytes();
                    recordStore.setRecord(n, rmsBytes, 0, rmsBytes.length);
                }
            }
            if (whatToSave == SAVE_ITEM_COUNT) {
                rmsBytes = null;
                rmsBytes = intToBytes(GameLoop.difficulty);
                recordStore.setRecord(23, rmsBytes, 0, rmsBytes.length);
            }

            System.out.println(new StringBuffer().append("RMS-Entries updated. F\u00fcr Item: ").append(whatToSave).toString());
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("RMSError: ").append(e.toString()).toString());
        }
    }

    /**
     * Big-endian order: 300 gives 0, 0, 1, 44.
     */
    public static byte[] intToBytes(int intZahl) {
        byte bytes[] = new byte[4];
        bytes[0] = (byte) (0xFF & (intZahl >> 24));
        bytes[1] = (byte) (0xFF & (intZahl >> 16));
        bytes[2] = (byte) (0xFF & (intZahl >> 8));
        bytes[3] = (byte) (0xFF & intZahl);
        return bytes;
    } // Ende intToBytes()

    /**
     * Reads big-endian, taking arrays shorter than four bytes as the high bytes, so a single byte
     * 5 gives 5 << 24 = 83886080. An empty array throws ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes.length == 1) {
            return ((int) (bytes[0] & 0xFF)) << 24;
        } else {
            if (bytes.length == 2) {
                return ((int) (bytes[0] & 0xFF)) << 24 | ((int) (bytes[1] & 0xFF)) << 16;
            } else {
                if (bytes.length == 3) {
                    return ((int) (bytes[0] & 0xFF)) << 24 | ((int) (bytes[1] & 0xFF)) << 16 | ((int) (bytes[2] & 0xFF)) << 8;
                }
            }
        }

        return ((int) (bytes[0] & 0xFF)) << 24 | ((int) (bytes[1] & 0xFF)) << 16 | ((int) (bytes[2] & 0xFF)) << 8 | (int) (bytes[3] & 0xFF);
    } // Ende bytesToInt (byte[] bytes)

    /**
     * The newEntry argument is replaced by the current date as day.month.year without padding;
     * Calendar months start at 0, hence the + 1.
     */
    public static void addHighScore(int value, String newEntry) {

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        newEntry = new StringBuffer().append("").append(day).append(".").append((calendar.get(java.util.Calendar.MONTH) + 1)).append(".").append(calendar.get(java.util.Calendar.YEAR)).toString();

        // Inserts at the first position whose score is strictly lower, shifting later entries down
        // and dropping the last; an equal score goes below the existing one. With scores 500, 300,
        // 0 and value 400 the new entry takes index 1 and 300 moves to 2. Setting n to 100 ends
        // the loop after one insertion.
        for (int n = 0; n < 10; n++) {
            if (value > highScores[n]) {
                for (int m = 9; m > n; m--) {
                    highScores[m] = highScores[m - 1];
                    highScoreNames[m] = highScoreNames[m - 1];
                }

                highScores[n] = value;
                highScoreNames[n] = newEntry;
                n = 100;
            }
        }
        // Writes all twenty score and name records, even when the value did not make the list.
        saveRecord(SAVE_HIGH_SCORES);
    }

    /**
     * The unsigned shift clears the sign bit, so the result runs from 0 to input inclusive:
     * randomUpTo(3) gives 0, 1, 2 or 3. input must be at least 0, since -1 would divide by zero,
     * and initRenderer must have run.
     */
    public static int randomUpTo(int input) {
        return (random.nextInt() >>> 1) % (input + 1);
    }

    /**
     * Returns true on input calls in a row and false on the next, then starts over: with 2 the
     * pattern is true, true, false.
     */
    public static boolean frameLimiter(int input) {
        tickCounter++;

        if (tickCounter > input) {
            tickCounter = 0;
            return false;
        }
        return true;
    }

    /**
     * Refreshes the figures only when free memory has risen since the previous call, as after
     * garbage collection; otherwise it returns the used amount from the last refresh. The first
     * call refreshes whenever free memory is above 0.
     */
    public static String getMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        //Returns the amount of free memory available to run the Java virtual machine.
        long freeMem = runtime.freeMemory();
        if (lastFreeMemory - freeMem < 0) {
            memoryText = Long.toString(freeMem);
            usedMemory = runtime.totalMemory() - freeMem;
        }

        lastFreeMemory = freeMem;
        return Long.toString(usedMemory);
    }
}
