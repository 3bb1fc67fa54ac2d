import java.util.Vector;

/**
 * An offline alarm list, declared by a painter's link "STATUSPPO;LIST;CONTAINER": on STARTLOADDATAS its records
 * are read from "alarms?list=LIST&i=FIRST&n=COUNT", a block a call, into the container (lines joined by "\n").
 * States: 0 idle, 1 loading, 3 loaded, 4 stop asked, 5 stopped.
 */
public class AlarmList
{
   public static int blockSize = 10;

   public ActionValue statusValue = null;
   public ActionValue dataSource = null;
   public ActionValue target = null;
   public int state = 0;
   protected int nextIndex = 0;

   public AlarmList(ActionValue declaration)
   {
      String[] parts = declaration.value.split(";");
      statusValue = new ActionValue(ActionValue.TYPE_PPO, parts[0]);
      AppRuntime.registerPpo(parts[0]);
      if (parts.length > 1) dataSource = new ActionValue(ActionValue.TEXT, parts[1]);
      target = new ActionValue(ActionValue.TYPE_CONTAINER, (parts.length > 2) ? parts[2] : parts[0] + "_LIST");
   }

   /** a load step; returns 1 while records remain to load */
   public int load(Object from, Object to)
   {
      if (state == 4)
      {
         state = 5;
         return 0;
      }
      if (state != 1) return 0;
      try
      {
         if (nextIndex == 0) target.setValue("");
         Vector lines = AppRuntime.dataServer.request("alarms?list=" + dataSource.getString() + "&i=" + nextIndex + "&n=" + blockSize);
         StringBuffer text = new StringBuffer(target.getString());
         for (int i = 0; i < lines.size(); i++) text.append(lines.elementAt(i)).append("\\n");
         target.setValue(text.toString());
         nextIndex += lines.size();
         if (lines.size() == blockSize) return 1;
      }
      catch (Exception e)
      {
         System.out.println("! Exception in AlarmList.load(), " + e.toString());
      }
      nextIndex = 0;
      state = 3;
      return 0;
   }
}
