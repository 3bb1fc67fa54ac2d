import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * STAND-IN for the SpiderControl editor (a host program): writes view files (.teq) in the format TeqFileParser reads,
 * for the example project and the tests.
 */
public class TeqWriter
{
   // painter flags, in the order MPainter.loadFrom reads them
   public static final int HIDDEN = 1, DISABLED = 2, BACKGROUND = 4, INLINE_EDIT = 8, READ_ONLY = 16,
      CENTER_X = 32, CENTER_Y = 64, RIGHT = 128, BOTTOM = 256, HIDE_X_AXIS = 512, HIDE_Y_AXIS = 1024,
      VERTICAL_GRID = 2048, HORIZONTAL_GRID = 4096;
   // events and actions, by their code in ActionRunner.load
   public static final int MOUSE_DOWN = 0, MOUSE_UP = 1, REPAINT = 2, GAINED_FOCUS = 4, LOST_FOCUS = 5, INIT = 6;
   public static final int WRITE = 2, POP_UP_DIALOG = 3, POP_UP_TOUCH_DIALOG = 4, FIELD_DOWNLOAD = 5, WRITE_INDEX = 6,
      WRITE_ITEM = 7, SELECT_LIST = 8, BEEP = 11, INCREMENT = 14, ADD = 16, REMOVE = 17, REMOVE_LINE = 18, TOGGLE = 19,
      OPERATION = 21, WRITE_FILE = 22, APPEND_FILE = 23, GET_FILE_NAME = 24, EXTERN_CLASS = 27;

   protected Color background;
   protected String[] backgroundViews;
   protected Vector<Painter> painters = new Vector<Painter>();

   public TeqWriter(Color background, String... backgroundViews)
   {
      this.background = background;
      this.backgroundViews = backgroundViews;
   }

   static void writeValue(DataOutputStream out, String type, String value) throws IOException
   {
      out.writeByte(Arrays.asList(ActionValue.TYPES).indexOf(type));
      out.writeUTF(value);
   }

   /** an action: event, action code, destination, source, arguments (type, value pairs) and an optional condition */
   public static class Action
   {
      int event, action;
      String[] destination = { ActionValue.TYPE_EMPTY, "" }, source = { ActionValue.TYPE_EMPTY, "" };
      String[] arguments = {};
      String[] condition = null;

      public Action(int event, int action)
      {
         this.event = event;
         this.action = action;
      }

      public Action to(String type, String value)      { destination = new String[] { type, value }; return this; }
      public Action from(String type, String value)    { source = new String[] { type, value }; return this; }
      public Action args(String... typeValuePairs)     { arguments = typeValuePairs; return this; }
      /** condition: its type index in ConditionSet.TYPES, then left type, left value, right type, right value */
      public Action when(int type, String lt, String lv, String rt, String rv) { condition = new String[] { "" + type, lt, lv, rt, rv }; return this; }

      void write(DataOutputStream out) throws IOException
      {
         out.writeByte(condition == null ? 0 : 2);
         out.writeByte(event);
         out.writeByte(action);
         writeValue(out, destination[0], destination[1]);
         writeValue(out, source[0], source[1]);
         out.writeInt(arguments.length / 2);
         for (int i = 0; i + 1 < arguments.length; i += 2) writeValue(out, arguments[i], arguments[i + 1]);
         if (condition != null)
         {
            out.writeByte(Integer.parseInt(condition[0]));
            writeValue(out, condition[1], condition[2]);
            writeValue(out, condition[3], condition[4]);
         }
      }
   }

   /** a painter: class, geometry and record */
   public class Painter
   {
      String className;
      int x, y, w, h, flags, gradient, borderWidth = 1, refresh = 1, capacity = 100;
      int[] offsets = { 0, 0, 0, 0 };
      Color fg = Color.black, bg = Color.white;
      boolean bordered, raised;
      String fontName = "Dialog";
      int fontSize = 12;
      String[] variable = { ActionValue.TYPE_EMPTY, "" }, image = { ActionValue.TYPE_EMPTY, "" };
      Vector<Action> actions = new Vector<Action>();
      Vector<String[]> values = new Vector<String[]>(), links = new Vector<String[]>();
      double[] chart = { 0, 100, 0, 100, 10, 10 };
      int[] points = {};

      public Painter colors(Color fg, Color bg)        { this.fg = fg; this.bg = bg; return this; }
      public Painter border(boolean bordered, boolean raised, int width) { this.bordered = bordered; this.raised = raised; borderWidth = width; return this; }
      public Painter flags(int flags)                  { this.flags = flags; return this; }
      public Painter gradient(int mode)                { gradient = mode; return this; }
      public Painter offsets(int l, int t, int r, int b) { offsets = new int[] { l, t, r, b }; return this; }
      public Painter variable(String type, String v)   { variable = new String[] { type, v }; return this; }
      public Painter image(String type, String v)      { image = new String[] { type, v }; return this; }
      public Painter action(Action a)                  { actions.addElement(a); return this; }
      public Painter value(String type, String v)      { values.addElement(new String[] { type, v }); return this; }
      public Painter link(String linkType, String type, String v) { links.addElement(new String[] { linkType, type, v }); return this; }
      public Painter chart(double minX, double maxX, double minY, double maxY, double xStep, double yStep, int refresh, int capacity)
      {
         chart = new double[] { minX, maxX, minY, maxY, xStep, yStep };
         this.refresh = refresh;
         this.capacity = capacity;
         return this;
      }
      /** the points of a polyline or polygon, x y pairs relative to the painter */
      public Painter points(int... xy)                 { points = xy; return this; }

      void write(DataOutputStream out) throws IOException
      {
         out.writeUTF(className);
         for (int v : new int[] { x, y, w, h, fg.getRGB(), bg.getRGB() }) out.writeInt(v);
         out.writeBoolean(bordered);
         out.writeBoolean(raised);
         out.writeUTF(fontName);
         out.writeInt(0);
         out.writeInt(fontSize);
         out.writeUTF("");
         out.writeInt(0);
         out.writeInt(borderWidth);
         for (int v : offsets) out.writeInt(v);
         out.writeInt(flags);
         out.writeInt(gradient);
         writeValue(out, variable[0], variable[1]);
         writeValue(out, image[0], image[1]);
         out.writeInt(actions.size());
         for (Action a : actions) a.write(out);
         out.writeInt(values.size());
         for (String[] v : values) writeValue(out, v[0], v[1]);
         out.writeInt(links.size());
         for (String[] l : links)
         {
            out.writeUTF(l[0]);
            writeValue(out, l[1], l[2]);
         }
         for (double d : chart) out.writeDouble(d);
         out.writeInt(refresh);
         out.writeInt(capacity);
         if (className.equals("XPolylineP") || className.equals("XPolygoneP"))
         {
            out.writeInt(points.length / 2);
            for (int v : points) out.writeInt(v);
         }
      }
   }

   public Painter painter(String className, int x, int y, int w, int h)
   {
      Painter p = new Painter();
      p.className = className;
      p.x = x;
      p.y = y;
      p.w = w;
      p.h = h;
      painters.addElement(p);
      return p;
   }

   public byte[] toBytes() throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF("TEQ");
      out.writeInt(2);
      out.writeInt(102);
      out.writeInt(background.getRGB());
      out.writeInt(backgroundViews.length);
      for (String b : backgroundViews) out.writeUTF(b);
      out.writeInt(painters.size());
      for (Painter p : painters) p.write(out);
      out.flush();
      return bytes.toByteArray();
   }

   public void save(File file) throws IOException
   {
      FileOutputStream out = new FileOutputStream(file);
      out.write(toBytes());
      out.close();
   }

   /** writes the example project's views into the folder */
   public static void main(String[] args) throws IOException
   {
      File dir = new File(args.length > 0 ? args[0] : "example");
      String PPO = ActionValue.TYPE_PPO, VAR = ActionValue.VARIABLE, TEXT = ActionValue.TEXT, CONTAINER = ActionValue.TYPE_CONTAINER, VIEW = ActionValue.TEQ_FILE;

      TeqWriter back = new TeqWriter(Color.white);
      back.painter("XRectangleP", 0, 0, 640, 24).flags(BACKGROUND).colors(Color.darkGray, new Color(200, 210, 230));
      back.painter("XPolylineP", 0, 24, 640, 2).colors(Color.blue, Color.white).points(0, 0, 640, 0);
      back.save(new File(dir, "Back.teq"));

      TeqWriter main = new TeqWriter(new Color(235, 235, 235), "Back.teq");
      main.painter("XDegradeVP", 0, 440, 640, 40).flags(BACKGROUND).gradient(1).colors(Color.blue, Color.white);
      main.painter("TextFieldP", 20, 40, 120, 22).flags(BACKGROUND | INLINE_EDIT).variable(PPO, "Temperature").border(true, false, 1)
          .action(new Action(MOUSE_DOWN, POP_UP_DIALOG));
      main.painter("TextFieldP", 160, 40, 120, 22).flags(BACKGROUND).variable(PPO, "Setpoint").border(true, false, 1)
          .action(new Action(MOUSE_DOWN, POP_UP_DIALOG));
      main.painter("TextFieldP", 300, 40, 120, 22).flags(BACKGROUND).variable(ActionValue.TYPE_PASSWORD, "Password").border(true, false, 1);
      main.painter("DropDownListP", 20, 80, 160, 22).flags(BACKGROUND).variable(PPO, "Mode")
          .action(new Action(MOUSE_DOWN, SELECT_LIST).args(TEXT, "Off\\nManual\\nAutomatic"))
          .action(new Action(MOUSE_DOWN, WRITE_INDEX).to(PPO, "Mode"))
          .action(new Action(MOUSE_DOWN, WRITE_ITEM).to(PPO, "ModeText"));
      main.painter("XRectangleP", 20, 130, 120, 30).flags(BACKGROUND).colors(Color.black, Color.lightGray)
          .action(new Action(MOUSE_DOWN, WRITE).to(VIEW, "").from(TEXT, "Second"));
      main.painter("XRectangleP", 160, 130, 120, 30).flags(BACKGROUND).colors(Color.black, Color.orange)
          .action(new Action(MOUSE_DOWN, WRITE).to(VAR, "Setpoint").from(TEXT, "50"));
      main.painter("XRectangleP", 300, 130, 120, 30).flags(BACKGROUND).colors(Color.black, Color.cyan)
          .action(new Action(MOUSE_DOWN, OPERATION).to(VAR, "Sum").from(TEXT, "+").args(VAR, "Temperature", VAR, "Setpoint"));
      main.painter("XRectangleP", 440, 130, 120, 30).flags(BACKGROUND).colors(Color.black, Color.pink)
          .action(new Action(MOUSE_DOWN, WRITE).to(VIEW, "").from(TEXT, "Chart"));
      main.painter("IGraphicP", 20, 180, 400, 240).flags(BACKGROUND | VERTICAL_GRID | HORIZONTAL_GRID).colors(Color.black, Color.white)
          .value(ActionValue.DATA_SERVER, "Temperature").chart(0, 60, 0, 100, 10, 20, 1, 200);
      main.save(new File(dir, "Main.teq"));

      TeqWriter second = new TeqWriter(new Color(220, 235, 220), "Back.teq");
      second.painter("XRectangleP", 20, 40, 120, 30).flags(BACKGROUND).colors(Color.black, Color.lightGray)
          .action(new Action(MOUSE_DOWN, WRITE).to(VIEW, "").from(TEXT, "Main"));
      second.painter("XPolygoneP", 180, 40, 80, 60).flags(BACKGROUND).colors(Color.black, Color.yellow).points(40, 0, 80, 60, 0, 60);
      second.painter("IGraphicP", 20, 120, 500, 300).flags(BACKGROUND | VERTICAL_GRID | HORIZONTAL_GRID).colors(Color.black, Color.white)
          .value(ActionValue.MULTI_FILE, "curve.txt").chart(0, 100, 0, 100, 10, 20, 1, 100);
      second.save(new File(dir, "Second.teq"));

      TeqWriter chart = new TeqWriter(Color.white, "Back.teq");
      chart.painter("XRectangleP", 20, 40, 120, 30).flags(BACKGROUND).colors(Color.black, Color.lightGray)
          .action(new Action(MOUSE_DOWN, WRITE).to(VIEW, "").from(TEXT, "Main"));
      chart.painter("IGraphicP", 20, 80, 400, 200).flags(BACKGROUND).colors(Color.red, Color.white)
          .link(Link.TRENDING_A, ActionValue.CURVE, "MOFT;TrendConfig;TrendStatus")
          .link(Link.ALARM_LIST, TEXT, "AlarmStatus;boiler;AlarmRecords");
      chart.painter("TextFieldP", 20, 300, 400, 22).variable(CONTAINER, "AlarmRecords");
      chart.save(new File(dir, "Chart.teq"));

      TeqWriter box = new TeqWriter(new Color(255, 240, 200));
      box.painter("TextFieldP", 20, 40, 600, 22).variable(CONTAINER, "MessageBoxCO");
      box.painter("XRectangleP", 20, 80, 120, 30).flags(BACKGROUND).colors(Color.black, Color.lightGray)
          .action(new Action(MOUSE_DOWN, WRITE).to(VIEW, "").from(CONTAINER, "LastPage"));
      box.save(new File(dir, "MsgBox.teq"));

      TeqWriter init = new TeqWriter(Color.white);
      init.painter("XRectangleP", 0, 0, 1, 1).action(new Action(INIT, WRITE).to(VAR, "Operator").from(TEXT, "guest"));
      init.save(new File(dir, "INITCO.itq"));
   }
}
