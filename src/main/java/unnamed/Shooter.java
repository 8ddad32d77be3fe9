package unnamed;

public class Shooter extends Sprite
{

    Shooter (int x, int y)
    {
    	//Setup sprite
        this.kind = 57;
        
        this.posY = y;
        this.posX = x;
        
        this.width  = 30;
        this.height = 30;

        this.speed = 1;
        this.dead = false;
    }
    
    public void update ()
    {
    	//Update this sprite
         GameController.setCurrent(this);

         // A dead shooter skips the player collision check but still fires and renders.
         if (dead == false)
         {
            //Collision detection
             GameRenderer.checkPlayerCollision(this);
         }

         // Fires a normal shot on every update while visible. There is no delay between shots in
         // this method.
         if (visible)
         {
             GameController.spawnShot(Player3.KIND_NORMAL);
         }

         GameController.render();
    }
}
