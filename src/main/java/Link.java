import java.io.DataInputStream;
import java.io.IOException;

/**
 * A typed link of a painter to a value: a text of a button, a trending curve, an alarm list.
 */
public class Link
{
   public static final String TYPE_WARNING_TEXT = new String("WARNING TEXT");
   public static final String TYPE_EMPTY_ONE    = new String("EMPTY 1");
   public static final String TYPE_EMPTY_TWO    = new String("EMPTY 2");
   public static final String TYPE_EMPTY_THREE  = new String("EMPTY 3");
   public static final String TRENDING_A        = new String("TRENDING");
   public static final String TRENDING_B        = new String("TRENDING MACRO");
   public static final String ALARM_LIST        = new String("ALARM LIST");

   public String type;
   public ActionValue action = new ActionValue();

   public Link(String type)
   {
      this.type = type;
   }

   public void load(DataInputStream dis) throws IOException
   {
      type = dis.readUTF();
      action.load(dis);
   }
}
