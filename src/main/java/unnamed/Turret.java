/*
 * Turret is a stationary 11x11 enemy. Each update only runs GameUtil.checkHit while it is alive,
 * then draws it or, once dead, its explosion.
 */
package unnamed;

public class Turret extends GameObject {
   public Turret(int x, int y) {
      this.type = 59;
      this.x = x;
      this.y = y;
      this.width = 11;
      this.height = 11;
      this.speed = 1;
      this.dead = false;
      this.animRate = 1;
   }

   public void update() {
      MonsterAi.setCurrent(this);
      if (!this.dead) {
         GameUtil.checkHit(this);
      }

      MonsterAi.draw();
   }
}
