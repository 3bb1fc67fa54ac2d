import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A curve of the PLC's trend database: its configuration value (HdaTrendDbConfig), its status value, and its points.
 * States: 0 idle, 1 load asked, 2 loading, 3 loaded, 4 stop asked, 5 stopped.
 * The records of a database block come from "hda?db=N&i=FIRST&n=COUNT" as "time;value;status" lines.
 */
public class TrendCurve
{
   public HdaTrendDbConfig config;
   public ActionValue valueAction;
   public int state = 0;
   public boolean needsLoad = true;
   public Vector pendingPoints = new Vector();
   public long lastLoadTime = -1;
   public TimeLimitedRingBuffer points = new TimeLimitedRingBuffer();
   public int nextIndex = 0;

   public TrendCurve(ActionValue configValue, ActionValue valueAction)
   {
      this.config = new HdaTrendDbConfig(configValue);
      this.valueAction = valueAction;
      points.windowSeconds = TimeLimitedRingBuffer.noIndex;
   }

   /** reads the database configuration: a curve whose configuration does not read needs no load */
   public void prepare()
   {
      needsLoad = isLoadable() && (nextIndex < config.totalElements);
   }

   public boolean isLoadable()
   {
      return config.loadDbProps();
   }

   /** the first database index not loaded yet */
   public int findStartIndex(long time)
   {
      return nextIndex;
   }

   /** loads the records of the database block holding the index, those at or before the descriptor's x max; false at the end */
   protected boolean loadBlock(LoadingDescriptor descriptor, int index)
   {
      if ((index < 0) || (index >= config.totalElements)) return false;
      int db = config.getDbNbrForAbsoluteIndex(index);
      int first = config.getRelativeIndexForAbsoluteIndex(index, db);
      int count = config.getRelativeMaxIndexInDb(db) + 1 - first;
      long xMax = Long.MAX_VALUE;
      try
      {
         if ((descriptor != null) && (descriptor.xMaxValue.getString().trim().length() > 0)) xMax = Long.parseLong(descriptor.xMaxValue.getString().trim());
         Vector lines = AppRuntime.dataServer.request("hda?db=" + db + "&i=" + first + "&n=" + count);
         for (int i = 0; i < lines.size(); i++)
         {
            StringTokenizer st = new StringTokenizer((String)lines.elementAt(i), ";");
            long time = Long.parseLong(st.nextToken().trim());
            double value = Double.parseDouble(st.nextToken().trim());
            int status = st.hasMoreTokens() ? Integer.parseInt(st.nextToken().trim()) : Constants.DEFAULT_STATUS;
            if (time <= xMax) points.addPointInTimeOrder(new DataPoint(status, value, time));
         }
         nextIndex = index + count;
         lastLoadTime = AppRuntime.now();
         return (lines.size() == count) && (nextIndex < config.totalElements);
      }
      catch (Exception e)
      {
         System.out.println("! Exception in TrendCurve.loadBlock(), " + e.toString());
         return false;
      }
   }

   public void loadPoints(LoadingDescriptor descriptor, int index)
   {
      if (!loadBlock(descriptor, index)) needsLoad = false;
   }

   public void loadAllPoints(LoadingDescriptor descriptor)
   {
      if (!isLoadable()) return;
      nextIndex = 0;
      while (loadBlock(descriptor, nextIndex));
   }

   /** one step of a MOFT load: a block a call while loading, a stop asked ends the load */
   public void apply(Object valueRef, Object nameValue)
   {
      if (state == 1)
      {
         points.removeAllElements();
         nextIndex = 0;
         state = 2;
      }
      else if (state == 2)
      {
         if (!loadBlock(null, nextIndex)) state = 3;
      }
      else if (state == 4)
      {
         state = 5;
      }
   }
}
