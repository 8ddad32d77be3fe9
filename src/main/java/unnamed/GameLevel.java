/*
 * Sets up each level and runs the per-frame work for its entities. A single static loader thread
 * initialises the game, creates the actor pool and loads the first level before it shows the title
 * screen. Loading runs setupLevel, loadMapFile and spawnEntities in that order, because the mode
 * and map size chosen first decide whether a map file is read and how entities appear. Map levels
 * take the player start and the pickups from map tiles. Arena levels get tier-based counts of each
 * entity type, placed at random around the player. All state is static, so updateEntities and
 * renderLevel work on whatever the last load left in the arrays.
 */
package unnamed;

import java.io.InputStream;

/*
 * Level setup: loads the map, spawns the entities and updates/draws them.
 * The first level is loaded in its own thread.
 */
public final class GameLevel implements Runnable {
	
	// variables for managing levels
	public static int currentLevel=1;
	public static int levelCount=1;
	public static byte[] spriteTypes={1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 20, 17, 19, 24, 23};

	public static byte enemyCount=8;
	public static byte enemyTypeOffset=4;
	/**
	 * Computed once when the class initialises, as 8 - 4 = 4; later changes to enemyCount do not
	 * update it.
	 */
	public static byte enemyTypeCount=(byte)(enemyCount-enemyTypeOffset);

	// counts of the individual entity types
	public static byte crawlerCount;
	public static byte hopperCount;
	public static byte runnerCount;
	public static byte pickupCount;
	public static byte wispCount;
	public static byte trapCount;
	public static byte turretCount;

	public static Crawler[] crawlers; 
	public static Hopper[] hoppers;
	public static Actor[] actors;
	public static Runner[] runners;
	public static Pickup[] pickups;
	public static Wisp[] wisps;
	public static Trap[] traps;
	public static Turret[] turrets;
	
	/**
	 * Returns the array for an entity type code, or null for a code it does not know. The returned
	 * array can itself be null: in map levels every array except pickups and actors is set to
	 * null. Callers therefore check for null.
	 */
	public static GameObject[] entitiesOfType(byte type) {
		if(type==50) return crawlers;
		else if(type==52) return hoppers;
		else if(type==53) return actors;
		else if(type==51) return runners;
		else if(type==56) return pickups;
		else if(type==57)		return wisps;
		else if(type==58)		return traps;
		else if(type==59) {
			return turrets;
		}
		return null;
	}
	
	/**
	 * Sets the order in which updateEntities and the spawn collision check walk the types, from
	 * turrets first to actors last. Each code here must be one that entitiesOfType knows.
	 */
	public static byte[] entityCodes = {59, 58, 57, 50, 52, 51, 56, 53};
	
	/**
	 * Copied from GameUtil once, when this class initialises.
	 */
	public static int screenWidth = GameUtil.screenWidth;
	public static int screenHeight = GameUtil.screenHeight;
	public static int tileSize = GameUtil.tileSize;
	
	/**
	 * Indexed [row][column], with one byte tile code per cell; it is filled only for map levels.
	 */
	public static byte[][] levelMap;
	public static String levelFileName = "";
	public static int levelWidth=0;
	public static int levelHeight=0;
	
	// Thread for map loading
	public static Thread loaderThread;
	
	public static TitleScreen intro;
	
	public static int maxLevel=15;
	
	public static boolean levelPending=true;
	public static byte difficulty = 1;
	public static byte frameIndex = 0;
	public static boolean canPlaceItems = true;
	public static int totalEnemies = 0;

	public static int levelTier=1;
	public static int timeLimit=99;

	/**
	 * Only the first instance starts the loader thread, because loaderThread is static; later
	 * instances start nothing.
	 */
	public GameLevel() {
		if (loaderThread==null) {
			loaderThread=new Thread(this);
			loaderThread.start();
		}
	}
	
	public void run() {
		GameUtil.initGame();
		
		// The actor pool must exist before loadLevel runs, since resetState moves every actor.
		actors = new Actor[enemyCount]; 
		for(int i = 0; i < actors.length; i ++) actors[i] = new Actor();
		
		loadLevel();
		
		intro = new TitleScreen();
		intro.show();
		// The reference is kept only when Game.introDone is set after show returns.
		if(!Game.introDone) intro=null;
		GameUtil.startupCount++;
	}

	public void loadLevel() {
		// Wraps around after the last level, so currentLevel 16 becomes 1.
		if (currentLevel>maxLevel) {
			currentLevel=1;
			System.out.println("DURCHGESPIELT!!!");
		}
		// The order matters: setupLevel picks the mode and the map size, loadMapFile needs both to
		// size and read levelMap, and spawnEntities then reads levelMap.
		setupLevel(currentLevel);
		loadMapFile(currentLevel);
		spawnEntities();
		GameState.explosionActive=false;
		GameState.paused=false; 
	}

	public static void resetState() {
		GameState.points=0; GameState.explosionActive=false; GameState.paused=false; GameState.needsInit=true; GameState.collected=0; MonsterAi.spawnOnScreen=false;
		frameIndex=0; canPlaceItems = true; GameUtil.frameCounter = 0;
		// -200000 parks each actor far outside any map.
		for (int i=0;i<actors.length;i++) actors[i].posX=-200000;
	}

	private static void setupLevel(int A_level){
		// every third level is a map level, the others are arenas
		if (A_level % 3 == 0) GameState.currentMode = GameState.LEVEL_MODE;
		else GameState.currentMode = GameState.ARENA_MODE;
		
		resetState();

		// Arena levels keep the 25 by 25 default. Map levels override it in the switch below and
		// build the background image again.
		levelWidth = 0; levelHeight = 0; levelMap = null;
		levelWidth = 25; levelHeight = 25;
		MapRenderer.buildTileImage();

		int levelNr = 0;
		int levelOffset=3;
		int levelLimit=127;

		if (levelCount>15) {
			levelNr = 0;
			levelOffset = 12;
			levelLimit = 180;
		}
		if (levelCount>30) {
			levelNr = 127;
			levelOffset = 20;
			levelLimit = 0; 
		}
		
		// map sizes, time and difficulty of the map levels
		switch(A_level) {
			case 3:
				levelWidth = 44;
				levelHeight = 45;
				MapRenderer.buildTileImage();
				GameState.timeLeft = 400;
				difficulty = 1;
				break;
				
			case 6:
				levelWidth = 35;
				levelHeight = 35;
				MapRenderer.buildTileImage();
				GameState.timeLeft = 400;
				difficulty = 1;
				break;
				
			case 9:
				levelWidth = 25;
				levelHeight = 25;
				MapRenderer.buildTileImage();
				GameState.timeLeft = 480;
				difficulty = 4;
				break;
				
			case 12:
				levelWidth = 25;
				levelHeight = 25;
				MapRenderer.buildTileImage();
				GameState.timeLeft = 450;
				difficulty = 3;
				break;
				
			case 15:
				levelWidth = 30;
				levelHeight = 30;
				MapRenderer.buildTileImage();
				GameState.timeLeft = 900;
				difficulty = 2;
				break;
			}
		
			// Applied after the switch, so level 3 with fewer than three lives gets 400 + 200 =
			// 600.
			if (Player.lives < 3) GameState.timeLeft+=200; // additional extra time
		// Pixel size of the map; for level 3 this is 44 columns times tileSize.
		GameUtil.mapPixelWidth = levelWidth*tileSize;
        GameUtil.mapPixelHeight = levelHeight*tileSize;
        
		levelPending = false;
	}
	
	public void loadMapFile(int levelIndex){
		// Load map file
		if (GameState.currentMode == GameState.LEVEL_MODE)
		try{
			// Reads levelHeight * levelWidth bytes row by row, for example 44 * 45 = 1980 bytes
			// for level 3. Any exception is only printed, and loading carries on.
			levelFileName = "level"+levelIndex+".dat";
				
				InputStream i=getClass().getResourceAsStream("/"+ levelFileName);
				levelMap=new byte[levelHeight][levelWidth]; // rows,columns
				
				for(int y=0;y<levelHeight;y++) {
					for(int x=0; x<levelWidth;x++){
						levelMap[y][x]=(byte)i.read();
					}
				}
				i.close();
			
		} catch(Exception e){
			System.out.println("Fehler loading levelMap: "+e);
		}
		
	}
	
	 /**
	  * In map levels the first pass counts the pickup tiles so the array can be sized, and the
	  * second pass fills it and places the player. Arena levels place the player at 222,222 and
	  * build every type array from initEntityCounts.
	  */
	 public static void spawnEntities() {
		if (GameState.currentMode ==GameState.LEVEL_MODE) {
			
			crawlers = null; hoppers = null; runners = null; pickups = null; wisps = null;
			traps = null; turrets = null;
			crawlerCount = 0; hopperCount = 0; runnerCount=0; pickupCount= 0; wispCount = 0; trapCount=0; turretCount=0;
			
			// count the pickups in the map
			for (int y = 0; y < levelHeight * tileSize; y += tileSize) {
				for (int x = 0; x < levelWidth * tileSize; x += tileSize) {
					switch(levelMap[y / tileSize][x / tileSize]) {
					case 22	: pickupCount++; break;
					}
				}
			}
			// instantiation of objects
			pickups = new Pickup[pickupCount]; pickupCount = 0;
			// This pass reuses pickupCount as the insertion index, so it ends equal to the first
			// pass's count and to pickups.length.
			for (int y = 0; y < levelHeight * tileSize; y += tileSize) {
	            for (int x = 0; x < levelWidth * tileSize; x += tileSize) {
	                byte objectToCheck = levelMap[y / tileSize][x / tileSize];
 
	                switch (objectToCheck) {
	                    case 21: // player start
	                        // x and y step in pixels and are divided back to tile indices, so they
	                        // are the tile's top-left pixel position; column 2 gives x = 2 *
	                        // tileSize.
	                        Player.placePlayer(x, y);
	                        break;
	                    case 22: // pickup
	                        // Pickups sit 3 pixels below the top edge of their tile.
	                        pickups[pickupCount] = new Pickup(x, y+3);
	                        pickupCount++;
	                        break;
	                }
	            }
	        }

	    } else Player.placePlayer(222, 222);
	
		System.out.println("Player: "+Player.posX+" "+Player.posY);
		// Each entity is created at -200000, outside the map, and placeRandomly then moves it
		// around the player.
		if(GameState.currentMode==GameState.ARENA_MODE) {

			crawlers = null; hoppers = null; runners = null; pickups = null; wisps = null;
			traps = null; turrets = null;
			
			initEntityCounts(); // init counts by level
			
			crawlers = new Crawler[crawlerCount];
			for (int i=0;i<crawlerCount;i++) { 
				crawlers[i] = new Crawler(-200000, -200000);
				placeRandomly(crawlers[i]);
			}
			hoppers = new Hopper[hopperCount];
			for (int i=0;i<hopperCount;i++) { 
				hoppers[i] = new Hopper(-200000, -200000);
				placeRandomly(hoppers[i]);

			} 
			runners = new Runner[runnerCount];
			for (int i=0;i<runnerCount;i++) {
				runners[i] = new Runner(-200000, -200000);
				placeRandomly(runners[i]);
			}
			pickups = new Pickup[pickupCount];
			for (int i=0;i<pickupCount;i++) {
				pickups[i] = new Pickup(-200000, -200000);
				placeRandomly(pickups[i]);
			}
			wisps = new Wisp[wispCount];
			for (int i=0;i<wispCount;i++) {
				wisps[i] = new Wisp(-200000, -200000);
				placeRandomly(wisps[i]);
			}
			traps = new Trap[trapCount];
			for (int i=0;i<trapCount;i++) {
				traps[i] = new Trap(-200000, -200000);
				placeRandomly(traps[i]);
			}
			turrets = new Turret[turretCount];
			for (int i=0;i<turretCount;i++) {
				turrets[i] = new Turret(-200000, -200000);
				placeRandomly(turrets[i]);
			}
			
			// Prints a message for any spawned entity that still reports a collision; nothing is
			// moved.
			for (int i=0;i<entityCodes.length;i++) {
				GameObject[] e = entitiesOfType(entityCodes[i]);
				if (e!=null) {
					for (int p=0;p<e.length;p++) {
						if (GameUtil.collidesWithObject(e[p])) System.out.println("still kolliding!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					}
				}
			}
			
		}

	}
	
	
	/**
	 * The tier checks cascade: every block that matches overwrites the counts it sets, and counts
	 * a later block leaves alone keep their earlier values. For tier 6, the tier 2, 4 and 5 blocks
	 * apply, giving 2 crawlers, 3 runners, no pickups, 5 traps, 5 turrets and 4 wisps.
	 */
	public static void initEntityCounts() {
		// init tiered enemy counts
		int level = levelCount;
		levelTier = level;
		crawlerCount = 0;
		hopperCount = 0;
		runnerCount = 0;
		pickupCount = 0;
		wispCount = 4;
		trapCount = 5;
		turretCount = 5;
		
		timeLimit = 1499;
		if (levelTier==1) {
			pickupCount = 5;
			trapCount = 10;
			turretCount=0;
			wispCount = 3;
		}
		
		if (levelTier>=2)  {
			crawlerCount = 1;
			hopperCount = 0;
			runnerCount = 0;
			pickupCount = 4;
			trapCount = 10;
			turretCount = 0;	
			wispCount = 4;
		}
		
		if (levelTier>=4) { 	
			crawlerCount = 0;
			hopperCount = 0;
			runnerCount = 2;
			pickupCount = 3;
			trapCount = 5;
			turretCount = 5;
			wispCount = 3;
		}
		
		if (levelTier>=5) {
			crawlerCount = 2;
			hopperCount = 0;
			runnerCount = 3;
			pickupCount = 0;
			wispCount = 4;
		}
		
		if (levelTier>=7) {
			crawlerCount = 0;
			hopperCount = 0;
			runnerCount = 3;
			pickupCount = 4;
		}
		
		if (levelTier>=8) {
			crawlerCount = 4;
			hopperCount = 0;
			runnerCount = 3;
			pickupCount = 0;
		}
		
		if (levelTier>=10) {
			crawlerCount = 0;
			hopperCount = 3;
			runnerCount = 0;
			pickupCount = 1;
		}
		
		if (levelTier>=11) {
			crawlerCount = 4;
			hopperCount = 1;
			runnerCount = 1;
			pickupCount = 0;
		}
		
		if (levelTier>=13) { 
			crawlerCount = 0;
			hopperCount = 0;
			runnerCount = 2;
			pickupCount = 5;
		}
		
		if (levelTier>=14) { 
			crawlerCount = 1;
			hopperCount = 2;
			runnerCount = 1;
			pickupCount = 1;
		}
		
		if (levelTier>=16) {
			crawlerCount = 1;
			hopperCount = 2;
			runnerCount = 1;
			pickupCount = 3;
			wispCount = 6;
		}
		
		// Only wisps count toward totalEnemies.
		totalEnemies = wispCount;
		
		
	}

	/**
	 * Picks one diagonal quadrant around the player, with an offset of 50 plus a random value up
	 * to screenHeight on each axis. With the player at 222,222, case 1 and random values 30 and
	 * 100 give 142,72. On a wall or object hit the method calls itself to draw a new position, and
	 * each recursive call repeats both checks.
	 */
	public static void placeRandomly(GameObject entityToPlace) { 
		
		int r = GameUtil.randomInt(3);
		int safeBorder = 50; // minimum distance to the player
		int maxRandomLength = GameUtil.screenHeight;
		switch (r) {
		case 0:entityToPlace.posX = Player.posX + (safeBorder + GameUtil.randomInt(maxRandomLength));
			   entityToPlace.posY = Player.posY + (safeBorder + GameUtil.randomInt(maxRandomLength));
			break;
		case 1:entityToPlace.posX = Player.posX - (safeBorder + GameUtil.randomInt(maxRandomLength));
			   entityToPlace.posY = Player.posY - (safeBorder + GameUtil.randomInt(maxRandomLength)); 
			   break;
		case 2:entityToPlace.posX = Player.posX + (safeBorder + GameUtil.randomInt(maxRandomLength));
			   entityToPlace.posY = Player.posY - (safeBorder + GameUtil.randomInt(maxRandomLength));
			   break;
		case 3:entityToPlace.posX = Player.posX - (safeBorder + GameUtil.randomInt(maxRandomLength));
			   entityToPlace.posY = Player.posY + (safeBorder + GameUtil.randomInt(maxRandomLength));
			   break;
		}
		
		// retry until the entity collides with neither a wall nor another object
		while (GameUtil.collidesWithWall(entityToPlace)) placeRandomly(entityToPlace);
		while (GameUtil.collidesWithObject(entityToPlace)) placeRandomly(entityToPlace); 

	}


	/**
	 * Walks the types in entityCodes order. Arena levels update every entity, whether or not it is
	 * visible.
	 */
	public static void updateEntities() {
		for (int i=0;i<entityCodes.length;i++) {
			GameObject[] e = entitiesOfType(entityCodes[i]);
			if (e!=null) {
				if (GameState.currentMode == GameState.ARENA_MODE) {
					for (int p=0;p<e.length;p++) {
						e[p].update();
						if (e[p].type==54 || e[p].type==55 || e[p].type==53) GameUtil.isVisible(e[p]);
					}
				} else {
					// in map levels only visible entities are updated
					for (int p=0;p<e.length;p++) if (GameUtil.isVisible(e[p])) e[p].update();
				}
			}
		}
	}
	
	/**
	 * In map levels drawMap draws the background itself before the tiles; arena levels draw only
	 * the background.
	 */
	public static void renderLevel() {
		if (GameState.currentMode==GameState.LEVEL_MODE) MapRenderer.drawMap();
		else if (Game.useTileImages) GameUtil.drawTiledBackground(); else MapRenderer.drawBackground();
	}

}
