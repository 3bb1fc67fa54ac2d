/*
 * Paints a drop-down box: a framed rectangle that shows the bound variable's current item, with an
 * arrow box or image at the right. A mouse event can open an AWT List popup on the applet. The
 * items come from the text argument of the POP_UP_SELECT_LIST action, one per line, with blank
 * lines kept as "" entries. The popup leaves those blanks out, so positions in items and positions
 * in the popup are converted back and forth. paint must run first: it records the popup geometry
 * and rebuilds items. Choosing an item, or a lasting loss of focus while open, writes the
 * selection to the WRITE_SELECTED_INDEX and WRITE_SELECTED_ITEM destinations.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class DropDownListP extends MPainter implements EPainter,ActionListener,ItemListener,FocusListener,KeyListener {


    /**
     * MODE_INDEX means the bound variable holds an index into items; MODE_TEXT means it holds the
     * item text itself.
     */
    public static int MODE_INDEX = 0;
    public static int MODE_TEXT = 1;
    /**
     * Passed to writeSelection. ACTION_EDIT writes a destination only when its value differs from
     * the bound variable's value; ACTION_SELECT always writes.
     */
    public static int ACTION_SELECT = 0;
    public static int ACTION_EDIT = 1;

    protected LoadContext loadContext = new LoadContext();
    protected Frame frame = null;
    private java.awt.FontMetrics fontMetrics = null;
    private int padding = 2;//px
    private int textPadding = 2; //px
    Color defaultBackground = Color.white;
    Color defaultForeground = Color.black;
    /**
     * Created lazily by showPopup and dropped again by hidePopup.
     */
    protected List popupList = null;
    /**
     * Set by paint from the offset box, so the popup lines up under, or over, the drawn rectangle.
     */
    protected int popupX;
    protected int popupY;
    protected int popupWidth;
    protected int popupHeight = 0;
    private ArgumentList listToEdit = null;
    private ActionValue indexDest = null;
    private ActionValue itemDest = null;
    /**
     * Position in items, counting blank entries too, or -1 for no selection.
     */
    int selectedIndex = -1;
    private String selectedText = "";
    private ArrowPainter arrowPainter = new ArrowPainter();
    /**
     * Chosen once on the first paint from the write actions, and not re-evaluated afterwards.
     */
    private int mode = MODE_INDEX;
    private boolean firstPaint = true;
    /**
     * One entry per line of the list text, with "" for each blank line; rebuilt on every paint.
     */
    private Vector items = new Vector();

    /**
     * Arrow image size, read from the image only when an applet is present and otherwise left at
     * its earlier value, which starts at 0.
     */
    private int arrowWidth = 0;
    private int arrowHeight = 0;
    private Image arrowImage = null;
    private Component imageObserver = null;

    /**
     * Starts with a fresh registry holding bindings for F1, F2 and F3.
     */
    public DropDownListP() {
        bindings = new ActionRegistry();
        bindings.entries = new Vector();
        bindings.add(new Binding(ActionRegistry.KEY_F1, "F1"));
        bindings.add(new Binding(ActionRegistry.KEY_F2, "F2"));
        bindings.add(new Binding(ActionRegistry.KEY_F3, "F3"));
    } 

    public Component getPopupComponent() {
        return popupList;
    }

    public int getX() {
        return super.getX();
    }
    public int getY() {
        return super.getY();
    }
    public int getWidth() {
        return super.getWidth();
    }
    public int getHeight() {
        return super.getHeight();
    }
    public void reset() {
        super.reset();
    }  
	

    /**
     * Applies the offsets, stores the resulting rectangle as popup geometry, and reloads the items
     * and the selected text from the bound variable. It then draws frame, text, arrow and border
     * into a child Graphics. Any exception is logged and the paint simply stops.
     */
    public void paint(Graphics g, int x, int y, int width, int height, Color foreground,
                       Color background, boolean bordered, boolean raised,
                       java.awt.Component component, int paintMode, int style, int borderWidth) {

       
        super.paint(g, x, y, width, height, foreground, background, bordered, raised,
                          component, paintMode, style, borderWidth);
        // Cleared on each paint so that an image appears only while imageVar currently names an
        // image field.
        arrowImage = null;
        x = x + leftOffset;
        y = y + topOffset;
        width = width + rightOffset;
        height = height + bottomOffset;
        this.component = component;
        // Geometry is stored before the hidden or disabled check, so a later showPopup still sees
        // the latest rectangle.
        popupX = x;
        popupY = y;
        popupWidth = width;
        popupHeight = height;
        int stringY = 0;//py
        int stringX = 0;//px
        // This local shadows the field. 13 px is clamped so that arrow plus textPadding fit: a
        // width of 10 gives an arrow width of 8, and a width of 1 gives 0.
        int arrowWidth = 13;//px size for the arrow square
        if(arrowWidth + textPadding > width) {
            arrowWidth = Math.max(0, width - textPadding);
        }
        int arrowHeight = height - 3;//px size for the arrow
        try {
            // Nothing is drawn for hidden or disabled boxes, though super.paint and the geometry
            // above have already run.
            if((hidden) || (disabled)) {
               return; 
            } else {
                // Each matching write action overrides the previous one, so the last action whose
                // destination value equals the variable's value decides the mode. Without a match
                // the mode stays MODE_INDEX.
                if(firstPaint) {
                    if(variable != null) {
                        for(int i = 0; i < actions.size(); i++) {
                            ActionRunner eaction = actions.get(i);
                            if(eaction.actionType.equals(ActionRunner.WRITE_SELECTED_INDEX)) {
                                if(variable.value.equals(eaction.destination.value)) { 
                                    mode = MODE_INDEX;
                                }
                            }
                            else
                            if(eaction.actionType.equals(ActionRunner.WRITE_SELECTED_ITEM)) {
                                if(variable.value.equals(eaction.destination.value)) { 
                                    mode = MODE_TEXT;
                                }
                            }
                        }
                    }
                    firstPaint = false;
                }
                // g2 is clipped and translated to the box, so every drawing call below uses
                // box-relative coordinates starting at 0,0.
                Graphics g2 = g.create(x, y, width, height);
                if(hasBackground == true) {
                    g2.setColor(backgroundColor);
                    g2.fillRect(0, 0, width, height);
                }
                //get image for arrow if exists
                if((imageVar != null) && (imageVar.type.equals(ActionValue.TYPE_IMAGE))) {
                    ClonedField fd = ClonedField.findByName(imageVar.value);
    
                    if(AppRuntime.applet != null) {
                        imageObserver = AppRuntime.applet;
                    } else {
                        imageObserver = component;
                    }
                    
                    if(fd != null){
                        arrowImage = AppRuntime.loadImage(fd.imageName);
                    }
                    if(AppRuntime.applet != null) {
                        if(arrowImage != null) {
                            this.arrowWidth = (int)(arrowImage.getWidth(imageObserver) * AppRuntime.zoom);
                            this.arrowHeight = (int)(arrowImage.getHeight(imageObserver) * AppRuntime.zoom);
                        }
                    }
                    // Without an applet, or when no image loads, the field sizes stay as they
                    // were; at 0 the arrow branch below is skipped entirely.
                    arrowWidth = this.arrowWidth;
                    arrowHeight = this.arrowHeight;
                }

                    if(variable != null) {
                        //get the items of the dropdown
                        updateList();
                        selectedText = variable.getString();
                        // In index mode the variable's text is parsed as an item position,
                        // counting blanks. With items [a, "", b], the value "2" displays "b"; a
                        // non-number gives -1 and an empty label.
                        if(mode == MODE_INDEX) {//writes index yield selected text
                            try {//get list number from text from var
                                // Parsing happens only with an applet present; otherwise
                                // selectedIndex keeps whatever it held before.
                                if(AppRuntime.applet != null) {

                                    selectedIndex = Integer.parseInt(selectedText);//value of var is the index
                                }

                            } catch(Exception e) {
                                System.out.println("Exception in DropDownP paint() while trying to convert yet set index for varToEdit " + selectedText + " " + e.getMessage());
                                selectedIndex = -1;
                            } //catch

                            selectedText = getSelectedItem();
                        } //if mode is INDEX
                        else {//mode is TEXT
                            // In text mode the first exact, case-sensitive match is selected. Text
                            // not in the list gives -1, and getSelectedItem then returns "", so
                            // the box shows nothing.
                            selectedIndex = indexOfItem(selectedText);
                            selectedText = getSelectedItem();
                        }
                        fontMetrics = g.getFontMetrics();
                        stringY = fontMetrics.getMaxAscent();//ascent from baseline is offset for strings in a cell
                        stringX = textPadding;
                        if(centerVertically) {
                            // Vertical centring: with height 20, padding 2, ascent 10 and descent
                            // 3, stringY = 10 + 2 + max(0, (20 - 4 - 13) / 2) = 13.
                            stringY = stringY + padding + Math.max(0, ((height - 2 * padding - (fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent())) / 2));
                        }
                        if(alignBottom) {
                            // Bottom alignment replaces any centring value and puts the baseline
                            // one padding above the descent.
                            stringY = height - fontMetrics.getMaxDescent() - padding; //ascent is offset for strings in a cell
                        }
                        // Top alignment, the default, just moves the ascent-based baseline down by
                        // the padding.
                        if((centerVertically == false) && (alignBottom == false)) {
                            stringY += padding;
                        }
                        //centered
                        if(centerHorizontally) {
                            // Centring uses only the width left of the arrow, and Math.max keeps
                            // text wider than that space at the left edge.
                            stringX += Math.max(0, (width - arrowWidth - (2 * textPadding) - fontMetrics.stringWidth(selectedText)) / 2);
                        }
                        if(alignRight) {
                            // Right alignment ends the text just before the arrow, but never
                            // starts it before textPadding.
                            stringX = Math.max(textPadding, width - arrowWidth - textPadding - fontMetrics.stringWidth(selectedText));
                            if(bordered) {
                                stringX = stringX - borderWidth;//adjust for inset
                            }
                        }
                        // Left-aligned text is pushed right by the border width so that it clears
                        // the inset border.
                        if((bordered) &&
                                (!centerHorizontally) &&
                                (!alignRight)) {
                            stringX += borderWidth;
                        } //inset adjust for left aligned string
                    } // if value is not null

                if(hasBackground) {
                    // A null fill color draws the frame without a background, leaving whatever is
                    // already behind it.
                    ArrowPainter.drawFrame(g2, "", 0, 0, width, height, foreground, backgroundColor); //rectangle
                } else { //transparent bkgnd
                    ArrowPainter.drawFrame(g2, "", 0, 0, width, height, foreground, null); //rectangle
                }


                g2.setColor(foreground);
                // The text is drawn only when the bound variable exists and is displayed;
                // otherwise stringX and stringY are unused.
                if((variable != null) && (variable.isDisplayed() == true)) {
                    g2.drawString(selectedText, stringX, stringY); //string
                }
                if(arrowWidth > 0) {
                    if(arrowImage != null) {
                        // The image arrow box starts at y 0 with the image's height, while the
                        // plain arrow box below starts at the padding.
                        arrowPainter.drawBox(g2, "", false, width - arrowWidth, 0, arrowWidth, arrowHeight);

                        g2.drawImage(arrowImage, width - arrowWidth, 0, arrowWidth, arrowHeight, imageObserver);
                    } else { // regular DD


                        arrowPainter.drawBox(g2, "", false, width - arrowWidth, padding, arrowWidth, arrowHeight); //inset rectangle

                        // The arrow glyph is drawn only when both sides leave more than 4 px, so a
                        // tiny box shows just the inset rectangle.
                        if((arrowHeight - 4 > 0) && (arrowWidth - 4 > 0)) { //if there is space for some arrow
                            arrowPainter.drawArrow(g2, 23, width - arrowWidth, padding, arrowWidth, arrowHeight, 0, false); //arrow
                        } //if space enough for arrow
                    }
                } //if arrow width
                if(bordered == true) {
                    g2.setColor(foreground);
                    AppRuntime.drawInsetBorder(g2, 0, 0, width - 0, height - 0, foreground, style, borderWidth);
                }
                // g2 was created here, so it is disposed here and the caller's Graphics is left
                // untouched.
                g2.dispose();
                g2.finalize();
                g2 = null;
            }
        } catch (Exception e) {
            System.out.println("Exception in DropDownListP.paint() " + e.getMessage());
        } //catch
    } //paint()

  
    /**
     * Scans every action, and the last POP_UP_SELECT_LIST that has arguments wins. The result is
     * kept in listToEdit as well as returned, and is null when no such action exists.
     */
    private ArgumentList getListToEdit() {
        listToEdit = null;
        try {
            for(int i = 0; i < actions.size(); i++) {
                ActionRunner eaction = actions.get(i);
                if(eaction.actionType.equals(ActionRunner.POP_UP_SELECT_LIST)) {
                    if(eaction.arguments != null) {
                        listToEdit =  eaction.arguments;
                    }
                }
            }
        } //try
        catch (Exception e) {
            System.out.println("Exception in DropDownP getListToEdit() " + e.getMessage());
        } //catch
        return listToEdit;
    } //getListToEdit()



    /**
     * Rebuilds items from each argument of the list action in turn, so several arguments append
     * one after another. Errors in one argument are logged and the next argument is still
     * processed.
     */
    private void updateList() {


        try {
            items.removeAllElements();
            ArgumentList list = getListToEdit();
            if(list != null) {
                for(int i = 0; i < list.size(); i++) { //there should only be one
                    ActionValue a = list.get(i);
                    if(a != null) {
                        try {
                            String infosListString = FileViewerP.normalizeLines(a.getString());
                            // Delimiters are returned as tokens so that empty lines can be
                            // detected instead of silently skipped.
                            StringTokenizer lineTokenizer = new StringTokenizer(infosListString, "\n\r\f", true);
                            java.lang.String aLineString = "";
                            // Starting at 1 makes a leading newline produce a blank item. Each
                            // "\n" token increments the run and each text token resets it to 0, so
                            // "a\n\nb" gives [a, "", b] and "\nx" gives ["", x].
                            int blankLineCount = 1;
                            String token = "";
                            while (lineTokenizer.hasMoreTokens()) {
                                token = lineTokenizer.nextToken();
                                if(token.equals("\n")) {
                                    blankLineCount ++;
                                    if(blankLineCount >= 2) { //2 in a row
                                        items.addElement("");
                                    }
                                } else {
                                    blankLineCount = 0;
                                    items.addElement(token);
                                }
                            } //while there is tokens

                        } //try
                        catch (Exception e) {
                            System.out.println("Exception in DropDownListP updateList() " + e.getMessage());
                        } //catch
                    }//if a!= null
                }//for
            }
        } //try
        catch (Exception e) {
            System.out.println("Exception in DropDownP parseInfosListNUpdateListVector() " + e.getMessage());
        } //catch
    } //updateList()



    /**
     * Converts selectedIndex, a position in items, into the matching position in the popup, which
     * omits blanks, by counting the non-blank items before it. With items [a, "", b] and
     * selectedIndex 2 the result is 1. It is -1 when nothing valid or a blank item is selected.
     */
    private int getUserIndex() {
        int index = -1;
        try {
            if((selectedIndex > -1) && (selectedIndex < items.size()) && (getSelectedItem().length() > 0)) {
                index = 0;  //running # of non-blank strings
                java.lang.String item = "";
                for(int i = 0; i < selectedIndex; i++) {
                    item = (java.lang.String)items.elementAt(i);
                    if(item.length() > 0) { //isn't blank line
                        index++;
                    }
                }
            }
        } //try
        catch (Exception e) {
            System.out.println("Exception in DropDownP getUserDisplayedListIndexForActualSelectedIndex() " + e.getMessage());
        } //catch
        return index;
    } //getUserIndex()


    /**
     * Returns "" rather than null when no valid selection exists, so callers can use the length
     * and draw the result directly.
     */
    private String getSelectedItem() {
        String selItem = "";
        try {
            if((items != null) &&
                    (selectedIndex > -1) &&
                    (selectedIndex < items.size())) {
                selItem = (String)items.elementAt(selectedIndex);
            }
        } //try
        catch (Exception e) {
            System.out.println("Exception in DropDownP getSelectedIndexString() " + e.getMessage());
        } //catch
        return selItem;
    } //getSelectedItem()


    /**
     * Gives the first exact, case-sensitive match in items, or -1. A null value with a non-empty
     * list throws inside and is caught, which also yields -1.
     */
    private int indexOfItem(java.lang.String value) {
        int index = -1;
        try {
            int i = 0;
            String item = "";
            boolean found = false;
            if(items != null) {
                while((found == false) && (i < items.size())) {
                    item = (String)items.elementAt(i);
                    if(value.equals(item) == true) { //case-sensitive match
                        found = true;
                    } else {
                        i++;
                    }
                }
            }
            if(found == true) {
                index = i;
            }
        } //try
        catch (Exception e) {
            System.out.println("Exception in DropDownP getWholeListFirstIndexForString() " + e.getMessage());
        } //catch
        return index;
    } //indexOfItem()



    /**
     * The inverse of getUserIndex: it walks items, skipping blanks, until the count of non-blank
     * items reaches userIndex. With [a, "", b], 1 maps to 2. A negative or too-large userIndex,
     * such as -1 from a List with no selection, never matches and returns -1.
     */
    private int itemIndexFromUserIndex(int userIndex) {
        int index = -1;
        try {
            int uindex = 0;
            int i = 0;
            String item = "";
            boolean found = false;
            if(items != null) {
                while((found == false) && (i < items.size())) {
                    item = (String)items.elementAt(i);
                    if(item.length() > 0) { //not blank
                        if(uindex == userIndex) {
                            found = true;
                        } else {
                            uindex++;
                            i++;
                        }
                    } else {
                        i++;
                    }
                }
            }
            if(found == true) {
                index = i;
            }
        } //try
        catch (Exception e) {
            System.out.println("Exception in DropDownP getWholeListIndexForUserDisplayedListSelectedIndex() " + e.getMessage());
        } //catch
        return index;
    }

    /**
     * After the base load, actions, document and bindings are copied into loadContext. Other
     * exceptions are logged and swallowed, while IOException is rethrown to the caller.
     */
    public void loadFrom(DataInputStream dis) throws IOException {
        try {
            super.loadFrom(dis);
            loadContext.actions = actions;
            loadContext.document = document;
            loadContext.bindings = bindings;
        } catch (Exception e) {
            System.err.println("! Exception in DropDownP.loadFrom(), " + e.getMessage());
            if (e instanceof IOException) throw (IOException)e;
        }
    }

    /**
     * The base class handles the press first, then any popup action bound to mouse-down runs. It
     * returns 1 when such an action fired, else 0.
     */
    public int mouseDown(int mx, int my) {
        int val = 0;
        super.mouseDown(mx, my);
        //run the popup actions triggered by this event
        val = showPopup(ActionRunner.MOUSE_DOWN_EVENT);

        if(AppRuntime.applet != null) {
            AppRuntime.applet.repaint();
        }
        return val;
    }

    /**
     * Same as mouseDown but for popup actions bound to the mouse-up event.
     */
    public int mouseUp(int mx, int my) {
        int val = 0;
        super.mouseUp(mx, my);
        val = showPopup(ActionRunner.MOUSE_UP_EVENT);
        if(AppRuntime.applet != null) {
            AppRuntime.applet.repaint();
        }
        return val;
    }
	
    /**
     * Does nothing while editing or designing. For each action of this event type that is a
     * POP_UP_SELECT_LIST with a true condition, it returns 1 and opens the list on the applet.
     * Opening also needs an applet and at least one item, which paint has loaded.
     */
    private int showPopup(String eventType) {
        int type_ = 0;
        if(!((editing) || (designing))) {
            try { //try triggering any actions with specified trigger, change type_ if there
                for(int i = 0; i < actions.size(); i++) {
                    ActionRunner eaction = actions.get(i);
                    boolean msEvent = false;
                    if((eaction.eventType.equals(eventType))) {
                        if(eaction.actionType.equals(ActionRunner.POP_UP_SELECT_LIST) &&
                                (eaction.condition.evaluate() == true)) {
                            msEvent = true;
                            type_ = 1;
                        } //if popUp list type
                        if(msEvent) {
                            if(AppRuntime.applet != null) {
                                if(items != null) {
                                    if(items.size() > 0) {
                                        try {
                                            // The AWT List is built once and added to the applet,
                                            // with this object as action, item, focus and key
                                            // listener; hidePopup undoes all of that.
                                            if(popupList == null) {//create a List
                                                popupList = new List();
                                                popupList.setMultipleMode(false);
                                                AppRuntime.applet.add(popupList);
                                                popupList.addActionListener(this);
                                                popupList.addItemListener(this);
                                                popupList.addFocusListener(this);
                                                popupList.addKeyListener(this);

                                            } //if popupList is null
                                            if(popupList != null) {
                                                int theFrameY = this.popupY;
                                                int theFrameHeight = this.popupHeight;
                                                popupList.setFont(font);
                                                // The preferred height is asked for items.size()
                                                // rows, counting blank entries that the list will
                                                // not actually show.
                                                java.awt.Dimension d = popupList.getPreferredSize(items.size());
                                                int thePopupHeight = (int)d.getHeight();
                                                int actualPopupY = 0;
                                                int actualPopupHeight = 0;
                                                // Placement, with applet height 400, box y 300, box
                                                // height 20 and popup height 150: 300 + 20 + 150 >
                                                // 400 and 300 > 80 rows below, but 300 >= 150, so
                                                // the list goes above at y 150 with height 150.
                                                if(this.popupY + this.popupHeight + thePopupHeight <= AppRuntime.applet.getHeight()) {
                                                    actualPopupY = this.popupY + this.popupHeight; //start below the rectangle
                                                    actualPopupHeight = thePopupHeight;
                                                } else {
                                                    // When the full list doesn't fit below but there is
                                                    // at least as much room below as above, it starts
                                                    // below and is cut to the remaining height.
                                                    if(this.popupY <= AppRuntime.applet.getHeight() - (this.popupY + this.popupHeight)) {//more room below
                                                        actualPopupY = this.popupY + this.popupHeight; //start below the rectangle
                                                        actualPopupHeight = AppRuntime.applet.getHeight() - actualPopupY;//fill the rest of the room
                                                    } else if(this.popupY >= thePopupHeight) {//room above for the full height
                                                        actualPopupHeight = thePopupHeight;
                                                        actualPopupY = this.popupY - actualPopupHeight;//place just above with full height
                                                    } else {//no room either way!
                                                        // With room neither above nor below, the list fills
                                                        // the space from the applet top down to the box.
                                                        actualPopupY = 0;
                                                        actualPopupHeight = this.popupY;
                                                    }
                                                }
                                                popupList.setBounds(popupX, actualPopupY, popupWidth, actualPopupHeight);
                                                if(popupList.isVisible() == false) {
                                                    popupList.setVisible(true);
                                                }
                                                // Blank entries are left out, so popup positions
                                                // follow the user index that getUserIndex and
                                                // itemIndexFromUserIndex convert.
                                                popupList.removeAll();
                                                for(int j = 0; j < items.size(); j++) {
                                                    String anItem = (String)items.elementAt(j);
                                                    if(anItem.length() > 0) {
                                                        popupList.add(anItem);
                                                    }
                                                }
                                                if(hasBackground) {
                                                    popupList.setBackground(backgroundColor);
                                                } else {
                                                    // A null background makes the AWT list inherit its
                                                    // container's background.
                                                    popupList.setBackground(null);
                                                }
                                                popupList.setForeground(foreground);


                                                if(popupList.isEnabled() == false) {
                                                    popupList.setEnabled(true); //cuz clicking in the list = popup = enable it!
                                                }

                                                // The current selection is preselected and focus is
                                                // requested only when it maps to a real row, so a
                                                // later permanent focus loss can commit.
                                                int theIndex = -1;
                                                theIndex = getUserIndex();

                                                if((theIndex >= 0) && (theIndex < popupList.getItemCount())) {
                                                    popupList.select(theIndex); //the currently preset index
                                                    popupList.requestFocus();
                                                }

                                            } else { //if could not create a popup list
                                                System.out.println("ERROR in DropDownP.runtimeAction() found no awt component for the popup! ");
                                            }
                                        } //try
                                        catch (Exception e) {
                                            System.out.println("! DropDownP.runtimeAction() failed, " + e.getMessage());
                                        } //catch
                                    } //if listToPopup size = 0
                                    else {
                                        System.out.println("In DropDownP list to popup is empty so no pop up of that list ! ");
                                    } //list size is 0, no popup
                                } //if list isnt null
                                else {
                                    System.out.println("In DropDownP list to popup is null so no pop up of that list ! ");
                                }
                            }
                        } //if msEvent
                    } //if eventType matches
                } // for i
            } //try
            catch (Exception e) {
                System.out.println("Exception in DropDownP.RuntimeAction() " + e.getMessage());
            } //catch

        }
        return type_;
    }

    /**
     * Always returns 0, whatever the mode field holds.
     */
    public int getMode() {
        return 0;
    }

    /**
     * When the list is visible, it hides it, sends a synthetic permanent focus loss, detaches it
     * from the applet, removes all listeners and drops it, so the next showPopup builds a new
     * list. Because the list is already hidden, onFocusLost does not commit. It always returns 0.
     */
    public int hidePopup() {
        int type_ = 0;
        if(popupList != null) {
            if(popupList.isVisible()) {
                popupList.setVisible(false);
                popupList.dispatchEvent(new FocusEvent(popupList, FocusEvent.FOCUS_LOST));
                AppRuntime.applet.remove(popupList);
                popupList.removeActionListener(this);
                popupList.removeItemListener(this);
                popupList.removeFocusListener(this);
                popupList.removeKeyListener(this);
                popupList = null;
                AppRuntime.applet.requestFocus();
            }
        }
        return type_;
    }


    /**
     * Maps the popup's selected row back to an items position and writes it with ACTION_SELECT. It
     * returns false while editing or designing, without a variable, or with no valid row.
     * popupList must be non-null; the focus and item handlers check that before calling.
     */
    private boolean commitSelection() {
        if(!((editing) || (designing))) {
            if(variable != null) {
                selectedIndex = itemIndexFromUserIndex(popupList.getSelectedIndex());
                if(selectedIndex >= 0) {
                    writeSelection(ACTION_SELECT);
                    return true;
                }
            }
        } //if not editing in edit mode
        return false;
    }

    /**
     * Finds, among actions with a true condition, the last index destination and the last item
     * destination. Both are written only while a pop-up list action exists.
     */
    private void writeSelection(int selectedOrEdited) {
        super.mouseUp(0, 0);//mouse off
        if(!((editing) || (designing))) {
            indexDest = null;
            itemDest = null;

            try {
                for(int i = 0; i < actions.size(); i++) {
                    ActionRunner eaction = actions.get(i);
                    if(eaction.actionType.equals(ActionRunner.WRITE_SELECTED_INDEX)) {
                        if(eaction.condition.evaluate() == true) {
                            indexDest = eaction.destination;
                        }
                    }
                    else
                    if(eaction.actionType.equals(ActionRunner.WRITE_SELECTED_ITEM)) {
                        if(eaction.condition.evaluate() == true) {
                            itemDest = eaction.destination;
                        }

                    }
                }
                if(getListToEdit() != null) {
                    if(indexDest != null) {//selection
                        try {
                            if((selectedOrEdited == ACTION_SELECT) ||
                                    ((selectedOrEdited == ACTION_EDIT) && (!(indexDest.value.equals(variable.value))))) {
                                // The index is written as the items position including blanks,
                                // which matches how paint reads the variable back in MODE_INDEX.
                                indexDest.setValue(Integer.toString(selectedIndex));
                            }
                        } catch (Exception e) {
                            System.out.println("! Exception in DropDownListP painter in runtime MOUSE event while writing index in dest " + e.getMessage());
                        }

                    }
                    if(itemDest != null) {
                        try {
                            String selItem = getSelectedItem();
                            if(selItem != null) {
                                if((selectedOrEdited == ACTION_SELECT) ||
                                        ((selectedOrEdited == ACTION_EDIT) && (!(itemDest.value.equals(variable.value))))) {
                                    itemDest.setValue(selItem);
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("! Exception in DropDownListP painter in runtime MOUSE event while writing item in dest " + e.getMessage());
                        }
                    }
                }
            } //try
            catch (Exception e) {
                System.out.println("Exception in DropDownP runtimeAction() " + e.getMessage());
            } //catch
        } //if not editing in edit mode
    } //writeSelection()

    public void keyPressed(KeyEvent e){
        Object o = e.getSource();
        if(o == popupList){ 
        }
    }



    /**
     * Escape is handled on key release, and only for keys coming from the popup list.
     */
    public void keyReleased(KeyEvent e){
        Object o = e.getSource();
        if(o == popupList){ 
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                onEscapeKey(e);
            }
        }
    }

    /**
     * Any typed key records the input time and resets the four inactivity properties to "0".
     */
    public void keyTyped(KeyEvent e){
        AppRuntime.lastInputTime = AppRuntime.now();
        if(AppRuntime.propertyStore != null){
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey, "0"); 
        }       
    }
    /**
     * Resets inactivity, then hides the list before sending focus loss. As the list is no longer
     * visible, onFocusLost skips commitSelection, so Escape closes without writing. The list stays
     * attached to the applet, unlike in hidePopup.
     */
    public void onEscapeKey(KeyEvent e){
        AppRuntime.lastInputTime = AppRuntime.now();
        if(AppRuntime.propertyStore != null){
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey, "0"); 
        }
        if(popupList != null){
            if(popupList.isVisible()){
                popupList.setVisible(false);
                popupList.dispatchEvent(new FocusEvent(popupList, FocusEvent.FOCUS_LOST));
                AppRuntime.applet.requestFocus();
            }
        }
    }
    /**
     * Only events from the popup list are handled; other sources are ignored.
     */
    public void actionPerformed(ActionEvent e){
        Object o = e.getSource();
        if(o == popupList){ 
            onAction(e);
        }
    }


    /**
     * The List's action event, such as a double-click or Enter, resets inactivity and closes the
     * list. Because it hides before sending focus loss, this path itself writes nothing.
     */
    public void onAction(ActionEvent e) {
        AppRuntime.lastInputTime = AppRuntime.now();
        if(AppRuntime.propertyStore != null){
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey, "0"); 
        }       
        if(popupList != null){
            if(popupList.isVisible()){
                popupList.setVisible(false);
                popupList.dispatchEvent(new FocusEvent(popupList, FocusEvent.FOCUS_LOST));
                AppRuntime.applet.requestFocus();
            }
        }
    }

    public void focusLost(FocusEvent e){
        Object o = e.getSource();
        if(o == popupList) onFocusLost(e);    
    }

    public void focusGained(FocusEvent e){
        Object o = e.getSource();
        if(o == popupList) onFocusGained(e);    
    }

    /**
     * Temporary focus losses are ignored. A permanent loss while the list is still visible commits
     * the current row, so clicking elsewhere keeps the choice. The list is always hidden and focus
     * is returned to the applet.
     */
    public void onFocusLost(FocusEvent e) {
        if(!(e.isTemporary())) {
            if((e.getSource() == popupList) && (popupList != null)) {
                if(popupList.isVisible()) {
                    commitSelection();
                }
                popupList.setVisible(false);
                AppRuntime.applet.requestFocus();
            }
        }
    }
    public void onFocusGained(FocusEvent e) {
    }

    public void itemStateChanged(ItemEvent e){
        Object o = e.getSource();
        if(o == popupList) onItemChanged(e);    
    }

    /**
     * Picking a row commits it at once, except while editing or designing, and then closes the
     * list. The synthetic focus loss that follows sees a hidden list and so does not commit a
     * second time.
     */
    void onItemChanged(ItemEvent e) {
        try {
            if(popupList != null){ 
                if(popupList.isVisible()) {
                    if(!(editing) && 
                            !(designing)){
                        commitSelection();
                    }
                    popupList.setVisible(false);
                    popupList.dispatchEvent(new FocusEvent(popupList,FocusEvent.FOCUS_LOST));
                    AppRuntime.applet.requestFocus();
                }
            }
        }//try
        catch (Exception ex){
            System.out.println("Exception in DropDownP choice1_ItemStateChanged() "+ex.getMessage());
        }//catch
    }//item state changed
} //DropDownListP class
