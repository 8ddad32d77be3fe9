/*
 * Shared movement, shooting and drawing routines for the game's enemies and projectiles. A caller
 * first passes its object to setCurrent and then calls the other routines, which all act on that
 * one static current object, so calls for different objects must not interleave. Directions 1 and
 * 2 move along y, and 3 and 4 along x. tryMove is the collision-checked step that wander and chase
 * use, and updateAi either chases or repositions. draw picks a sprite by type and hands dead
 * objects to drawDeath, which plays the explosion and then removes or respawns them.
 */
package unnamed;

public final class MonsterAi {
   public static byte dirLeft = 1;
   public static byte dirRight = 2;
   public static byte dirUp = 3;
   public static byte dirDown = 4;
   /**
    * The object every routine here reads and changes; it must be set before any other routine is
    * used.
    */
   public static GameObject current;
   public static byte reserved = 0;
   public static byte spareByte = 0;
   /**
    * Counts updateAi calls from all objects together, so the every-fifth-call reposition follows a
    * shared rhythm, not a per-object one.
    */
   public static byte tickCounter = 0;
   public static boolean aggressiveMode = false;

   public static void setCurrent(GameObject object) {
      current = object;
   }

   /**
    * Runs GameUtil.checkHit on the current object after a move; its result is not used here.
    */
   public static void checkTouch() {
      if (GameUtil.checkHit(current)) {
      }
   }

   public static void moveCurrent() {
      // x == -200000 marks an inactive object
      if (current.x != -200000 && !current.dead) {
         // This step has no collision check, unlike tryMove.
         if (current.dir == dirLeft) {
            current.y-=current.speed;
         }

         if (current.dir == dirRight) {
            current.y+=current.speed;
         }

         if (current.dir == dirUp) {
            current.x-=current.speed;
         }

         if (current.dir == dirDown) {
            current.x+=current.speed;
         }

         // Type 55 shots hurt the player on contact and are removed.
         if (current.type == 55 && GameUtil.checkHit(current)) {
            Player.onHit(current);
            current.die();
         }

         // Type 54 shots also take a GameUtil.advanceShot step and die once blocked.
         if (current.type == 54) {
            GameUtil.advanceShot(current);
            if (GameUtil.isBlocked(current)) {
               current.die();
            }
         }

         // The inactive marker is tested again because the steps above can already have called
         // die(). Any overlap reported by GameUtil.overlaps then kills the object.
         if (current.x != -200000 && GameUtil.overlaps(current.x, current.y, current.width, current.height)) {
            current.die();
         }
      }
   }

   /**
    * Moves the current object one step, with a rare random change of course. When the step is
    * blocked it picks another random direction and retries. The first try plus three retries make
    * at most four tryMove calls, after which the object stays put this frame holding an untried
    * direction.
    */
   public static void wander() {
      if (!current.dead) {
         if (GameUtil.random(1000) % 25 == 5) {
            current.dir = (byte)(GameUtil.random(3) + 1);
         }

         byte attempts = 0;

         while(!tryMove(current.dir)) {
            current.dir = (byte)(GameUtil.random(3) + 1);
            ++attempts;
            if (attempts > 3) {
               break;
            }
         }

         checkTouch();
      }
   }

   /**
    * Steps toward the player on each axis separately, so it can move diagonally. An axis is
    * skipped when the player is less than speed away on it: with speed 1, y 10 and playerY 10
    * there is no y step, while playerY 11 gives 11 >= 11 and a dirRight step. dir is set even if
    * tryMove fails, and it ends as the x-axis direction whenever an x step is tried.
    */
   public static void chase() {
      if (!current.dead) {
         if (current.y - current.speed >= Player.playerY || Player.playerY >= current.y + current.speed) {
            if (Player.playerY < current.y) {
               tryMove(dirLeft);
               current.dir = dirLeft;
            } else {
               tryMove(dirRight);
               current.dir = dirRight;
            }
         }

         if (current.x - current.speed >= Player.playerX || Player.playerX >= current.x + current.speed) {
            if (Player.playerX < current.x) {
               tryMove(dirUp);
               current.dir = dirUp;
            } else {
               tryMove(dirDown);
               current.dir = dirDown;
            }
         }

         checkTouch();
      }
   }

   /**
    * The 3 / 2 term is integer 1, which centres a 3-wide shot: x 100 and width 11 give 100 + 5 - 1
    * = 104, so the shot covers 104 to 106 around 105. After a shot, the next seven calls only
    * count reloadTimer up. The seventh clears reloading, so the earliest next shot comes on the
    * eighth call.
    */
   public static void tryShoot(byte kind) {
      if (!current.dead) {
         if (!current.reloading) {
            if (GameUtil.random(1000) % 25 == 5) {
               GameUtil.spawn((byte)55, kind, current.x + current.width / 2 - 3 / 2, current.y + current.height / 2 - 3 / 2, current.dir);
               current.reloading = true;
            }
         } else {
            ++current.reloadTimer;
            if (current.reloadTimer == 7) {
               current.reloading = false;
               current.reloadTimer = 0;
            }
         }
      }
   }

   /**
    * Alive objects pick a sprite and frame by type, and types without a branch, such as the 53
    * that Actor starts with, draw nothing. Dead objects show their explosion instead.
    */
   public static void draw() {
      if (!current.dead) {
         if (current.type == 52) {
            current.frame = GameUtil.cycleFrame(current.frame, 0, 1, 1);
            GameUtil.drawSprite(GameUtil.hopperSprite, current.width, current.height, current.frame, current.x, current.y);
         }

         if (current.type == 57) {
            if (Game.turboMode) {
               current.frame = GameUtil.cycleFrame(current.frame, 0, 1, 1);
            } else {
               current.frame = GameUtil.cycleFrame(current.frame, 0, 3, 2);
            }

            GameUtil.drawSprite(GameUtil.wispSprite, current.width, current.height, current.frame, current.x, current.y);
         }

         if (current.type == 50) {
            if (current.dir == dirLeft) {
               current.frame = 0;
            }

            if (current.dir == dirRight) {
               current.frame = 2;
            }

            if (current.dir == dirUp) {
               current.frame = 1;
            }

            if (current.dir == dirDown) {
               current.frame = 3;
            }

            GameUtil.drawSprite(GameUtil.crawlerSprite, current.width, current.height, current.frame, current.x, current.y);
         }

         if (current.type == 51) {
            current.frame = GameUtil.cycleFrame(current.frame, 0, 1, 4);
            GameUtil.drawSprite(GameUtil.runnerSprite, current.width, current.height, current.frame, current.x, current.y);
         }

         if (current.type == 56) {
            current.frame = GameUtil.cycleFrame(current.frame, 0, 3, 1);
            GameUtil.drawSprite(GameUtil.mineSprite, current.width, current.height, current.frame, current.x, current.y);
         }

         if (current.type == 55) {
            GameUtil.drawSprite(GameUtil.bulletSprite, current.width, current.height, (byte)0, current.x, current.y);
         }

         // kindThree and kindFour have a sprite for each direction. Other kinds share one sprite
         // for directions 1 and 2 and another for 3 and 4.
         if (current.type == 54) {
            if (current.kind == Actor.kindThree) {
               if (current.dir == dirLeft) {
                  GameUtil.drawSprite(GameUtil.kindThreeLeft, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirRight) {
                  GameUtil.drawSprite(GameUtil.kindThreeRight, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirUp) {
                  GameUtil.drawSprite(GameUtil.kindThreeUp, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirDown) {
                  GameUtil.drawSprite(GameUtil.kindThreeDown, current.width, current.height, (byte)0, current.x, current.y);
               }
            } else if (current.kind == Actor.kindFour) {
               if (current.dir == dirLeft) {
                  GameUtil.drawSprite(GameUtil.kindFourLeft, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirRight) {
                  GameUtil.drawSprite(GameUtil.kindFourRight, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirUp) {
                  GameUtil.drawSprite(GameUtil.kindFourUp, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirDown) {
                  GameUtil.drawSprite(GameUtil.kindFourDown, current.width, current.height, (byte)0, current.x, current.y);
               }
            } else {
               if (current.dir == dirLeft) {
                  GameUtil.drawSprite(GameUtil.horizontalShot, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirRight) {
                  GameUtil.drawSprite(GameUtil.horizontalShot, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirUp) {
                  GameUtil.drawSprite(GameUtil.verticalShot, current.width, current.height, (byte)0, current.x, current.y);
               }

               if (current.dir == dirDown) {
                  GameUtil.drawSprite(GameUtil.verticalShot, current.width, current.height, (byte)0, current.x, current.y);
               }
            }
         }

         if (current.type == 58) {
            current.frame = GameUtil.cycleFrame(current.frame, 0, 1, 4);
            GameUtil.drawSprite(GameUtil.spikeSprite, current.width, current.height, current.frame, current.x, current.y);
         }

         if (current.type == 59) {
            current.frame = GameUtil.cycleFrame(current.frame, 0, 1, 2);
            GameUtil.drawSprite(GameUtil.turretSprite, current.width, current.height, current.frame, current.x, current.y);
         }
      } else {
         drawDeath();
      }

   }

   /**
    * Centres a 20x20 explosion on the object: width 11 at x 100 gives drawX = 100 - (20 - 11) / 2
    * = 96. Type 57 instead draws five, one at its centre and four at the diagonal offsets of 10.
    * frame advances once every animRate calls.
    */
   public static void drawDeath() {
      int boxWidth = 20;
      int boxHeight = 20;
      int drawX = current.x - (boxWidth - current.width) / 2;
      int drawY = current.y - (boxHeight - current.height) / 2;
      byte frameCount = 5;
      if (current.type == 54) {
         boxWidth = 20;
         boxHeight = 20;
         frameCount = 5;
         GameUtil.drawSprite(GameUtil.explosionSprite, boxWidth, boxHeight, current.frame, drawX, drawY);
      }

      if (current.type == 57) {
         boxWidth = 20;
         boxHeight = 20;
         drawX = current.x - (boxWidth - current.width) / 2;
         drawY = current.y - (boxHeight - current.height) / 2;
         frameCount = 5;
         GameUtil.drawSprite(GameUtil.explosionSprite, boxWidth, boxHeight, current.frame, drawX - 10, drawY - 10);
         GameUtil.drawSprite(GameUtil.explosionSprite, boxWidth, boxHeight, current.frame, drawX + 10, drawY - 10);
         GameUtil.drawSprite(GameUtil.explosionSprite, boxWidth, boxHeight, current.frame, drawX, drawY);
         GameUtil.drawSprite(GameUtil.explosionSprite, boxWidth, boxHeight, current.frame, drawX - 10, drawY + 10);
         GameUtil.drawSprite(GameUtil.explosionSprite, boxWidth, boxHeight, current.frame, drawX + 10, drawY + 10);
      } else {
         GameUtil.drawSprite(GameUtil.explosionSprite, boxWidth, boxHeight, current.frame, drawX, drawY);
      }

      ++current.frameCounter;
      if (current.frameCounter % current.animRate == 0) {
         ++current.frame;
         // After five frames shots (types 54 and 55) vanish and type 57 adds a kill. Other enemies
         // respawn while playing and are removed otherwise.
         if (current.frame >= frameCount) {
            if (current.type == 54 || current.type == 55) {
               current.die();
            } else if (current.type == 57) {
               ++GameState.kills;
               current.die();
               current.dead = false;
            } else if (GameState.state == GameState.playing) {
               // respawn one screen away in a random diagonal direction
               current.dead = false;
               // With a screen 176 wide and an object 11 wide, the shift is 187 along x, and along
               // y it is screenHeight plus height.
               switch(GameUtil.random(3)) {
               case 0:
                  current.x+=GameUtil.screenWidth + current.width;
                  current.y+=GameUtil.screenHeight + current.height;
                  break;
               case 1:
                  current.x-=GameUtil.screenWidth + current.width;
                  current.y-=GameUtil.screenHeight + current.height;
                  break;
               case 2:
                  current.x+=GameUtil.screenWidth + current.width;
                  current.y-=GameUtil.screenHeight + current.height;
                  break;
               case 3:
                  current.x-=GameUtil.screenWidth + current.width;
                  current.y+=GameUtil.screenHeight + current.height;
               }
            } else {
               current.die();
            }
         }
      }

   }

   /**
    * Takes one step in the given direction, then tests a box shrunk by speed on every side: an
    * 11x11 object with speed 2 tests the 7x7 box at x + 2, y + 2, while type 56 tests its full
    * box. It keeps the step and returns true only when GameUtil.overlaps and GameUtil.isBlocked
    * both report nothing. Otherwise the position is left as before the call.
    */
   public static boolean tryMove(byte direction) {
      if (direction == dirLeft) {
         current.y-=current.speed;
      }

      if (direction == dirRight) {
         current.y+=current.speed;
      }

      if (direction == dirUp) {
         current.x-=current.speed;
      }

      if (direction == dirDown) {
         current.x+=current.speed;
      }

      int checkX = current.x + current.speed;
      int checkY = current.y + current.speed;
      int checkWidth = current.width - current.speed * 2;
      int checkHeight = current.height - current.speed * 2;
      if (current.type == 56) {
         checkX = current.x;
         checkY = current.y;
         checkWidth = current.width;
         checkHeight = current.height;
      }

      if (!GameUtil.overlaps(checkX, checkY, checkWidth, checkHeight) && !GameUtil.isBlocked(current)) {
         return true;
      } else {
         // undo the step
         if (direction == dirLeft) {
            current.y+=current.speed;
         }

         if (direction == dirRight) {
            current.y-=current.speed;
         }

         if (direction == dirUp) {
            current.x+=current.speed;
         }

         if (direction == dirDown) {
            current.x-=current.speed;
         }

         return false;
      }
   }

   /**
    * On most calls this just chases, and chase acts on current, so the caller must have set
    * current to this same object. When the shared tickCounter is a multiple of 5 it instead moves
    * the object half a screen plus 20 ahead along Player.playerDir, spread at random across the
    * screen width. Example: screen width 176 gives offsetX 108, and a random value of 30 gives
    * spread 30 - 88 = -58.
    */
   public static void updateAi(GameObject object) {
      ++tickCounter;
      if (tickCounter > 127) {
         tickCounter = 0;
      }

      if (tickCounter % 5 == 0) {
         // aggressiveMode makes each repositioned object aggressive, after which its own update
         // may fire.
         if (aggressiveMode) {
            object.aggressive = true;
         }

         int offsetX = GameUtil.screenWidth / 2 + 20;
         int offsetY = GameUtil.screenHeight / 2 + 20;
         int randomValue = GameUtil.random(GameUtil.screenWidth);
         int spread = randomValue - GameUtil.screenWidth / 2;
         switch(Player.playerDir) {
         case 1:
            object.x = Player.playerX + spread;
            object.y = Player.playerY - offsetY;
            break;
         case 2:
            object.x = Player.playerX + spread;
            object.y = Player.playerY + offsetY;
            break;
         case 3:
            object.x = Player.playerX - offsetX;
            object.y = Player.playerY + spread;
            break;
         case 4:
            object.x = Player.playerX + offsetX;
            object.y = Player.playerY + spread;
         }

         if (GameUtil.spawnAllowed(object)) {
            object.dead = false;
            object.die();
         }
      } else {
         chase();
      }

   }
}
