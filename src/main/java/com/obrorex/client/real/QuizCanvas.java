/*
 * Shows a menu, paged text, an ad placeholder, a phone-number recommend form or a branching quiz
 * on one canvas, and the screen field decides which paint and key branch runs. Text for screens 2
 * and 5 goes through ConnectionManager.parseSegments and layoutLines into a flat list that
 * paintText reads in groups of font, text, x and y, shifted by scrollY, which scroll() changes by
 * scrollSpeed. Quiz items come from ProfileForm.parseFields, and each answer picks the next item
 * by id until an item of type 0 sends the collected answers. goBack then steps through an optional
 * recommend text, an optional profile URL and finally finish(), which hands startTime to the
 * manager and cancels the timer.
 */
package com.obrorex.client.real;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One canvas that switches among five screens by the screen field. Commands are added and removed
 * per screen, and each load of content or the recommend screen starts a RefreshTask timer at 65
 * ms in place of the one before.
 */
final class QuizCanvas extends Canvas implements CommandListener {
    /**
     * menuCommand and backCommand are both EXIT commands, so commandAction tells them apart by
     * object equality, not by type.
     */
    private static final Command menuCommand = new Command("Menü", Command.EXIT, 1);
    private static final Command okCommand = new Command("OK", Command.OK, 1);
    private static final Command backCommand = new Command("Zurück", Command.EXIT, 1);
    private static final Command sendCommand = new Command("Senden", Command.OK, 1);
    private ConnectionManager manager;
    private int screen; //1 menu, 2 show text, 3 ad, 4 recommend, 5 quiz
    private int menuIndex; //1 profile 2 recommend 3 about
    private Display display;
    /**
     * Gates FIRE on screen 2, moving on in submitAnswer and leaving through goBack. It is cleared
     * at each content load and set by onAnswerReady.
     */
    private boolean ready;
    /**
     * Vertical offset added to every line's y when drawing. scroll() keeps it at 0 or below, so
     * content only moves up from its laid-out position.
     */
    private int scrollY;
    /**
     * Pixels per scroll() call: 4 while UP is held, -4 while DOWN is held, and 0 after release.
     */
    private int scrollSpeed;
    /**
     * Recomputed on every paint from the last drawn line, so scroll() clamps against the layout
     * seen in the latest frame.
     */
    private int maxScroll = 1;
    private Timer timer;
    /**
     * Taken when content is loaded or a quiz item changes, and handed to manager.resumeFrom in
     * finish().
     */
    private long startTime;
    /**
     * Flat layout list read four entries at a time as font, text, x and y.
     */
    private Vector lines;
    /**
     * Set only on the about canvas, which goBack returns to when manager is null.
     */
    private QuizCanvas parent;
    private String message;
    /**
     * Digits typed on the recommend screen. A new buffer is created by showRecommend and after
     * each send.
     */
    private StringBuffer input;
    private int textColor;
    private int selectionColor;
    private Image backgroundImage;
    private Image menuImage;
    private Image recommendImage;
    private Image logoImage;
    private boolean highContrast;
    private boolean leftAligned = true;
    
    /**
     * Id of the quiz item to show, matched against field 1 of each item. It starts at 0 and is
     * then taken from the chosen option's target field.
     */
    private int selectedId;
    private Vector items;
    /**
     * Zero-based index of the highlighted option. Number keys 1 to 9 map to 0 to 8.
     */
    private int selected;
    /**
     * Count of option lines of the current item, counted only when the item's type is 1.
     */
    private int optionCount;
    /**
     * Current item split on ';': type, id, alignment flag, text, then pairs of option text and
     * target id from index 4.
     */
    private String[] currentItem;
    /**
     * One slot per item, with -1 meaning not answered. Only slots of 0 or more go into the request
     * built for a type 0 item.
     */
    private int[] answers;
    /**
     * Recomputed by every paintText call. True only when an option line was drawn in the visible
     * band, and DOWN moves the selection only then.
     */
    private boolean selectable;
    /**
     * Set by type 5. When back leaves the menu it picks screen 5 or screen 2 and keeps text-only
     * pages out of the quiz paths.
     */
    private boolean withQuiz;
    private Vector recommendLines;
    /**
     * Extra recommend text read from the content. goBack uses it once and then sets it to null.
     */
    private String nextText;
    /**
     * Profile URL read from the content. goBack passes it once to ProfileForm and then sets it to
     * null.
     */
    private String pendingUrl;
    /**
     * Set to 1 only by goBack, so back on the recommend screen continues with goBack instead of
     * showing the menu.
     */
    private int recommendState = 0;


    /**
     * content is read only by types 2 and 5. A manager of null makes the text indented rather than
     * left-aligned and marks the canvas as the about screen.
     */
    QuizCanvas(final ConnectionManager manager,
            final String content,
            final int type) {
        // type is stored in screen before any branch runs, because loadContent and showRecommend
        // read screen to decide their layout.
        this.screen = type;
        this.manager = manager;
        if (screen == 1) {
            showMenu();
        } else if (screen == 2){
            this.withQuiz = false;
            // Only the about canvas is built with a null manager, so its text is drawn with the
            // extra width/9 indent in paintText.
            if(manager == null) {
                leftAligned = false;
            }
            loadContent(content);
        } else if (screen == 3) {
            try {
                // Type 3 sets no commands and starts no timer. It only loads the logo that paintAd
                // centres.
                logoImage = Image.createImage("/logoObrorex.png");
            } catch (IOException e) {
            }
        } else if (screen == 4) {
            showRecommend("");
        } else if (screen == 5) {
            leftAligned = true;
            this.withQuiz = true;
            loadContent(content);
        }
        setCommandListener(this);
    }

    /**
     * Back, OK and Send act differently per screen, while Menu always returns to the menu and
     * resets the cursor to the first entry.
     */
    public final void commandAction(final Command c, final Displayable disp) {
        if (c.equals(backCommand)) {
            if (screen == 1) {
                if (withQuiz) {
                    screen = 5;
                } else {
                    screen = 2;
                }
                // onAnswerReady both sets ready and swaps back for OK and Menu on screens 2 and 5,
                // so the page is accepted at once after a visit to the menu.
                onAnswerReady();
                repaint();
            } else if (screen == 4) {
                // recommendState 1 means the recommend screen was reached from goBack, so back
                // goes on with goBack (the profile form, or the end) instead of returning to the
                // menu.
                if (recommendState == 1) {
                    goBack();
                } else {
                    screen = 1;
                    showMenu();
                }
            }
        } else if (c.equals(okCommand)) {
            if (screen == 1) {
                onMenuSelect();
            } else if (screen == 2) {
                goBack();
            } else if (screen == 5) {
                submitAnswer();
            }
        } else if (c.equals(sendCommand)) {
            // Send has one handler for every screen, but only showRecommend adds it to the canvas.
            sendNumber();
        } else if (c.equals(menuCommand)) {
            screen = 1;
            showMenu();
        }
    }

    protected final void paint(final Graphics g) {
        if (screen == 1) {
            paintMenuCursor(g);
        } else if (screen == 2) {
            paintText(g);
        } else if (screen == 3) {
            paintAd(g);
        } else if (screen == 4) {
            paintRecommend(g);
        } else if (screen == 5) {
            paintText(g);
        }
    }

    /**
     * Screens 1, 2, 4 and 5 each read keys their own way, and screen 3 ignores all of them.
     */
    protected final void keyPressed (final int keyCode) {
        if (screen == 1) {
            int key;
            // The menu wraps between entries 1 and 3.
            if ((key = getGameAction(keyCode)) == UP) {
                if (menuIndex > 1) {
                    menuIndex = menuIndex - 1;
                } else {
                    menuIndex = 3;
                }
            } else if (key == DOWN) {
                if (menuIndex < 3) {
                    menuIndex = menuIndex + 1;
                } else {
                    menuIndex = 1;
                }
            } else if (key == FIRE) {
                onMenuSelect();
            }
            repaint();
        } else if (screen == 2) {
            int key;
            if ((key = getGameAction(keyCode)) == UP) {
                scrollSpeed = 4;
            } else if (key == DOWN) {
                // Negative speed moves scrollY down, which lifts the text so later lines come into
                // view.
                scrollSpeed = -4;
            } else if (key == FIRE && ready) {
                goBack();
            }
        } else if (screen == 4) {
            // Digits are accepted while the buffer holds fewer than 12, so at most 12 can be
            // typed. Any key in this range clears the previous error message.
            if (input.length() < 12) {
                message = "";
                if (keyCode == Canvas.KEY_NUM0) {
                    input.append("0");
                } else if (keyCode == Canvas.KEY_NUM1) {
                    input.append("1");
                } else if (keyCode == Canvas.KEY_NUM2) {
                    input.append("2");
                } else if (keyCode == Canvas.KEY_NUM3) {
                    input.append("3");
                } else if (keyCode == Canvas.KEY_NUM4) {
                    input.append("4");
                } else if (keyCode == Canvas.KEY_NUM5) {
                    input.append("5");
                } else if (keyCode == Canvas.KEY_NUM6) {
                    input.append("6");
                } else if (keyCode == Canvas.KEY_NUM7) {
                    input.append("7");
                } else if (keyCode == Canvas.KEY_NUM8) {
                    input.append("8");
                } else if (keyCode == Canvas.KEY_NUM9) {
                    input.append("9");
                }
            }
            // Key code -8 removes the last digit, and -10, -5 and 8 send the number, in addition
            // to the Send command.
            if (keyCode == -8) {
                if (input.length() > 0) {
                    input.deleteCharAt(input.length() - 1);
                }
            } else if (keyCode == -10
                    || keyCode == -5
                    || keyCode == 8) {
                sendNumber();
            }
            // UP and DOWN scroll the recommend text even though they also pass through the digit
            // checks above.
            if (getGameAction(keyCode) == UP) {
                scrollSpeed = 4;
            } else if (getGameAction(keyCode) == DOWN) {
                scrollSpeed = -4;
            }
        } else if (screen == 5) {
            int key;
            if ((key = getGameAction(keyCode)) == UP) {
                if (selected > 0) {
                    selected = selected - 1;
                }
                scrollSpeed = 4;
            } else if (key == DOWN) {
                // DOWN stops at the last option and moves only when an option line was visible in
                // the last paint, while UP stops at 0.
                if (selected < optionCount - 1 && selectable == true) {
                    selected = selected + 1;
                }
                scrollSpeed = -4;
            } else if (key == FIRE) {
                submitAnswer();
            } else if (keyCode == Canvas.KEY_NUM1) {
                // Each number key selects its option only when the item has that many options.
                // With optionCount 3, key 4 leaves selected unchanged.
                if (1 <= optionCount) {
                    selected = 0;
                }
            } else if (keyCode == Canvas.KEY_NUM2) {
                if (2 <= optionCount) {
                    selected = 1;
                }
            } else if (keyCode == Canvas.KEY_NUM3) {
                if (3 <= optionCount) {
                    selected = 2;
                }
            } else if (keyCode == Canvas.KEY_NUM4) {
                if (4 <= optionCount) {
                    selected = 3;
                }
            } else if (keyCode == Canvas.KEY_NUM5) {
                if (5 <= optionCount) {
                    selected = 4;
                }
            } else if (keyCode == Canvas.KEY_NUM6) {
                if (6 <= optionCount) {
                    selected = 5;
                }
            } else if (keyCode == Canvas.KEY_NUM7) {
                if (7 <= optionCount) {
                    selected = 6;
                }
            } else if (keyCode == Canvas.KEY_NUM8) {
                if (8 <= optionCount) {
                    selected = 7;
                }
            } else if (keyCode == Canvas.KEY_NUM9) {
                if (9 <= optionCount) {
                    selected = 8;
                }
            }
            repaint();
        }
    }

    /**
     * Stops scrolling when UP or DOWN is released on any screen that scrolls.
     */
    protected final void keyReleased(final int key) {
        if ((screen == 2 || screen == 5 || screen == 4)
                && (getGameAction(key) == UP || getGameAction(key) == DOWN)) {
            scrollSpeed = 0;
        }
    }

    /**
     * Layout depends on getWidth and getHeight, so the canvas size at load time fixes the line
     * breaks until the next load.
     */
    private void loadContent(final String content) {
        //remove commands
        removeCommand(sendCommand);
        removeCommand(menuCommand);
        removeCommand(backCommand);
        removeCommand(okCommand);

        //create content image
        ready = false;
        selectionColor = 0xFFFFFF;
        final int version;
        // The header version chooses the background and colours: 1 uses the bubble frame, 2 uses
        // red lines, 3 uses the high-contrast background with its glyph, and any other value uses
        // the plain blue background.
        if ((version = ConnectionManager.headerVersion(content)) == 1) {
            textColor = 0x000000;
            highContrast = false;
            backgroundImage = createFrameImage();
        } else if (version == 2) {
            textColor = 0x000000;
            highContrast = false;
            backgroundImage = createLinesImage();
        } else if (version == 3) {
            textColor = 0xFFFFFF;
            selectionColor = 0x000000;
            // highContrast must be set before createBackground runs, because that method draws the
            // glyph only when the flag is true.
            highContrast = true;
            backgroundImage = createBackground();
        } else {
            textColor = 0xFFFFFF;
            selectionColor = 0x000000;
            highContrast = false;
            backgroundImage = createBackground();
        }

        String text = content;
        // On the quiz screen the content is a container of tags and items, so only the current
        // item's text and options are laid out.
        if (5 == screen) {
            pendingUrl = ConnectionManager.extractTag(content, "</pq>");
            nextText = ConnectionManager.extractTag(content, "</tl>");
            items = ProfileForm.parseFields(content);
            // One answer slot per item, all starting at -1 so that unanswered items are skipped
            // when answers are sent.
            answers = new int[items.size()];
            for (int i = 0; i < answers.length; i++) {
                answers[i] = -1;
            }
            text = getItemText();
        }

        final Vector markup = ConnectionManager.parseSegments(text);
        // The text runs between margins of width/11 on each side. With a width of 240 the line
        // width is 240 - 2*21 = 198.
        final int lineWidth = getWidth() - 2* (getWidth()/11);
        // The top offset of the laid-out text is one ninth of the middle seven ninths of the
        // height plus a quarter line. With a height of 320 that is 250/9 = 27 plus
        // plainFont.getHeight()/4.
        lines = ConnectionManager.layoutLines(markup, lineWidth,
                getWidth() / 11, (getHeight() - 2 * (getHeight() / 9)) / 9
                + ConnectionManager.plainFont.getHeight() / 4, leftAligned);
        scrollY = 0;

        //setup timer
        startTime = System.currentTimeMillis();
        // Starts a repaint timer at 65 ms. Unlike showRecommend and submitAnswer, this path does
        // not cancel an earlier timer first.
        timer = new Timer();
        final RefreshTask refresh = new RefreshTask(this, 0);
        timer.schedule(refresh, 0, 65); // 15 fps
    }

    /**
     * Builds the text for the item whose id equals selectedId and resets the selection to the
     * first option.
     */
    private String getItemText() {
        removeCommand(sendCommand);
        removeCommand(menuCommand);
        removeCommand(backCommand);
        removeCommand(okCommand);

        int nextIndex = 0;
        // If no item has the id, nextIndex stays 0 and the first item is shown. A non-numeric id
        // field would throw NumberFormatException.
        for (int i = 0; i < items.size(); i++) {
            final String[] item = ConnectionManager.splitOn((String) items.elementAt(i), ';');
            if (selectedId == Integer.parseInt(item[1])) {
                nextIndex = i;
                break;
            }
        }
        currentItem = ConnectionManager.splitOn((String) items.elementAt(nextIndex), ';');
        selected = 0;

        final int typeId = Integer.parseInt(currentItem[0]);
        final StringBuffer content = new StringBuffer(currentItem[3]);
        // Field 2 chooses alignment: "0" gives indented text and any other value gives
        // left-aligned text. This overrides the value set by the constructor.
        if (currentItem[2].equals("0")) {
            leftAligned = false;
        } else {
            leftAligned = true;
        }

        if (typeId == 1) {
            optionCount = 0;
            // Options sit at even indexes from 4, and each is numbered (i - 1) / 2: index 4
            // becomes #1, 6 becomes #2 and 8 becomes #3. The leading '#' marks option lines for
            // paintText.
            for (int i = 4; i < currentItem.length; i = i + 2) {
                optionCount++;
                content.append("\n#").append((i - 1) / 2).append(" - ").append(currentItem[i]);
            }
        }

        return content.toString();
    }

    /**
     * The fixed heading comes first and newText follows it. Lines are laid out centred later by
     * paintRecommend, which ignores their x.
     */
    private void showRecommend(String newText) {
        addCommand(backCommand);
        addCommand(sendCommand);
        removeCommand(okCommand);
        removeCommand(menuCommand);

        message = "";
        // Each visit starts with an empty number and no error message.
        input = new StringBuffer();
        newText = new StringBuffer("<b>Spiel weiterempfehlen\n&\nNummer eingeben</b>")
            .append(newText).toString();
        recommendLines = ConnectionManager.layoutLines(ConnectionManager.parseSegments(newText),
                getWidth() - 2 * (getWidth() / 9), 0, 0, true);
        recommendImage = createPlainBackground();
        scrollY = 0;
        // The screen's earlier refresh timer stops, so one timer repaints at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        final RefreshTask refresh = new RefreshTask(this, 0);
        timer.schedule(refresh, 0, 65); // 15 fps

    }

    private void showMenu(){
        // The cursor always starts at the first entry, and back and OK are the commands offered on
        // the menu.
        menuIndex = 1;
        removeCommand(sendCommand);
        removeCommand(menuCommand);
        addCommand(backCommand);
        addCommand(okCommand);
        menuImage = createMenuImage();
    }


    /**
     * Draws the visible lines, highlights the selected quiz option and works out how far the text
     * may scroll.
     */
    private void paintText(final Graphics g) {
        g.drawImage(backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setGrayScale(0);
        int segmentHeight = 0;
        g.setColor(textColor);
        int frameSpace = 0;
        if (highContrast) {
            // On the high-contrast background every line moves down by a fifth of the height,
            // leaving room for the glyph drawn at height/4.
            frameSpace = getHeight() / 5;
        }

        selectable = false;
        boolean selectPart = false;
        int currentOption = 0;
        boolean selectedEntry = false;
        int lastSelectedLine = 0;
        /*this expects the list of rendering information to be in
        delivering order ie. every render segment has as dataset : font, text, x position, y position
        in that order - at any times*/
        for (int i = 0; i < lines.size(); i = i + 4) {
            int field = i;
            final Font font = (Font) lines.elementAt(field++);
            String text = "" + lines.elementAt(field++);
            final int x = ((Integer) lines.elementAt(field++)).intValue();
            segmentHeight = ((Integer) lines.elementAt(field)).intValue() + frameSpace;

            // Only lines whose shifted y lies between height/9 and 7*height/9 are drawn. With a
            // height of 320 that band is 35 to 248.
            if ((segmentHeight + scrollY >= getHeight() / 9)
                    && (segmentHeight + scrollY <= 7 * getHeight() / 9)) {
                // After the first visible option line every later line belongs to the options, and
                // a non-'#' line that is not empty carries on the highlight of the option above
                // it, so wrapped option text stays marked.
                if (screen == 5 && (text.startsWith("#") || selectPart != false)) {
                    if (text.startsWith("#")) {
                        selectedEntry = false;
                    }
                    selectable = true;
                    selectPart = true;
                    if (currentOption == selected && text.startsWith("#")
                            || selectedEntry == true && text.length() > 0) {
                        selectedEntry = true;
                        g.setColor(selectionColor);
                        // A bar that starts at the same y as the last one is not filled again.
                        if (lastSelectedLine != segmentHeight + scrollY - 1) {
                            g.fillRect(getWidth() / 9, segmentHeight + scrollY - 1,
                                    7 * getWidth() / 9, font.getHeight() + 2);
                        }
                        g.setColor(textColor);
                        lastSelectedLine = segmentHeight + scrollY - 1;
                    } else {
                        selectedEntry = false;
                    }
                    if (text.startsWith("#")) {
                        currentOption++;
                        // The '#' marker is removed before drawing, so it never appears on screen.
                        text = text.substring(1, text.length());
                    }
                }
                g.setFont(font);
                if (leftAligned) {
                    g.drawString(text, x, segmentHeight + scrollY, Graphics.TOP
                        | Graphics.LEFT);
                } else {
                    g.drawString(text, getWidth() / 9 + x, segmentHeight + scrollY, Graphics.TOP
                            | Graphics.LEFT);
                }
            } else {
                // Options above or below the band are still counted, so currentOption stays equal
                // to the option number when the selected option is partly off screen.
                if (text.startsWith("#")) {
                    currentOption++;
                }
            }
        }
        // The limit comes from the last line's y. With a height of 320 and a last y of 500,
        // maxScroll is 500 - 320 + 106 = 286.
        maxScroll = segmentHeight - getHeight() + getHeight() / 3;
    }

    /**
     * Every recommend line is drawn centred at width/2, moved down by height/8 and by scrollY. The
     * number box follows the last line.
     */
    private void paintRecommend(final Graphics g) {
        g.drawImage(recommendImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        final int width = getWidth();
        final int height = getHeight();
        g.setColor(0xFFFFFF);

        int segmentHeight = 0;
        for (int i = 0; i < recommendLines.size(); i = i + 4) {
            int field = i;
            final Font f = (Font) recommendLines.elementAt(field++);
            final String text = "" + recommendLines.elementAt(field++);
            final int x = width / 2;
            field++; //skip x position
            // The stored y is read through its string form rather than cast as in paintText.
            segmentHeight = Integer.parseInt("" + recommendLines.elementAt(field)) + height / 8
                + scrollY;
            if ((segmentHeight >= getHeight() / 9)
                    && (segmentHeight <= 7 * getHeight() / 9)) {
                g.setFont(f);
                g.drawString(text, x, segmentHeight,
                    Graphics.TOP | Graphics.HCENTER);
            }
            // Only the last line's sum survives the loop, which places the input box two font
            // heights below the final line.
            segmentHeight += 2 * f.getHeight();
        }

        g.setColor(0x716F70);
        // The grey rectangle is moved 3 px right and down from the white box, so it shows as a
        // shadow along two edges.
        g.fillRect(width / 5 - 10 + 3, segmentHeight - 4 + 3, width - 2 * (width / 5 - 10),
                ConnectionManager.boldFont.getHeight() + 8);
        g.setColor(0xFFFFFF);
        g.fillRect(width / 5 - 10, segmentHeight - 4, width - 2 * (width / 5 - 10),
                ConnectionManager.boldFont.getHeight() + 8);
        g.setColor(0x000000);
        g.setFont(ConnectionManager.boldFont);
        // The number is drawn right-aligned at four fifths of the width, so its right edge stays
        // put while it grows to the left.
        g.drawString(input.toString(), getWidth() * 4 / 5, (segmentHeight),
            Graphics.RIGHT | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.drawString(message, getWidth() / 2, segmentHeight
            + 2 * ConnectionManager.boldFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        // The scroll limit includes the message line below the box, allowing five bold line
        // heights past the box's top.
        maxScroll = segmentHeight + 5 * ConnectionManager.boldFont.getHeight()
            - getHeight() + getHeight() / 4;
    }

    private void paintMenuCursor(final Graphics g) {
        g.drawImage(menuImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Rows are 3*boldFont.getHeight()/2 apart, matching createMenuImage. With a bold height of
        // 16 and a height of 320, entry 2 gets its dot at y 106 + 8 + 24 - 1 = 137.
        g.setColor(218062848);
        g.fillRoundRect(getWidth() / 8, getHeight() / 3
                + ConnectionManager.boldFont.getHeight() / 2
                + (menuIndex - 1) * (3 * ConnectionManager.boldFont.getHeight() / 2) - 1,
                ConnectionManager.boldFont.getHeight() / 2,
                ConnectionManager.boldFont.getHeight() / 2, 360, 360);
    }

    /**
     * Draws the ad placeholder directly each time, with no cached image: a white card with a
     * shadow, three dots at the top and bottom, the logo in the centre and two text lines.
     */
    private void paintAd(final Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        final int offset = 4;
        final int w = width - width / 4;
        final int h = height - height / 5;
        // side is the smaller card dimension, so the dots stay round and evenly spaced at side/12
        // on both portrait and landscape screens.
        int side = w;
        if (h < w) {
            side = h;
        }
        g.setColor(0xB7CDFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0x716F70);
        g.fillRect(width / 8 + offset, height / 10 + offset, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(width / 8, height / 10, w, h);

        g.setColor(0xA00000);
        g.setStrokeStyle(1);
        g.drawRect(width / 8, height / 10, w, h);

        g.setColor(0xFAAF1E);
        g.fillRoundRect(width / 2 - side / 30 - side / 12, height / 10 + side
            / 15, side / 15, side / 15, 360, 360);
        g.fillRoundRect(width / 2 - side / 30, height / 10 + side / 15,
            side / 15, side / 15, 360, 360);
        g.fillRoundRect(width / 2 - side / 30 + side / 12, height / 10 + side
            / 15, side / 15, side / 15, 360, 360);

        g.fillRoundRect(width / 2 - side / 30 - side / 12, height / 10 + h
            - 2 * side / 15, side / 15, side / 15, 360, 360);
        g.fillRoundRect(width / 2 - side / 30, height / 10 + h - 2 * side / 15,
            side / 15, side / 15, 360, 360);
        g.fillRoundRect(width / 2 - side / 30 + side / 12, height / 10 + h - 2 * side
            / 15, side / 15, side / 15, 360, 360);

        g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

        int space = 0;
        // space ends as the gap between the top row of dots and the logo. If the large bold font
        // does not fit there, the smaller bold font is used.
        space += height / 9 + side / 15 + side / 30;
        space = height / 2 - logoImage.getHeight() / 2 - space;
        int textHeight;
        int offsetY;
        g.setColor(0x000000);
        g.setFont(ConnectionManager.largeBoldFont);
        textHeight = ConnectionManager.largeBoldFont.getHeight();
        if (space < textHeight) {
            g.setFont(ConnectionManager.boldFont);
            textHeight = ConnectionManager.boldFont.getHeight();
        }
        g.drawString("Werbung", width / 2, height / 9 + side / 15 + side / 30
            + space / 2 - textHeight / 2, Graphics.HCENTER | Graphics.TOP);

        // The second text line is centred between the logo's bottom edge and the bottom row of
        // dots.
        offsetY = height / 8 + h - 2 * side / 15 - side / 30;
        space = offsetY - (height / 2 + logoImage.getHeight() / 2);
        offsetY = offsetY - space / 2;
        g.setFont(ConnectionManager.plainFont);
        textHeight = ConnectionManager.plainFont.getHeight();
        g.drawString("...Daten werden geladen...", width / 2, offsetY - textHeight / 2,
            Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Entry 1 opens the profile form on a new thread, entry 2 switches this canvas to the
     * recommend screen, and entry 3 shows a separate about canvas.
     */
    private void onMenuSelect() {
        switch  (menuIndex) {
        case 1:
            // The profile form runs on its own thread, so this event callback returns while the
            // form does its work.
            new Thread(new ProfileForm(this,
                manager.getMidlet(), null, 1, null)).start();
            break;
        case 2:
            screen = 4;
            showRecommend("");
            repaint();
            break;
        case 3:
            display = Display.getDisplay(manager.getMidlet());
            // The about canvas is built with a null manager and type 2, which gives indented text
            // and makes its goBack return to this canvas.
            QuizCanvas about;
            (about = new QuizCanvas(null,  "Das kostenlose Spiele-Download-Angebot von Veltro " +
                    "wird durch Werbung finanziert. Nur während der Anwendung einer Veltro-Software " +
                    "werden Werbeeinblendungen an Dein Handy gesendet. Diese Werbeinformationen " +
                    "können besser auf Deine Interessen zugeschnitten werden, wenn Du Dein Profil " +
                    "entsprechend bearbeitest. So erhältst Du je nach dem z. B. Informationen über " +
                    "großartige Events oder tolle Tipps, Angebote oder Aktionen von " +
                    "Unternehmen in Deiner Region. Die Werbeeinblendungen werden über das " +
                    "Internet ermittelt. Dabei können geringe Datenübertragungsgebühren " +
                    "durch Deinen Netzbetreiber anfallen.", 2))
                                    .removeCommand(backCommand);
            about.addCommand(okCommand);
            about.parent = this;
            // ready is set directly, so FIRE and OK close the about text at once without waiting.
            about.ready = true;
            about.display = display;
            display.setCurrent(about);
            break;
        default:
            break;
        }
    }

    /**
     * Acts on the type in field 0 of the current item: 1 moves to the chosen option's target, 0
     * sends all answers, and -1 leaves.
     */
    private void submitAnswer() {
        final int type = Integer.parseInt(currentItem[0]);
        if (ready && type == 1) {
            // The target id follows each option's text. Selection 0 reads index 5 and selection 1
            // reads index 7.
            final int index = (selected + 1) * 2 + 3;
            answers[selectedId] = selected;
            selectedId = Integer.parseInt(currentItem[index]);
            // The new item uses width/9 margins on each side, unlike the width/11 margins used at
            // the first load.
            lines = ConnectionManager.layoutLines(ConnectionManager
                    .parseSegments(getItemText()), getWidth() - 2 * (getWidth() / 9),
                    getWidth() / 9, (getHeight() - 2 * (getHeight() / 9)) / 9
                    + ConnectionManager.plainFont.getHeight() / 4, leftAligned);

            final RefreshTask readyTask = new RefreshTask(this, 1);
            final Timer t = new Timer();
            t.schedule(readyTask, 3000);
            // ready is cleared, so a fast second FIRE falls to the last branch instead of skipping
            // an item.
            ready = false;
            scrollY = 0;

            startTime = System.currentTimeMillis();
            // The new timer, which holds the ready task, replaces the earlier refresh timer.
            timer.cancel();
            timer = t;
            final RefreshTask refresh = new RefreshTask(this, 0);
            timer.schedule(refresh, 0, 65); // 15 fps

        } else if (type == 0) {
            if (answers.length > 0) {
                final StringBuffer request =
                    new StringBuffer(new StringBuffer().append("<i>").append(ConnectionManager
                    .getSavedInstallId()).append("</i>").append("<ia>").toString());
                // With answers {-1, 2, 0} the body becomes 1:2;2:0 once the trailing ';' is
                // removed below. With no answer there is no ';', and <ia> stays whole.
                for (int i = 0; i < answers.length; i++) {
                    if (answers[i] >= 0) {
                        request.append(i).append(":").append(answers[i]).append(";");
                    }
                }
                if (request.charAt(request.length() - 1) == ';') {
                    request.deleteCharAt(request.length() - 1);
                }
                request.append("</ia>");
                try {
                    ConnectionManager.request(request.toString(),
                        ConnectionManager.resolveUrl("ir"), false, false);
                } catch (Exception ce) {
                }
                // Marking the item -1 after sending means a later submit takes the -1 branch and
                // goes back instead of sending again.
                currentItem[0] = "-1";
            }
            // If ready is not yet set, the answers are still sent and the screen stays put. A
            // later submit then goes back through the -1 branch.
            if (ready) {
                goBack();
            }
        } else if (type == -1 && ready) {
            goBack();
        } else {
            // Any other case, including a type 1 item before ready is set, schedules a one-shot
            // RefreshTask of kind 1 after 3000 ms on the refresh timer instead of acting.
            final RefreshTask readyTask = new RefreshTask(this, 1);
            timer.schedule(readyTask, 3000);
        }
    }

    /**
     * Each call moves one step: with both nextText and pendingUrl set, the first call shows the
     * recommend screen, the next opens the profile form and a third calls finish().
     */
    private void goBack() {
        // A null manager marks the about text opened from the menu. It only returns to the parent
        // canvas.
        if (manager != null) {
            if (nextText != null) {
                screen = 4;
                // recommendState 1 makes back on the recommend screen call goBack again instead of
                // showing the menu.
                recommendState = 1;
                showRecommend(nextText);
                nextText = null;
                repaint();
            } else if (pendingUrl != null) {
                recommendState = 1;
                new Thread(new ProfileForm(this,
                    manager.getMidlet(), pendingUrl, 1, null)).start();
                pendingUrl = null;
            } else {
                finish();
            }
        } else {
            // The about canvas stops its own timer before returning to the canvas that opened it.
            timer.cancel();
            display.setCurrent(parent);
        }
    }

    /**
     * A number of 9 to 12 digits is sent to the "t" endpoint, and any other length shows the error
     * message. With 10 digits the number is sent, and with 8 the message appears.
     */
    private void sendNumber() {
        String errorMessage = "Fehlerhafte Eingabe";
        if (input.length() > 8 && input.length() < 13) {
            try {
                final String request =
                    manager.buildPayload(ConnectionManager.getSavedInstallId(), null, null, null,
                    -1L, input.toString());
                ConnectionManager.request(request,
                    ConnectionManager.resolveUrl("t"), false, false);
            } catch (Exception ce) {
            }
            input = new StringBuffer();
            repaint();
        } else {
            message = errorMessage;
        }
    }

    /**
     * Builds the background for version 1: a field of randomly placed bubbles behind a rounded
     * text panel with a border.
     */
    private Image createFrameImage() {
        final int width = getWidth();
        final int height = getHeight();
        // Bubbles are square with a side of the smaller of width/10 and height/10. On a 240 by 320
        // screen both are 24 and 32, so the side is 24.
        int off = width / 10;
        int offT = height / 10;
        if (off > offT) {
            off = offT;
        } else {
            offT = off;
        }
        Image bubble = null;
        Graphics big;
        (big = (bubble = Image.createImage(off, offT)).getGraphics()).setColor(0xFBFC8F);
        big.fillRect(0, 0, getWidth(), getHeight());
        // The ring is drawn one pixel smaller than the image so its round edge is not clipped.
        off--;
        offT--;
        big.setColor(0xB51010);
        big.fillRoundRect(0, 0, off, offT, 360, 360);
        big.setColor(0xFBFC8F);
        big.fillRoundRect(3, 3, off - 6, offT - 6, 360, 360);

        int bubble2Width = off / 2;
        int bubble2Height = offT / 2;
        Image smallBubble = null;
        Graphics small;
        (small = (smallBubble = Image.createImage(bubble2Width, bubble2Height))
            .getGraphics()).setColor(0xFBFC8F);
        small.fillRect(0, 0, getWidth(), getHeight());
        bubble2Width--;
        bubble2Height--;
        small.setColor(0xB51010);
        small.fillRoundRect(0, 0, bubble2Width, bubble2Height, 360, 360);
        small.setColor(0xFBFC8F);
        small.fillRoundRect(2, 2, bubble2Width - 4, bubble2Height - 4, 360, 360);

        Image ret = null;
        Graphics backg;
        (backg = (ret = Image.createImage(width, height)).getGraphics())
            .setColor(0xFBFC8F);
        backg.fillRect(0, 0, width, height);
        int x = 0;
        // The grid starts a tenth outside each edge, so bubbles also cover the borders. Spacing is
        // the bubble size plus 5 px across and 6 px down.
        for (x = (-width / 10); x < width + width / 10; x = x + bubble.getWidth() + 5) {
            int y = 0;
            for (y = (-height / 10); y < height + height / 10; y = y + bubble.getHeight() + 6) {
                int randNum;
                randNum = ConnectionManager.randomDigit();
                // A digit of 5 or less places a small bubble and 6 or 7 a large one, while larger
                // digits leave the cell empty. The digit also jitters the position by digit - 4
                // px.
                if (randNum <= 5) {
                    backg.drawImage(smallBubble, x + randNum - 4, y + randNum - 4,
                        Graphics.VCENTER | Graphics.HCENTER);
                } else if (randNum <= 7) {
                    backg.drawImage(bubble, x + randNum - 4, y + randNum - 4,
                        Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }

        // The panel covers eight ninths of the width and the band from height/9 to 8*height/9, the
        // same band paintText draws text into.
        int rectWidth = width - width / 9;
        int rectXStart = (width - rectWidth) / 2;
        backg.setColor(0xA00000);
        backg.fillRoundRect(rectXStart - 4, height / 9 - 5, rectWidth + 8,
            7 * height / 9 + 10, 30, 30);
        backg.setColor(0xFFDF60);
        backg.fillRoundRect(rectXStart, height / 9, rectWidth, 7 * height / 9, 30, 30);
        backg.setColor(0x004FFF);
        backg.setStrokeStyle(1);
        backg.drawRoundRect(rectXStart, height / 9, rectWidth, 7 * height / 9, 30, 30);
        return ret;
    }

    private Image createLinesImage() {

        final int width = getWidth();
        final int height = getHeight();

        Image ret = null;
        Graphics backg;
        (backg = (ret = Image.createImage(width, height)).getGraphics()).setColor(0xFFFFFF);
        backg.fillRect(0, 0, width, height);
        backg.setColor(0xFF0000);
        // Red lines every third row from y 1 down the full height.
        for (int i = 1; i < height; i = i + 3) {
            backg.drawLine(0, i, width, i);
        }
        int rectWidth = width - width / 9;
        int rectXStart = (width - rectWidth) / 2;
        backg.setColor(0x00A0FF);
        backg.fillRoundRect(rectXStart , height / 9 - 5, rectWidth, 7 * height / 9 + 10, 30, 30);
        backg.setColor(0xB7CDFF);
        backg.fillRoundRect(rectXStart + 2, height / 9, rectWidth - 4, 7 * height / 9, 30, 30);
        return ret;
    }

    /**
     * Builds the blue band background used by version 3 and by the default version, with the glyph
     * drawn only when highContrast is set.
     */
    private Image createBackground() {
        final int width = getWidth();
        final int height = getHeight();
        Image letter = null;
        if(highContrast) {
            // The glyph square's side is the smaller of width/6 and height/6, rounded up to an
            // even number. Its centre at height/4 falls inside the space made by the frameSpace
            // shift in paintText.
            int letterWidth = width / 6;
            int letterHeight = height / 6;
            if (letterWidth > letterHeight) {
                letterWidth = letterHeight;
            }
            //make even
            if (letterWidth % 2 == 1) {
                letterWidth++;
            }
            Graphics letterGraphics;
            (letterGraphics = (letter = Image.createImage(letterWidth, letterWidth)).getGraphics())
                .setColor(0x004FFF);
            letterGraphics.fillRect(0, 0, letterWidth, letterHeight);
            // The drawing size is reduced by 2 so the strokes and the lines at the base stay
            // inside the image.
            letterWidth = letterWidth - 2;
            letterGraphics.setColor(0xFBFC8F);
            letterGraphics.drawLine(letterWidth / 2 + 1, 0, 1, letterWidth);
            letterGraphics.drawLine(letterWidth / 2, 0, 0, letterWidth);
            letterGraphics.drawLine(letterWidth / 2 - 1, 0, -1, letterWidth);

            letterGraphics.drawLine(letterWidth / 2 - 1, 0, letterWidth - 1, letterWidth);
            letterGraphics.drawLine(letterWidth / 2, 0, letterWidth, letterWidth);
            letterGraphics.drawLine(letterWidth / 2 + 1, 0, letterWidth, letterWidth - 2);

            letterGraphics.drawLine(2, letterWidth-2, letterWidth-3, letterWidth-2);
            letterGraphics.drawLine(1, letterWidth-1, letterWidth-2, letterWidth-1);
            letterGraphics.drawLine(0, letterWidth, letterWidth-1, letterWidth);
            int strokeWidth = letterWidth / 10;
            //make strokeWidth odd
            if (strokeWidth % 2 != 1) {
                strokeWidth++;
            }
            letterGraphics.fillRect(letterWidth / 2 - letterWidth / 20, letterWidth / 3,
                    strokeWidth, 2 * letterWidth / 6);
            letterGraphics.fillRoundRect(letterWidth / 2 - letterWidth / 20,
                    5 * letterWidth / 6 - letterWidth / 20, strokeWidth,
                    letterWidth / 10 + 1, 360, 360);
        }

        Image ret = null;
        Graphics backg;
        (backg = (ret = Image.createImage(width, height)).getGraphics()).setColor(0xB7CDFF);
        backg.fillRect(0, 0, width, height);
        backg.setColor(0x004FFF);
        // The blue band covers the middle six eighths of the height, as in createMenuImage and
        // createPlainBackground.
        backg.fillRect(0, height / 8, width, 6 * height / 8);
        if(letter != null) {
            backg.drawImage(letter, width / 2, height / 4, Graphics.HCENTER | Graphics.VCENTER);
        }
        return ret;
    }

    /**
     * Draws the title and the three entries once into an image. paintMenuCursor draws only the
     * moving dot over it.
     */
    private Image createMenuImage() {
        final String[] menu = new String[4];
        menu[0] = "Menü";
        menu[1] = "Dein Profil";
        menu[2] = "Weiterempfehlen";
        menu[3] = "Über Veltro";

        final int width = getWidth();
        final int height = getHeight();
        int offY = 0;
        Image ret = null;
        Graphics backg;
        (backg = (ret = Image.createImage(width, height)).getGraphics()).setColor(0xB7CDFF);
        backg.fillRect(0, 0, width, height);
        backg.setColor(0x004FFF);
        backg.fillRect(0, height / 8, width, 6 * height / 8);
        backg.setColor(0xFFFFFF);
        backg.setFont(ConnectionManager.largeBoldFont);
        backg.drawString(menu[0], width / 2, height / 4, Graphics.HCENTER | Graphics.BOTTOM);
        backg.setFont(ConnectionManager.boldFont);
        for (int i = 1; i < menu.length; i++) {
            // Entries start at height/3 + 3 and are 3*boldFont.getHeight()/2 apart, which is the
            // spacing paintMenuCursor uses for its dot.
            backg.drawString(menu[i], width / 5, height / 3 + offY + 3, Graphics.LEFT | Graphics.TOP);
            offY = offY + 3 * ConnectionManager.boldFont.getHeight() / 2;
        }
        return ret;
    }

    private Image createPlainBackground() {
        final int width = getWidth();
        final int height = getHeight();

        Image ret = null;
        Graphics backg;
        (backg = (ret = Image.createImage(width, height)).getGraphics())
            .setColor(0xB7CDFF);
        backg.fillRect(0, 0, width, height);
        backg.setColor(0x004FFF);
        backg.fillRect(0, height / 8, width, 6 * height / 8);
        return ret;
    }

    /**
     * Moves scrollY by scrollSpeed, keeping it at 0 at most. A step that would go below -maxScroll
     * is undone: with maxScroll 102, scrollY -100 and speed -4, the value -104 goes back to -100.
     */
    final void scroll() {
        scrollY = scrollY + scrollSpeed;
        if (scrollY > 0) {
            scrollY = 0;
        } else if (scrollY < -maxScroll) {
            scrollY = scrollY - scrollSpeed;
        }
    }

    /**
     * Sets ready and, only on text and quiz screens, swaps back for OK and Menu. Other screens
     * keep their commands.
     */
    final void onAnswerReady() {
        ready = true;
        if (screen == 5 || screen == 2) {
            removeCommand(backCommand);
            addCommand(okCommand);
            addCommand(menuCommand);
        }
    }

    /**
     * Passes the load time to the manager and stops the repaint timer. It is reached only through
     * goBack when neither a recommend text nor a profile URL is pending.
     */
    final void finish() {
        manager.resumeFrom(startTime);
        timer.cancel();
    }
}
