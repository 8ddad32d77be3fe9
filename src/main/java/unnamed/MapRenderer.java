package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the tile map of a level and the dotted background.
 */
public final class MapRenderer {
	// variables for drawing the map
	public static int viewWidth = GameUtil.screenWidth;
	public static int viewHeight = GameUtil.screenHeight;
	public static int tileSize = GameUtil.tileSize; // Tile size for map rendering
	
	public static Graphics graphics; 	// Graphics context used while building the background image
	public static int frameCounter = 0;
	public static int mapOffset = 0;
	
	public static byte bombSpriteId = 17;
	public static byte exitSpriteId = 24;
	public static byte trapSpriteId = 27;
	
	public static boolean tilesReady = true;
	public static int tileImageSize;
	
	public static void drawMap(){
		// background
		int camX=-Player.cameraX;
		int camY=-Player.cameraY;
		
		// camX and camY are the negated camera offsets. The +2 covers a partly visible tile at
		// each edge, e.g. viewWidth 240 and tileSize 24 draw 12 columns.
		int startTx = camX/tileSize; // tile at top left corner
		int endTx = startTx+viewWidth/tileSize+2;
		
		int startTy = camY/tileSize;
		int endTy = startTy+viewHeight/tileSize+2;
		
		// Only the far end is clamped, so levelMap is never indexed past its last row or column.
		if(endTy>GameLevel.levelHeight)endTy=GameLevel.levelHeight;
		if(endTx>GameLevel.levelWidth)endTx=GameLevel.levelWidth;
		
		int startPx = startTx*tileSize; // pixel x position startTx
		int px = startPx;
		int py = startTy*tileSize; // pixel y position startTy
		
		// Draw background layer first
	    if (Game.useTileImages) {
	    	GameUtil.drawTiledBackground();
	    } else {
	    	drawBackground(); // random dotted background
	    }
		
	    // animate auxiliary tiles
		bombSpriteId = GameUtil.nextFrame(bombSpriteId, 17, 18, 4);
		trapSpriteId = GameUtil.nextFrame(trapSpriteId, 27, 28, 4);
		exitSpriteId = GameUtil.nextFrame(exitSpriteId, 24, 26, 2);
		
	    // Render map tiles - draw foreground layers
		for(int y = startTy; y<endTy; y++){
			for(int x = startTx; x<endTx; x++){
				byte tile=GameLevel.levelMap[y][x];
				
				if (tile==21) {
				    GameUtil.drawFloor(px,py);
				} else if(tile==17) {
					GameUtil.drawSprite(bombSpriteId, px, py);
					
				} else if(tile==24){
				    if (GameState.explosionActive == true) {
				    	// px/tileSize and py/tileSize equal x and y here, because px and py step
				    	// by tileSize from startTx*tileSize and startTy*tileSize. Setting the cell
				    	// to 0 makes it draw as floor from the next frame on.
				    	GameLevel.levelMap[py/tileSize][px/tileSize]=0;
				    } else {
				    	if (Game.flashBombs) GameUtil.drawFloor(px,py);
				    	GameUtil.drawSprite(exitSpriteId,px,py);
				    }
					
				} else if(tile==27) {
					GameUtil.drawFloor(px,py);
					GameUtil.drawSprite(trapSpriteId, px, py);
					
				} else if(tile==22) {
					GameUtil.drawFloor(px,py);
				
				}else if (tile==23) {
				    if (GameLevel.canPlaceItems) {
				    	GameUtil.drawSprite(exitSpriteId, px, py);
				    } else {
				    	GameLevel.levelMap[py/tileSize][px/tileSize]=0;
				    }
				    
				} else if (tile==0) {
				    GameUtil.drawFloor(px,py);
					
				} else if (tile==14 || tile==13 || tile==16 || tile==15 ) {
					// turret tiles
					int xPos = 0;
					int yPos = 0;
					int dirr = 0;
					int bulletSize = 3;
					
					GameUtil.drawFloor(px,py);
					GameUtil.drawSprite(tile, px, py);
					
					if (tile==16) {
						dirr = 2;
						xPos = px + (tileSize/2-bulletSize/2); // in the middle
						yPos = py + 3;
					}
					if (tile==14) {
						dirr = 1;
						xPos = px+tileSize/2-2;
						yPos = py + 20 -5;   
					}
					if (tile==15) {
						dirr = 3;
						xPos = px+tileSize-bulletSize;
						yPos = py+tileSize/2-bulletSize/2;
					}
					if (tile==13) {
						dirr = 4;
						xPos = px+3;
						yPos = py+tileSize/2-2;
					}
					// every 60 frames
					if (GameUtil.frameCounter%60==0) GameUtil.drawAnimated((byte)55, Actor.kindTwo, xPos, yPos, (byte)(dirr));
				} else {
					GameUtil.drawSprite(tile, px, py);
				}
				px += tileSize;
			}
			py += tileSize;
			// Each row starts again at the first visible column.
			px = startPx;
		}
	}
	
	public static void buildTileImage() {
		// builds the background image: black square with random coloured dots
		tileImageSize = GameUtil.screenHeight;
		GameUtil.tileImages[GameUtil.tileImageIndex] = Image.createImage(tileImageSize,tileImageSize);
		graphics=GameUtil.tileImages[GameUtil.tileImageIndex].getGraphics();
	    graphics.setColor(0,0,0);
	    graphics.fillRect(0,0,tileImageSize,tileImageSize); // draw background rectangle
	    for(int i=0;i<60;i++){
	      graphics.setColor(50+GameUtil.randomInt(55),50+GameUtil.randomInt(105),50+GameUtil.randomInt(155));
	      int randX = GameUtil.randomInt(tileImageSize);
	      int randY = GameUtil.randomInt(tileImageSize);
	      // A line whose endpoints are equal plots one pixel. Each colour component starts at 50,
	      // so no dot is black.
	      graphics.drawLine(randX,randY,randX,randY); // plots a single point
	    }
		graphics=null;
	  }
	
	  // render the background image repeatedly over the visible area
	  public static void drawBackground(){
	    int camX=-Player.cameraX;
	    int camY=-Player.cameraY;
	    // Starting one image early and adding 3 covers partial images at both edges when the
	    // camera is not aligned to tileImageSize.
	    int startTx=camX/tileImageSize-1;
	    int endTx=startTx+viewWidth/tileImageSize+3;
	    int startTy=camY/tileImageSize-1;
	    int endTy=startTy+viewHeight/tileImageSize+3;
	
	    int startPx=startTx*tileImageSize; // bild Startpositionen merken
	    int px=startPx;
	    int py=startTy*tileImageSize;
	    
	    for (int y=startTy;y<endTy;y++) { 
	      for(int x=startTx;x<endTx;x++) {
	        if ( !GameUtil.isTileVisible(px,py,tileImageSize) )  {
	        	// px must still advance on a skipped image, or every later image in the row would
	        	// shift left.
	        	px+=tileImageSize;
	        	continue;  // do not render invisible background tiles
	        }
	        GameUtil.drawTileImage(GameUtil.tileImageIndex, tileImageSize, tileImageSize, (byte)0, px, py);
	        px+=tileImageSize;
	      }
	      py+=tileImageSize;
	      px=startPx;
	    	}
		}
}
