package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import com.obrorex.client.AppLifecycle;
import com.obrorex.client.MidletRegistry;

public class RUSK extends MIDlet implements AppLifecycle
{

	//*Constructor
	//***************************************************
	public RUSK()
	{

	}
	//***************************************************

	//*method startApp
	//***************************************************
	//This method starts the MIDlet
	public void old_sa() throws MIDletStateChangeException
	{
		//Hand the MIDlet to the ad client first
		MidletRegistry.launch(this);

		// attach display and show the first screen
		Display display = Display.getDisplay(this);
		display.setCurrent(new GameCanvas(display,RUSK.this,this));
    }
    //***************************************************
	
    //*method pauseApp
	//***************************************************
	public void pauseApp()
	{
	  //Put the game into the paused state
	  GameState.gameState = GameState.stateTitle;	  
	}
    //***************************************************
	
	//*method destroyApp
	//***************************************************
	//Stop any sounds that are still playing, then leave
	public void old_da(boolean unv) throws MIDletStateChangeException
	{
	  //Stop any game sounds
	  SoundPlayer.requestStop();
	
	  //Notify that the midlet wants to leave
	  notifyDestroyed2();
	}
	//***************************************************
	
	public void old_con()
	{
	}

	protected final void startApp() throws MIDletStateChangeException
	{
        // mr_startApp returns only 1 or 2. On 1 the game waits for Play Game in the menu. On 2 the
        // game is started again right away.
        int mr_startApp = MobileRated.mr_startApp(this);
        if (mr_startApp == 0)
        {
        	old_con();
    		old_sa();
        }
        else if (mr_startApp == 2)
        {
            //Game was restarted
        	old_sa();
        }
    }

    public final void destroyApp(boolean pUnconditional) throws javax.microedition.midlet.MIDletStateChangeException
    {
		old_da(pUnconditional);

		// Game cleanup runs first either way. A true result throws here to refuse a conditional
		// destroy while the end menu is up.
		if (MobileRated.mr_destroyApp(pUnconditional)) throw new javax.microedition.midlet.MIDletStateChangeException();
		else return;
    }
    
    public final void destroyApp2(boolean pUnconditional)
    {
        // Runs only the game's cleanup, without MobileRated. A thrown state exception is ignored.
        try { old_da(pUnconditional); } catch (MIDletStateChangeException e) {}
    }

    public final void notifyDestroyed2()
	{
		// mr_notifyDestroyed always returns true, so this shows the end menu and notifyDestroyed
		// is not called here.
		if (MobileRated.mr_notifyDestroyed() == false)
		{
			notifyDestroyed();
		}
	}
}
