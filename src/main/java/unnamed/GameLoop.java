/*
 * Holds the shared static state of the current level and builds each level in a set order. The
 * first constructor call starts one background thread, whose run loads images, fills the shot
 * pool, builds the first level and prepares sound. startLevel calls setupLevel (mode, reset, map
 * size, timer), then loadLevelMap (reads tile bytes, kernel mode only), then spawnEntities (places
 * the player and sprites from the map or at random around the player). updateEntities and runFrame
 * are per-frame steps that reach each sprite array through its slot id in getItemsByType.
 */
package unnamed;

import java.io.InputStream;

public final class GameLoop implements Runnable{

	static 		int	     				levelNumber=1,difficulty=1;
	/**
	 * playerShotSlots is worked out once, when the class is set up: 8 - 4 = 4. Changing shotSlots
	 * later does not change it.
	 */
	static 		byte 					shotSlots=8,enemyShotSlots=4,playerShotSlots=(byte) (shotSlots-enemyShotSlots),kernelHits=0;
	static      byte[]					tileIds={1,2,3,4,5,6,7,8,9,
														  10,11,12,20,17,19,24,23};
	static byte monsterCount,mineCount,projectileCount,enemyCount,shooterCount,powerupCount,drifterCount;
	static Monster[]  monsters;
	static Mine[] mines;
	static Player3[]  shots;
	static Projectile[] projectiles;
	static Enemy[]  enemies;
	static Shooter[]  shooters;
	static Powerup[]  powerups;
	static Drifter[]  drifters;
	/**
	 * Each id maps to one array in getItemsByType, and this order is the order in which
	 * updateEntities and the collision check in spawnEntities walk the arrays.
	 */
	static byte[]    slotIds = {59,58,57,50,52,51,
									   56,53};

	/**
	 * These values are copied from GameRenderer once, when the class is set up, so later changes
	 * there are not seen here.
	 */
	static int      tileScale=GameRenderer.tileSize,mapColumns=0,mapRows=0;
	static int screenWidth=GameRenderer.screenWidth,screenHeight=GameRenderer.screenHeight;
	static byte[][] levelMap;
	static String   levelFile="";
	static Thread gameThread;
	static	SoundPlayer 			soundPlayer;
	static  int maxLevel=15;
	static byte kernelsNeeded=1;
	static boolean doorClosed=true;
	static int roundTimer=99;

	/**
	 * Returns whichever array the field holds now. That is null for an id not listed here, and
	 * null for arrays that spawnEntities left unset, so callers must skip null.
	 */
	static Sprite[] getItemsByType(byte type){
		if(type==50)return monsters;
		if(type==52)return mines;
		if(type==53)return shots;
		if(type==51)return projectiles;
		if(type==56)return enemies;
		if(type==57)return shooters;
		if(type==58)return powerups;
		if(type==59)return drifters;
		return null;
	}
	GameLoop(){
		// gameThread is static, so only the first GameLoop starts a thread. Later instances start
		// nothing.
		if(gameThread==null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	public void run()
	{
		GameRenderer.loadImages();
		// shots must exist before startLevel, because resetState walks this array and would throw
		// on null.
		shots=new Player3[shotSlots];
		for(int u=0;u<shots.length;u++){
			shots[u]=new Player3();

		}
		startLevel();
		soundPlayer = new SoundPlayer();
		soundPlayer.prepareSplash();
		// The player is built and prepareSplash runs before sound is checked. Without sound the
		// field is set to null, so any later use must check for null.
		if(!GameCanvas.soundAvailable)soundPlayer=null;
		GameRenderer.imageLoadCount++;
	}
	public void startLevel()
	{
		// Levels wrap after maxLevel. With maxLevel 15, level 16 starts over at 1.
		if(levelNumber > maxLevel)
		{
			levelNumber = 1;
			System.out.println("DURCHGESPIELT!!!");
		}
		// The order matters: setupLevel sets gameMode and mapColumns/mapRows, which loadLevelMap
		// uses to size levelMap and spawnEntities uses to scan it.
		setupLevel(levelNumber);
		loadLevelMap(levelNumber);
		spawnEntities();

		GameState.countdownRunning = false;
		GameState.exitReached = false;
	}
	static boolean needsReset=true;
	public static void resetState()
	{
			GameState.killsDone = 0;
			GameState.countdownRunning = false;
			GameState.exitReached = false;
			GameState.showingIntro = true;
			GameState.slowTicks=0;
			GameController.alertEnabled=false;
			kernelHits=0;
			doorClosed=true;
			GameRenderer.frameTick = 0;
			int u=0;

			// Parks every shot at -200000, far outside any map, ready for the new level.
			for(; u<shots.length; u++){
				shots[u].posX=-200000;
			}
		
		
	}
	private static void setupLevel(int level)
	{
		// Every third level (3, 6, 9, 12, 15) uses kernel mode and all others use radar. For
		// example, 6 % 3 == 0 gives kernel, while 7 gives radar.
		GameState.gameMode = (level%3==0)?GameState.modeKernel:GameState.modeRadar;
		resetState();
		
		
		mapColumns=mapRows=0;
		levelMap = null;
		// 25x25 is the default. Only levels 3, 6, 9, 12 and 15 override it, and other levels leave
		// GameState.timer and kernelsNeeded as they were.
		mapColumns=mapRows=25;
		TileMap.buildStarfieldTile();
		///create map
		switch (level)
		{
			
			case 3:
				mapColumns = 44;
				mapRows = 45;
				TileMap.buildStarfieldTile();
				GameState.timer = 400;
				kernelsNeeded=1;
				break;

			case 6:
				mapColumns = 35;
				mapRows = 35;
				TileMap.buildStarfieldTile();
				GameState.timer = 400;
				kernelsNeeded=1;
				break;
			case 9:
				mapColumns = 25;
				mapRows = 25;
				TileMap.buildStarfieldTile();
				GameState.timer = 480;
				kernelsNeeded=4;
				break;
			case 12:
				mapColumns = 25;
				mapRows = 25;
				TileMap.buildStarfieldTile();
				GameState.timer = 450;
				kernelsNeeded=3;
				break;
			case 15:
				mapColumns = 30;
				mapRows = 30;
				TileMap.buildStarfieldTile();
				GameState.timer = 900;
				kernelsNeeded=2;
				break;
			
		}

		// A slow player gets extra time. For level 3 with speed below 3 the timer becomes 400 +
		// 200 = 600.
		if(Player2.speed<3)GameState.timer+=200;

		// Pixel size of the map, for example 44 columns times tileScale for level 3.
		GameRenderer.mapWidth=mapColumns*tileScale;

		GameRenderer.mapHeight=mapRows*tileScale;
		needsReset=false;
	}
	public void loadLevelMap(int level)
	{
		// Radar levels skip this, so levelMap stays null as setupLevel left it.
		if(GameState.gameMode==GameState.modeKernel){
			{
				try
				{
					levelFile = "level" + level + ".dat";

					InputStream levelStream = getClass().getResourceAsStream("/" + levelFile);

					// The resource must hold at least mapRows*mapColumns bytes, stored row by row:
					// 45*44 = 1980 for level 3. read() returns -1 past the end, and that is stored
					// as (byte)-1. Any exception is printed and swallowed.
					levelMap = new byte[mapRows][mapColumns];


					for(int r = 0; r < mapRows; r++)
					{
						for(int c = 0; c < mapColumns; c++)
						{
							levelMap[r][c] = (byte) levelStream.read();
						}
					}
					levelStream.close();
				}
				catch(Exception ex)
				{
					System.out.println("Fehler loading levelMap: " + ex);
				}
			}
		}
	}

/** creates and places the sprites of the current level */
	public static void spawnEntities()
	{
		// Kernel mode clears every array and count, then rebuilds only enemies from tile 22. Tile
		// 21 sets the player position. The other arrays stay null, and the loops over slotIds skip
		// them.
		if(GameState.gameMode==GameState.modeKernel){monsters = null;
			mines = null;
			projectiles = null;
			enemies = null;
			shooters = null;
			powerups = null;
			drifters = null;
			monsterCount=0;
			mineCount=0;
			projectileCount=0;
			enemyCount=0;
			shooterCount=0;
			powerupCount=0;
			drifterCount=0;
			int y,x;
			// The first pass only counts enemy tiles, so enemies can be sized exactly before the
			// second pass fills it.
			for(y = 0; y < mapRows*tileScale; y += tileScale)
			{
				for(x = 0; x < mapColumns*tileScale; x += tileScale)
				{
					switch(levelMap[y/tileScale][x/tileScale])
					{
						case 22: //enemy
							enemyCount++;
							break;

					}
				}
			}
			// The count from the first pass sizes the array, and enemyCount is then reused as the
			// write index, ending at the same value.
			enemies = new Enemy[enemyCount];
			enemyCount=0;
			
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
							// Each enemy is placed 3 pixels below the top of its tile.
							enemies[enemyCount] = new Enemy(x, y + 3);
							enemyCount++;
							break;
					}
				}
			}}else Player2.setPosition(222,222);	
		System.out.println("Player: "+Player2.posX+" "+Player2.posY);
		// Kernel mode stops here. Only radar levels get the random sprite sets below.
		if(GameState.gameMode!=GameState.modeRadar)return;
		// set up arrays, then spawn sprites
		monsters = null;
		mines = null;
		projectiles = null;
		enemies = null;
		shooters = null;
		powerups = null;
		drifters = null;
		// computeCounts must run before the arrays are made, since it sets every count used to
		// size them.
		computeCounts();
		monsters = new Monster[monsterCount];
		for(int t = 0; t < monsterCount; t++)
		{
			// Each sprite is made off the map and then moved by placeEntity to a free spot near
			// the player.
			monsters[t] = new Monster(-200000,-200000);
			placeEntity(monsters[t]);
		}
		mines = new Mine[mineCount];
		for(int t = 0; t < mineCount; t++)
		{
			mines[t] = new Mine(-200000,-200000);
			placeEntity(mines[t]);
		}
		projectiles = new Projectile[projectileCount];
		for(int t = 0; t < projectileCount; t++)
		{
			projectiles[t] = new Projectile(-200000,-200000);
			placeEntity(projectiles[t]);
		}
		enemies = new Enemy[enemyCount];
		for(int t = 0; t < enemyCount; t++)
		{
			enemies[t] = new Enemy(-200000,-200000);
			placeEntity(enemies[t]);
		}
		shooters = new Shooter[shooterCount];
		for(int t = 0; t < shooterCount; t++)
		{
			shooters[t] = new Shooter(-200000,-200000);
			placeEntity(shooters[t]);
		}
		powerups = new Powerup[powerupCount];
		for(int t = 0; t < powerupCount; t++)
		{
			powerups[t] = new Powerup(-200000,-200000);
			placeEntity(powerups[t]);
		}
		drifters = new Drifter[drifterCount];
		for(int t = 0; t < drifterCount; t++)
		{
			drifters[t] = new Drifter(-200000,-200000);
			placeEntity(drifters[t]);
		}
		// A final check prints a message for any sprite that reportCollision still flags. It does
		// not move the sprite.
		for(int u=0;u<slotIds.length;u++){
			Sprite[] sprites=getItemsByType(slotIds[u]);
			if(sprites==null)continue;
			for(int o=0;o<sprites.length;o++){
				if(GameRenderer.reportCollision(sprites[o]))
				{System.out.println("still kolliding!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");}
			}
		}
	}
	static int totalCount=0;
	static int levelDifficulty=1;
	/** sets the number of sprites of each kind from the difficulty */
	public static void computeCounts(){
		// The checks add up, and each higher level overwrites the counts it names. For difficulty
		// 5 the result is 2 monsters, 0 mines, 3 projectiles, 0 enemies, 4 shooters, 5 powerups
		// and 5 drifters.
		levelDifficulty=difficulty;
		monsterCount=0;
		mineCount=0;
		projectileCount=0;
		enemyCount=0;
		shooterCount=4;
		powerupCount=5;
		drifterCount=5;
		// roundTimer is set to 1499 for every difficulty.
		roundTimer=1499;
		if(levelDifficulty==1){enemyCount=5;powerupCount=10;drifterCount=0;shooterCount=3;}
		if(levelDifficulty>=2){monsterCount=1;mineCount=0;projectileCount=0;enemyCount=4;powerupCount=10;drifterCount=0;shooterCount=4;}
		if(levelDifficulty>=4){monsterCount=0;mineCount=0;projectileCount=2;enemyCount=3;powerupCount=5;drifterCount=5;shooterCount=3;}

		if(levelDifficulty>=5){monsterCount=2;mineCount=0;projectileCount=3;enemyCount=0;shooterCount=4;}
		if(levelDifficulty>=7){monsterCount=0;mineCount=0;projectileCount=3;enemyCount=4;}
		if(levelDifficulty>=8){monsterCount=4;mineCount=0;projectileCount=3;enemyCount=0;}
		
		if(levelDifficulty>=10){monsterCount=0;mineCount=3;projectileCount=0;enemyCount=1;}
		if(levelDifficulty>=11){monsterCount=4;mineCount=1;projectileCount=1;enemyCount=0;}
		if(levelDifficulty>=13){monsterCount=0;mineCount=0;projectileCount=2;enemyCount=5;}
		if(levelDifficulty>=14){monsterCount=1;mineCount=2;projectileCount=1;enemyCount=1;}
		if(levelDifficulty>=16){monsterCount=1;mineCount=2;projectileCount=1;enemyCount=3;shooterCount=6;}

		// totalCount keeps the shooter count only.
		totalCount=shooterCount;
	}
	/** places an entity at a random spot around the player, retrying until it is free */
	public static void placeEntity(Sprite sprite)
	{
		// Each case puts the sprite in one diagonal quadrant around the player.
		int random=GameRenderer.randomUpTo(3);
		// Each axis lands at least 50 pixels from the player.
		int offset=50;
		// Each axis offset is 50 plus randomUpTo(screenHeight), so the range grows with the screen
		// height.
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
		// A retry is a full recursive placement that runs both checks again, so a call returns
		// only after its nested call has found a spot outside the player box and free of
		// collisions.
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
			Sprite[] sprites=getItemsByType(slotIds[u]);
			if(sprites==null)continue;
			// In radar mode every sprite updates each frame, and kinds 53, 54 and 55 also go
			// through cullIfOffscreen. In kernel mode a sprite updates only when cullIfOffscreen
			// returns true.
			if(GameState.gameMode==GameState.modeRadar){for(int o=0;o<sprites.length;o++){
				sprites[o].update();

				if(sprites[o].kind==54||sprites[o].kind==55||sprites[o].kind==53)
					GameRenderer.cullIfOffscreen(sprites[o]); 
			}
			}else for(int o=0;o<sprites.length;o++){
				if(GameRenderer.cullIfOffscreen(sprites[o])){sprites[o].update();}
			}

		}
	}
	/** per-frame step, depending on the game mode */
	public static void runFrame()
	{
		// Kernel mode paints the tile map. Radar mode draws stars either as lines or as starfield
		// tiles, depending on GameCanvas.lineStars.
		if(GameState.gameMode == GameState.modeKernel)
		{
			TileMap.paintTiles();
		}
		else
		{
			if(GameCanvas.lineStars)
				GameRenderer.updateStars();
			else
				TileMap.paintStarfieldTiles();
		}

	}
}
