/*
 * Drives every game screen from one paint call. paintScene tests gameState with separate ifs, not
 * else-ifs, so a block that changes the state lets a later block run in the same call: the title
 * menu is drawn on the frame loading ends, and a lost last life reaches the game-over block at
 * once. Play frames translate the Graphics by the player's camera offset, draw the world, then
 * call paintHud, which draws the radar while still translated and then undoes the offset for the
 * text. Timers, scores and flags are static fields shared with the loop, renderer and player
 * classes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameState {
    static byte textGap    = 20;
    static byte textAnchor = 17;//Graphics.TOP | Graphics.HCENTER
  
  /**
   * Copied once when the class initialises, so they keep the renderer's size from that moment.
   */
  static int screenWidth=GameRenderer.screenWidth;
  static int screenHeight=GameRenderer.screenHeight;

  static GameLoop gameScene;

  static byte stateLoading       = 0;
  static byte statePlaying       = 1;
  static byte stateTitle         = 2;
  static byte stateExploded      = 3;
  static byte stateEscaped       = 4;
  static byte stateGameOver      = 5;
  static byte stateSectorCleared = 6;

  static boolean levelStarted=false;
  static byte gameState     = stateLoading;
  static boolean needsInit    = true;
  static boolean showingIntro = true;

  /**
   * Radar mode counts destroyed bases against GameLoop.totalCount and draws the radar. Kernel mode
   * shows the kernel intro text instead.
   */
  static byte modeRadar=5;
  static byte modeKernel=6;
  static byte gameMode=modeRadar;

  static boolean firstLoadPending=true;
  static boolean countdownRunning=false;
  static boolean exitReached=false;

  /**
   * Counts down by one per painted play frame while countdownRunning is set, so its length in
   * seconds depends on the frame rate. What is left when the exit is reached feeds the escape
   * bonus.
   */
  static int  timer=10000;
  /**
   * Play frames spent in radar mode. Reaching GameLoop.roundTimer turns on the controller's alert.
   */
  static int  slowTicks=0;
  static int  timeBonus=5000;
  static int  bonusMultiplier=4;
  static int  pointsMonster=572;
  static int  pointsMine=1089;
  static int  pointsProjectile=978;
  static int  pointsEnemy=221;
  static int  pointsShooter=1756;
  static int  pointsKernel=2127;
  static byte killsDone=0;

  static boolean transitioning=false;
  static boolean paused=false;
  static boolean pending=false;
  static int  flashStep=0;
  static boolean gameOver=false;
  static boolean drawingHud=false;

  //////////////////////////////////////////////////////////////////////
  // paintScene()
      public static void paintScene(Graphics g){
              
          if(gameState == stateLoading){

              int percent;
              int maxProgress;

              GameRenderer.setGraphics(g);
              GameRenderer.prepareFrame(GameRenderer.colorDark);

              g.setColor(0, 0, 0);
              g.fillRect(0, 0, screenWidth,screenHeight+GameRenderer.hudHeight); // fill all Screen

              g.setColor(255, 255, 255);
              g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
              // maxProgress is imageCount+2: one step per image, one for the records load and one
              // more. With 8 images the shown percent is count*100/9, which reads 100 at 9, and
              // the title appears once the count reaches 10.
              maxProgress=GameRenderer.imageCount+1+1;
              percent=GameRenderer.imageLoadCount*100/(maxProgress-1);

              if (GameCanvas.showLoadPercent)
                  g.drawString("Loaded: "+percent+"%", screenWidth/2, screenHeight/2+15, textAnchor);

              int loadSteps=(maxProgress-1)*5+5;

              // Records load on the first loading frame only, and that load counts as one progress
              // step.
              if(firstLoadPending){
                  GameRenderer.loadRecords();
                  firstLoadPending=false;
                  GameRenderer.imageLoadCount++;
              }

              // Leaving for the title clamps imageLoadCount back to imageCount.
              if(GameRenderer.imageLoadCount>=maxProgress){
                  gameState=stateTitle;
                  GameRenderer.imageLoadCount=GameRenderer.imageCount;
                  Player2.action=0;
              }

              // Renderer setup and the one GameLoop instance are created on the first loading
              // frame, before any other state uses gameScene.
              if (needsInit)
              {
                  GameRenderer.initRenderer();
                  gameScene = new GameLoop();
                  needsInit = false;
              }

              try
              {
                  if (GameRenderer.logoLoaded)
                      GameRenderer.drawSpriteFrame(GameRenderer.imgLogo, 50, 30, (byte)0, screenWidth/2-25, screenHeight/2-30);
              }

              catch (Exception e) {
                  System.out.println("!!!!preloader-error");
              }

          }

          if(gameState == stateTitle){
              GameRenderer.setGraphics(g);

              MainMenu.update();
          }

          if(gameState == statePlaying)
          {
              levelStarted=true;

              GameRenderer.setGraphics(g);

              // During the intro the world is drawn but Player2.update is not called, so the ship
              // stays still behind the level text. The intro lasts while frameLimiter(25) keeps
              // returning true.
              if (showingIntro)
              {
                  g.translate(Player2.offsetX, Player2.offsetY);

                  GameLoop.runFrame();
                  Player2.direction = 1;
                  Player2.render();

                  // Text is drawn in screen coordinates, so the offset is undone around it and
                  // then reapplied, which leaves g translated for paintHud. Legacy mode shows no
                  // intro text.
                  if (!GameCanvas.legacy) {
                      g.translate(-Player2.offsetX, -Player2.offsetY);

                      if (gameMode == modeKernel) {
                          GameRenderer.drawCenteredText("Level" + GameLoop.difficulty, screenHeight / 2 - 30);
                          GameRenderer.drawCenteredText("Destroy Kernel", screenHeight / 2 - 20);
                          GameRenderer.drawCenteredText("and escape!", screenHeight / 2 - 20 + GameRenderer.fontHeight);

                      }

                      else {
                          GameRenderer.drawCenteredText("Level" + GameLoop.difficulty, screenHeight / 2 - 30);
                          GameRenderer.drawCenteredText("Destroy " + GameLoop.shooterCount + " Bases!", screenHeight / 2 - 20);

                      }

                      g.translate(Player2.offsetX, Player2.offsetY);
                  }

                  if (!GameRenderer.frameLimiter(25)) {
                      showingIntro = false;
                      Player2.action = 0;
                      Player2.facing = 1;
                      Player2.direction = 1;
                  }
              }

              else
              {
                  Player2.update();

                  g.translate(Player2.offsetX, Player2.offsetY);

                  GameLoop.runFrame();
                  GameLoop.updateEntities();
                  Player2.render();

                  if (countdownRunning)
                  {
                      timer--; //wait for timer over, run timer

                      // Running out of time is tested before the exit, and an escape needs timer
                      // above zero. A frame where both happen therefore ends as an explosion.
                      if(timer<=0)
                          gameState=stateExploded;

                      if(exitReached)
                      {
                          if(timer>0)
                          {
                              gameState=stateEscaped;

                              // Example: reaching the exit with timer at 1200 adds 5000 + 4*1200 =
                              // 9800 points.
                              Player2.score+=timeBonus;
                              Player2.score+=bonusMultiplier*timer;
                          }
                      }
                  }

                  if (gameMode == modeRadar)
                  {
                      // sector cleared case:
                      if(killsDone>=GameLoop.totalCount)
                          gameState=stateSectorCleared;

                      // time limit: raise the alert once it is reached
                      slowTicks++;
                      // Equality fires the alert once. The clamp below keeps the counter from
                      // growing without end and from ever coming back to roundTimer.
                      if (slowTicks == GameLoop.roundTimer)
                      {
                          GameController.alertEnabled = true;
                          System.out.println("more evil, because you were soo slow!!");
                      }
                      if (slowTicks > GameLoop.roundTimer +10)
                      {
                          slowTicks = GameLoop.roundTimer + 10;
                      }
                  }
              }

              // paintHud expects g to still be translated by the camera offset.
              paintHud(g);
          }

          // reactor explodes msg
          if(gameState == stateExploded)
          {
              // transitioning stays true on each transition screen and is cleared only when play
              // resumes.
              transitioning = true;
              SoundPlayer.setSoundId((byte)5);
              GameRenderer.setGraphics(g);
              GameRenderer.drawCenteredText("Too late!", screenHeight / 2 - 20);
              if (!GameCanvas.legacy) GameRenderer.drawCenteredText("Reactor explodes!", screenHeight / 2 - 20 + GameRenderer.fontHeight);
              else                    GameRenderer.drawCenteredText("Exploding!",       screenHeight / 2 - 20 + GameRenderer.fontHeight);

              // Random explosions keep spawning while frameLimiter(50) returns true. After that
              // the same level restarts with one life fewer.
              if (GameRenderer.frameLimiter(50))
              {
                  GameRenderer.spawnRandomExplosions();
              } else
              {
                  gameScene.startLevel();
                  // Game over resets lives to 2, so the game ends on the third loss. lives then
                  // reaches -1, and the check below moves to the game-over state in this same
                  // call.
                  Player2.lives--;
                  gameState=statePlaying;
                  transitioning=false;
              }
          }

          // yay escaped!
          if(gameState == stateEscaped)
          {
              transitioning = true;
              SoundPlayer.setSoundId((byte)4);
              GameRenderer.setGraphics(g);
              g.translate(Player2.offsetX, Player2.offsetY);
              GameLoop.runFrame();
              GameLoop.updateEntities();
              // The ship keeps flying upward by its speed each frame while the scene is still
              // simulated.
              Player2.posY-=Player2.speed;
              Player2.direction = 1;
              Player2.render();
              g.translate(-Player2.offsetX, -Player2.offsetY);

              GameRenderer.drawCenteredText("Well Done!", screenHeight / 2 - 20);
              GameRenderer.drawCenteredText("You escaped!", screenHeight / 2 - 20 + GameRenderer.fontHeight);

              if (!GameRenderer.frameLimiter(50))
              {
                  // Escaping and clearing a sector both raise the level and difficulty before
                  // startLevel builds the next level.
                  GameLoop.levelNumber++;
                  GameLoop.difficulty++;
                  gameScene.startLevel();
                  gameState=statePlaying;
                  transitioning=false;
              }
          }

          // cleared: advances level...
          if(gameState == stateSectorCleared)
          {
              transitioning = true;
              SoundPlayer.setSoundId((byte)3);
              GameRenderer.setGraphics(g);
              for (int i = 0; i < GameLoop.shots.length; i++)
              {
                  // Every shot is parked at -200000, the same value paintRadar treats as absent.
                  GameLoop.shots[i].posX = -200000;
              }
              GameRenderer.drawCenteredText("Well Done!", screenHeight / 2 - 20);
              if (!GameCanvas.legacy) GameRenderer.drawCenteredText("Sector Cleared!", screenHeight / 2 - 20 + GameRenderer.fontHeight); else
              GameRenderer.drawCenteredText("Cleared!",        screenHeight / 2 - 20 + GameRenderer.fontHeight);

              if (!GameRenderer.frameLimiter(50))
              {
                  GameLoop.levelNumber++;
                  GameLoop.difficulty++;
                  gameScene.startLevel();
                  gameState=statePlaying;
                  transitioning=false;
              }
          }

          // ship destroyed/game over/flash transition
          if(Player2.lives < 0)
          {
              gameState=stateGameOver;
          }

          if(gameState == stateGameOver)
          {
              transitioning = true;
              SoundPlayer.setSoundId((byte)1);
              GameRenderer.setGraphics(g);
              for (int i = 0; i < GameLoop.shots.length; i++)
              {
                  GameLoop.shots[i].posX = -200000;
              }
              // The flash grid runs first. paintFlashTransition sets gameOver once the grid is
              // done, and only then does the message show.
              if(!gameOver)
              {
                  paintFlashTransition(g);
              }
              else
              {
                  GameRenderer.prepareFrame(GameRenderer.colorDark);
                  GameRenderer.drawCenteredText("Game Over",        screenHeight / 2 - 20);
                  GameRenderer.drawCenteredText("Your Mission", screenHeight / 2 + 15 - 20);
                  GameRenderer.drawCenteredText("failed!",       screenHeight / 2 + 15 + GameRenderer.fontHeight - 20);
                  if (!GameRenderer.frameLimiter(15))
                  {
                      // After the message, every player value goes back to a new-game start and
                      // progress is saved before returning to the title.
                      levelStarted = false;
                      MainMenu.selectedItem = 0;
                      Player2.direction = 0;
                      Player2.lives = 2;
                      Player2.power = 0;
                      Player2.backShots = 0;
                      // The high score is recorded before score is cleared; swapping these saves
                      // zero.
                      GameRenderer.addHighScore(Player2.score, "Player 1");
                      Player2.score = 0;
                      gameOver     = false;
                      Player2.action = 0;
                      Player2.facing = 1;
                      Player2.direction = 1;
                      GameRenderer.saveRecord(GameRenderer.SAVE_LEVEL);
                      GameRenderer.saveRecord(GameRenderer.SAVE_ITEM_COUNT);
                      gameState=stateTitle;
                      transitioning=false;

                    // The canvas is shown again only while GameCanvas.running is set.
                    if (GameCanvas.running)
                        com.obrorex.client.MidletRegistry.showCanvas(GameCanvas.instance, GameCanvas.app);
                  }
              }
          }
      }
      /**
       * Red squares grow from a grid of centres, one pixel per side on each call, until they cover
       * the screen. The next call then sets gameOver and resets flashStep so the next game over
       * starts fresh.
       */
      public static void paintFlashTransition(Graphics g)
      {
          int n, wait;
          n = 12;

          while(screenWidth % n != 0) n++;
          wait=screenWidth/n;

          g.setColor(200, 0, 0);

        // flashStep climbs to wait+3. Neighbouring squares meet once it reaches wait, and the last
        // steps overlap so no gaps remain. With wait 11 the largest squares are 28 pixels across
        // on a 22-pixel spacing.
        if(flashStep <= wait+2)
      {
          flashStep++;
          // Rows run through the HUD height and one spacing beyond, so the bottom and right edges
          // are covered too.
          for(int y=wait; y<screenHeight+GameRenderer.hudHeight + wait * 2; y+=wait * 2)
        {
              for(int x = wait; x< screenWidth + wait * 2; x += wait * 2)
          {
              g.fillRect(x-flashStep, y-flashStep, flashStep * 2, flashStep * 2);
          }
        }
    }
    else
    {
        gameOver=true;
        flashStep=0;
    }
      }

    //////////////////////////////////////////////////////////////////////
    // paintHud()
      // main hud drawer
      public static void paintHud(Graphics graphics)
      {
          // The radar is drawn before the offset is undone, which is why paintRadar subtracts the
          // offset itself.
          if (gameMode==modeRadar) paintRadar(graphics);

          graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          
          int hudX = GameRenderer.fontHeight/2;
          int hudY = GameRenderer.fontHeight/2;

          // From here on, coordinates are screen coordinates. This translation is not restored
          // within paintHud.
          graphics.translate(-Player2.offsetX, -Player2.offsetY);

          if(!GameCanvas.legacy){
          // In full mode a 44-pixel label image comes before the score. Legacy mode draws the
          // number alone.
          GameRenderer.drawSpriteFrame(GameRenderer.imgScore,  44, 7,(byte)0, hudX,  hudY);
                                            GameRenderer.drawText("" + Player2.score,   hudX+44, hudY);
          }
          else
                                            GameRenderer.drawText("" + Player2.score,   hudX, hudY);

          if(countdownRunning){
          if (!GameCanvas.legacy){
          // The countdown label is 71 pixels wide, so its number starts at hudX+71. The countdown
          // and the bases counter both use this second row.
          GameRenderer.drawSpriteFrame(GameRenderer.imgCountdown,   71, 7 ,(byte)0, hudX, hudY+GameRenderer.fontHeight+2);
                                            GameRenderer.drawText(""+timer,hudX+71, hudY+GameRenderer.fontHeight+2);
          }
          else
                                            GameRenderer.drawText(""+timer,hudX, hudY+GameRenderer.fontHeight+2);
          }

          if(!GameCanvas.legacy){
              if (gameMode==modeRadar){
                    GameRenderer.drawSpriteFrame(GameRenderer.imgBases,  44, 7, (byte)0, hudX,    hudY+GameRenderer.fontHeight+2);
                    GameRenderer.drawText("" + killsDone + "/" + GameLoop.totalCount, hudX+44, hudY+GameRenderer.fontHeight+2);
                }

                // The Z power counter shows only for the heavy ship. The back-shot count shares
                // its bottom line and moves 35 pixels right when the Z counter is there.
                if (Player2.mode==Player3.KIND_HEAVY)
                {
                    GameRenderer.drawText("Z: " + Player2.power, hudX, screenHeight-hudX-GameRenderer.fontHeight);
                }

                if (Player2.backShots>0&&Player2.mode!=Player3.KIND_HEAVY)
                {
                    GameRenderer.drawText("B: " + Player2.backShots, hudX, screenHeight-hudX-GameRenderer.fontHeight);
                }
                else if (Player2.backShots>0)
                {
                    // shifted right to make room for the Z counter
                    GameRenderer.drawText(" B: " + Player2.backShots, hudX+35, screenHeight-hudX-GameRenderer.fontHeight);
                }

            }

          graphics.setColor(255, 255, 255);

        if (GameCanvas.showHeap)
            GameRenderer.drawText("Hp: "+GameRenderer.getMemoryUsage(), hudX, screenHeight-GameRenderer.fontHeight-hudX-20);
        // Shows the measured fps next to the target 1000/frameDelay. For example, frameDelay 40
        // shows <25>.
        if (GameCanvas.showFps)
            GameRenderer.drawText("FPS: "+GameCanvas.fps+"<"+(1000/GameCanvas.frameDelay)+">", 5, screenHeight-32);

        if(!GameCanvas.legacy){
              //Spaceship-life icons
              drawingHud=true;
              // One icon per spare life: 1 or 2 draws that many icons, 2 pixels apart, and 0 draws
              // none.
              if(Player2.lives==1){
                    GameRenderer.drawSpriteFrame(GameRenderer.imgPlayer, Player2.playerW, Player2.playerH, (byte)0, screenWidth-Player2.playerW+(-hudX), screenHeight-Player2.playerH+(-hudY));
              }
              if(Player2.lives==2){
                    GameRenderer.drawSpriteFrame(GameRenderer.imgPlayer, Player2.playerW, Player2.playerH, (byte)0, screenWidth-Player2.playerW*1+(-hudX)  , screenHeight-Player2.playerH+(-hudY));
                    GameRenderer.drawSpriteFrame(GameRenderer.imgPlayer, Player2.playerW, Player2.playerH, (byte)0, screenWidth-Player2.playerW*2+(-hudX) -2, screenHeight-Player2.playerH+(-hudY));
              }
              drawingHud=false;
          }

          else{
                if (Player2.lives==1)
                    GameRenderer.drawText("I",   screenWidth-GameRenderer.glyphWidth+(-hudX),  screenHeight-GameRenderer.fontHeight+(-hudY));
                if (Player2.lives==2)
                    GameRenderer.drawText("II",   screenWidth-GameRenderer.glyphWidth*2+(-hudX), screenHeight-GameRenderer.fontHeight+(-hudY));
          }
      }      
      /**
       * A 20-pixel box in the top-right corner, with one line from its centre toward each live
       * shooter at 1:1 scale, clipped one pixel inside the frame.
       */
      public static void paintRadar(Graphics g){

          GameRenderer.setGraphics(g);
          final int _radarSize=20;
          int _margin=GameRenderer.fontHeight/2;
          // The HUD calls this while g is still translated by the camera offset. Subtracting the
          // offset places the box at the screen's top-right.
          int _radarX=-Player2.offsetX+screenWidth-_radarSize-_margin;
          int _radarY=-Player2.offsetY+_margin;

              g.setColor(0x3e3e3e);
              g.setClip(   _radarX,_radarY,_radarSize ,_radarSize);
              g.fillRect(_radarX,_radarY,_radarSize ,_radarSize);
              g.setColor(0x00ff00);
              // Lines are clipped to the inside of the box. The clip then widens back to the box
              // for the frame image, and finally to clipBound on each side of the origin.
              g.setClip(   (_radarX)+1,(_radarY)+1,_radarSize-2 ,_radarSize-2);
          for(int i=0; i<GameLoop.shooters.length; i++)
          {
              // A shooter 30 pixels right of the player gives a line ending 30 pixels right of the
              // centre. The part past the inner clip edge is not drawn.
              if(GameLoop.shooters[i].posX!=-200000)
                  g.drawLine(    (_radarX+_radarSize/2), (_radarY+_radarSize/2),  (_radarX+_radarSize/2)+(GameLoop.shooters[i].posX-Player2.posX),  (_radarY+_radarSize/2)+(GameLoop.shooters[i].posY-Player2.posY)   );
          }
              g.setClip(  _radarX, _radarY,_radarSize ,_radarSize);
          GameRenderer.drawSpriteFrame(GameRenderer.imgRadar, _radarSize, _radarSize, (byte)0, _radarX, _radarY);
              g.setClip(  -GameRenderer.clipBound, -GameRenderer.clipBound, GameRenderer.clipBound*2, GameRenderer.clipBound*2);

      }

}
