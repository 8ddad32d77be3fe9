/*
 * Crawler is an 11x11 enemy that moves at the player's speed, or at 1 in easy mode. Near the
 * player it wanders at random, otherwise MonsterAi.updateAi chases or repositions it, and when
 * aggressive it may also fire.
 */
package unnamed;

public class Crawler extends GameObject {
   public Crawler(int x, int y) {
      this.type = 50;
      this.y = y;
      this.x = x;
      this.width = 11;
      this.height = 11;
      this.speed = Player.playerSpeed;
      if (Game.easyMode) {
         this.speed = 1;
      }

      this.dead = false;
   }

   public void update() {
      MonsterAi.setCurrent(this);
      if (GameUtil.playerInRange(this)) {
         MonsterAi.wander();
      } else {
         MonsterAi.updateAi(this);
      }

      if (this.aggressive) {
         MonsterAi.tryShoot(Actor.kindOne);
      }

      MonsterAi.draw();
   }
}
