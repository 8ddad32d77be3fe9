/*
 * Full-screen MIDP canvas that drives the game. The constructor records the MIDlet and Display,
 * sizes the renderer, applies device settings through configure and starts the thread that runs
 * run. Each loop pass services pending sound requests, repaints synchronously, then sleeps out the
 * rest of frameDelay. keyPressed turns soft keys into a return to the title and game keys into
 * Player2 requests, while paint hands each frame to GameState or the menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	static boolean running = true;
	static int playerSpeed;
	static boolean checkCollisions;
	static boolean lineStars;
	static boolean singleWallTile;
	static boolean paused;
	static boolean reactorBackground;
	static boolean blackTrackImage;
	static boolean blackTrackRect;
	static boolean luxuryBackTiles;
	static boolean showHeap;
	static byte addSpeed;
	static boolean smooth;
	static byte turnFrames;
	static boolean lowMemory;
	static boolean legacy;
	Thread thread;
	static boolean initialized = false;
	static boolean showLoadPercent;
	static boolean clipAtViewEdge;
	static boolean hideSoundItem;
	static boolean soundAvailable;
	static int frameDelay;
	static boolean debugUnlocked = false;
	static boolean showFps;
	final static Command menuCommand = new Command("Menu", Command.SCREEN, 0);
	final static Command backCommand = new Command("Back", Command.BACK, 0);
	static boolean commandPending = false;
	static long fps = 0;
	static boolean softKeysOnly;
    static boolean keyHeld = false;
    static int lastKey = 0;

    static MIDlet midlet;
    static Display display;
    static GameCanvas instance;
    static RUSK app;

	/**
	 * Resets every setting to its default, then applies device overrides in order, so a later
	 * matching block overwrites an earlier one: a 6230 with a sub-125 screen ends with frameDelay
	 * 40 and smooth true.
	 */
	public static void configure() {
		softKeysOnly = true;
		playerSpeed = 3;
		checkCollisions = true;
		lineStars = true;
		singleWallTile = true;
		paused = false;
		reactorBackground = false;
		blackTrackImage = false;
		blackTrackRect = false;
		luxuryBackTiles = false;
		showHeap = false;
		addSpeed = 0;
		smooth = true;
		turnFrames = 2;
		lowMemory = false;
		legacy = false;
		initialized = false;
		showLoadPercent = true;
		clipAtViewEdge = false;
		hideSoundItem = false;
		soundAvailable = true;
		frameDelay = 50;
		showFps = false;

		final String profiles=System.getProperty("microedition.profiles");
		if ((GameRenderer.screenHeight==128||GameRenderer.screenWidth==128)&&profiles.indexOf("MIDP-2.0")==-1) {
			lineStars = false;
			addSpeed = 1;
			smooth = false;
			turnFrames = 1;
			lowMemory = true;
		}

		// Runs after the 128 check, so a small screen turns lineStars back on and sets addSpeed to 0.
		if (GameRenderer.screenHeight<125||GameRenderer.screenWidth<125) {
			playerSpeed = 2;
			lineStars = true;
			addSpeed = 0;
			smooth = false;
			legacy = true;
		}

		final String platformProperty=System.getProperty("microedition.platform");
		// Matching platform names get player speed 2 and a 40 ms frame.
		if ((platformProperty.indexOf("6230")!=-1&&platformProperty.indexOf("6230i")==-1)||platformProperty.indexOf("6630")!=-1) {
			playerSpeed = 2;
			lineStars = true;
			addSpeed = 0;
			smooth = true;
			turnFrames = 2;
			lowMemory = false;
			frameDelay = 40;
		}
		// Checked last and case-insensitively, so a name containing mpp gets a 100 ms frame even
		// after the 6230 block set 40.
		if (System.getProperty("microedition.platform").toLowerCase().indexOf("mpp")!=-1) {
			frameDelay = 100;
		}
	}

	public GameCanvas(Display screen, MIDlet midlet, RUSK app) {
		softKeysOnly = true;

		GameCanvas.midlet = midlet;
		GameCanvas.display = screen;
		instance = this;
        GameCanvas.app = app;
		try { Thread.sleep(100); } catch (Exception e) { }

		setFullScreenMode(true);
		// Sizing runs before configure because configure reads GameRenderer.screenWidth and
		// screenHeight to pick settings.
		sizeChanged(getWidth(),getHeight());

		configure();
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		if (!softKeysOnly)
			setCommandListener(this);

	}

	/**
	 * screenHeight excludes the HUD strip: a 208-pixel canvas with a 16-pixel hudHeight leaves 192
	 * for play; drawLoading adds it back.
	 */
	protected void sizeChanged(int w, int h) {

		GameRenderer.initRenderer();
                GameRenderer.screenWidth = w;
		GameRenderer.screenHeight = h-GameRenderer.hudHeight;

	}

	public void commandAction(final Command command, final Displayable displayable) {
		// Ignored while loading or during a transition; the menu selection and player direction
		// are reset only when coming from another state, so the title keeps its cursor.
		if ((GameState.gameState != GameState.stateLoading) && (!GameState.transitioning)) {
			display.setCurrent(this);
			commandPending = true;

			if (GameState.gameState != GameState.stateTitle) {
				MainMenu.selectedItem = 0;
				Player2.direction = 0;
			}
			GameState.gameState = GameState.stateTitle;

			if (!softKeysOnly) {
				removeCommand(menuCommand);
				removeCommand(backCommand);
			}
		}
	}

	@Override
	public void run() {
		Thread currentThread = Thread.currentThread();
		try {
			while (true) {
				final long startTime = System.currentTimeMillis();

				// A new sound plays only once the player is stopped, and never for ids 6 and 8
				// here; otherwise a stop is requested instead.
				if (SoundPlayer.soundRequested) {
					SoundPlayer.soundRequested = false;
					if (SoundPlayer.stopped) {
						if ((SoundPlayer.soundId != 6) && (SoundPlayer.soundId != 8))
							if (GameLoop.soundPlayer != null) GameLoop.soundPlayer.playSound(SoundPlayer.soundId);
					} else {
						SoundPlayer.requestStop();
					}
				}

				// Stop failures are printed and swallowed so one bad call cannot end the loop.
				if (SoundPlayer.stopRequested) {
					SoundPlayer.stopRequested = false;
					try
					{
						if (SoundPlayer.player != null) SoundPlayer.player.stop();
					}
					catch (final Exception ex)
					{
						System.out.println("synthStop: " + ex);
					}
				}

				// serviceRepaints blocks until paint has run, so elapsed covers drawing as well as
				// sound handling.
				repaint();
				serviceRepaints();

				Thread.yield();
				// With showFps on, a 25 ms pass gives fps 40; a 0 ms pass keeps the last value,
				// avoiding division by zero.
				final long elapsed = System.currentTimeMillis()-startTime;
				if (showFps)
					if (elapsed>0)
						fps = 1000/elapsed;
				// frameDelay 50 with 20 ms of work sleeps 30 ms; a pass over budget starts the
				// next one at once.
				if (elapsed<frameDelay) {
					currentThread.sleep(frameDelay-(int)elapsed);
				}
			}
		}
		catch ( final Exception e ) {
			// Any exception, including an interrupted sleep, ends the thread and with it the game
			// loop.
			return;
		}

	}

	/**
	 * Soft keys matching MenuKeySettings leftKey or rightKey act like commandAction; other keys go
	 * through getGameAction, so the device's key layout decides direction.
	 */
	protected void keyPressed(final int keyCode) {
		lastKey = keyCode;
		boolean leftKeyHit = false;
		boolean rightKeyHit = false;

		if (keyCode == MenuKeySettings.leftKey) {
			leftKeyHit = true;
		}
		if (keyCode == MenuKeySettings.rightKey) {
			rightKeyHit = true;
		}

		if ((rightKeyHit || leftKeyHit) && (GameState.gameState != GameState.stateLoading) && (!GameState.transitioning)) {
			display.setCurrent(this);
			if (GameState.gameState != GameState.stateTitle) {
				MainMenu.selectedItem = 0;
				Player2.direction = 0;
			}
			GameState.gameState = GameState.stateTitle;
			commandPending = true;
		}

		if (!leftKeyHit && !rightKeyHit)  //Soft keys are not used as gameplay keys
			switch (getGameAction(keyCode)) {
				case UP:
					Player2.direction = 1; //Up
					Player2.facing = 1; //Up
					break;
				case LEFT:
					Player2.direction = 3; //Left
					Player2.facing = 3; //Left
					break;
				case RIGHT:
					Player2.direction = 4; //Right
					Player2.facing = 4; //Right
					break;
				case DOWN:
					Player2.direction = 2; //Down
					Player2.facing = 2; //Down
					break;
				case FIRE:
					Player2.action = 5;
					break;
			}

		if (GameState.gameState == GameState.stateTitle) {
			// Only the first title-screen key press clears Player2.action; keyHeld then stays
			// true, since keyReleased does nothing.
			if (!keyHeld) {
				Player2.action = 0;
			}
			keyHeld = true;
		}

		if ( (GameState.gameState == GameState.stateTitle) && (MainMenu.selectedItem == 4) && (keyCode == KEY_NUM7) ) { debugUnlocked = true; }
	}

	protected void keyReleased(final int keyCode) {
	}

	/**
	 * Blacks out an oversized area, then centres the splash on the whole canvas, HUD included: a
	 * 176x208 canvas and 100x50 splash draw at (38, 79).
	 */
	public static void drawLoading() {
		GameRenderer.graphics.setColor(0,0,0);
		GameRenderer.graphics.fillRect(-100,-100,1000,1000);
		GameRenderer.graphics.setColor(255, 255, 255);
		final int canvasWidth = GameRenderer.screenWidth;
		final int canvasHeight = GameRenderer.screenHeight + GameRenderer.hudHeight;
		final int spriteHeight = GameRenderer.images[GameRenderer.imgSplash].getHeight();
		final int spriteWidth = GameRenderer.images[GameRenderer.imgSplash].getWidth();
		GameRenderer.drawSpriteFrame(GameRenderer.imgSplash, 
					 spriteWidth, spriteHeight,
					 (byte) 0,
					 canvasWidth/2 - spriteWidth/2, canvasHeight/2 - spriteHeight/2
				);
	}

	public void paint(final Graphics graphics) {
		GameRenderer.frameTick++;
		if (GameRenderer.frameTick > 127) GameRenderer.frameTick = 0;

		if ((!MenuKeySettings.showMenu)
			&& (!MenuKeySettings.confirmingNew))
			GameState.paintScene(graphics);
		else MenuKeySettings.paint(graphics);
	}
}
