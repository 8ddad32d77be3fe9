/*
 * Sets up a 14 by 14 sprite of kind 52. Each update it faces the target when cullIfOffscreen
 * returns true and otherwise respawns, fires a normal shot while visible, then renders.
 */
package unnamed;

public class Mine extends Sprite
{

    Mine (int x, int y)
    {
    	//Setup sprite
        this.kind = 52;
        
        this.posX = x;
        this.posY = y;

        this.width = 14;
        this.height = 14;
        
        this.speed = 1;
        this.dead = false;
        this.animCount = 1;
    }
    
    public void update()
    {
    	//Update this sprite
         GameController.setCurrent(this);

         if (GameRenderer.cullIfOffscreen(this))
         {
            GameController.faceTarget();
         }
         else
         {
        	 GameController.respawn(this);
         }

         if (visible)
         {
             GameController.spawnShot(Player3.KIND_NORMAL);
         }

         GameController.render();
    }
}
