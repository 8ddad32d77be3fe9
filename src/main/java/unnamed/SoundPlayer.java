package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
	//Variables
	//****************************************************
   static byte priority = 9;
   
   static boolean stopped = false;
   
   static Player player;
   
   static boolean stopRequested = false;
   static boolean soundRequested = false;
   
   static byte soundId;
   //****************************************************
   
   public void prepareSplash ()
   {
	   //Create a player based on the MIDI sequence
	   //The player can play the existing sequence on start, midi sequence is named splash
	   try
	   {
		   // playSound does nothing while player is null, so this has to succeed before any other
		   // sound can play.
		   player = Manager.createPlayer( this.getClass().getResourceAsStream( "/splash.mid" ), "audio/midi" ); //name of sound file, type
		   player.realize(); //setup player (not playing MIDI sequence but setting up player)
		   player.prefetch(); //Grab resources for playing smooth (like a dress rehearsal)
	   }
	   catch (Exception e)
       {
           System.out.println( "synthCreate1: " + e.toString() );
       }
   }
   
   /** Replaces the current player with one for the given sound and plays it,
    *  unless there is no player or it is still playing. */
   public void playSound (byte playSoundId)
   {
      // A request is dropped, not queued, while a sound is playing or when there is no player. The
      // old player is released before the new one is built, so if building fails player stays null
      // and later calls do nothing.
      if (player != null && player.getState() != Player.STARTED)
      {
         player.close();
         player = null;
      
         try
         {
            //Setup the player to play a different sound
            switch( playSoundId )
            {
               case 0:
                  //MIDI sequence is named splash
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/splash.mid" ), "audio/midi" );
                  break;
               case 1:
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/gameover.mid" ), "audio/midi" );
                  break;
               case 2:
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/playerhit.mid" ), "audio/midi" );
                  break;
               case 3:
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/success.mid" ), "audio/midi" );
                  break;
               case 4:
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/success.mid" ), "audio/midi" );
                  break;
               case 5:
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/reactorexplodes.mid" ), "audio/midi" );
                  break;
               case 6:
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/enemyhit.mid" ), "audio/midi" );
                  break;
               case 7:
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/basehit.mid" ), "audio/midi" );
                  break;
               case 8:
                  player = Manager.createPlayer( this.getClass().getResourceAsStream( "/bonus.mid" ), "audio/midi" );
                  break;
            }
            
            //Realize the player and play it
            if( player != null )
            {
               // Realize and prefetch happen before start, so start does not have to fetch
               // resources itself.
               player.realize();
               player.prefetch();
               player.start();
            }
            
         }
         catch( Exception e )
         {
             System.out.println( "synthCreate2: " + e.toString() );
         }
      }
   }
   
   /** Sets the <code>stopRequested</code> flag to <code>true</code>. */
   public static void requestStop()
   {
      SoundPlayer.stopRequested = true;
   }
   
   /** Sets the <code>soundRequested</code> flag to <code>true</code> and
    *  sets the requested sound id to <code>id</code>.
    *  @param id The id of the sound to play.
    */
   public static void setSoundId(byte id)
   {
      SoundPlayer.soundId = id;
      SoundPlayer.soundRequested = true;
   }
}
