package unnamed;

public class Drifter extends Sprite 
{

    Drifter (int x, int y)
    {
    	//Setup sprite
        this.kind = 59;
        
        this.posX = x;
        this.posY = y;
        
        this.width = 11;
        this.height = 11;

        this.speed = 1;
        this.dead = false;
        this.animCount = 1;
    }
    
    public void update ()
    {
    	//Update this sprite
         GameController.setCurrent(this);
         
         // The collision check is skipped while dead. The sprite never fires and renders on
         // every update.
         if (dead == false)
         {
            
            //Collision detection
             GameRenderer.checkPlayerCollision(this);
         }
         
         GameController.render();
    }
}
