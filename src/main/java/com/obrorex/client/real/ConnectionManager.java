/*
 * Runs a background thread that, each time a canvas is attached, checks whether enough time has
 * passed since the last sync and, if so, contacts a server, shows its reply and hands control back
 * to a QuizCanvas. Requests are tag-wrapped text that applyKeyCipher shifts and convertBase
 * rewrites in a 256-character digit set before an HttpPostThread posts them. Replies take the
 * reverse path when cipherEnabled is set. The install id, retry count, elapsed time and pending
 * info persist in one record-store record that saveState rewrites after each change. Static
 * helpers split <g>/<b> markup into font/text pairs and wrap them into positioned pieces.
 */
package com.obrorex.client.real;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import com.obrorex.client.MidletRegistry;
import unnamed.RUSK;

public final class ConnectionManager
  extends Thread
{
  /**
   * Taken from the id parameter of key.txt's first line, and sent as <di> only while no install id
   * is known.
   */
  private String clientId;
  /**
   * The five characters after "&game=" in the configured URL, added as <gi> to every payload while
   * non-null.
   */
  private String gameCode;
  /**
   * Seeded with the time at class load and read only by randomDigit.
   */
  private static Random random = new Random(System.currentTimeMillis());
  private MIDlet midlet;
  private Display display;
  private QuizCanvas screen;
  private Canvas canvas;
  /**
   * Configured URL up to "?id="; it is both the request target and the prefix used by resolveUrl.
   */
  private static String baseUrl;
  /**
   * Id read from the <i> tag of the first reply; null means none yet, and it is stored as "" in
   * the record.
   */
  private static String savedInstallId;
  /**
   * Milliseconds measured by resumeFrom, sent as <t> on the next sync and then reset to 0.
   */
  private long timeOffset;
  /**
   * Remaining connection attempts: reset to 2 after each successful sync and decremented by
   * handleError, whose next failure at 0 ends the MIDlet. At 0 it also triggers showAdNotice. Only
   * its low byte is stored.
   */
  private int retryCount;
  /**
   * Comma lists taken from a reply's <ei> tag; while non-null, the next payload carries their
   * values and the field is cleared.
   */
  private static String pendingInfo;
  /**
   * Time of construction or of the last resumeFrom; run measures the sync delay from here.
   */
  private long lastSync;
  /**
   * Used only as a monitor: run waits on it and attachCanvas notifies it.
   */
  private Object canvasAttached = new Vector();
  
  /**
   * Digit set for both the key cipher and the base conversion. A character's value is its index,
   * so any change to this string changes every encoded message.
   */
  private static String alphabet = "1234567890abcdefghijklmnopqrstuvwxyzäöüßABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ .,-!?{}[]&%$§()/=_:;#*+~'€@<>|^°\r\n\t\"";
  static final Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  /**
   * layoutLines compares fonts by identity with this one to raise large bold pieces.
   */
  static final Font largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
  /**
   * When false, replies are returned as received; outgoing payloads are encoded regardless.
   */
  static boolean cipherEnabled = true;
  /**
   * Milliseconds since lastSync required before the first sync; key.txt can lower this value but
   * never raise it.
   */
  private int shortDelay = 60000;
  /**
   * Delay used for every sync after the first, with the same lowering-only rule.
   */
  private int longDelay = 300000;

  public ConnectionManager(MIDlet midlet)
  {
    this.midlet = midlet;
    this.display = Display.getDisplay(midlet);
    // Starting lastSync here makes the first sync wait shortDelay from startup.
    this.lastSync = System.currentTimeMillis();
    loadState();
    loadConfig();
  }
  
  public final void run()
  {
    // Selects shortDelay until one sync has run and longDelay after that.
    boolean firstRound = true;
    for (;;)
    {
      try {
        for (;;)
        {
          synchronized (this.canvasAttached)
          {
            // Blocks until attachCanvas notifies, so each attach triggers one check. After the
            // delay has expired, nothing happens until the next attach.
            this.canvasAttached.wait();
            long delay;
            if (firstRound)
            {
              delay = this.shortDelay;
            }
            else
            {
              delay = this.longDelay;
            }
            // With shortDelay 60000, an attach 70000 ms after startup syncs because 70000 > 60000;
            // an attach at 50000 ms just waits again.
            if (System.currentTimeMillis() - this.lastSync > delay)
            {
              firstRound = false;

              showAdNotice();

              // A message-less QuizCanvas in mode 3 stays on screen while the blocking request
              // runs.
              QuizCanvas waitScreen = new QuizCanvas(this, null, 3);
              this.display.setCurrent(waitScreen);
              sleep(0L);
              String response;
              // The first contact identifies by clientId and keeps the <i> value from the reply;
              // later contacts send only that id.
              if (savedInstallId == null)
              {
                response = request(buildPayload(null, this.clientId, null, null, this.timeOffset, null), baseUrl, true, true);
                savedInstallId = extractTag(response, "</i>");
              }
              else
              {
                response = request(buildPayload(savedInstallId, null, null, null, this.timeOffset, null), baseUrl, true, true);
              }
              // The elapsed time has just been sent, so clearing it keeps the next payload from
              // repeating it.
              this.timeOffset = 0L;
              pendingInfo = extractTag(response, "</ei>");
              String message = extractTag(response, "</w>");
              showMessage(message);
              // A completed sync restores the full retry budget and persists it together with the
              // new id and pendingInfo.
              this.retryCount = 2;
              saveState();
              sleep(3000L);
              // screen is the canvas that showMessage just created.
              this.screen.onAnswerReady();
            }
          }
        }
      }
      catch (SecurityException e) {
        handleError(0);
      } catch (Exception e) {
        handleError(1);
      }
    }
  }
  
  /**
   * The stored canvas is what resumeFrom shows again. The method returns false only if notifying
   * throws.
   */
  public final boolean attachCanvas(Canvas canvas)
  {
    this.canvas = canvas;
    try { synchronized (this.canvasAttached) {
        this.canvasAttached.notify();
      }
      return true; } catch (Exception e) {}
    return false;
  }

  
  private void showAdNotice()
    throws Exception
  {
    // The notice appears only when no retries remain. Its <hg>v3</hg> suffix gives headerVersion
    // 3, and parseSegments strips it from the displayed text.
    if (this.retryCount == 0) {
      showMessage("Die Spiele von Nordwind sind werbefinanziert.\nDaher wird um Dein Einverständnis zum Verbindungsaufbau gebeten.<hg>v3</hg>");
      sleep(5000L);
    }
  }
  
  /**
   * errorType 0 (security) selects text variant 1 and anything else selects variant 0. Starting
   * from 2 retries, the first error announces two attempts and leaves 1, the second announces one
   * and leaves 0, and the third announces the end and exits after 4 seconds.
   */
  private void handleError(int errorType)
  {
    try
    {
      StringBuffer buffer = new StringBuffer();
      if (errorType == 0) {
        buffer.append(buildErrorText(1));
      }
      else
      {
        buffer.append(buildErrorText(0));
      }
      showMessage(buffer.append("<hg>v3</hg>").toString());
      if (this.retryCount == 0)
      {
        saveState();
        sleep(4000L);
        exitApp(this.midlet, false);
      }
      else
      {
        this.retryCount -= 1;
        saveState();
        sleep(4000L);
        this.screen.onAnswerReady();
      }
    } catch (Exception e) {}
  }
  
  /**
   * Requires the MIDlet to be a RUSK, because the cast otherwise throws ClassCastException.
   */
  private static void exitApp(MIDlet midlet, boolean unconditional)
    throws Exception
  {
    MidletRegistry.destroyMidlet(midlet, unconditional);
    RUSK app = (RUSK)midlet;
    app.notifyDestroyed2();
  }
  
  private void showMessage(String message)
  {
    // A message containing "</ia>" gets mode 5 and any other gets mode 2. The canvas is kept in
    // screen for later onAnswerReady calls.
    if (message.indexOf("</ia>") >= 0)
    {
      this.screen = new QuizCanvas(this, message, 5);
    }
    else
    {
      this.screen = new QuizCanvas(this, message, 2);
    }
    this.display.setCurrent(this.screen);
  }
  
  // pendingInfo has the form "systemKey,systemKey;appKey,appKey"
  private String collectSystemInfo()
  {
    // pendingInfo must contain ";". For "a,b;c", system properties a and b are read first, then
    // app property c.
    String[] systemKeys = splitOn(pendingInfo.substring(0, pendingInfo.indexOf(";")), ',');
    String[] appKeys = splitOn(pendingInfo.substring(pendingInfo.indexOf(";") + 1, pendingInfo.length()), ',');
    
    StringBuffer buffer = new StringBuffer();
    buffer.append("<ei>");
    int i = 0;
    while (i < systemKeys.length)
    {
      // Each value is followed by a newline, and an absent property appends the text "null".
      buffer.append(new StringBuffer().append(System.getProperty(systemKeys[i])).append("\n").toString());
      i++;
    }
    i = 0;
    while (i < appKeys.length)
    {
      buffer.append(new StringBuffer().append(this.midlet.getAppProperty(appKeys[i])).append("\n").toString());
      i++;
    }
    buffer.append("</ei>");
    // Clearing and saving here means the info is sent once, even if the request carrying it later
    // fails.
    pendingInfo = null;
    saveState();
    return buffer.toString();
  }
  
  private String buildDeviceInfo()
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append("<js>").append(this.midlet.getAppProperty("MIDlet-Jar-Size")).append("</js>");
    buffer.append("<pf>").append(System.getProperty("microedition.platform")).append("</pf>");
    
    return buffer.toString();
  }
  
  private void loadState()
  {
    RecordStore store = null;
    try
    {
      // Opening with create set makes the store exist for saveState's delete.
      store = RecordStore.openRecordStore("obrorex", true);
      RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
      
      // Stays 2 when the store has no record.
      this.retryCount = 2;
      // Every record is read in turn, so the last one wins; saveState keeps only one.
      while (enumeration.hasNextElement())
      {
        byte[] record = enumeration.nextRecord();
        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
        DataInputStream in;
        // Field order must match saveState: UTF id, one byte of retries, a long offset, and UTF
        // info.
        savedInstallId = (in = new DataInputStream(bytes)).readUTF();
        if (savedInstallId.equals("")) {
          savedInstallId = null;
        }
        this.retryCount = in.read();
        this.timeOffset = in.readLong();
        pendingInfo = in.readUTF();
        if (pendingInfo.equals("")) {
          pendingInfo = null;
        }
        in.close();
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      // Any read failure deletes the store, so the next start begins with defaults.
      try
      {
        if (store != null) {
          store.closeRecordStore();
        }
        RecordStore.deleteRecordStore("obrorex");
      }
      catch (Exception e2) {}
    }
  }
  
  private void saveState()
  {
    RecordStore store = null;
    try
    {
      // Deleting first leaves exactly one record. If the delete throws, the outer catch skips
      // writing.
      RecordStore.deleteRecordStore("obrorex");
      
      store = RecordStore.openRecordStore("obrorex", true);
      
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      if (savedInstallId != null) {
        out.writeUTF(savedInstallId);
      } else {
        out.writeUTF("");
      }
      out.write(this.retryCount);
      out.writeLong(this.timeOffset);
      if (pendingInfo != null) {
        out.writeUTF(pendingInfo);
      } else {
        out.writeUTF("");
      }
      out.close();
      
      store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      try
      {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception e2) {}
    }
  }

  // key.txt lines: server URL with id and game, short delay, long delay, cipher switch
  private void loadConfig()
  {
    // Characters are gathered until '\n' or end of stream, with '\r' dropped. A parse error stops
    // reading silently and keeps what was already set.
    try
    {
      InputStream stream = getClass().getResourceAsStream("/key.txt");
      InputStreamReader reader = new InputStreamReader(stream);
      StringBuffer line = new StringBuffer();
      int lineNo = 0;
      String firstLine = "";
      for (;;)
      {
        int ch;
        if ((ch = reader.read()) != 10 && ch != -1)
        {
          if (ch != 13) {
            line.append((char)ch);
          }
          continue;
        }
        if (lineNo == 0)
        {
          firstLine = line.toString();
          // For a first line U?id=C&game=GGGGG, baseUrl becomes U, clientId C (up to the first
          // '&') and gameCode GGGGG.
          baseUrl = line.toString().substring(0, line.toString().indexOf("?id="));
          this.clientId = line.toString().substring(line.toString().indexOf("?id=") + 4, line.toString().indexOf("&"));
          this.gameCode = line.toString().substring(line.toString().indexOf("&game") + 6, line.toString().indexOf("&game") + 11);
        }
        else if (lineNo == 1)
        {
          int value;
          // The absolute value is taken, and it is used only when smaller. A line of "-30000"
          // gives 30000, which replaces 60000.
          if ((value = Math.abs(Integer.parseInt(line.toString()))) < this.shortDelay) {
            this.shortDelay = value;
          }
        }
        else if (lineNo == 2)
        {
          int value;
          if ((value = Math.abs(Integer.parseInt(line.toString()))) < this.longDelay) {
            this.longDelay = value;
          }
        }
        else if ((lineNo == 3) && 
          (Integer.parseInt(line.toString()) == 0) && 
          ("http://ads.example/02/pa?id=CLIENT_ID&game=lib_z".equals(firstLine))) {
          cipherEnabled = false;
        }
        // This check follows the line handling, so a last line with no trailing newline is still
        // applied.
        if (ch == -1)
        {
          reader.close();
          return;
        }
        line.setLength(0);
        lineNo++;
      }
    }
    catch (Exception e) {}
  }
  
  private static final String transcode(String text, boolean encode)
  {
    // Holds characters 0 to 255, so encoding turns alphabet digits into byte-valued characters and
    // decoding reverses it.
    String bytes = "";
    for (int j = 0; j < 256; j++) {
      bytes = new StringBuffer().append(bytes).append((char)j).toString();
    }
    if (encode) {
      return convertBase(text, alphabet, bytes);
    }
    return convertBase(text, bytes, alphabet);
  }
  

  // Shifts every character within the alphabet by the matching key character
  private static final String applyKeyCipher(String text, boolean encrypt)
  {
    String str = "";
    String key = "VQ324fgid";
    int k;
    int[] shifts = new int[k = key.length()];
    // Each key character's shift is its index in alphabet.
    for (int i = 0; i <= k - 1; i++) {
      for (int m = 0; m <= alphabet.length() - 1; m++) {
        if (key.charAt(i) == alphabet.charAt(m)) {
          shifts[i] = m;
        }
      }
    }
    int i = 0;
    // Characters absent from alphabet are left out of the output and do not advance the key
    // position, which wraps after the last key character.
    for (int m = 0; m <= text.length() - 1; m++) {
      for (int j = 0; j <= alphabet.length() - 1; j++) {
        if (text.charAt(m) == alphabet.charAt(j))
        {
          if (i == k) {
            i = 0;
          }
          int n;
          if (encrypt) {
            // Encryption adds the shift modulo the alphabet length and decryption subtracts it. An
            // index of 5 with a shift of 10 becomes 15, and decryption of 15 with the same shift
            // gives 5 again.
            n = (shifts[(i++)] + j) % alphabet.length();
          } else {
            n = (j - shifts[(i++)] + alphabet.length()) % alphabet.length();
          }
          str = new StringBuffer().append(str).append(alphabet.charAt(n)).toString();
          break;
        }
      }
    }
    return str;
  }
  
  // Reads the text as a number in fromAlphabet's base and writes it in toAlphabet's base
  private static final String convertBase(String text, String fromAlphabet, String toAlphabet)
  {
    int i = fromAlphabet.length();
    int j = toAlphabet.length();
    long l1 = text.length();
    
    String str = "";
    // Input longer than 10000 characters overflows this array.
    int[] digits = new int[10000];
    for (int k = 0; k < l1; k++) {
      digits[k] = fromAlphabet.indexOf(text.charAt(k));
    }
    // Each pass long-divides the digit array by the target base. The remainder becomes the next
    // lowest output digit, and the quotient's digits are compacted to the front. For "255" from
    // decimal to hexadecimal digits, the first pass gives quotient 15 and remainder 15 ("f"), the
    // second gives remainder 15 and quotient 0, so the result is "ff".
    do
    {
      int remainder = 0;int m = 0;
      for (int n = 0; n < l1; n++)
      {
        if ((remainder = remainder * i + digits[n]) >= j)
        {
          digits[(m++)] = remainder / j;
          remainder %= j;
        }
        else if (m > 0)
        {
          digits[(m++)] = 0;
        }
      }
      l1 = m;
      str = new StringBuffer().append(toAlphabet.charAt(remainder)).append(str).toString();
    } while (l1 != 0L);
    return str;
  }
  
  private final String buildErrorText(int variant)
  {
    String str1 = "Verbindungsfehler!\nVerbindung mit Server ist fehlgeschlagen. Bitte Netzqualität für Datenverbindung überprüfen\n";
    String str2 = new StringBuffer().append("Es folgen noch ").append(this.retryCount).append(" Verbindungsversuche.").toString();
    String str3 = "Es folgt noch ein Verbindungsversuch.";
    String str4 = "Das Spiel wird beendet.\nEine Anwendung des Spiels ist erst wieder nach Verbindung mit dem Server möglich.";
    String str5 = "Leider wurde keine Verbindung aufgebaut.\nUm weiter zu spielen, ist eine Server-Verbindung erforderlich.\n";
    String str6 = new StringBuffer().append("In wenigen Augenblicken folgen ").append(this.retryCount).append(" weitere Verbindungsversuche.").toString();
    String str7 = "In wenigen Augenblicken folgt noch ein Verbindungsversuch.";
    String str8 = "Das Spiel wird beendet.";
    // Variant 0 pairs the first text with str2, str3 or str4, and variant 1 pairs str5 with str6,
    // str7 or str8, for retryCount above 1, exactly 1, or 0 or below.
    if ((this.retryCount > 1) && (variant == 0)) {
      return new StringBuffer().append(str1).append(str2).toString();
    }
    if ((this.retryCount > 0) && (variant == 0)) {
      return new StringBuffer().append(str1).append(str3).toString();
    }
    if ((this.retryCount > 1) && (variant == 1)) {
      return new StringBuffer().append(str5).append(str6).toString();
    }
    if ((this.retryCount > 0) && (variant == 1)) {
      return new StringBuffer().append(str5).append(str7).toString();
    }
    if (variant == 0) {
      return new StringBuffer().append(str1).append(str4).toString();
    }
    return new StringBuffer().append(str5).append(str8).toString();
  }

  
  /**
   * The time since startTime is sent as <t> on the next sync. Resetting lastSync restarts the
   * delay, and the attached canvas is shown again.
   */
  final void resumeFrom(long startTime)
  {
    this.lastSync = System.currentTimeMillis();
    this.timeOffset = (System.currentTimeMillis() - startTime);
    saveState();
    this.display.setCurrent(this.canvas);
  }
  
  static String request(String payload, String url, boolean readResponse, boolean waitForResponse)
    throws Exception
  {
    // The payload is key-shifted first, then converted to byte-valued digits.
    String encoded = transcode(applyKeyCipher(payload, true), true);

    HttpPostThread postThread;
    (postThread = new HttpPostThread(encoded, url, readResponse)).start();
    
    // Polls every 100 ms. "-1" is raised as SecurityException and "-2" as a timeout; without
    // waiting, "" returns at once.
    if (waitForResponse)
    {
      while (postThread.getResponse() == null) {
        sleep(100L);
      }
      if (postThread.getResponse().equals("-1")) {
        throw new SecurityException();
      }
      if (postThread.getResponse().equals("-2")) {
        throw new Exception("TimeOut");
      }
      String response = postThread.getResponse();
      
      if ((cipherEnabled) && (readResponse)) {
        response = applyKeyCipher(transcode(response, false), false);
      }
      return response;
    }
    return "";
  }
  
  final String buildPayload(String installId, String deviceId, String imValue, String siValue, long elapsed, String number)
  {
    StringBuffer buffer = new StringBuffer();
    // An install id takes precedence over a device id and imValue over siValue, and a negative
    // elapsed is left out. With install id X, gameCode G and elapsed 0, the payload begins
    // "<i>X</i><gi>G</gi><t>0</t>".
    if (installId != null) {
      buffer.append(new StringBuffer().append("<i>").append(installId).append("</i>").toString());
    } else if (deviceId != null) {
      buffer.append(new StringBuffer().append("<di>").append(deviceId).append("</di>").toString());
    }
    if (this.gameCode != null) {
      buffer.append(new StringBuffer().append("<gi>").append(this.gameCode).append("</gi>").toString());
    }
    if (imValue != null) {
      buffer.append(new StringBuffer().append("<im>").append(imValue).append("</im>").toString());
    } else if (siValue != null) {
      buffer.append(new StringBuffer().append("<si>").append(siValue).append("</si>").toString());
    }
    if (elapsed >= 0L) {
      buffer.append(new StringBuffer().append("<t>").append(elapsed).append("</t>").toString());
    }
    if (number != null) {
      buffer.append(new StringBuffer().append("<nr>").append(number).append("</nr>").toString());
    }
    // Calling collectSystemInfo clears pendingInfo, so building a payload consumes it.
    if (pendingInfo != null) {
      buffer.append(new StringBuffer().append(buildDeviceInfo()).append(collectSystemInfo()).toString());
    }
    else if (System.currentTimeMillis() % 1L == 0L) {
      buffer.append(buildDeviceInfo());
    }
    return buffer.toString();
  }
  
  final MIDlet getMidlet()
  {
    return this.midlet;
  }
  
  static String getSavedInstallId()
  {
    return savedInstallId;
  }
  
  static String extractTag(String text, String closeTag)
  {
    String str1 = null;
    // The open tag comes from the close tag, so "</w>" gives "<w>". First occurrences are used:
    // "<a><w>hi</w>" yields "hi".
    String openTag = new StringBuffer().append("<").append(closeTag.substring(closeTag.indexOf("/") + 1)).toString();
    
    if (text.indexOf(closeTag) < 0) {
      return null;
    }
    text = text.substring(text.indexOf(openTag), text.indexOf(closeTag) + closeTag.length());
    if (text.indexOf(closeTag) > 0) {
      str1 = text.substring(text.indexOf(openTag) + openTag.length(), text.indexOf(closeTag));
    }
    // Empty content is reported as null, like a missing tag.
    if ((str1 != null) && (str1.equals(""))) {
      str1 = null;
    }
    return str1;
  }
  
  // Returns groups of font, text, x and y for every piece of the wrapped text
  static Vector layoutLines(Vector segments, int width, int left, int top, boolean center)
  {
    Vector pending = new Vector();
    Vector result = new Vector();
    
    // Output comes in groups of four. Rows end at a newline, on width overflow or at the last
    // piece, and left is applied only through the centering offset.
    int y = ConnectionManager.largeBoldFont.getHeight() / 2 + top;
    int x = 0;
    int fontIndex = 0;
    int textIndex = 1;
    int lineWidth = 0;
    int rowWidth = 0;
    int rowPieces = 0;
    for (int seg = 0; seg < segments.size(); seg += 2)
    {
      int last = seg;
      pending.addElement(segments.elementAt(last++));
      pending.addElement(segments.elementAt(last));
      // The bound is re-read on each pass, so pieces appended while splitting are laid out within
      // the same outer iteration.
      for (int n = 0; n < pending.size() / 2; n++)
      {
        int lineBreak = 0;
        int splitOff = 0;
        if (fontIndex >= pending.size()) {
          break;
        }
        Font font = (Font)pending.elementAt(fontIndex);
        String text;
        if ((new StringBuffer().append("").append(pending.elementAt(textIndex)).toString().indexOf("\n") != -1)
          && ((text = new StringBuffer().append("").append(pending.elementAt(textIndex)).toString()).indexOf("\n") != -1))
        {
          // Text before the first newline stays in place, and the rest becomes a new pair in the
          // same font. With nothing after the newline, the piece keeps a trailing "\n" that marks
          // the row's end.
          pending.setElementAt(text.substring(0, text.indexOf("\n")), textIndex);
          String tail;
          if ((tail = text.substring(text.indexOf("\n") + 1)).length() > 0)
          {
            pending.addElement(font);
            pending.addElement(tail);
            splitOff = 1;
          }
          else
          {
            if (tail.length() == 0) {
              pending.setElementAt(new StringBuffer().append(pending.elementAt(textIndex)).append("\n").toString(), textIndex);
            }
            splitOff = 0;
          }
          lineBreak = 1;
        }
        if (lineWidth + font.stringWidth((String)pending.elementAt(textIndex)) > width)
        {
          // The part that fits the remaining width stays on this row. The rest becomes a new pair,
          // or is put in front of a tail already split off, joined by a newline.
          String head = fitPrefix((String)pending.elementAt(textIndex), width - lineWidth, font);
          lineWidth = 0;
          if (splitOff != 1)
          {
            pending.addElement(font);
            pending.addElement(((String)pending.elementAt(textIndex)).substring(head.length(), ((String)pending.elementAt(textIndex)).length()));
          }
          else
          {
            pending.setElementAt(new StringBuffer().append(((String)pending.elementAt(textIndex)).substring(head.length(), ((String)pending.elementAt(textIndex)).length())).append("\n").append(pending.elementAt(textIndex + 2)).toString(), textIndex + 2);
          }
          pending.setElementAt(head, textIndex);
          lineBreak = 1;
        }
        else
        {
          lineWidth += font.stringWidth((String)pending.elementAt(textIndex));
        }
        result.addElement(font);
        String piece;
        // Only the drawn copy loses its trailing newline; the pending piece keeps it for the
        // row-end test below.
        if ((piece = (String)pending.elementAt(textIndex)).endsWith(" \n"))
        {
          piece = piece.substring(0, piece.indexOf(" \n"));
        }
        else if (piece.endsWith("\n"))
        {
          piece = piece.substring(0, piece.indexOf("\n"));
        }
        result.addElement(piece);
        result.addElement(new Integer(x));
        if (font != ConnectionManager.largeBoldFont)
        {
          result.addElement(new Integer(y + 1));
        }
        else
        {
          // Large bold pieces are raised by half their height difference over the plain font.
          int shift = ConnectionManager.largeBoldFont.getHeight() - ConnectionManager.plainFont.getHeight();
          result.addElement(new Integer(y + 1 - shift / 2));
        }
        rowWidth += font.stringWidth((String)pending.elementAt(textIndex));
        if ((lineBreak != 1) && (!((String)pending.elementAt(textIndex)).endsWith("\n")) && ((last != segments.size() - 1) || (textIndex != pending.size() - 1)))
        {
          x += font.stringWidth((String)pending.elementAt(textIndex)) + 1;
          rowPieces++;
        }
        else
        {
          if (center)
          {
            // With width 100, rowWidth 60 and left 5, each x in the row gains 25.
            int offset = (width - rowWidth) / 2 + left;
            int lastX;
            // The x values sit every fourth element, going back from size-2 across the row's
            // earlier pieces.
            int firstX = (lastX = result.size() - 2) - 4 * rowPieces;
            for (int k = lastX; k >= firstX; k -= 4)
            {
              result.setElementAt(new Integer(((Integer)result.elementAt(k)).intValue() + offset), k);
              rowPieces = 0;
              rowWidth = 0;
            }
          }
          y += font.getHeight() + 1;
          x = 0;
          lineWidth = 0;
        }
        fontIndex += 2;
        textIndex += 2;
      }
    }
    return result;
  }
  
  private static final String fitPrefix(String text, int maxWidth, Font font)
  {
    if (text == null) {
      return null;
    }
    if (maxWidth == 0) {
      return "";
    }
    int lineCount;
    // The whole text is returned when it is narrower than maxWidth, because the integer division
    // then gives 0.
    if ((lineCount = font.stringWidth(text) / maxWidth + 1) == 1) {
      return text;
    }
    String str1 = "";
    String str2 = "";
    // Words split at spaces and hyphens are appended while the prefix is narrower than maxWidth.
    // The prefix before the last append is returned.
    while (font.stringWidth(str1) < maxWidth)
    {
      str2 = str1;
      int j = str1.length();
      
      if (text.length() <= j) {
        break;
      }
      String rest;
      if (j > 0) {
        rest = text.substring(j);
      } else {
        rest = text;
      }
      int k = rest.indexOf(" ");
      int m = rest.indexOf("-");
      String word;
      if ((k == -1) && (m == -1))
      {
        word = rest;
      }
      else if (k == 0)
      {
        rest.substring(1);
        word = " ";
      }
      else if (((k > 0) && (m < 0)) || ((k < m) && (k > 0)))
      {
        word = rest.substring(0, k);
      }
      else if (m == 0)
      {
        rest.substring(1);
        word = "-";
      }
      else
      {
        word = rest.substring(0, m);
      }
      // A word wider than maxWidth-1 is shortened one character at a time so that part of it still
      // fits.
      for (; font.stringWidth(word) > maxWidth - 1; word = word.substring(0, word.length() - 1)) {}
      if ((str1.indexOf(" ") == 0) && (str1.length() > 1)) {
        str1 = str1.substring(1);
      }
      str1 = new StringBuffer().append(str1).append(word).toString();
      if (str1.length() == 0) {
        return str2;
      }
    }
    return str2;
  }
  
  // Splits text into font and text pairs by its <g> and <b> tags, dropping the <hg> part
  static Vector parseSegments(String text)
  {
    String rest;
    // Carriage returns become spaces, and the first <hg>…</hg> block is removed before splitting.
    if ((rest = text.replace('\r', ' ')).indexOf("<hg>") != -1 && rest.indexOf("</hg>") != -1)
    {
      rest = new StringBuffer().append(rest.substring(0, rest.indexOf("<hg>")))
        .append(rest.substring(rest.indexOf("</hg>") + "</hg>".length(), rest.length())).toString();
    }
    Vector segments = new Vector();
    int largeTagsLength = "<g>".length() + "</g>".length();
    int boldTagsLength = "<b>".length() + "</b>".length();
    while (rest.length() > 0)
    {
      int largeStart = rest.indexOf("<g>");
      int boldStart = rest.indexOf("<b>");
      String part;
      if (largeStart == 0)
      {
        segments.addElement(largeBoldFont);
        part = extractTag(rest, "</g>");
        rest = rest.substring(part.length() + largeTagsLength);
      }
      else if (boldStart == 0)
      {
        segments.addElement(boldFont);
        part = extractTag(rest, "</b>");
        rest = rest.substring(part.length() + boldTagsLength);
      }
      else
      {
        segments.addElement(plainFont);
        // Plain text runs up to the nearer of the next <g> or <b>, or to the end. "x<b>y</b>"
        // gives plain "x" followed by bold "y".
        if (largeStart < boldStart && largeStart != -1 || largeStart > 0 && boldStart == -1)
        {
          part = rest.substring(0, largeStart);
          rest = rest.substring(largeStart, rest.length());
        }
        else if (boldStart < largeStart && boldStart != -1 || boldStart > 0 && largeStart == -1)
        {
          part = rest.substring(0, boldStart);
          rest = rest.substring(boldStart, rest.length());
        }
        else
        {
          part = rest;
          rest = rest.substring(part.length());
        }
      }
      segments.addElement(part);
    }
    return segments;
  }
  
  static int headerVersion(String text)
  {
    String version;
    // Any value other than v1, v2 or v3, or a missing tag, gives 0.
    if ((version = extractTag(text, "</hg>")) != null)
    {
      if (version.equals("v1")) {
        return 1;
      }
      if (version.equals("v2")) {
        return 2;
      }
      if (version.equals("v3")) {
        return 3;
      }
    }
    return 0;
  }

  static String resolveUrl(String path)
  {
    StringBuffer buffer = new StringBuffer();
    String str = baseUrl;
    // Keeps baseUrl up to and including its last '/', so "s/a/b" with path p gives "s/a/p".
    while (str.indexOf("/") != -1)
    {
      buffer.append(str.substring(0, str.indexOf("/") + 1));
      str = str.substring(str.indexOf("/") + 1); }
    buffer.append(path);
    return buffer.toString();
  }
  
  static int randomDigit()
  {
    return Math.abs(random.nextInt()) % 10;
  }
  
  static String[] splitOn(String text, char separator)
  {
    // With n separators the result has n+1 parts and keeps empty ones: "a,,b" gives {"a","","b"},
    // and "" gives {""}.
    int k = text.length();
    int j = 0;
    for (int i = 0; i < k; i++) {
      if (text.charAt(i) == separator) {
        j++;
      }
    }
    String[] parts = new String[j + 1];
    for (int i = 0; i < j + 1; i++) {
      if (i != j)
      {
        parts[i] = text.substring(0, text.indexOf(separator));
        text = text.substring(text.indexOf(separator) + 1, text.length());
      }
      else
      {
        parts[i] = text;
      }
    }
    return parts;
  }
}
