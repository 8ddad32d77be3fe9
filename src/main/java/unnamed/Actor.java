/*
 * Actor is a small moving object whose size and speed follow from its type, kind and direction.
 * The constructor parks it at -200000, which MonsterAi treats as inactive, and setup rearms it
 * with a new position. Each update moves it through MonsterAi and then draws it.
 */
package unnamed;

public class Actor extends GameObject {
   public static byte kindOne = 1;
   public static byte kindTwo = 2;
   public static byte kindThree = 3;
   public static byte kindFour = 4;

   public Actor() {
      this.type = 53;
      this.kind = kindOne;
      this.x = -200000;
      this.y = -200000;
      this.width = 3;
      this.height = 3;
      this.speed = 5;
      this.dead = false;
   }

   /**
    * Size is reset to 3x3 and speed to 5, then the overrides apply in order. Later blocks win, so
    * kindThree and kindFour replace the speed and size a type 54 set, and a direction outside 1 to
    * 4 keeps the 3x3 box.
    */
   public void setup(byte newType, byte newKind, int newX, int newY, byte newDir) {
      this.type = newType;
      this.kind = newKind;
      this.x = newX;
      this.y = newY;
      this.dir = newDir;
      this.dead = false;
      this.width = 3;
      this.height = 3;
      this.speed = 5;
      if (newKind == kindTwo) {
         this.speed = 1 + Game.difficulty;
      }

      if (newType == 54) {
         this.speed = 7 + Game.difficulty;
         switch(newDir) {
         case 1:
            this.width = 11;
            this.height = 6;
            break;
         case 2:
            this.width = 11;
            this.height = 6;
            break;
         case 3:
            this.width = 6;
            this.height = 11;
            break;
         case 4:
            this.width = 6;
            this.height = 11;
         }
      }

      if (newKind == kindThree) {
         switch(newDir) {
         case 1:
            this.width = 5;
            this.height = 10;
            break;
         case 2:
            this.width = 5;
            this.height = 10;
            break;
         case 3:
            this.width = 10;
            this.height = 5;
            break;
         case 4:
            this.width = 10;
            this.height = 5;
         }

         this.speed = 10 + Game.difficulty;
      }

      if (newKind == kindFour) {
         switch(newDir) {
         case 1:
            this.width = 3;
            this.height = 6;
            break;
         case 2:
            this.width = 3;
            this.height = 6;
            break;
         case 3:
            this.width = 6;
            this.height = 3;
            break;
         case 4:
            this.width = 6;
            this.height = 3;
         }

         // Integer halving: with difficulty 1 this is 8 / 2 = 4, and if Player.playerSpeed is also
         // 4 it becomes 5, so this kind never moves at exactly the player's speed.
         this.speed = (7 + Game.difficulty) / 2;
         if (this.speed == Player.playerSpeed) {
            this.speed = Player.playerSpeed + 1;
         }
      }

   }

   /**
    * MonsterAi works on one shared current object, so setCurrent must come before the move and the
    * draw.
    */
   public void update() {
      MonsterAi.setCurrent(this);
      MonsterAi.moveCurrent();
      MonsterAi.draw();
   }
}
