package unnamed;

import java.io.InputStream;

/**
 * Only the first instance starts the shared game thread, because gameThread is static. Later
 * constructions start nothing.
 */
public final class GameLoop implements Runnable{

	static 		int	     				levelNumber=1,difficulty=1;
	static 		byte 					gridSize=8,offset=4,remainder=(byte) (gridSize-offset),counter=0;
	static      byte[]					tileIds={1,2,3,4,5,6,7,8,9,
														  10,11,12,20,17,19,24,23};
	static byte countN,countE,countO,countF,countC,countI,countD;
	static Monster[]  nItems;
	static Mine[] eItems;
	static Player3[]  pItems;
	static Projectile[] oItems;
	static Enemy[]  fItems;
	static Shooter[]  cItems;
	static Powerup[]  iItems;
	static Drifter[]  dItems;
	static byte[]    slotIds = {59,58,57,50,52,51,
									   56,53};

	static int      tileScale=GameRenderer.tileSize,mapColumns=0,mapRows=0;
	static int screenWidth=GameRenderer.screenWidth,screenHeight=GameRenderer.screenHeight;
	static byte[][] levelMap;
	static String   levelFile="";
	static Thread gameThread;
	static	SoundPlayer 			gameState;
	static  int maxLevel=15;
	static byte bonusType=1;
	static boolean mode=true;
	static int roundTimer=99;

	static Sprite[] getItemsByType(byte type){
		if(type==50)return nItems;
		if(type==52)return eItems;
		if(type==53)return pItems;
		if(type==51)return oItems;
		if(type==56)return fItems;
		if(type==57)return cItems;
		if(type==58)return iItems;
		if(type==59)return dItems;
		return null;
	}
	GameLoop(){
		if(gameThread==null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	public void run()
	{
		GameRenderer.loadImages();
		// pItems must exist before startLevel, because resetState walks this array and would throw
		// on null.
		pItems=new Player3[gridSize];
		for(int u=0;u<pItems.length;u++){
			pItems[u]=new Player3();

		}
		startLevel();
		gameState = new SoundPlayer();
		gameState.prepareSplash();
		if(!GameCanvas.soundAvailable)gameState=null;
		GameRenderer.imageLoadCount++;
	}
	public void startLevel()
	{
		// Past the last level, play wraps back to level 1.
		if(levelNumber > maxLevel)
		{
			levelNumber = 1;
			System.out.println("DURCHGESPIELT!!!");
		}
		setupLevel(levelNumber);
		loadLevelMap(levelNumber);
		spawnEntities();

		GameState.timerKill = false;
		GameState.bonusActive = false;
	}
	static boolean needsReset=true;
	public static void resetState()
	{
			GameState.killsDone = 0;
			GameState.timerKill = false;
			GameState.bonusActive = false;
			GameState.showingIntro = true;
			GameState.slowTicks=0;
			GameController.alertEnabled=false;
			counter=0;
			mode=true;
			GameRenderer.frameTick = 0;
			int u=0;

			for(; u<pItems.length; u++){
				pItems[u].posX=-200000;
			}
		
		
	}
	private static void setupLevel(int level)
	{
		// Every third level (3, 6, 9, 12, 15) uses kernel mode and reads its map from a file. All
		// others use radar mode.
		GameState.gameMode = (level%3==0)?GameState.modeKernel:GameState.modeRadar;
		resetState();
		
		
		mapColumns=mapRows=0;
		levelMap = null;
		// Levels without a case below keep this 25x25 size and whatever timer was already set.
		mapColumns=mapRows=25;
		TileMap.buildTileImage();
		int phase=0;
		int subturn=3;
		int turn=127;
		if(difficulty>15){phase=0;subturn=12;turn=180;}
		if(difficulty>30){phase=127;subturn=20;turn=0;}
		///create map
		switch (level)
		{
			
			case 3:
				mapColumns = 44;
				mapRows = 45;
				TileMap.buildTileImage();
				GameState.timer = 400;
				bonusType=1;
				break;

			case 6:
				mapColumns = 35;
				mapRows = 35;
				TileMap.buildTileImage();
				GameState.timer = 400;
				bonusType=1;
				break;
			case 9:
				mapColumns = 25;
				mapRows = 25;
				TileMap.buildTileImage();
				GameState.timer = 480;
				bonusType=4;
				break;
			case 12:
				mapColumns = 25;
				mapRows = 25;
				TileMap.buildTileImage();
				GameState.timer = 450;
				bonusType=3;
				break;
			case 15:
				mapColumns = 30;
				mapRows = 30;
				TileMap.buildTileImage();
				GameState.timer = 900;
				bonusType=2;
				break;
			
		}

		// This is applied after the switch, so it adds to the level's timer. Level 3 with speed
		// below 3 gets 600.
		if(Player2.speed<3)GameState.timer+=200;

		// Map size in pixels. For example, 25 columns at a tile size of 16 give 400.
		GameRenderer.spareCounterW=mapColumns*tileScale;

		GameRenderer.spareCounterAi=mapRows*tileScale;
		needsReset=false;
	}
	public void loadLevelMap(int level)
	{
		if(GameState.gameMode==GameState.modeKernel){
			{
				try
				{
					levelFile = "level" + level + ".dat";

					InputStream levelStream = getClass().getResourceAsStream("/" + levelFile);

					// Needs the mapRows and mapColumns set by setupLevel, so startLevel must call
					// that first. The file is one byte per tile, row by row, so level 3 reads
					// 44*45 = 1980 bytes.
					levelMap = new byte[mapRows][mapColumns];


					for(int r = 0; r < mapRows; r++)
					{
						for(int c = 0; c < mapColumns; c++)
						{
							// At end of stream, read() returns -1, which is stored as -1.
							levelMap[r][c] = (byte) levelStream.read();
						}
					}
					levelStream.close();
				}
				catch(Exception ex)
				{
					// If the resource is missing, the failure lands here. The map is then the
					// freshly allocated all-zero array, or the one from the previous level.
					System.out.println("Fehler loading levelMap: " + ex);
				}
			}
		}
	}

/** creates and places the sprites of the current level */
	public static void spawnEntities()
	{
		if(GameState.gameMode==GameState.modeKernel){nItems = null;
			eItems = null;
			oItems = null;
			fItems = null;
			cItems = null;
			iItems = null;
			dItems = null;
			countN=0;
			countE=0;
			countO=0;
			countF=0;
			countC=0;
			countI=0;
			countD=0;
			int y,x;
			// The first pass only counts enemy tiles, so fItems can be sized exactly before the
			// second pass fills it.
			for(y = 0; y < mapRows*tileScale; y += tileScale)
			{
				for(x = 0; x < mapColumns*tileScale; x += tileScale)
				{
					// The loops step in pixels, and dividing by tileScale turns them back into
					// tile indices.
					switch(levelMap[y/tileScale][x/tileScale])
					{
						case 22: //enemy
							countF++;
							break;

					}
				}
			}
			fItems = new Enemy[countF];
			countF=0;
			
			for(y = 0; y < mapRows*tileScale; y += tileScale)
			{
				for(x = 0; x < mapColumns*tileScale; x += tileScale)
				{
					switch(levelMap[y/tileScale][x/tileScale])
					{
						case 21: //player
							Player2.setPosition(x,y);
							break;

						case 22: //enemy
							fItems[countF] = new Enemy(x, y + 3);
							countF++;
							break;
					}
				}
			}}else Player2.setPosition(222,222);	
		System.out.println("Player: "+Player2.posX+" "+Player2.posY);
		// Kernel levels end here. The random spawning below only runs in radar mode.
		if(GameState.gameMode!=GameState.modeRadar)return;
		// set up arrays, then spawn sprites
		nItems = null;
		eItems = null;
		oItems = null;
		fItems = null;
		cItems = null;
		iItems = null;
		dItems = null;
		computeCounts();
		nItems = new Monster[countN];
		for(int t = 0; t < countN; t++)
		{
			// Each sprite starts far off the map until placeEntity gives it a real spot.
			nItems[t] = new Monster(-200000,-200000);
			placeEntity(nItems[t]);
		}
		eItems = new Mine[countE];
		for(int t = 0; t < countE; t++)
		{
			eItems[t] = new Mine(-200000,-200000);
			placeEntity(eItems[t]);
		}
		oItems = new Projectile[countO];
		for(int t = 0; t < countO; t++)
		{
			oItems[t] = new Projectile(-200000,-200000);
			placeEntity(oItems[t]);
		}
		fItems = new Enemy[countF];
		for(int t = 0; t < countF; t++)
		{
			fItems[t] = new Enemy(-200000,-200000);
			placeEntity(fItems[t]);
		}
		cItems = new Shooter[countC];
		for(int t = 0; t < countC; t++)
		{
			cItems[t] = new Shooter(-200000,-200000);
			placeEntity(cItems[t]);
		}
		iItems = new Powerup[countI];
		for(int t = 0; t < countI; t++)
		{
			iItems[t] = new Powerup(-200000,-200000);
			placeEntity(iItems[t]);
		}
		dItems = new Drifter[countD];
		for(int t = 0; t < countD; t++)
		{
			dItems[t] = new Drifter(-200000,-200000);
			placeEntity(dItems[t]);
		}
		// This only reports sprites that still overlap. Nothing is moved.
		for(int u=0;u<slotIds.length;u++){
			Sprite[] lotus=getItemsByType(slotIds[u]);
			if(lotus==null)continue;
			for(int o=0;o<lotus.length;o++){
				if(GameRenderer.reportCollision(lotus[o]))
				{System.out.println("still kolliding!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}
			}
		}
	}
	static int totalCount=0;
	static int levelDifficulty=1;
	/** sets the number of sprites of each kind from the difficulty */
	public static void computeCounts(){
		levelDifficulty=difficulty;
		countN=0;
		countE=0;
		countO=0;
		countF=0;
		countC=4;
		countI=5;
		countD=5;
		roundTimer=1499;
		// The checks are cumulative, and later thresholds overwrite earlier ones. Counts not named
		// in a later block keep their earlier value. Difficulty 5 gives N=2, E=0, O=3, F=0, C=4,
		// I=5, D=5.
		if(levelDifficulty==1){countF=5;countI=10;countD=0;countC=3;}
		if(levelDifficulty>=2){countN=1;countE=0;countO=0;countF=4;countI=10;countD=0;countC=4;}
		if(levelDifficulty>=4){countN=0;countE=0;countO=2;countF=3;countI=5;countD=5;countC=3;}

		if(levelDifficulty>=5){countN=2;countE=0;countO=3;countF=0;countC=4;}
		if(levelDifficulty>=7){countN=0;countE=0;countO=3;countF=4;}
		if(levelDifficulty>=8){countN=4;countE=0;countO=3;countF=0;}
		
		if(levelDifficulty>=10){countN=0;countE=3;countO=0;countF=1;}
		if(levelDifficulty>=11){countN=4;countE=1;countO=1;countF=0;}
		if(levelDifficulty>=13){countN=0;countE=0;countO=2;countF=5;}
		if(levelDifficulty>=14){countN=1;countE=2;countO=1;countF=1;}
		if(levelDifficulty>=16){countN=1;countE=2;countO=1;countF=3;countC=6;}

		totalCount=countC;
	}
	/** places an entity at a random spot around the player, retrying until it is free */
	public static void placeEntity(Sprite sprite)
	{
		int random=GameRenderer.randomUpTo(3);
		// This local shadows the static offset field. Each axis lands at least 50 pixels from the
		// player.
		int offset=50;
		int spread=GameRenderer.screenHeight;

		switch(random)
		{
			case 0:
				sprite.posX = Player2.posX + (offset + GameRenderer.randomUpTo(spread));
				sprite.posY = Player2.posY + (offset + GameRenderer.randomUpTo(spread));
				break;
			case 1:
				sprite.posX = Player2.posX - (offset + GameRenderer.randomUpTo(spread));
				sprite.posY = Player2.posY - (offset + GameRenderer.randomUpTo(spread));
				break;
			case 2:
				sprite.posX = Player2.posX + (offset + GameRenderer.randomUpTo(spread));
				sprite.posY = Player2.posY - (offset + GameRenderer.randomUpTo(spread));
				break;
			case 3:
				sprite.posX = Player2.posX - (offset + GameRenderer.randomUpTo(spread));
				sprite.posY = Player2.posY + (offset + GameRenderer.randomUpTo(spread));
				break;
		}
		// Each failed spot retries through a recursive call, so the stack grows with every retry.
		while(GameRenderer.insidePlayerBox(sprite))
		{ placeEntity(sprite);}
		while(GameRenderer.reportCollision(sprite))
		{
			placeEntity(sprite);
		}
	}

/** updates the entities of all slots, depending on the game mode */
	public static void updateEntities()
	{
		for(int u=0;u<slotIds.length;u++){
			Sprite[] lotus=getItemsByType(slotIds[u]);
			if(lotus==null)continue;
			if(GameState.gameMode==GameState.modeRadar){for(int o=0;o<lotus.length;o++){
				lotus[o].update();

				// In radar mode every sprite updates, and only kinds 53, 54 and 55 are culled.
				if(lotus[o].kind==54||lotus[o].kind==55||lotus[o].kind==53)
					GameRenderer.cullIfOffscreen(lotus[o]); 
			}
			}else for(int o=0;o<lotus.length;o++){
				// Outside radar mode, a sprite updates only when cullIfOffscreen returns true.
				if(GameRenderer.cullIfOffscreen(lotus[o])){lotus[o].update();}
			}

		}
	}
	/** per-frame step, depending on the game mode */
	public static void runFrame()
	{
		if(GameState.gameMode == GameState.modeKernel)
		{
			TileMap.paintTiles();
		}
		else
		{
			if(GameCanvas.lineStars)
				GameRenderer.updateStars();
			else
				TileMap.paintVisibleTiles();
		}

	}
}
