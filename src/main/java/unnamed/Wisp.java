/*
 * Wisp is a 30x30 enemy that its update never moves. Each update checks hits while it is alive,
 * may fire when aggressive, and draws it or its five-part explosion.
 */
package unnamed;

public class Wisp extends GameObject {
   public Wisp(int x, int y) {
      this.type = 57;
      this.y = y;
      this.x = x;
      this.width = 30;
      this.height = 30;
      this.speed = 1;
      this.dead = false;
   }

   public void update() {
      MonsterAi.setCurrent(this);
      if (!this.dead) {
         GameUtil.checkHit(this);
      }

      if (this.aggressive) {
         MonsterAi.tryShoot(Actor.kindOne);
      }

      MonsterAi.draw();
   }
}
