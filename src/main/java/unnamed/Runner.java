/*
 * Runner is an 8x9 enemy with speed 1. It chases the player when in range, otherwise goes through
 * MonsterAi.updateAi, and fires now and then once aggressive.
 */
package unnamed;

public class Runner extends GameObject {
   public Runner(int x, int y) {
      this.type = 51;
      this.x = x;
      this.y = y;
      this.width = 8;
      this.height = 9;
      this.speed = 1;
      this.dead = false;
   }

   public void update() {
      MonsterAi.setCurrent(this);
      if (GameUtil.playerInRange(this)) {
         MonsterAi.chase();
      } else {
         MonsterAi.updateAi(this);
      }

      if (this.aggressive) {
         MonsterAi.tryShoot(Actor.kindOne);
      }

      MonsterAi.draw();
   }
}
