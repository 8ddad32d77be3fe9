/*
 * Drives the game's menu screens, one frame per call to update, which refreshes the screen size
 * from GameRenderer and then runs the handler for currentState. Input arrives through
 * Player2.direction and Player2.action, and each handler consumes a value by zeroing it, so one
 * key press acts once. The About, Help and Highscores screens share the needsInit flag: on their
 * first frame they build an LCDUI Form and show it, and they set needsInit back to true when
 * confirm or a pending command returns to the main state. The main menu leaves the menus either by
 * setting GameState.gameState to playing or by switching currentState to another screen.
 */
package unnamed;

import javax.microedition.lcdui.Form;

public final class MainMenu
{
    /**
     * cursorX and cursorY place the ">" marker of the debug screen; cursorY moves in steps of 10
     * and stays between 20 and 130, the rows of the editable options.
     */
    static int cursorX    = 5;
    static int cursorY    = 30;
    static int debugX     = 10;
    /**
     * Set on each update: originY to the renderer's screen height, and screenHeight to that height
     * plus hudHeight.
     */
    static int originY;
    static int screenWidth;
    static int screenHeight;

    /**
     * The state constants below are not final but are only read, so currentState is compared
     * against the values 0 to 5; STATE_PLAY (1) has no handler in update.
     */
    static byte currentState = 0;
    static byte STATE_MAIN = 0;
    static byte STATE_PLAY = 1;
    static byte STATE_DEBUG = 2;
    static byte STATE_HELP = 3;
    static byte STATE_ABOUT = 4;
    static byte STATE_HIGHSCORES = 5;

    /**
     * Index into the main menu's labels, 0 to 8, kept between frames so the highlight survives
     * returning from a sub-screen.
     */
    static int selectedItem = 0;
    /**
     * Shared by showAbout, showHelp and showHighscores; each sets it to true again on exit so the
     * next screen visited rebuilds its own Form.
     */
    static boolean needsInit = true;

    public static void drawLogo()
    {
        int logoWidth = 110;
        int logoHeight = 46;
        // Centres the 110-pixel logo horizontally, e.g. on a 176-pixel screen 88 - 55 gives x =
        // 33.
        int logoX = screenWidth / 2 - logoWidth / 2;
        int logoY = 30;
        if (GameCanvas.legacy)
        {
            logoY = 5;
        }

        // The starfield is drawn over the logo area first, so the splash sprite is painted on top
        // of it.
        GameRenderer.drawStarfield(logoX, logoY, logoWidth, logoHeight);
        GameRenderer.drawSpriteFrame(GameRenderer.imgRuskSplash, logoWidth, logoHeight, (byte)0, logoX, logoY);
    }

    public static void update()
    {
        // Sound id 0 is set on every menu frame, before any handler runs.
        SoundPlayer.setSoundId((byte)0);

        screenWidth = GameRenderer.screenWidth;
        originY = GameRenderer.screenHeight;
        screenHeight = GameRenderer.screenHeight + GameRenderer.hudHeight;

        // These checks are separate ifs, not else-ifs, so a handler that switches to a state
        // tested further down runs that screen in the same frame; main (0) is tested first, so
        // returning to it takes effect only on the next update.
        if (currentState == STATE_MAIN)
        {
            showMainMenu();
        }

        if (currentState == STATE_ABOUT) {
            showAbout();
        }

        if (currentState == STATE_HELP) {
            showHelp();
        }

        if (currentState == STATE_DEBUG)
        {
            showDebugMenu();
        }

        if (currentState == STATE_HIGHSCORES) 
        {
            showHighscores();
        }

        return;
    }

    public static void showMessage(String message)
    {
        int screenW = screenWidth;
        // Equals twice the renderer's screen height plus hudHeight, because originY and
        // screenHeight both derive from that height.
        int totalH = originY + screenHeight;

        // With at least 176 by 208 and keyHeld false, only the loading screen is drawn and keyHeld
        // is left unchanged; otherwise keyHeld is set and the message box is drawn.
        if ((screenW >= 176) && (totalH >= 208) && (!GameCanvas.keyHeld))
        {
            GameCanvas.drawLoading();
        }
        else
        {
            GameCanvas.keyHeld = true;
            drawMessageBox(message);
        }
    }

    public static void drawMessageBox(String message)
    {
        int textLength = message.length();
        int charW = GameRenderer.glyphWidth;
        int charH = GameRenderer.fontHeight;

        // Centres the text assuming every glyph has the same width, e.g. "Help" with 6-pixel
        // glyphs is 24 pixels wide, so on a 176-pixel screen x = 88 - 12 = 76.
        int x = screenWidth / 2 - (charW * textLength) / 2;
        int y = screenHeight - (screenHeight * 20) / 100;
        int iconSize = 15;
        // Centres the 15-pixel arrows on the text line, e.g. with a 10-pixel font 167 + 5 - 7 =
        // 165.
        int iconY = y + charH / 2 - iconSize / 2;

        GameRenderer.drawSpriteFrame(GameRenderer.imgMenuLeft, iconSize, iconSize, (byte)0, x - iconSize, iconY);
        GameRenderer.drawText(message, x, y);
        GameRenderer.drawSpriteFrame(GameRenderer.imgMenuRight, iconSize, iconSize, (byte)0, x + textLength * charW, iconY);
    }

    public static void showMainMenu()
    {
        int prevSelected;
        String soundLabel = "";

        // Any pending command is dropped on every main menu frame, so only Player2.action selects
        // an entry here.
        GameCanvas.commandPending = false;
        drawLogo();

        // "On" is shown while SoundPlayer.stopped is true and "Off" while it is false; selecting
        // entry 2 flips the flag.
        if (SoundPlayer.stopped) 
            soundLabel = "On";
        else 
            soundLabel = "Off";

        String[] menuItems = 
                {
                    "Play/Continue",
                    /*1*/"New Campaign",
                    /*2*/"Sound: " + soundLabel,
                    /*3*/"Highscores",
                    /*4*/"Help",
                    /*5*/"About",
                    /*6*/"Menukeys",
                    /*7*/"Exit",
                    /*8*/"Debug"
                };

        if (GameCanvas.legacy)
        {
            menuItems[1] = "New Game";
        }

        // When no level has started, this also resets score and lives on every frame the menu is
        // shown.
        if (GameState.levelStarted)
        {
            menuItems[0] = "Continue";
        }
        else
        {
            if (GameLoop.difficulty == 1)
            {
                menuItems[0] = "Play";
            }
            else
            {
                menuItems[0] = "Continue Game";
                if (GameCanvas.legacy)
                    menuItems[0] = "Continue";
            }

            Player2.score = 0;
            Player2.lives = 2;
        }


        // The label is drawn before this frame's input is applied, so a move shows up on the next
        // frame.
        showMessage(menuItems[selectedItem]);
        prevSelected = selectedItem;

        // Direction 3 moves the selection up and 4 moves it down, and each is cleared so that one
        // press moves one step.
        if (Player2.direction == 3)
        {
            selectedItem--;
            Player2.direction = 0;
        }

        if (Player2.direction == 4)
        {
            selectedItem++;
            Player2.direction = 0;
        }

        // The last entry (Debug) is only reachable when debugUnlocked is set
        if(GameCanvas.debugUnlocked)
        {
            if (selectedItem < 0)
                selectedItem = menuItems.length - 1;

            if (selectedItem >= menuItems.length)
                selectedItem = 0;
        }
        else
        {
            // Without debugUnlocked the range is 0..length-2, so Debug (8) is skipped. Going up
            // from 0 lands on Exit (7), and going down from 7 lands on 0.
            if (selectedItem < 0)
                selectedItem = menuItems.length - 2;

            if (selectedItem >= menuItems.length - 1)
                selectedItem = 0;
        }

        // Skip the sound entry when hideSoundItem is set
        if (GameCanvas.hideSoundItem && selectedItem == 2)
        {
            // Only a step from entry 1 or 3 is redirected past the sound entry, to 3 or 1; any
            // other previous index leaves selectedItem at 2.
            if (prevSelected == 1) selectedItem = 3;
            if (prevSelected == 3) selectedItem = 1;
        }

        // Action 5 confirms the highlighted entry, and it is cleared at the end of this block.
        if (Player2.action == 5)
        {
            if (selectedItem == 0)
            {
                SoundPlayer.requestStop();

                if (!GameCanvas.softKeysOnly)
                {
                    GameCanvas.instance.addCommand(GameCanvas.menuCommand);
                }

                GameState.gameState = GameState.statePlaying;

                // Sets direction and facing from spriteIndex: 0 or 1 gives 1, 2 or 3 gives 3, 4 or
                // 5 gives 2, and 6 or 7 gives 4; an index above 7 leaves both as they were.
                if (Player2.spriteIndex <= 1)
                {
                    Player2.direction = Player2.facing = 1;
                }
                else
                {
                    if (Player2.spriteIndex <= 3)
                    {
                        Player2.direction = Player2.facing = 3;
                    }
                    else
                    {
                        if (Player2.spriteIndex <= 5)
                            Player2.direction = Player2.facing = 2;
                        else
                        {
                            if (Player2.spriteIndex <= 7)
                                Player2.direction = Player2.facing = 4;
                        }
                    }
                }
                // startLevel is called only when no level is running, so Continue resumes the
                // current level instead of restarting it.
                if (!GameState.levelStarted)
                {
                    GameState.gameScene.startLevel();
                }
            }

            // Same start-up as entry 0, but it always resets level, difficulty, score and lives
            // and starts a fresh level, and it calls requestStop after startLevel instead of
            // before.
            if (selectedItem == 1)
            {
                if (!GameCanvas.softKeysOnly)
                {
                    GameCanvas.instance.addCommand(GameCanvas.menuCommand);
                }

                GameState.gameState = GameState.statePlaying;

                if (Player2.spriteIndex <= 1)
                {
                    Player2.direction = Player2.facing = 1;
                }
                else
                {
                    if (Player2.spriteIndex <= 3)
                    {
                        Player2.direction = Player2.facing = 3;
                    }
                    else
                    {
                        if (Player2.spriteIndex <= 5)
                            Player2.direction = Player2.facing = 2;
                        else
                        {
                            if (Player2.spriteIndex <= 7)
                                Player2.direction = Player2.facing = 4;
                        }
                    }
                }
                GameLoop.levelNumber = GameLoop.difficulty = 1;
                Player2.score = 0;
                Player2.lives = 2;
                GameState.gameScene.startLevel();
                SoundPlayer.requestStop();
            }

            if (selectedItem == 2)
            {
                if(SoundPlayer.stopped)
                    SoundPlayer.stopped = false;
                else
                    SoundPlayer.stopped = true;

                // Writes the new sound setting to storage right away, so the choice is kept for
                // the next session.
                GameRenderer.saveRecord(GameRenderer.SAVE_SOUND_FLAG);
            }

            if (selectedItem == 3)
            {
                // The sub-screen is drawn in this same update, after the 100 ms pause; an
                // interrupted sleep is ignored.
                currentState = STATE_HIGHSCORES;

                try
                {
                    Thread.sleep(100L);
                }
                catch (Exception ex) 
                {

                }
            }

            if (selectedItem == 4)
            {
                currentState = STATE_HELP;

                try
                {
                    Thread.sleep(100L);
                }
                catch (Exception ex) 
                {

                }
            }

            if (selectedItem == 5)
            {
                currentState = STATE_ABOUT;
                try
                {
                    Thread.sleep(100L);
                }
                catch (Exception ex) 
                {

                }
            }

            if (selectedItem == 6)
            {
                MenuKeySettings.confirmingNew = true;
            }

            if (selectedItem == 7)
            {
                ((RUSK)GameCanvas.midlet).notifyDestroyed2();
            }

            if (selectedItem == 8)
            {
                currentState = STATE_DEBUG;
                if (!GameCanvas.softKeysOnly)
                {
                    GameCanvas.instance.addCommand(GameCanvas.backCommand);
                }

                try
                {
                    Thread.sleep(100L);
                }
                catch (Exception ex) 
                {

                }
            }

            // Clearing the confirm here, before update reaches the new screen's handler, keeps
            // that handler from reading the same press as its own exit and closing at once.
            Player2.action = 0;
        }

        return;
    }

    /**
     * Reads about.txt on its first frame and shows it in a Form with a Back command, then waits
     * for a pending command or a confirm press to return to the main menu.
     */
    public static void showAbout()
    {

        if (needsInit) 
        {
            TextLoader textLoader = new TextLoader();
            textLoader.load("about.txt");
            needsInit = false;

            Form aboutForm = new Form("About");
            // Concatenating with an empty string turns the loaded text into a String for append.
            aboutForm.append(TextLoader.text + "");
            aboutForm.addCommand(GameCanvas.backCommand);
            aboutForm.setCommandListener(GameCanvas.instance);
            GameCanvas.display.setCurrent(aboutForm);
        }

        if (GameCanvas.commandPending || Player2.action == 5)
        {
            currentState = STATE_MAIN;
            GameCanvas.commandPending = false;
            Player2.action = 0;
            // Drops the loaded text on exit; the next visit loads the file again because needsInit
            // is true.
            TextLoader.text = null;
            needsInit = true;
        }

    }

    /**
     * Same as showAbout, but it loads help.txt into a Form titled "Help".
     */
    public static void showHelp()
    {

        if (needsInit) 
        {
            TextLoader textLoader = new TextLoader();
            textLoader.load("help.txt");
            needsInit = false;

            Form helpForm = new Form("Help");
            helpForm.append(TextLoader.text + "");
            helpForm.addCommand(GameCanvas.backCommand);
            helpForm.setCommandListener(GameCanvas.instance);
            GameCanvas.display.setCurrent(helpForm);
        }

        if (GameCanvas.commandPending || Player2.action == 5)
        {
            currentState = STATE_MAIN;
            Player2.action = 0;
            GameCanvas.commandPending = false;
            TextLoader.text = null;
            needsInit = true;
        }

    }


    /**
     * Draws every debug option on each frame, moves the cursor, and applies the option under it; a
     * pending command saves three records and returns to the main menu.
     */
    public static void showDebugMenu()
    {

        GameRenderer.prepareFrame(GameRenderer.colorDark);
        GameRenderer.drawText("Debug-Options:", debugX, 10);
        GameRenderer.drawText("Add Speed: " + GameCanvas.addSpeed, debugX, 20);
        GameRenderer.drawText("Level: <-" + GameLoop.difficulty + "->", debugX, 30);
        GameRenderer.drawText("ShowHeap: " + GameCanvas.showHeap, debugX, 40);
        GameRenderer.drawText("CheckCol: " + GameCanvas.checkCollisions, debugX, 50);
        GameRenderer.drawText("lineStars: " + GameCanvas.lineStars, debugX, 60);
        GameRenderer.drawText("rktrBack: " + GameCanvas.reactorBackground, debugX, 70);
        GameRenderer.drawText("blckTrckIm: " + GameCanvas.blackTrackImage, debugX, 80);
        GameRenderer.drawText("blckTrckRct: " + GameCanvas.blackTrackRect, debugX, 90);
        GameRenderer.drawText("luxBckTls: " + GameCanvas.luxuryBackTiles, debugX, 100);
        GameRenderer.drawText("SpdPlyer: " + GameCanvas.playerSpeed, debugX, 110);
        GameRenderer.drawText("showFPS: " + GameCanvas.showFps, debugX, 120);
        GameRenderer.drawText("THDDelay: <-" + GameCanvas.frameDelay + "->", debugX, 130);
        GameRenderer.drawText("Device: " + System.getProperty("microedition.platform"), debugX, 140);


        // Here direction 1 moves up and 2 moves down, unlike the main menu, which uses 3 and 4.
        if (Player2.direction == 1)
        {
            cursorY -= 10;
            Player2.direction = 0;
        }

        if (Player2.direction == 2)
        {
            cursorY += 10;
            Player2.direction = 0;
        }

        // Wraps the cursor at both ends: up from 20 gives 10, which becomes 130, and down from 130
        // gives 140, which becomes 20; the Device row at 140 is never selected.
        if (cursorY < 20) cursorY = 130;
        if (cursorY > 130) cursorY = 20;

        GameRenderer.drawText(">", cursorX - 2, cursorY);


        // While the cursor rests here, every frame resets lives, score, power and levelStarted, and
        // discards the confirm press.
        if (cursorY == 30)
        {


            // Left lowers levelNumber and difficulty together; levelNumber wraps to maxLevel below
            // 1, but if difficulty drops below 1 both become 1, e.g. from 1/1 both go to 0 and end
            // back at 1/1.
            if (Player2.direction == 3)
            {
                Player2.direction = 0;
                GameLoop.levelNumber--;
                GameLoop.difficulty--;
                if (GameLoop.levelNumber < 1)
                {
                    GameLoop.levelNumber = GameLoop.maxLevel;
                }

                if (GameLoop.difficulty < 1)
                {
                    GameLoop.levelNumber = GameLoop.difficulty = 1;
                }
                GameState.gameScene.startLevel();
            }

            // Right raises both; only levelNumber wraps back to 1 after maxLevel, while
            // difficulty, which this row shows, keeps growing.
            if (Player2.direction == 4)
            {
                Player2.direction = 0;
                GameLoop.levelNumber++;
                GameLoop.difficulty++;
                if (GameLoop.levelNumber > GameLoop.maxLevel)
                {
                    GameLoop.levelNumber = 1;
                }
                GameState.gameScene.startLevel();
            }
            Player2.lives = 2;
            Player2.score = 0;
            Player2.power = 0;

            GameState.levelStarted = false;
            Player2.action = 0;
        }

        if (cursorY == 20 && Player2.action == 5)
        {
            Player2.action = 0;

            // Any nonzero addSpeed turns into 0, and 0 turns into 1.
            if (GameCanvas.addSpeed == 0)
            {
                GameCanvas.addSpeed = 1;
            }
            else
            {
                GameCanvas.addSpeed = 0;
            }
        }

        if (cursorY == 40 && Player2.action == 5)
        {
            Player2.action = 0;

            if (GameCanvas.showHeap)
            {
                GameCanvas.showHeap = false;
            }
            else
            {
                GameCanvas.showHeap = true;
            }
        }

        if (cursorY == 50 && Player2.action == 5)
        {
            Player2.action = 0;

            if (GameCanvas.checkCollisions)
            {
                GameCanvas.checkCollisions = false;
            }
            else
            {
                GameCanvas.checkCollisions = true;
            }
        }

        if (cursorY == 60 && Player2.action == 5)
        {
            Player2.action = 0;

            if (GameCanvas.lineStars)
            {
                GameCanvas.lineStars = false;
            }
            else
            {
                GameCanvas.lineStars = true;
            }
        }

        if (cursorY == 70 && Player2.action == 5)
        {
            Player2.action = 0;

            if (GameCanvas.reactorBackground)
            {
                GameCanvas.reactorBackground = false;
            }
            else
            {
                GameCanvas.reactorBackground = true;
            }
        }

        if (cursorY == 80 && Player2.action == 5)
        {
            Player2.action = 0;

            if (GameCanvas.blackTrackImage)
            {
                GameCanvas.blackTrackImage = false;
            }
            else
            {
                GameCanvas.blackTrackImage = true;
            }
        }

        if (cursorY == 90 && Player2.action == 5)
        {
            Player2.action = 0;

            if (GameCanvas.blackTrackRect)
            {
                GameCanvas.blackTrackRect = false;
            }
            else
            {
                GameCanvas.blackTrackRect = true;
            }
        }

        if (cursorY == 100 && Player2.action == 5)
        {
            Player2.action = 0;

            if (GameCanvas.luxuryBackTiles)
            {
                GameCanvas.luxuryBackTiles = false;
            }
            else
            {
                GameCanvas.luxuryBackTiles = true;
            }
        }

        if (cursorY == 110 && Player2.action == 5)
        {
            Player2.action = 0;

            // Only a speed of 3 becomes 2; every other value becomes 3.
            if (GameCanvas.playerSpeed == 3)
            {
                GameCanvas.playerSpeed = 2;
            }
            else
            {
                GameCanvas.playerSpeed = 3;
            }
        }

        if (cursorY == 120 && Player2.action == 5)
        {
            Player2.action = 0;

            if (GameCanvas.showFps)
            {
                GameCanvas.showFps = false;
            }
            else
            {
                GameCanvas.showFps = true;
            }
        }

        // This row changes frameDelay with left and right: lowering stops at 1, and raising has no
        // upper bound.
        if (cursorY == 130)
        {

            if (Player2.direction == 3)
            {
                Player2.direction = 0;
                GameCanvas.frameDelay--;
                if (GameCanvas.frameDelay < 1)
                {
                    GameCanvas.frameDelay = 1;
                }
            }

            if (Player2.direction == 4)
            {
                Player2.direction = 0;
                GameCanvas.frameDelay++;
            }
            Player2.action = 0;
        }

        // In soft-key mode no Back command was added, so the label is drawn at the bottom-left
        // instead.
        if (GameCanvas.softKeysOnly)
        {
            GameRenderer.drawText("Back", 5, GameRenderer.screenHeight - GameRenderer.fontHeight - 5);
        }

        // On leaving, the level, item count and sound flag are saved, so changes made here
        // persist.
        if (GameCanvas.commandPending)
        {
            currentState = STATE_MAIN;
            GameCanvas.commandPending = false;
            GameRenderer.saveRecord(GameRenderer.SAVE_LEVEL);
            GameRenderer.saveRecord(GameRenderer.SAVE_ITEM_COUNT);
            GameRenderer.saveRecord(GameRenderer.SAVE_SOUND_FLAG);
            if (!GameCanvas.softKeysOnly)
            {
                GameCanvas.instance.removeCommand(GameCanvas.backCommand);
            }
        }

        return;
    }


    /**
     * Shows the top ten names and scores, one line each such as "1. name: score", in a Form with a
     * Back command, and returns to the main menu the same way as showAbout.
     */
    public static void showHighscores() {
        if (needsInit) {
            Form form = new Form("Highscores");
            StringBuffer buffer = new StringBuffer();
            // Reads indexes 0 to 9, so both score arrays must hold at least ten entries.
            for (int i = 0; i < 10; i++) {
                buffer.append((i + 1) + ". " + GameRenderer.highScoreNames[i] + ": " + GameRenderer.highScores[i] + "\n");
            }
            form.append(buffer + "");
            form.addCommand(GameCanvas.backCommand);
            form.setCommandListener(GameCanvas.instance);
            GameCanvas.display.setCurrent(form);
            needsInit = false;
        }
        if (GameCanvas.commandPending || Player2.action == 5) {
            currentState = STATE_MAIN;
            Player2.action = 0;
            needsInit = true;
            GameCanvas.commandPending = false;
        }
    }




}
