/*
 * Draws the part of GameLoop.levelMap that is in view each frame. The camera offset picks the
 * visible rows and columns, a star background goes down first, and then each cell is drawn
 * according to its tile value. Drawing also changes the game: reactor and door cells are erased to
 * 0 in the map when their condition holds, and turret cells spawn shots every 60 frames. When the
 * plain background is used, buildStarfieldTile must run before paintStarfieldTiles, because
 * tileImageSize is 0 until then and paintStarfieldTiles divides by it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
  static int screenWidth=GameRenderer.screenWidth;
  static int screenHeight=GameRenderer.screenHeight;
  static int tileSize=GameRenderer.tileSize;

  static Graphics offscreen;
  static int lastX=0;
  static int lastY=0;
  /**
   * Current animation frames. Each frame, paintTiles passes them through cycleFrame and stores the
   * result back here.
   */
  static byte animFrameA=17;
  static byte animFrameC=24;
  static byte animFrameB=27;
  static boolean tilesReady = true;

  public static void paintTiles()
      {
              int ax,ax2,ay,ay2;
              // Example with tileSize 20, width 176 and offsetX -100: columns 5 up to 15 are
              // drawn, with the +2 covering partial tiles at the edges. The end is clamped to the
              // map size.
              ax=-Player2.offsetX;
              ay=-Player2.offsetY;
              ax=ax/tileSize;
              ax2=ax+screenWidth/tileSize+2;
              ay=ay/tileSize;
              ay2=ay+screenHeight/tileSize+2;

              if(ay2>GameLoop.mapRows){
                  ay2=GameLoop.mapRows;
              }

              if(ax2>GameLoop.mapColumns){
                  ax2=GameLoop.mapColumns;
              }

              // sx and sy are the world pixel position of the cell being drawn. cs holds the row's
              // starting x so sx can return to it.
              int sx=ax*tileSize;
              int cs=sx;
              int sy=ay*tileSize;

            if(GameCanvas.luxuryBackTiles)
              GameRenderer.updateStars();
          else
              paintStarfieldTiles();

          //timewise animated tile pic

          animFrameA=GameRenderer.cycleFrame(animFrameA,  17, 18,4);
          animFrameB=GameRenderer.cycleFrame(animFrameB,  27, 28,4);
          animFrameC=GameRenderer.cycleFrame(animFrameC,  24, 26,2);

              for(int row=ay;row<ay2;row++)
              {
                  for(int col=ax;col<ax2;col++)
                  {
                      byte tile=GameLoop.levelMap[row][col];

                      // Tiles 21, 22 and 0 draw only the cell background.
                      if(tile==21){
                          GameRenderer.drawCellBackground(sx,sy);
                      }
                      else if(tile==17){
                          GameRenderer.drawLevelTile(animFrameA, sx,sy);
                      }
                      else if(tile==24){
                              // Because sx is col*tileSize, this index is the current cell. Once
                              // the countdown starts, the reactor becomes 0 and draws as empty
                              // space from the next frame on.
                              if(GameState.countdownRunning)
                                GameLoop.levelMap[sy/tileSize][sx/tileSize]=0;
                            else{
                                if(GameCanvas.reactorBackground)
                                    GameRenderer.drawCellBackground(sx,sy);

                              GameRenderer.drawLevelTile( animFrameC, sx,sy);
                            }
                        }
                      else if(tile==27){
                          GameRenderer.drawCellBackground(sx,sy);
                          GameRenderer.drawLevelTile( animFrameB, sx,sy);
                      }
                      else if(tile==22){
                          GameRenderer.drawCellBackground(sx,sy);
                      }
                        else if(tile==23){
                              // An open door is erased the same way, and the cell stays empty even
                              // if doorClosed is set again.
                              if(GameLoop.doorClosed){
                              GameRenderer.drawLevelTile(animFrameC, sx,sy);
                          }
                            else{
                              GameLoop.levelMap[sy/tileSize][sx/tileSize]=0;
                            }
                      }
                      else if(tile==0){
                               GameRenderer.drawCellBackground(sx,sy);
                      }
                      else if(tile==16||tile==14||tile==15||tile==13){
                          // Each spawner kind fires in its own direction from a different edge of its
                          // cell. Only spawners inside the visible range ever fire.
                          int _w=3;int _h=3;
                          GameRenderer.drawCellBackground(sx,sy);
                          GameRenderer.drawLevelTile(tile, sx, sy);
                          int shotDirection=0;
                          int spawnX=0;
                          int spawnY=0;
                          // Example with tileSize 20: tile 16 spawns at sx+9, sy+3, and tile 15 at
                          // sx+17, sy+9.
                          if(tile==16){shotDirection=2;spawnX=sx+tileSize/2-_w/2;spawnY=sy+3;}
                          if(tile==14){shotDirection=1;spawnX=sx+tileSize/2-2;spawnY=sy+20-5;}
                          if(tile==15){shotDirection=3;spawnX=sx+tileSize-_w;spawnY=sy+tileSize/2-_h/2;}
                          if(tile==13){shotDirection=4;spawnX=sx+_w;        spawnY=sy+tileSize/2-2;}
                          // spawn from this tile every 60 frames
                          if(GameRenderer.frameTick % 60 == 0){
                                GameRenderer.spawnEnemyOrBullet((byte)(55), Player3.KIND_FAST,spawnX, spawnY, (byte)shotDirection);
                          }
                      }

                      else{
                          GameRenderer.drawLevelTile(    tile, sx,sy);
                      }

                      sx+=tileSize;
                  }
                  sy+=tileSize;
                  sx=cs;
              }

      }

      static int tileImageSize;

      /**
       * Builds one square starfield of screenHeight per side: black with 60 random dots. It
       * replaces whatever was in images[imgStarfieldTile].
       */
      public static void buildStarfieldTile()
      {
        // The tile is a square with the screen height as its side. paintStarfieldTiles repeats it
        // across the view.
        tileImageSize=GameRenderer.screenHeight;
        GameRenderer.images[GameRenderer.imgStarfieldTile] = Image.createImage(tileImageSize, tileImageSize);
        
        offscreen = GameRenderer.images[GameRenderer.imgStarfieldTile].getGraphics();
        offscreen.setColor(0, 0, 0);
        offscreen.fillRect(0, 0, tileImageSize, tileImageSize);
        for(int i=0; i< 60; i++)
        {
          // Each of the three colour channels adds 50 to a random part of a different size.
          offscreen.setColor(GameRenderer.randomUpTo(55)+50, GameRenderer.randomUpTo(105)+50, GameRenderer.randomUpTo(155)+50);
          int px=GameRenderer.randomUpTo(tileImageSize);
          int py=GameRenderer.randomUpTo(tileImageSize);
          offscreen.drawLine(px, py, px, py);
        }

        // The Graphics reference is dropped once drawing is done.
        offscreen=null;
      }

  public static void paintStarfieldTiles()
      {
              int ax,ax2,ay,ay2;
              ax=-Player2.offsetX;
              ay=-Player2.offsetY;
              // The range starts one tile before the view and runs past it, which makes up for
              // division truncating toward zero and for partial tiles. For example, tile side 208,
              // width 176 and offsetX -300 give tile columns 0 to 2.
              ax=ax/(tileImageSize)-1;
              ax2=ax+screenWidth/(tileImageSize)+2+1;
              ay=ay/(tileImageSize)-1;
              ay2=ay+screenHeight/(tileImageSize)+2+1;


              int sx=(ax*(tileImageSize));
              int cs=sx;
              int sy=(ay*(tileImageSize));

              for(int row=ay;row<ay2;row++)
              {
                  for(int col=ax;col<ax2;col++)
                  {
                      // isOnScreenSquare skips tiles that lie outside the view.
                      if(GameRenderer.isOnScreenSquare(    sx, sy,tileImageSize)){
                        GameRenderer.drawSpriteFrame(    GameRenderer.imgStarfieldTile, tileImageSize,tileImageSize, (byte)0, sx, sy);
                      }

                      sx+=(tileImageSize);
                  }
                  sy+=(tileImageSize);
                  sx=cs;
              }

      }

}
