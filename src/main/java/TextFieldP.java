import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class TextFieldP extends MPainter implements EPainter, ActionListener, FocusListener, KeyListener  {

    protected LoadContext loadContext = new LoadContext();
    protected Frame frame = null;

    private FontMetrics fontMetrics = null;
    private int paddingY = 2;           // vertical margin inpixel to make sure the character don't toutch the object's border
    private int paddingX = 2;           // horizontal margin inpixel to make sure the character don't toutch the object's border
    Color backColor = Color.white;
    private NumericEditDialog setVarDialog = null;
    private TextEditDialog setVarDialogAlt = null;
    protected TextField textField = null;
    
    protected int boundsX;
    protected int boundsY; 
    protected int boundsWidth; 
    protected int boundsHeight = 0; 
    protected String text = "";
    protected boolean masked = false;


/**
 * A TextField-like painter for static and dynamic String values.
 */
    public TextFieldP() {

        // Each instance gets its own registry, with the keys F1 to F3 bound.
        this.bindings = new ActionRegistry();
        this.bindings.entries = new Vector<>();

        // register the function keys F1 to F3
        this.bindings.add (new Binding( ActionRegistry.KEY_F1, "F1" ));
        this.bindings.add (new Binding( ActionRegistry.KEY_F2, "F2" ));
        this.bindings.add (new Binding( ActionRegistry.KEY_F3, "F3" ));
    }


/**
 * Returns the AWT text field used for inline editing, or null if there is none
 */
    public Component getEditor() {
        return this.textField; 
    }


/** 
 * Returns the left corner's x coordinate of the painter
 */
    public int getX()       {
        return super.getX();    
    }


/** 
 * Returns the upper corner's y coordinate of the painter
 */
    public int getY()       {
        return super.getY(); 
    }


/** 
 * Returns the painter's width
 */
    public int getWidth()   {
        return super.getWidth();
    }


/** 
 * Returns the painter's height
 */
    public int getHeight()  {
        return super.getHeight();
    }



/**
 * Performs a refresh of the painter's state; on this level the inherited behaviour.
 */
    public void refresh() {
		super.refresh(); 
    }



/**
 * Performs a paint of the painters form at the parameter coordinates.
 * @param g Graphics   The drawing context used
 * @param x int        The left corner x coordinate of the painter's bounds
 * @param y int        The upper corner's y coordinate of the painter's bounds
 * @param w int        The form's width
 * @param h int        The form's height
 * @param fg Color     The foreground color
 * @param backg Color  The background color
 * @param bordered boolean true, drawing a border is desired in the current drawing style
 * @param raised boolean true, the form is drawn raised in the current drawing style
 * @param comp Component The component on which the painter draws
 * @param mode  int     The drawing mode, 1 at runtime
 * @param style int     The border style, passed on to the border painting
 * @param borderWidth int   The border width, used as inset when the painter is bordered
 * */
    public void paint ( Graphics g, int x, int y, int w, int h, Color fg, Color backg,
                        boolean bordered, boolean raised, Component comp,int mode, int style, int borderWidth) {

        super.paint (g, x, y, w, h, fg, backg, bordered, raised, comp, mode, style, borderWidth);

          // The offsets are applied after the superclass paint, so only this painter's own drawing
          // and the stored bounds use the adjusted rectangle.
          x = x + leftOffset;
          y = y + topOffset;
          w = w + rightOffset;
          h = h + bottomOffset;

          this.component = comp;
          // Stored before the hidden check. runtimeAction places the inline editor over the
          // rectangle of the last paint.
          this.boundsX=x; 
          this.boundsY=y; 
          this.boundsWidth=w; 
          this.boundsHeight=h;

        try {

            if (this.hidden || this.disabled)  return;

            // Reset on every paint and left empty when there is no variable. The inline editor and
            // cancelEdit later show this text.
            this.text="";

            int yy = 0;
            int xx = 0;
            this.masked = false;
            int inset = 0;
            if (this.bordered)  inset = borderWidth;

            // draw in a clipped and translated copy of the graphics context
            g = g.create(x,y,w,h);

            // paint background below
            if (this.hasBackground) {
                g.setColor (this.backgroundColor);
                // The copy made above is translated to x,y, so drawing starts at 0,0. The border
                // width is kept clear on each side.
                g.fillRect(inset, inset, w-(2*inset), h-(2*inset));
            }

            if (this.variable != null) {
                // put the value to display into the String text
                this.text = this.variable.getString();

                // Password values are never drawn. Inline editing in the applet starts from an
                // empty text; otherwise eight asterisks are shown. masked makes the inline editor
                // echo '*', so the editor relies on a paint having run first.
                if ( this.variable.type.equals(ActionValue.TYPE_PASSWORD) 
                   || this.variable.type.equals(ActionValue.TYPE_PASSWORD_PPO) ) {

                       this.text = "";
                     if ( (AppRuntime.applet != null) && (this.inlineEdit) ) {
                          this.text = "" ;
                     } else {
                          this.text = "********" ;
                     }
                     this.masked = true;
                }

                // Get the font from the Graphics.
                this.fontMetrics = g.getFontMetrics();

                // drawString takes the baseline, so the text starts one max ascent below the top.
                yy = this.fontMetrics.getMaxAscent();
                xx = this.paddingX;
    
                // Example: h 30, ascent 12, descent 4 and padding 2 give a baseline of 12 + 2 +
                // (30 - 4 - 16)/2 = 19. Math.max keeps the text from rising above the top padding
                // when the field is too short.
                if (this.centerVertically) {
                    yy += this.paddingY+ Math.max(0, (h - 2*this.paddingY - (this.fontMetrics.getMaxAscent()+this.fontMetrics.getMaxDescent())) /2) ;
                } 
                // Applied after centering and replaces its result. The baseline sits one max
                // descent above the bottom edge, less a margin.
                if (this.alignBottom) {
                    int bottomY = h - this.fontMetrics.getMaxDescent();
                    // Flat fields without inline editing use the border width plus one as their
                    // margin. Raised or inline fields use the padding.
                    if (!this.raised && !this.inlineEdit ) {
                        yy = bottomY - (1+borderWidth);
                    } else{
                        yy = bottomY - this.paddingY;
                    }
                } 
                if (!this.centerVertically && !this.alignBottom) {
                    if (!this.raised && !this.inlineEdit ) {
                        yy += 1+borderWidth;
                    } else{
                        yy += this.paddingY;
                    }
                } 
                if (this.centerHorizontally) {
                    // The width is measured on the formatted text, because that is what is drawn.
                    // Example: w 100 and text 40 wide give 2 + (100 - 4 - 40)/2 = 30.
                    xx += Math.max(0, (w - 2*this.paddingX - this.fontMetrics.stringWidth(this.variable.format(this.text))) /2);
                }
                if (this.alignRight) {
                   // Example: w 100 and text 40 wide give 58. The result is never less than
                   // paddingX, so long text is cut on the right.
                   xx = Math.max (this.paddingX, w-this.paddingX-this.fontMetrics.stringWidth(this.variable.format(this.text)));
                   if (this.bordered) xx -= inset;
                }
                
                // Left-aligned text is moved past the border. Right alignment has already moved
                // left by the inset.
                if (this.bordered && !this.centerHorizontally && !this.alignRight) xx+= inset;
            }

            // The drawing order is background, frame, text, border, so the border is drawn over
            // the text.
            if (this.raised || this.inlineEdit) {
                if (  this.hasBackground ) {
                      this.framePainter.drawFrame(g,"",0,0,w,h,this.foreground,this.backgroundColor);
                } else {
                      this.framePainter.drawFrame(g,"",0,0,w,h,this.foreground,null);
                }
            }

            g.setColor (this.foreground);
            if (this.variable != null) {
                if ( this.variable.isDisplayed() )  {
                    g.drawString (this.variable.format(this.text), xx, yy);
                }
            }

            if (this.bordered) {
                g.setColor (this.foreground);
                AppRuntime.drawInsetBorder(g,0,0,w,h,this.foreground,style,borderWidth);
            }


            // Releases the copy made by create. The caller's context is not changed.
            g.dispose();
            g.finalize();
            g = null;

        } catch (Exception ex) {
           System.out.println ("Exception in TextFieldP.paint() "+ ex.getMessage());
        } 
    }




/**
 * Loads this painter from the stream's current position.
 * @param fis The DataInputStream to read the painter's data from
 */
    public void loadFrom ( DataInputStream fis)  throws IOException {

        // Only IOException reaches the caller. Any other failure is logged and the painter stays
        // as far as it was loaded.
        try {

            // read in the painters generic informations
            super.loadFrom (fis);

            // The load context shares these objects with the painter, so it must be filled after
            // super.loadFrom has read them.
            this.loadContext.actions = this.actions;
            this.loadContext.painterLoader = this.painterLoader;
            this.loadContext.bindings = this.bindings;

        } catch (Exception e) {
            System.out.println ("! Exception in TextFieldP.loadFrom(), " + e.getMessage() );
            if (e instanceof IOException) throw (IOException)e;
        }
    }






/**
 * Mouse-down event. Runs the actions linked to the mouse-down event and repaints the host.
 * @param ex int   X-coordinates of the mouse event
 * @param ey int   Y-coordinates of the mouse event
 */
    public int mouseDown ( int ex, int ey) {

        int state = 0;
        super.mouseDown ( ex,  ey);

        // state is 1 when a dialog or inline edit was triggered, else 0. The applet is repainted
        // in either case so a changed value shows.
        state = this.runtimeAction(ActionRunner.MOUSE_DOWN_EVENT);

        if (AppRuntime.applet != null) AppRuntime.applet.repaint();

        return state;
    }


/**
 * Mouse-up event. Runs the actions linked to the mouse-up event and repaints the host.
 * @param ex int   X-coordinates of the mouse event
 * @param ey int   Y-coordinates of the mouse event
 */
    public int mouseUp ( int ex, int ey) {

        int state = 0;
        super.mouseUp ( ex, ey);

        state =  this.runtimeAction(ActionRunner.MOUSE_UP_EVENT);


        if (AppRuntime.applet != null) AppRuntime.applet.repaint();

        return state;
    }



/**
 * Executes actions defined relative to mouse events
 * @param eventType String for eventType name that must be matched in order to check for actions
    to execute
 * @return 1 if an edit action was triggered, else 0
 */
    private int runtimeAction(String eventType) {

         // Nothing happens for read-only or busy painters. Once any matching action fires, state
         // stays 1, even if later actions do not fire.
         int state = 0;

        // check if a popup dialog is desired:
        if ( (!this.readOnly) &&  (!this.busy) ) {

             boolean trigger = false;

             try {

                // execute actions linked to the mouse event
                for (int i = 0; i < this.actions.size(); i++) {

                    ActionRunner action = this.actions.get(i);

                     // Reset for each action, so one passing condition does not trigger the
                     // actions after it.
                     trigger = false;
                    if ( action.eventType.equals(eventType) ) {

                          if ( (action.actionType.equals(ActionRunner.POP_UP_DIALOG))
                             || (action.actionType.equals(ActionRunner.POP_UP_TOUCH_DIALOG)) ) {

                                if ( (action.condition).evaluate() ) {

                                       state = 1;
                                       trigger = true;
                               }
                         }

                         if (trigger) {

                             // Editing is offered only when running in the applet, and only for
                             // the listed variable types with a non-empty value.
                             if (AppRuntime.applet != null) {

                                   if (this.variable != null) {

                                          // only these variable types can be edited here
                                          if ( this.variable.type.equals(ActionValue.TYPE_PPO)
                                             || this.variable.type.equals(ActionValue.TYPE_CONTAINER)
                                             || this.variable.type.equals(ActionValue.TYPE_PASSWORD)
                                             || this.variable.type.equals(ActionValue.TYPE_PASSWORD_PPO) ) {

                                                if ( (this.variable.value).length() > 0 ) {
                                                     if (AppRuntime.applet != null) {

                                                           try {

                                                                 if (!this.inlineEdit) {
                                                                      if ( action.actionType.equals(ActionRunner.POP_UP_DIALOG) ) {

                                                                           // Created once and then reused. setVariable is
                                                                           // called every time because the painter's variable
                                                                           // can change between uses.
                                                                           if (this.setVarDialog == null) {

                                                                                  this.setVarDialog = new NumericEditDialog(AppRuntime.mainFrame,"SET VAR's value",true,this.variable);
                                                                           }
                                                                           this.setVarDialog.setVariable(this.variable);
                                                                           this.setVarDialog.setVisible(true);

                                                                      } else if ( action.actionType.equals(ActionRunner.POP_UP_TOUCH_DIALOG) ) {

                                                                            // use the alternative dialog with "touch sensitive keayboard"
                                                                            if (this.setVarDialogAlt == null) {
                                                                                  this.setVarDialogAlt = new TextEditDialog(AppRuntime.mainFrame,"SET VAR's value",true,this.variable);
                                                                            }
                                                                            this.setVarDialogAlt.setVariable(this.variable);
                                                                            this.setVarDialogAlt.setVisible(true);
                                                                     }
                                                                  }


                                                                  if (this.inlineEdit &&
                                                                      (action.actionType.equals(ActionRunner.POP_UP_DIALOG)
                                                                      || action.actionType.equals(ActionRunner.POP_UP_TOUCH_DIALOG)
                                                                      ) ) {

                                                                          // Created on first use, added to the applet and
                                                                          // registered for action, focus and key events.
                                                                          // hideEditor undoes all of this and drops the field.
                                                                          if (this.textField == null) {

                                                                              this.textField = new TextField ();
                                                                              AppRuntime.applet.add(this.textField);
                                                                              this.textField.addActionListener(this);
                                                                              this.textField.addFocusListener(this);
                                                                              this.textField.addKeyListener(this);
                                                                          }
                                                                          if (this.textField != null) {
                                                                              // Placed one pixel inside the last painted
                                                                              // rectangle, so the painter's border stays visible
                                                                              // around it.
                                                                              this.textField.setBounds(this.boundsX+1, this.boundsY+1, this.boundsWidth-2, this.boundsHeight-2);
                                                                              if ( !this.textField.isVisible() ) {
                                                                                     this.textField.setVisible(true);
                                                                              }
                                                                              // Starts from the text of the last paint, so a
                                                                              // masked inline password starts empty.
                                                                              this.textField.setText(this.variable.format(this.text));
                                                                              this.textField.setFont(this.font);
                                                                              if ( this.hasBackground ) {
                                                                                   this.textField.setBackground(this.backgroundColor);
                                                                              } else this.textField.setBackground(null);
                                                                              this.textField.setForeground(this.foreground);
                                                                              if ( this.masked ) {
                                                                                   this.textField.setEchoChar('*');
                                                                              }
                                                                              
                                                                              // canEdit decides whether the editor can be typed
                                                                              // into and takes the focus, or only shows the value.
                                                                              if ( this.canEdit() ) {
                                                                                     if  ( !this.textField.isEditable() ) {
                                                                                           this.textField.setEditable(true);
                                                                                     }
                                                                                     this.textField.selectAll();
                                                                                     this.textField.requestFocus();
                                                                              } else {
                                                                                     if  ( this.textField.isEditable() ) {
                                                                                           this.textField.setEditable(false);
                                                                                     }
                                                                              }
                                                                          } else {
                                                                              System.out.println("ERROR in TextFieldP.runtimeAction() found no awt textfield component for the popup! ");
                                                                          }
                                                                    }


                                                              } catch (Exception e) {
                                                                   System.out.println("! TextFieldP.runtimeAction() failed, "+ e.getMessage() );
                                                               }

                                                     }
                                                 } else System.out.println("In TextFieldP the variable to edit's name is null so it makes no sens to pup up a dialogs that permits user to modify the PPO's value ! ");
                                            } else System.out.println("In TextFieldP the variable to edit isn't a PPO or CONTAINER so it make no sens to pup up a dialogs that permits user to modify the PPO's value ! ");
                                      } else System.out.println("In TextFieldP the variable to edit is null or it edit condition isn't checked so it make no sens to pup up a dialogs that permits user to modify the PPO's value ! ");
                            }
                       }
                 } // if event type matches
            } // for
        } catch (Exception e) {
             System.out.println("Exception in TextField.RuntimeAction() "+ e.getMessage());
        }
      }
      return state;
    }




/**
 * Returns the painter's state flag; this painter always reports 0.
 */
    public int getFlag() {
        return 0;
    }

    // hides and releases the inline text field editor
    public int hideEditor() {
        int state = 0;
        // Acts only while the editor is visible. FOCUS_LOST is dispatched before the reference is
        // cleared, because focusLost ignores events whose source is not this.textField. The next
        // edit creates a new field.
        if (this.textField != null) {
            if (this.textField.isVisible()) {
                this.textField.setVisible(false);
                this.textField.dispatchEvent(new FocusEvent(this.textField, FocusEvent.FOCUS_LOST));
                AppRuntime.applet.remove(this.textField);
                this.textField.removeActionListener(this);
                this.textField.removeFocusListener(this);
                this.textField.removeKeyListener(this);
                this.textField = null;
                AppRuntime.applet.requestFocus();
            }
        }
        return state;
    }


    /**
     * True only when the painter is neither selected nor locked and some dialog action's condition
     * holds now. The event type is not checked.
     */
    private boolean canEdit() {

          if ( (!this.isSelected()) && (!this.isLocked()) ) {
              for (int i = 0; i < this.actions.size(); i++) {

                  ActionRunner action = this.actions.get(i);
                  if ( (action.actionType.equals(ActionRunner.POP_UP_DIALOG) || action.actionType.equals(ActionRunner.POP_UP_TOUCH_DIALOG))
                     && (action.condition).evaluate() ) {
                       return true;
                  }
              }
        }
        return false;
    }

    /**
     * Returns false, changing nothing, when the painter is read-only or busy, has no variable, or
     * the editor is not showing. Otherwise the raw value becomes the shown text.
     */
    boolean commitEdit() {

        if ( (!this.readOnly) &&  (!this.busy) ) {

              if (this.variable == null) return false;
              String input = null;
              if (this.textField != null) {
                  if (this.textField.isVisible()) {
                     // take the text from the AWT editor
                     input = this.textField.getText();
                  }
              }

              if (input == null) return false;

              this.variable.setValue(input);

              this.text = this.variable.rawValue;

              // cloned fields apply their conversion expression to the value
              if (this.variable instanceof ClonedField) {
                  // A field registered under the variable's value takes precedence over the
                  // variable's own bindRef.
                  String bindExpr = ((ClonedField) this.variable).bindRef;

                  // prefer the conversion expression of the field registered under the same name
                  ClonedField registeredField = ClonedField.findByName(this.variable.value);
                  if (registeredField != null) bindExpr = registeredField.bindRef;
                  this.text = AppRuntime.applyConversion (this.text, bindExpr);
               }

               if (this.textField != null) {
                    this.textField.setText(this.variable.format(this.text));
               }
        } else return false;

        return true;
    }


	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		if (e.getSource() == this.textField) {
			// Escape discards the typed text. Enter is handled by actionPerformed.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				cancelEdit(e);
			}
		}
	}

	public void keyTyped(KeyEvent e) {
		// calcul time out pour les blocs actifs
		AppRuntime.lastInputTime = AppRuntime.now();
		// Any typing restarts the inactivity timeout: the time is noted and the four inactivity
		// values are set to "0". cancelEdit and acceptEdit do the same reset.
		if (AppRuntime.propertyStore != null) {
			AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA, "0");
			AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB, "0");
			AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC, "0");
			AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey, "0");
		}
	}

    public void cancelEdit(KeyEvent e) {

        // calcul time out pour les blocs actifs
        AppRuntime.lastInputTime = AppRuntime.now();
        if (AppRuntime.propertyStore != null) {
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey, "0");
        }
        // Restores the last displayed text and hides the field, but keeps it attached so the next
        // edit reuses it. The field only exists once a variable was set.
        if (this.textField != null) {
            if (this.textField.isVisible()) {
                this.textField.setText(this.variable.format(this.text));
                this.textField.setVisible(false); 
                this.textField.dispatchEvent(new FocusEvent(this.textField, FocusEvent.FOCUS_LOST));
                AppRuntime.applet.requestFocus();
            }
        }
    }

	/**
	 * An AWT TextField fires an action event when Enter is pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.textField) {
			acceptEdit(e);
		}
	}

    public void acceptEdit(ActionEvent e) {

        // calcul time out pour les blocs actifs
        AppRuntime.lastInputTime = AppRuntime.now();
        if (AppRuntime.propertyStore != null) {
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC, "0");
            AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey, "0");
        }

        if (this.textField != null) {
            if (this.textField.isVisible()) {
                // Must run before the field is hidden, because commitEdit reads the text only from
                // a visible field.
                this.commitEdit();

                this.textField.setVisible(false);
                this.textField.dispatchEvent(new FocusEvent(this.textField, FocusEvent.FOCUS_LOST));
                AppRuntime.applet.requestFocus();
            }
        }
    }

	public void focusLost(FocusEvent e) {
		if (e.getSource() == this.textField) {
			this.onFocusLost(e);
		}
	}

	public void focusGained(FocusEvent e) {
		if (e.getSource() == this.textField) {
			this.onFocusGained(e);
		}
	}

    /**
     * Empty hooks for subclasses. They are called only for events coming from the inline editor.
     */
    public void onFocusLost(FocusEvent e) {
    }

    public void onFocusGained(FocusEvent e) {
    }

}
