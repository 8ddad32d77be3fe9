/*
 * Hopper is a 14x14 enemy moving one unit per step. It chases the player when in range, is
 * otherwise handed to MonsterAi.updateAi, and may shoot once aggressive.
 */
package unnamed;

public class Hopper extends GameObject {
   public Hopper(int x, int y) {
      this.type = 52;
      this.x = x;
      this.y = y;
      this.width = 14;
      this.height = 14;
      this.speed = 1;
      this.dead = false;
      this.animRate = 1;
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
