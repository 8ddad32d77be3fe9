/*
 * Reads a classpath resource byte by byte into the shared text buffer, turning each byte into one
 * char.
 */
package unnamed;

import java.io.InputStream;

public class TextLoader {
   public static StringBuffer text;

   public void load(String name) {
      try {
         InputStream in = this.getClass().getResourceAsStream("/" + name);
         // The buffer is replaced before any read, so a missing resource leaves text empty while
         // the error is printed.
         text = new StringBuffer();

         int read;
         while ((read = in.read()) != -1) {
            // '#' in the resource stands for a line break
            if ((char) read == '#') {
               text.append('\n');
               continue;
            }
            text.append((char) read);
         }

         in.close();
      } catch (Exception ex) {
         System.out.println("Fehler textloader");
      }

   }
}
