/*
 * Runs a menu shell of list and form screens around the game MIDlet at start and at exit. It
 * offers links opened through platformRequest, a tell-a-friend SMS or email, and a way back into
 * the game. The static mr_ methods keep one instance, which the host MIDlet drives from startApp,
 * destroyApp and its exit path; _endAfterExit picks the start or the end menu. Every screen sends
 * its commands to commandAction, which dispatches on _state, and each screen method sets _state
 * before showing its screen. One record in the record store keeps the clean-exit flag, the
 * generated kuid and the sender email between runs.
 */
package unnamed;

public final class MobileRated implements javax.microedition.lcdui.CommandListener, java.lang.Runnable
{
   private static final String MOBILE_RATED = "MobileRated";
   /**
    * Name of the record store that holds the persisted record; saveRecordStore creates it on first
    * save.
    */
   private static final String RECORD_STORE_NAME = "kal_mr2";
   private static final String SERVER = "http://www.mobilerated.com";

   //Startup Main Menu Choices
   public static final javax.microedition.lcdui.Command CMD_OK = new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 0);
   /**
    * commandAction compares only against CMD_OK, so on the SMS and email screens any other
    * command, this one included, is handled as cancel.
    */
   public static final javax.microedition.lcdui.Command CMD_CANCEL = new javax.microedition.lcdui.Command("Cancel", javax.microedition.lcdui.Command.CANCEL, 1);
   private static final String RATE_CHOICE           = "Rate It [link]";
   private static final String TELL_A_FRIEND_CHOICE  = "Tell-A-Friend";
   private static final String GAMES_CHOICE          = "More Free Games";
   private static final String OTHER_CHOICE          = "Cool Stuff [link]";
   private static final String CHECK_FOR_LATEST_CHOICE = "Latest Version? [link]";
   private static final String CONTINUE_CHOICE       = "Play Game";
   private static final String EXIT_CHOICE           = "Exit";
   /**
    * Order must match the List built in show, since commandAction maps the selected index back
    * through this same array and compares the element by reference with the choice constants.
    */
   private static final String[] START_MAIN_MENU_CHOICES = 
   {
      CONTINUE_CHOICE,
      RATE_CHOICE,
      TELL_A_FRIEND_CHOICE,
      GAMES_CHOICE,
      OTHER_CHOICE,
      CHECK_FOR_LATEST_CHOICE,
      EXIT_CHOICE
   };
   /**
    * Same choices with Exit first and no Play Game. commandAction picks this array by the same
    * _endAfterExit flag that show used, so the indexes line up.
    */
   private static final String[] END_MAIN_MENU_CHOICES = 
   {
      EXIT_CHOICE,
      RATE_CHOICE,
      TELL_A_FRIEND_CHOICE,
      GAMES_CHOICE,
      OTHER_CHOICE,
      CHECK_FOR_LATEST_CHOICE
   };
   
   //Tell a Friend Menu Choices
   private static final String BACK_CHOICE = "Back";
   private static final String TELL_A_FRIEND_SMS_CHOICE = "Send SMS";
   private static final String TELL_A_FRIEND_EMAIL_CHOICE = "Send Email";
   /**
    * Back is last; any index that is neither SMS nor email falls to the back branch in
    * commandAction.
    */
   private static final String[] TELL_A_FRIEND_MENU_CHOICES = 
   {
      TELL_A_FRIEND_SMS_CHOICE,
      TELL_A_FRIEND_EMAIL_CHOICE,
      BACK_CHOICE
   };
   
   //Games Main Menu Choices
   private static final String FEATURED_CHOICE = "Featured Games [link]";
   private static final String NEW_CHOICE = "New Games [link]";
   private static final String TOP_RATED_CHOICE = "Top Rated Games [link]";
   private static final String POPULAR_CHOICE = "Popular Games [link]";
   private static final String CATEGORIES_CHOICE = "Categories/Features [link]";
   private static final String SEARCH_CHOICE = "Search [link]";
   private static final String ONLINE_CHOICE = "Online Games [link]";
   /**
    * Entries 0 to 6 pair by index with GAMES_MENU_URLS; Back at index 7 has no URL.
    */
   private static final String[] GAMES_MENU_CHOICES =
   {
      FEATURED_CHOICE,
      NEW_CHOICE,
      TOP_RATED_CHOICE,
      POPULAR_CHOICE,
      CATEGORIES_CHOICE,
      SEARCH_CHOICE,
      ONLINE_CHOICE,
      BACK_CHOICE
   };
   /**
    * Each path already carries a query string, so commandAction appends the referrer parameters
    * with & rather than ?.
    */
   private static final String[] GAMES_MENU_URLS =
   {
      "/wapdir/Applications/Games/?sort=Featured",
      "/wapdir/Applications/Games/?sort=New",
      "/wapdir/Applications/Games/?sort=Rating",
      "/wapdir/Applications/Games/?sort=Popularity",
      "/wap/filters.html?ptype=Application&rcat=Games",
      "/wap/index.html?gnor=",
      "/wap/online.html?gnor="
   };

   //App State
   private int _state;

   /**
    * commandAction dispatches on these values, and run sends the SMS only in SMS_WAIT_STATE.
    */
   private static final int INITIAL_STATE           = 0;
   private static final int ERROR_STATE             = 1;
   private static final int MENU_STATE              = 2;
   private static final int SMS_WAIT_STATE          = 3;
   private static final int ENTER_SMS_NUMBER_STATE  = 4;
   private static final int ENTER_EMAIL_STATE       = 5;
   private static final int GAMES_MENU_STATE        = 6;
   private static final int TELL_A_FRIEND_MENU_STATE = 7;

   //User Data
   private javax.microedition.midlet.MIDlet _midlet;
   /**
    * -1 means no record yet: saveRecordStore then adds one and keeps its id, and later saves
    * overwrite that record.
    */
   private int _recordId;
   /**
    * Both ids go into the outgoing links and the SMS text; they stay 0 unless callers set these
    * public fields.
    */
   public  int _productId  =  0;
   public   int _instanceId = 0;
   /**
    * Per-install id, generated when the record store is missing, then persisted and sent with most
    * links.
    */
   private String _kuid;
   private String _thisEmail;
   /**
    * _lastTerminationNormal holds the stored flag read at startup; _thisTerminationNormal is the
    * value written, false while running and set to true in saveExit.
    */
   private boolean _lastTerminationNormal;
   private boolean _thisTerminationNormal;

   /**
    * When set, the next showScreen shows it once as a modal alert before the target screen, then
    * clears it.
    */
   private String _alertString;
   private javax.microedition.lcdui.Image _alertImage;

   /**
    * Single instance, created by mr_startApp and dropped by saveExit.
    */
   private static MobileRated _mobileRated = null;
   private boolean _endAfterExit;
   private String _smsNumber;
   /**
    * Cleared when the user cancels the wait screen, so run stops reporting the SMS result.
    */
   private boolean _waitingForSms;
   
   //Methods//////////////////////////////////////////////////////////////////////////////////
   
   public static int mr_startApp(javax.microedition.midlet.MIDlet pMidlet)
   {
      // Only the first call builds the instance and shows the start menu, returning 1; while an
      // instance exists the call returns 2 and shows nothing.
      if (_mobileRated == null)
      {
         _mobileRated = new MobileRated(pMidlet);
         _mobileRated._endAfterExit = false;
         _mobileRated.show();
         
         return 1;
      }
      return 2;
   }
   
   public static boolean mr_destroyApp(boolean pUnconditional) {
      // A conditional destroy shows the end menu and returns true. The unconditional path saves
      // the clean-exit flag, drops the instance and returns false.
      if (!pUnconditional)
      {
         _mobileRated._endAfterExit = true; 
         _mobileRated.show();
         return true;
      }
      else // unconditional destroy
      {
         _mobileRated.saveExit();
         
         return false;
      }
   }
   
   public static boolean mr_notifyDestroyed()
   {
      _mobileRated._endAfterExit = true;
      _mobileRated.show();
      return true;
   }

   public void removed_callStartApp()
   {
   }

   public void removed_callDestroyApp2(boolean pUnconditional)
   {
   }

   //Constructor
   public MobileRated(javax.microedition.midlet.MIDlet pMidlet)
   {
      _state = INITIAL_STATE;
      _recordId = -1;

      _kuid = new String("");
      _thisEmail = new String("");
      // Starts true so a first run with no stored record still takes the save branch below.
      _lastTerminationNormal = true;
      _thisTerminationNormal = false;
      
      _endAfterExit = false;
      _waitingForSms = false;
      
      _midlet = pMidlet;
      
      try
      {
         readRecordStore();
         
         // Writes false right after a clean exit. Only saveExit sets it back to true, so a run
         // that ends without saveExit leaves false stored for the next startup.
         if (_lastTerminationNormal)
         {
            _thisTerminationNormal = false;
            saveRecordStore();
         }
      }
      catch (java.lang.Exception ex)
      {
         // Record store failures are only printed; the menu still works with the defaults set
         // above.
         ex.printStackTrace();
      }
   }

   //Set it up
   public final void show()
   {
      // Resets to MENU_STATE from any state, so later commands are read against the main menu.
      _state = MENU_STATE;
      javax.microedition.lcdui.List list;
      
      if (_endAfterExit)
      {
         list = new javax.microedition.lcdui.List(MOBILE_RATED, javax.microedition.lcdui.List.IMPLICIT, END_MAIN_MENU_CHOICES, null);
      }
      else
      {
         list = new javax.microedition.lcdui.List(MOBILE_RATED, javax.microedition.lcdui.List.IMPLICIT, START_MAIN_MENU_CHOICES, null);
      }

      showScreen(list);
   }
   
   private final void saveExit()
   {
      // Marks a clean exit before saving. Clearing _mobileRated lets a later mr_startApp build a
      // fresh instance.
      _thisTerminationNormal = true;
      try
      {
         saveRecordStore();
      }
      catch (java.lang.Exception ex)
      {
         ex.printStackTrace();
      }
      
      _mobileRated = null;
   }

   public final void saveRecordStore() throws java.lang.Exception
   {
      java.io.ByteArrayOutputStream baos = null;
      java.io.DataOutputStream dos = null;
      javax.microedition.rms.RecordStore rs = null;

      try
      {
         baos = new java.io.ByteArrayOutputStream();
         dos = new java.io.DataOutputStream(baos);
         
         // Field order must match readRecordStore: the flag, the kuid, then the email, with both
         // strings in modified UTF-8.
         dos.writeBoolean(_thisTerminationNormal);
         dos.writeUTF(_kuid);
         dos.writeUTF(_thisEmail);
         
         byte[] bytes = baos.toByteArray();
         
         baos.close();
         dos.close();

         // Opens with create set to true, so the first save makes the store.
         rs = javax.microedition.rms.RecordStore.openRecordStore(RECORD_STORE_NAME, true);
         if (_recordId == -1)
         {
            _recordId = rs.addRecord(bytes, 0, bytes.length);
         }
         else
         {
            rs.setRecord(_recordId, bytes, 0, bytes.length);
         }
      }
      finally
      {
         // Close errors are swallowed so they don't replace an exception from the save itself.
         try
         {
            if (rs != null) rs.closeRecordStore();
         }
         catch (javax.microedition.rms.RecordStoreException ex) {}
      }
   }

   public final void readRecordStore() throws java.lang.Exception
   {
      java.io.ByteArrayInputStream bais = null;
      java.io.DataInputStream dis = null;
      javax.microedition.rms.RecordStore rs = null;

      try
      {
         try
         {
            // With create set to false, a missing store throws RecordStoreNotFoundException, which
            // leads to the first-run path below.
            rs = javax.microedition.rms.RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            javax.microedition.rms.RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Only the first record the enumeration returns is used; an empty store leaves every
            // default in place.
            if (re.numRecords() > 0)
            {
               _recordId = re.nextRecordId();
               bais = new java.io.ByteArrayInputStream(rs.getRecord(_recordId));
               dis = new java.io.DataInputStream(bais);
               _lastTerminationNormal = dis.readBoolean();
               _kuid = dis.readUTF();
               _thisEmail = dis.readUTF();
               bais.close();
               dis.close();
            }
         } catch (javax.microedition.rms.RecordStoreNotFoundException rsnfe) {
            // New kuid: current millis, a dash, then nextInt % 9999, a value from -9998 to 9998;
            // for example, nextInt 20000 gives a remainder of 2.
            _kuid = "" + System.currentTimeMillis() + "-" + (new java.util.Random().nextInt() % 9999);
            // Saves at once so the new kuid is stored together with the false running flag.
            saveRecordStore();
         }
      }
      finally
      {
         try
         {
            if (rs != null) rs.closeRecordStore();
         }
         catch (javax.microedition.rms.RecordStoreException ex) {}
      }
   }
   
   public final void commandAction(javax.microedition.lcdui.Command pCommand, javax.microedition.lcdui.Displayable pDisplayable)
   {
      try
      {
         // INITIAL_STATE lasts only until show runs; a command in it just shows the main menu.
         if (_state == INITIAL_STATE)
         {
            show();
         }
         else if (_state == ERROR_STATE)
         {
            // Any command on the error screen ends the game through the host MIDlet's destroyApp2.
            callDestroyApp2(true);
         }
         else if (_state == MENU_STATE)
         {
            // Only list selections count; other commands on the menu are ignored.
            if (pCommand == javax.microedition.lcdui.List.SELECT_COMMAND)
            {
               String choice;
               
               if (_endAfterExit)
               {
                  choice = END_MAIN_MENU_CHOICES[((javax.microedition.lcdui.List) pDisplayable).getSelectedIndex()];
               }
               else
               {
                  choice = START_MAIN_MENU_CHOICES[((javax.microedition.lcdui.List) pDisplayable).getSelectedIndex()];
               }
               
               // For each link, the app saves and exits only when platformRequest returns true,
               // which MIDP uses to say the MIDlet must exit before the link can open; on false
               // the menu stays.
               if (choice == CHECK_FOR_LATEST_CHOICE)
               {                  
                  if (_midlet.platformRequest(SERVER + "/wapdir/Application/" + _productId + "/" + "?src=check_latest&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid))
                  {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
               }
               else if (choice == GAMES_CHOICE)
               {
                  _state = GAMES_MENU_STATE;
                  showScreen(new javax.microedition.lcdui.List("MORE GAMES", javax.microedition.lcdui.Choice.IMPLICIT, GAMES_MENU_CHOICES, null));
               }
               else if (choice == RATE_CHOICE)
               {
                  // Unlike the other links, this one carries product_id and instance_id but no
                  // kuid.
                  String url =  SERVER + "/wap/review_edit.html?product_id=" + _productId + "&instance_id=" + _instanceId;
                  if (_midlet.platformRequest(url))
                  {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
               }
               else if (choice == OTHER_CHOICE)
               {
                  String url =  SERVER + "/wap/other.html?referrer_inst_id=" + _instanceId + "&kuid=" + _kuid;
                  if (_midlet.platformRequest(url))
                  {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
               }
               else if (choice == TELL_A_FRIEND_CHOICE)
               {
                  showTellAFriendMenu();
               }
               else if (choice == CONTINUE_CHOICE)
               {
                  // Hands control to the host MIDlet to start the game; _state stays MENU_STATE.
                  callStartApp();
               }
               else if (choice == EXIT_CHOICE)
               {
                  saveExit();
                  _midlet.notifyDestroyed();
               }
            }
         }
         else if (_state == TELL_A_FRIEND_MENU_STATE)
         {
            if (pCommand == javax.microedition.lcdui.List.SELECT_COMMAND)
            {
               String choice = TELL_A_FRIEND_MENU_CHOICES[((javax.microedition.lcdui.List) pDisplayable).getSelectedIndex()];
               if (choice == TELL_A_FRIEND_SMS_CHOICE)
               {
                  showTellAFriendSmsScreen();
               }
               else if (choice == TELL_A_FRIEND_EMAIL_CHOICE)
               {
                  showTellAFriendEmailScreen();
               }
               else // (choice == BACK_CHOICE)
               {
                  show();
               }
            }
         }
         else if (_state == GAMES_MENU_STATE)
         {
            if (pCommand == javax.microedition.lcdui.List.SELECT_COMMAND)
            {
               String choice = GAMES_MENU_CHOICES[((javax.microedition.lcdui.List) pDisplayable).getSelectedIndex()];
               if (choice == BACK_CHOICE)
               {
                  show();
               }
               else
               {
                  // Reuses the selected index for GAMES_MENU_URLS, valid because Back, the only
                  // choice without a URL, was handled above.
                  String url = SERVER + GAMES_MENU_URLS[((javax.microedition.lcdui.List) pDisplayable).getSelectedIndex()];
                  String s = url + "&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid;
                  if (_midlet.platformRequest(s))
                  {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
               }
            }
         }
         else if (_state == ENTER_SMS_NUMBER_STATE)
         {
            // The SMS goes out on a separate thread, this class's run, so the UI thread can show
            // the wait screen and accept Cancel.
            if (pCommand == CMD_OK)
            {
               javax.microedition.lcdui.TextBox screen = (javax.microedition.lcdui.TextBox) pDisplayable;
               _smsNumber = screen.getString();
               _state = SMS_WAIT_STATE;
               javax.microedition.lcdui.Form waitScreen = new javax.microedition.lcdui.Form("PLEASE WAIT");
               waitScreen.append("Sending SMS to " + _smsNumber + "...");
               waitScreen.addCommand(CMD_CANCEL);
               showScreen(waitScreen);
               // Set before the thread starts, so run sees true unless the user cancels first.
               _waitingForSms = true;
               (new java.lang.Thread(this)).start();
            }
            else // (pCommand == CMD_CANCEL)
            {
               show();
            }
         }
         else if (_state == ENTER_EMAIL_STATE)
         {
            if (pCommand == CMD_OK)
            {
               javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) pDisplayable;
               javax.microedition.lcdui.TextField toField = (javax.microedition.lcdui.TextField) form.get(0);
               javax.microedition.lcdui.TextField fromField = (javax.microedition.lcdui.TextField) form.get(1);
               // An empty To field does nothing and leaves the form up; From is optional and, when
               // given, is kept in _thisEmail.
               if (toField.getString().trim().length() > 0)
               {
                  String url = SERVER + "/wap/email.html?to=" + toField.getString().trim();
                  if (fromField.getString().trim().length() > 0)
                  {
                     _thisEmail = fromField.getString().trim();
                     url += "&from=" + _thisEmail;
                  }
                  url += "&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid;
                  if (_midlet.platformRequest(url))
                  {
                     saveExit();
                     _midlet.notifyDestroyed();
                  }
                  // Persists the sender email, which may have changed, so the form prefills it
                  // next time.
                  saveRecordStore();
                  _alertString = "Sending email!";
                  show();
               }
            }
            else // (pCommand == CMD_CANCEL)
            {
               show();
            }
         }
         else if (_state == SMS_WAIT_STATE)
         {
            // Any command on the wait screen ends the wait: run still sends the SMS but no longer
            // shows the result.
            _waitingForSms = false;
            show();
         }
         else
         {
            show();
         }
      }
      catch (java.lang.Exception e)
      {
         // Any exception from a handler leads to the error screen, where the next command ends the
         // game.
         e.printStackTrace();
         showErrorScreen(e);
      }
   }

   private final void showTellAFriendSmsScreen()
   {
      _state = ENTER_SMS_NUMBER_STATE;
      // Phone-number box, up to 20 characters.
      javax.microedition.lcdui.TextBox screen = new javax.microedition.lcdui.TextBox("PHONE #", "", 20, javax.microedition.lcdui.TextField.PHONENUMBER);
      screen.addCommand(CMD_OK);
      screen.addCommand(CMD_CANCEL);
      
      showScreen(screen);
   }

   private final void showTellAFriendEmailScreen()
   {
      _state = ENTER_EMAIL_STATE;
      javax.microedition.lcdui.Form screen = new javax.microedition.lcdui.Form("SEND EMAIL:");
      screen.append(new javax.microedition.lcdui.TextField("To", "", 50, javax.microedition.lcdui.TextField.EMAILADDR));
      // Prefilled with the stored sender email.
      screen.append(new javax.microedition.lcdui.TextField("From (optional)", _thisEmail, 50, javax.microedition.lcdui.TextField.EMAILADDR));
      screen.addCommand(CMD_OK);
      screen.addCommand(CMD_CANCEL);
      
      showScreen(screen);
   }

   private final void showTellAFriendMenu()
   {
      _state = TELL_A_FRIEND_MENU_STATE;
      javax.microedition.lcdui.List list = new javax.microedition.lcdui.List("TELL A FRIEND", javax.microedition.lcdui.List.IMPLICIT, TELL_A_FRIEND_MENU_CHOICES, null);
      list.setFitPolicy(javax.microedition.lcdui.Choice.TEXT_WRAP_ON);
      showScreen(list);
   }

   public void run()
   {
      //run send sms thread
      if (_state == SMS_WAIT_STATE)
      {
         try
         {
            // The number goes as entered: one with its own + stays international, a local one local.
            String addr = "sms://" + _smsNumber;
            javax.wireless.messaging.MessageConnection sender = (javax.wireless.messaging.MessageConnection) javax.microedition.io.Connector.open(addr);
            try
            {
               javax.wireless.messaging.TextMessage msg = (javax.wireless.messaging.TextMessage) sender.newMessage("text");
               msg.setPayloadText(SERVER + "/wapdir/Application/" + _productId + "/" + "?src=sms_friend&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid);
               sender.send(msg);
            }
            finally
            {
               // Closed in finally so a failed send still releases the connection before the error
               // alert.
               sender.close();
            }
            
            // The result alert appears only while the user is still waiting; show then returns to
            // the main menu.
            if (_waitingForSms)
            {
               _alertString = "SMS sent!";
               show();
            }
         }
         catch (java.lang.Exception ex)
         {
            if (_waitingForSms)
            {
               _alertString = "SMS not sent.\nError: " + ex.getMessage();
               show();
            }
         }
      }
   }

   private final void showErrorScreen(java.lang.Exception ex)
   {
      _state = ERROR_STATE;
      ex.printStackTrace();
      
      javax.microedition.lcdui.Form errorForm = new javax.microedition.lcdui.Form("ERROR");
      errorForm.append("Sorry, an error has occurred. Please try again later.");
      errorForm.addCommand(CMD_OK);
      showScreen(errorForm);
   }

   private final void showScreen(javax.microedition.lcdui.Displayable pDisplayable)
   {
      // Registering this listener on every screen is what lets commandAction drive all navigation.
      pDisplayable.setCommandListener(this);
      
      if (_alertString == null)
      {
         javax.microedition.lcdui.Display.getDisplay(_midlet).setCurrent(pDisplayable);
      }
      else
      {
         javax.microedition.lcdui.Alert alert = new javax.microedition.lcdui.Alert(MOBILE_RATED, _alertString, _alertImage, null);
         // FOREVER keeps the alert up until dismissed, after which the display switches to
         // pDisplayable.
         alert.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
         javax.microedition.lcdui.Display.getDisplay(_midlet).setCurrent(alert, pDisplayable);
         _alertString = null;
         _alertImage = null;
      }
   }
   
      /**
       * Requires the MIDlet passed to the constructor to be a RUSK; runs its old_con, then its
       * old_sa.
       */
      public final void callStartApp() throws javax.microedition.midlet.MIDletStateChangeException
      {
         ((RUSK) _midlet).old_con();
         ((RUSK) _midlet).old_sa();
      }

      /**
       * Passes the flag on to the RUSK's destroyApp2.
       */
      public final void callDestroyApp2(boolean pUnconditional)
      {
         ((RUSK) _midlet).destroyApp2(pUnconditional);
      }
}
