/*
 * Holds the state of one runtime painter, read from a stream by loadFrom, and runs the painter's
 * actions when events reach it. loadFrom reads a fixed sequence: four offsets, a flag word, the
 * gradient mode, two values, then counted lists of actions, values and links, then the chart
 * range. While reading, it registers curve values and alarm-list links in AppRuntime. paint only
 * records the bounds and colours it is given. The mouse methods go through runActions, which picks
 * actions by event type and adds up what they return.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The common record of the runtime painters: offsets, flags, variable, actions, values, links and chart
 * settings, loaded from a teq file, and the actions run on the painter's events.
 */
public class MPainter implements EPainter, Cloneable
{
   // bounds offsets added to the geometry
   public int leftOffset = 0, topOffset = 0, rightOffset = 0, bottomOffset = 0;
   // last painted bounds and drawing style
   protected int x, y, width, height;
   /**
    * paint overwrites foreground and backgroundColor only when it is given non-null colours, but
    * it always overwrites bordered, raised and component.
    */
   public Color foreground = Color.black;
   public Color backgroundColor = Color.white;
   public boolean bordered = false;
   public boolean raised = false;
   public Component component = null;
   public Font font = null;
   // flags
   public boolean hidden, disabled, hasBackground, inlineEdit, readOnly;
   public boolean centerHorizontally, centerVertically, alignRight, alignBottom;
   public boolean hideXAxis, hideYAxis, drawVerticalGrid, drawHorizontalGrid;
   public boolean busy, editing, designing, locked, browsing, selected;
   /**
    * Read right after the flag word, so the stream keeps it outside the thirteen flag bits.
    */
   public int gradientMode = 0;
   // values and actions
   public ActionValue variable = null;
   /**
    * Unlike variable, imageVar is kept after loading even when it is not valid, so it is never
    * null after loadFrom.
    */
   public ActionValue imageVar = null;
   public Vector<ActionRunner> actions = new Vector<ActionRunner>();
   public Vector actionValues = new Vector();
   /**
    * After a load this is the first entry of actionValues; when that list is empty it keeps
    * whatever value it had before.
    */
   public ActionValue currentAction = new ActionValue();
   public Vector<Link> linkList = new Vector<Link>();
   // chart settings
   public double minX = 0, maxX = 100, minY = 0, maxY = 100, xStep = 10, yStep = 10;
   public int refreshInterval = 1;
   public int sampleCapacity = 100;
   // loading context
   public ActionRegistry bindings = null;
   public PainterLoader painterLoader = null;
   public TeqContent document = null;
   public SoapConfig soapConfig = null;
   public ArrowPainter framePainter = new ArrowPainter();

   public void loadFrom(DataInputStream dis) throws IOException
   {
      leftOffset = dis.readInt();
      topOffset = dis.readInt();
      rightOffset = dis.readInt();
      bottomOffset = dis.readInt();
      // Bit i of this word sets the i-th flag in the order assigned below; for example, flags = 5
      // (binary 101) sets hidden and hasBackground and clears the rest. Bits from 13 upward are
      // ignored.
      int flags = dis.readInt();
      boolean[] f = new boolean[13];
      for (int i = 0; i < f.length; i++) f[i] = (flags & (1 << i)) != 0;
      hidden = f[0]; disabled = f[1]; hasBackground = f[2]; inlineEdit = f[3]; readOnly = f[4];
      centerHorizontally = f[5]; centerVertically = f[6]; alignRight = f[7]; alignBottom = f[8];
      hideXAxis = f[9]; hideYAxis = f[10]; drawVerticalGrid = f[11]; drawHorizontalGrid = f[12];
      gradientMode = dis.readInt();
      variable = new ActionValue();
      variable.load(dis);
      // An invalid variable is stored as null, so code that reads variable must check for null.
      if (!variable.isValid()) variable = null;
      imageVar = new ActionValue();
      imageVar.load(dis);
      // The list is replaced rather than appended to, so a second load drops the actions of the
      // first.
      actions = new Vector<ActionRunner>();
      // The count comes from the stream; zero or a negative count reads no actions.
      for (int i = dis.readInt(); i > 0; i--)
      {
         ActionRunner action = new ActionRunner();
         action.load(dis);
         actions.addElement(action);
      }
      actionValues = new Vector();
      for (int i = dis.readInt(); i > 0; i--)
      {
         ActionValue value = new ActionValue();
         value.load(dis);
         // Curve values register their value name with the runtime while they are being read,
         // before the chart uses them.
         if (value.type.equals(ActionValue.CURVE)) AppRuntime.registerPpo(value.value);
         actionValues.addElement(value);
      }
      if (actionValues.size() > 0) currentAction = (ActionValue)actionValues.elementAt(0);
      linkList = new Vector<Link>();
      for (int i = dis.readInt(); i > 0; i--)
      {
         // The empty type is only a placeholder; link.load replaces it with the type read from the
         // stream.
         Link link = new Link("");
         link.load(dis);
         linkList.addElement(link);
         // Alarm lists are registered only when the runtime's offline alarm table exists;
         // otherwise the link is still kept in linkList.
         if (link.type.equals(Link.ALARM_LIST) && (AppRuntime.offlineAlarms != null))
         {
            AppRuntime.offlineAlarms.put(link.action.value, new AlarmList(link.action));
         }
      }
      // The chart range comes last, so any change to the fields above shifts where these doubles
      // are read from.
      minX = dis.readDouble();
      maxX = dis.readDouble();
      minY = dis.readDouble();
      maxY = dis.readDouble();
      xStep = dis.readDouble();
      yStep = dis.readDouble();
      refreshInterval = dis.readInt();
      sampleCapacity = dis.readInt();
   }

   /** keeps the bounds and style the painter is drawn with; the painters draw themselves */
   public void paint(Graphics g, int x, int y, int w, int h, Color fg, Color bg,
                     boolean bordered, boolean raised, Component comp, int mode, int style, int borderWidth)
   {
      // The bounds are stored as given; the offsets are not added here.
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      if (fg != null) this.foreground = fg;
      if (bg != null) this.backgroundColor = bg;
      this.bordered = bordered;
      this.raised = raised;
      this.component = comp;
   }

   /** runs the actions of the painter that react on the event, returns how many ran */
   public int runActions(String eventType)
   {
      // Actions run in list order. For example, two actions for the event that each return 1 give
      // a result of 2, and actions for other events add nothing.
      int count = 0;
      for (int i = 0; i < actions.size(); i++)
      {
         ActionRunner action = actions.elementAt(i);
         if (action.eventType.equals(eventType)) count += action.doTheAction();
      }
      return count;
   }

   public int mouseDown(int x, int y)
   {
      // The coordinates are not passed on: every mouse-down action of the painter runs, wherever
      // the press lands.
      return runActions(ActionRunner.MOUSE_DOWN_EVENT);
   }

   public int mouseUp(int x, int y)
   {
      return runActions(ActionRunner.MOUSE_UP_EVENT);
   }

   public int handleMousePress(int x, int y)
   {
      // Because it goes through mouseDown, a subclass that overrides mouseDown changes this method
      // too.
      return mouseDown(x, y);
   }

   public void refresh()
   {
      if (AppRuntime.applet != null) AppRuntime.applet.repaint();
   }

   /** forgets the component the painter was drawn on */
   public void reset()
   {
      component = null;
   }

   public void resetState()
   {
      reset();
   }

   public Painter copyPainter()
   {
      try
      {
         // Object.clone copies the fields shallowly, so the copy shares its vectors and value
         // objects with this painter. A CloneNotSupportedException is printed and gives null.
         return (Painter)clone();
      }
      catch (CloneNotSupportedException e)
      {
         System.out.println("! Exception in MPainter.copyPainter(), " + e.getMessage());
         return null;
      }
   }

   /** the offsets are fixed by the loaded record */
   public void updateBounds()
   {
   }

   /**
    * These four return the loaded offsets, not the painted bounds; getX to getHeight return the
    * bounds from the last paint call.
    */
   public int getPainterX()      { return leftOffset; }
   public int getPainterY()      { return topOffset; }
   public int getPainterWidth()  { return rightOffset; }
   public int getPainterHeight() { return bottomOffset; }
   public int getLeftOffset()    { return leftOffset; }
   public int getTopOffset()     { return topOffset; }
   public int getRightOffset()   { return rightOffset; }
   public int getBottomOffset()  { return bottomOffset; }
   public int getX()             { return x; }
   public int getY()             { return y; }
   public int getWidth()         { return width; }
   public int getHeight()        { return height; }
   public boolean isSelected()   { return selected; }
   public boolean isLocked()     { return locked; }
}
