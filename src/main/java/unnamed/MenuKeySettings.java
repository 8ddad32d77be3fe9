/*
 * Runs a one-time screen that teaches the game its two soft keys and keeps their codes in an RMS
 * record store. paint is called every frame. Its first call loads stored keys and skips the menu
 * if keys were already stored or the lower-cased platform name contains one of the listed makers.
 * After that it clears the screen and shows the left-key page, then after '*' the right-key page,
 * whose confirmation saves both keys and closes the menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class MenuKeySettings {
   public static String titleText = "MenuKey Settings:";
   public static String currentKeyLabel = "Current MenuKey: ";
   public static String pressLeftText = "Press LEFT";
   public static String pressRightText = "Press RIGHT";
   public static String menuKeyNowText = "MenuKey now!";
   public static String confirmHintText = "Press '*' to confirm!";
   public static String enterNewText = "Enter new?";
   public static String yesNoText = "Yes ('*'), No ('#')";
   /**
    * 17 is Graphics.TOP | Graphics.HCENTER, so each string is centred on x with its top at y.
    */
   public static int textAnchor = 17;
   public static boolean showMenu = true;
   public static boolean confirmingNew = false;
   public static boolean leftSelected = true;
   public static boolean firstRun = true;
   public static int screenWidth;
   public static int menuHeight;
   /**
    * Default codes, which loadKeys writes as the first two records of a new store.
    */
   public static int leftKey = -6;
   public static int rightKey = -7;
   public static int blinkTimer = 0;
   public static int pendingKey = 0;
   public static RecordStore recordStore = null;
   public static String recordStoreName = "softkeys";
   public static boolean loadedFromStore = false;

   public static void paint(Graphics graphics) {
      if (firstRun) {
         firstRun = false;
         loadKeys();
         if (loadedFromStore) {
            showMenu = false;
         }

         String platform = System.getProperty("microedition.platform");
         platform = platform.toLowerCase();
         if (platform.indexOf("nokia") != -1
            || platform.indexOf("sony") != -1
            || platform.indexOf("samsung") != -1
            || platform.indexOf("mpp") != -1) {
            showMenu = false;
         }
      }

      if (Canvas.KEY_STAR == pendingKey) {
         // Confirming a key writes pendingKey back into GameCanvas.lastKey. If pendingKey were '*', the
         // next frame would read it as another '*' and skip a step.
         pendingKey = -999;
      }

      GameRenderer.initRenderer();
      graphics.setFont(GameRenderer.font);
      screenWidth = GameRenderer.screenWidth;
      menuHeight = GameRenderer.screenHeight + GameRenderer.hudHeight;
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 1000 * 10, 1000 * 10);
      graphics.setColor(255, 255, 255);
      // blinkTimer cycles through 0 to 10, so prompts drawn while it is below 5 show in five
      // frames out of eleven.
      if (++blinkTimer > 10) {
         blinkTimer = 0;
      }

      // Answering '*' reopens the key menu with lastKey reset to pendingKey, while '#' just
      // dismisses the question.
      if (confirmingNew) {
         graphics.drawString(enterNewText, screenWidth / 2, 10, textAnchor);
         graphics.drawString(yesNoText, screenWidth / 2, 30, textAnchor);
         if (GameCanvas.lastKey == Canvas.KEY_STAR) {
            showMenu = true;
            confirmingNew = false;
            GameCanvas.lastKey = pendingKey;
         }

         if (GameCanvas.lastKey == Canvas.KEY_POUND) {
            confirmingNew = false;
         }
      }

      if (showMenu) {
         graphics.drawString(titleText, screenWidth / 2, 10, textAnchor);
         if (leftSelected) {
            paintLeftKey(graphics);
         } else {
            paintRightKey(graphics);
         }
      }
   }

   /**
    * Until '*' is pressed, leftKey is overwritten with the latest key code every frame, so the
    * last key before '*' is the one kept. The blinking prompt shows only while leftKey still
    * equals pendingKey, that is, before another key has arrived.
    */
   public static void paintLeftKey(Graphics graphics) {
      graphics.drawString(currentKeyLabel + String.valueOf(leftKey), screenWidth / 2, 30, textAnchor);
      if (blinkTimer < 5 && leftKey == pendingKey) {
         graphics.drawString(pressLeftText, screenWidth / 2, 50, textAnchor);
         graphics.drawString(menuKeyNowText, screenWidth / 2, 70, textAnchor);
      }

      if (leftKey != pendingKey) {
         graphics.drawString(confirmHintText, screenWidth / 2, 90, textAnchor);
      }

      if (GameCanvas.lastKey == Canvas.KEY_STAR) {
         leftSelected = false;
         // Resetting lastKey stops the confirming '*' from being taken as the right key on the
         // next frame.
         GameCanvas.lastKey = pendingKey;
      } else {
         leftKey = GameCanvas.lastKey;
      }
   }

   public static void paintRightKey(Graphics graphics) {
      graphics.drawString(currentKeyLabel + String.valueOf(rightKey), screenWidth / 2, 30, textAnchor);
      if (blinkTimer < 5 && rightKey == pendingKey) {
         graphics.drawString(pressRightText, screenWidth / 2, 50, textAnchor);
         graphics.drawString(menuKeyNowText, screenWidth / 2, 70, textAnchor);
      }

      if (rightKey != pendingKey) {
         graphics.drawString(confirmHintText, screenWidth / 2, 90, textAnchor);
      }

      // Confirming saves both keys, closes the menu and returns the selection to the left page for
      // any later run.
      if (GameCanvas.lastKey == Canvas.KEY_STAR) {
         saveKeys();
         showMenu = false;
         confirmingNew = false;
         leftSelected = true;
         Player2.action = 0;
      } else {
         rightKey = GameCanvas.lastKey;
      }
   }

   /**
    * A new store gets the current left and right codes as records 1 and 2, since RMS numbers the
    * first record 1. An existing store is read back from those ids. Any failure is printed and
    * leaves any key not yet read at its current value.
    */
   public static synchronized void loadKeys() {
      try {
         recordStore = RecordStore.openRecordStore(recordStoreName, true);
         if (recordStore.getNumRecords() < 1) {
            byte[] data = GameRenderer.intToBytes(leftKey);
            recordStore.addRecord(data, 0, data.length);
            data = GameRenderer.intToBytes(rightKey);
            recordStore.addRecord(data, 0, data.length);
         } else {
            loadedFromStore = true;
            leftKey = GameRenderer.bytesToInt(recordStore.getRecord(1));
            rightKey = GameRenderer.bytesToInt(recordStore.getRecord(2));
         }

         recordStore.closeRecordStore();
      } catch (Exception ex) {
         System.out.println("RMS_SK_Error: " + ex.toString());
      }
   }

   /**
    * setRecord needs records 1 and 2 to exist. Within paint, loadKeys runs on the first call,
    * before any page can confirm. Failures are only printed.
    */
   public static void saveKeys() {
      try {
         recordStore = RecordStore.openRecordStore(recordStoreName, true);
         byte[] data = GameRenderer.intToBytes(leftKey);
         recordStore.setRecord(1, data, 0, data.length);
         data = GameRenderer.intToBytes(rightKey);
         recordStore.setRecord(2, data, 0, data.length);
         recordStore.closeRecordStore();
      } catch (Exception ex) {
         System.out.println("RMS_SK_Error: " + ex.toString());
      }
   }
}
