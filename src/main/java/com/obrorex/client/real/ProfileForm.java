/*
 * Shows a profile as an editable LCDUI form and posts the edited values back through
 * ConnectionManager. A mode-1 instance shows a loading notice; whoever creates it must then call
 * run. run fetches the profile markup or takes it from the caller, splits it with parseFields, and
 * builds text fields, choice groups and date fields, which it keeps in fields. buildData turns
 * those fields back into tagged text, and commandAction compares that text with originalData to
 * detect edits. On OK, or on Ja after Zurück, commandAction starts a mode-0 instance on its own
 * thread to post the data; that instance leaves to the canvas, or returns to its editor if the
 * post fails.
 */
package com.obrorex.client.real;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * In mode 1 it loads the profile and shows it as a form. In any other mode it posts delayedData
 * and then leaves, or shows its editor again when the post fails.
 */
public final class ProfileForm extends Form implements Runnable, CommandListener {
  private Command backCommand;
  private Command okCommand;
  private Command yesCommand;
  private Command noCommand;

  private TextField textField;
  private ChoiceGroup choiceGroup;

  /**
   * Profile markup supplied by the caller; null makes run fetch it instead.
   */
  private String initialData;
  private Vector items;
  /**
   * Input items stored as pairs: an Integer type code followed by the LCDUI item. Only mode 1
   * creates this.
   */
  private Vector fields;

  /**
   * In mode 1, the snapshot that later buildData output is compared with; in mode 0, the payload
   * to post.
   */
  private String originalData;
  /**
   * Data captured when Zurück found edits; it is posted if Ja is chosen.
   */
  private String newData;

  private MIDlet midlet;
  private Display display;
  private Canvas canvas;

  /**
   * Set by each buildData call; false while any required text field is empty.
   */
  private boolean valid;
  /**
   * Cleared when a required text field arrives with no text.
   */
  private boolean complete;
  /**
   * Cleared as soon as any required text field is read.
   */
  private boolean backAllowed;

  private int mode;
  private boolean hasInitialData;
  // The mode-1 form whose data a mode-0 form posts.
  private ProfileForm editor;

  /**
   * One entry per input field, by its position in fields; 1 marks a required text field.
   */
  private int[] required;

  /**
   * The form shows itself at once with a placeholder that run later replaces. buildData and
   * commandAction need fields, which only mode 1 creates; a mode-0 form registers no commands.
   */
  ProfileForm(Canvas canvas, MIDlet midlet, String initialData, int mode, String delayedData) {
    super("Dein Profil");
    this.mode = mode;

    this.canvas = canvas;
    this.initialData = initialData;
    this.midlet = midlet;

    display = Display.getDisplay(midlet);

    if (mode == 1) {
      complete = true;
      fields = new Vector();
      append("Daten werden geladen...");
    } else {
      append("Daten werden gespeichert...");
      originalData = delayedData;
    }

    display.setCurrent(this);
  }

  /**
   * Splits profile markup into one flat Vector. Each <te>, <tf>, <ml>, <ex> or <da> block adds an
   * Integer type code (0, 1, 2, 3 or 4), followed by the body extractTag returns for it; an <ia>
   * block adds its body alone. Parsing stops at the first text that opens no known tag. An empty
   * source yields an empty Vector. Example: <te>a</te><ex>b</ex> gives code 0, body, code 3, body.
   */
  static Vector parseFields(String source) {
    Vector fields = new Vector();

    while (source.length() > 0) {
      if (source.startsWith("<te>")) {
        fields.addElement(new Integer(0));
        fields.addElement(ConnectionManager.extractTag(source, "</te>"));
        // Cuts the source just past the closing tag, so the next pass tests the following block.
        source = source.substring(source.indexOf("</te>") + "</te>".length());
      } else if (source.startsWith("<tf>")) {
        fields.addElement(new Integer(1));
        fields.addElement(ConnectionManager.extractTag(source, "</tf>"));
        source = source.substring(source.indexOf("</tf>") + "</tf>".length());
      } else if (source.startsWith("<ex>")) {
        fields.addElement(new Integer(3));
        fields.addElement(ConnectionManager.extractTag(source, "</ex>"));
        source = source.substring(source.indexOf("</ex>") + "</ex>".length());
      } else if (source.startsWith("<ml>")) {
        fields.addElement(new Integer(2));
        fields.addElement(ConnectionManager.extractTag(source, "</ml>"));
        source = source.substring(source.indexOf("</ml>") + "</ml>".length());
      } else if (source.startsWith("<da>")) {
        fields.addElement(new Integer(4));
        fields.addElement(ConnectionManager.extractTag(source, "</da>"));
        source = source.substring(source.indexOf("</da>") + "</da>".length());
      } else if (source.startsWith("<ia>")) {
        fields.addElement(ConnectionManager.extractTag(source, "</ia>"));
        source = source.substring(source.indexOf("</ia>") + "</ia>".length());
      } else {
        break;
      }

      // Stop when no further closing tag remains
      if (source.indexOf("</") < 0) {
        break;
      }
    }

    return fields;
  }

  public final void run() {
    if (mode == 1) {
      // Fetch profile data
      try {
        String pData;
        // hasInitialData later decides whether leaveForm finishes the quiz canvas or only shows it
        // again.
        if (initialData == null) {
          hasInitialData = false;

          pData = ConnectionManager.request(
            "<i>" + ConnectionManager.getSavedInstallId() + "</i>",
            ConnectionManager.resolveUrl("pr"),
            true, true
          );
        } else {
          hasInitialData = true;
          pData = initialData;
        }

        items = parseFields(pData);
        // Removes the loading notice that the constructor appended.
        delete(0);
      } catch (Exception send_error) {
        // Whatever went wrong, we have
        // to return back to the quiz.
        display.setCurrent(canvas);
      }

      // An empty parse shows an error line, but the form still gets its commands below.
      if (items != null && items.size() == 0) {
        append("Datenübertragungsfehler");
      }

      // A failed request or parse leaves items null, so no form is built and the canvas shown by
      // the catch stays current.
      if (items != null) {
        backAllowed = true;
        // One slot per pair in items is at least one slot per input field. Text items use a pair
        // but add no field, and <ia> bodies add no field.
        required = new int[items.size()/2];

        for (int index = 0, itemType; index < items.size(); index+=2) {

          int ofs = index;
          // A quiz item (<ia>) is a lone body with no type code: it is passed over, one element.
          if (!(items.elementAt(ofs) instanceof Integer)) {
            index--;
            continue;
          }
          if ((itemType = ((Integer) items.elementAt(ofs++)).intValue()) == 0) {

            // Plain text item
            append((String) items.elementAt(ofs));

          } else if (itemType == 1) {

            // Text field
            String[] data = ConnectionManager.splitOn((String) items.elementAt(ofs), ';');

            // The body is label;text;maxSize;NUM or ANY, with an optional fifth part that marks
            // the field required. Example: Alter;;3;NUM;x gives a required numeric field of up to
            // 3 characters.
            if (data[3].equals("NUM")) {
              textField = new TextField(
                data[0], data[1],
                Integer.parseInt(data[2]),
                TextField.NUMERIC
              );
            } else if (data[3].equals("ANY")) {
              textField = new TextField(
                data[0], data[1],
                Integer.parseInt(data[2]),
                TextField.ANY
              );
            }

            if (data.length == 5) {
              backAllowed = false;
              // fields.size()/2 is the index this field is about to get. With two input fields
              // already stored, this marks required[2], which buildData reads back as
              // required[i/2].
              required[fields.size()/2] = 1;

              if (data[1].length() == 0) {
                // If a required field arrives empty, backAllowed and complete are both false, so
                // the form offers only OK.
                complete = false;
              }
            }

            fields.addElement(new Integer(1));
            fields.addElement(textField);
            append(textField);

          } else if (itemType == 3) {

            // Exclusive multiple choice
            String[] data = ConnectionManager.splitOn((String) items.elementAt(ofs), ';');
            // The body is the label, then the options, then the selected index or an empty string.
            // Example: Label;m;w;1 adds m and w and selects w.
            choiceGroup = new ChoiceGroup(data[0], ChoiceGroup.EXCLUSIVE);

            int i = 1;
            while (i < data.length - 1) {
              choiceGroup.append(data[i++], null);
            }

            if (data[i].length() > 0) {
              choiceGroup.setSelectedIndex(Integer.parseInt(data[i]), true);
            }

            fields.addElement(new Integer(3));
            fields.addElement(choiceGroup);
            append(choiceGroup);

          } else if (itemType == 2) {

            // Multiple multiple choice
            String[] data = ConnectionManager.splitOn((String) items.elementAt(ofs), ';');
            choiceGroup = new ChoiceGroup(data[0], ChoiceGroup.MULTIPLE);

            int i = 1;
            while (i < data.length - 1) {
              choiceGroup.append(data[i++], null);
            }

            // The last part lists the selected indices, separated by commas. Example:
            // Label;a;b;c;0,2 selects a and c; an empty last part selects nothing.
            String[] selected = ConnectionManager.splitOn(data[i], ',');
            for (int k = 0; k < selected.length; k++) {
              if (selected[k].length() > 0) {
                choiceGroup.setSelectedIndex(Integer.parseInt(selected[k]), true);
              }
            }

            fields.addElement(new Integer(2));
            fields.addElement(choiceGroup);
            append(choiceGroup);

          } else if (itemType == 4) {

            // Date
            String[] data = ConnectionManager.splitOn((String) items.elementAt(ofs), ';');

            // data[1] must be a whole number, optionally negative. parseInt on each single
            // character throws NumberFormatException for any non-digit, and run does not catch it
            // here.
            String timeDate = data[1];

            if (timeDate.length() > 0) {
              if (timeDate.startsWith("-")) {
                timeDate = timeDate.substring(1, timeDate.length());
              }

              // Every remaining character must be a digit
              for (int i = 0; i < timeDate.length(); i++) {
                Integer.parseInt(timeDate.substring(i, i + 1));
              }
            }

            DateField dateField = new DateField(data[0], DateField.DATE);

            Calendar calendar = Calendar.getInstance();
            // When year, month and day are all present, they are set on the calendar directly;
            // otherwise today's date is shown.
            if (data.length >= 4) {
              calendar.set(Calendar.YEAR, Integer.parseInt(data[1]));
              calendar.set(Calendar.MONTH, Integer.parseInt(data[2]));
              calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data[3]));
              dateField.setDate(calendar.getTime());
            } else {
              dateField.setDate(calendar.getTime());
            }

            fields.addElement(new Integer(4));
            fields.addElement(dateField);
            append(dateField);

          }
        }

        backCommand = new Command("Zurück", Command.EXIT, 1);
        okCommand = new Command("OK", Command.SCREEN, 2);

        // Zurück is offered unless some required text field arrived empty.
        if (this.backAllowed || this.complete) {
          addCommand(backCommand);
        }
        addCommand(okCommand);

        setCommandListener(this);
        display.setCurrent(this);

        // The snapshot is taken after the form is filled; commandAction compares later buildData
        // output with it. This call also sets valid.
        originalData = buildData();
      }
    } else {
      // Post profile data
      try {
        // originalData here holds the payload the editor built at OK or Ja.
        ConnectionManager.request(
          originalData, ConnectionManager.resolveUrl("pr"),
          false, true
        );
        // hasInitialData is only set after a successful post.
        if (initialData == null) {
          hasInitialData = false;
        } else {
          hasInitialData = true;
        }
      } catch (Exception send_error) {
        // The edits are kept: the editor comes back with the error as its title, and as nothing
        // counts as saved, its OK (or Ja) posts them again.
        editor.originalData = "";
        editor.setTitle("Datenübertragungsfehler");
        display.setCurrent(editor);
        return;
      }

      // On success the saver leaves, not the editor: it calls the quiz canvas's finish when
      // initialData was given, and otherwise shows the canvas again.
      leaveForm();
    }
  }

  /**
   * buildData runs first on every command, so valid reflects the current input. While a required
   * text field is empty, every command, Zurück and Nein included, only sets the warning title.
   */
  public final void commandAction(Command command, Displayable tab) {
    String actualData = buildData();
    if (valid) {
      if (command.equals(okCommand)) {
        // Unchanged data leaves without posting. Changed data becomes the new snapshot, and a
        // mode-0 form posts it on its own thread; that form shows itself from its constructor.
        if (!originalData.equals(actualData)) {
          originalData = actualData;
          ProfileForm saver = new ProfileForm(canvas, midlet, initialData, 0, originalData);
          // editor must be set before start, because the saver's failure path writes to it.
          saver.editor = this;
          Thread sender = new Thread(saver);
          sender.start();
        } else {
          leaveForm();
        }
      } else if (command.equals(backCommand)) {
        newData = actualData;
        if (!newData.equals(originalData)) {
          // The input items leave the screen, but fields still holds them, so buildData can still
          // read their values.
          this.removeCommand(backCommand);
          this.removeCommand(okCommand);

          // size is read once, because each delete(0) shifts the remaining items down.
          int size = this.size();
          for (int i = 0; i < size; i++) {
            this.delete(0);
          }

          append("Änderungen speichern?");

          noCommand = new Command("Nein", Command.EXIT, 1);
          yesCommand = new Command("Ja", Command.SCREEN, 2);

          addCommand(yesCommand);
          addCommand(noCommand);
        } else {
          leaveForm();
        }
      } else if (command.equals(noCommand)) {
        leaveForm();
      } else if (command.equals(yesCommand)) {
        // Posts the state captured at Zurück; originalData is left unchanged.
        ProfileForm saver = new ProfileForm(canvas, midlet, initialData, 0, newData);
        saver.editor = this;
        Thread sender = new Thread(saver);
        sender.start();
      }
    } else {
      setTitle("Nicht alle Felder ausgefüllt");
    }
  }

  /**
   * Serializes the input fields in the same tags parseFields splits, prefixed with the install id.
   * It also recomputes valid, which only an empty required text field can clear. Example:
   * <i>id</i><tf>Name;Max</tf><ex>Label;1</ex>.
   */
  private String buildData() {
    StringBuffer buildData = new StringBuffer();

    buildData.append("<i>" + ConnectionManager.getSavedInstallId() + "</i>");
    valid = true;

    for (int i = 0, fieldType; i < fields.size(); i+=2) {
      int ofs = i;

      if ((fieldType = ((Integer) fields.elementAt(ofs++)).intValue()) == 1) {
        // Text field
        buildData.append("<tf>");
        buildData.append(((TextField) fields.elementAt(ofs)).getLabel() + ";");
        buildData.append(((TextField) fields.elementAt(ofs)).getString());
        buildData.append("</tf>");

        String value = ((TextField) fields.elementAt(ofs)).getString();
        if (value.length() == 0 && required[i/2] == 1) {
          valid = false;
        }
      } else if (fieldType == 3) {
        // Exclusive multiple choice
        buildData.append("<ex>");
        buildData.append(((ChoiceGroup) fields.elementAt(ofs)).getLabel() + ";");
        // getSelectedIndex gives -1 when nothing is chosen, and -1 is written as it is.
        buildData.append(((ChoiceGroup) fields.elementAt(ofs)).getSelectedIndex());
        buildData.append("</ex>");
      } else if (fieldType == 2) {
        // Multiple multiple choice
        ChoiceGroup c;
        boolean[] f = new boolean[(c = (ChoiceGroup) fields.elementAt(ofs)).size()];

        c.getSelectedFlags(f);
        buildData.append("<ml>");
        buildData.append(c.getLabel() + ";");

        for (int k = 0; k < f.length; k++) {
          if (f[k]) {
            buildData.append(k + ";");
          }
        }

        // Drops the last ';'. With indices 0 and 2 selected the body is Label;0;2; with none
        // selected, the ';' after the label goes, leaving just Label.
        buildData.deleteCharAt(buildData.length() - 1);
        buildData.append("</ml>");
      } else if (fieldType == 4) {
        // Date field
        try {
          // Any exception here drops this date field from the output, because the opening tag is
          // appended only after setTime succeeds.
          Calendar c = Calendar.getInstance();
          c.setTime(((DateField) fields.elementAt(ofs)).getDate());

          buildData.append("<da>");
          buildData.append(((DateField) fields.elementAt(ofs)).getLabel() + ";");
          buildData.append(c.get(Calendar.YEAR) + "-");

          // Calendar months count from zero, so one is added: a March date is written as 3.
          buildData.append((c.get(Calendar.MONTH) + 1) + "-");
          buildData.append(c.get(Calendar.DAY_OF_MONTH));
          buildData.append("</da>");
        } catch (Exception error) {
          ;
        }
      }
    }

    return buildData.toString();
  }

  /**
   * hasInitialData is true only when the profile came from the caller, and in that case canvas
   * must be a QuizCanvas.
   */
  private void leaveForm() {
    if (hasInitialData) {
      ((QuizCanvas) canvas).finish();
    } else {
      display.setCurrent(canvas);
    }
  }
}
