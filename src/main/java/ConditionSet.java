import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * The condition of an action: none, always true, or a comparison of two values.
 */
public class ConditionSet
{
   public static final String NO_CONDITION = new String("NO CONDITION");
   public static final String ALWAYS_TRUE  = new String("ALWAYS TRUE");
   public static final String EQUAL        = new String("==");
   public static final String NOT_EQUAL    = new String("!=");
   public static final String GREATER      = new String(">");
   public static final String LESS         = new String("<");

   /** the types in the order of their code in a teq file */
   public static final String[] TYPES = { NO_CONDITION, ALWAYS_TRUE, EQUAL, NOT_EQUAL, GREATER, LESS };

   public String type = NO_CONDITION;
   public ActionValue left = new ActionValue();
   public ActionValue right = new ActionValue();
   public ActionBlock trueBlock = new ActionBlock();
   public ActionBlock falseBlock = new ActionBlock();

   public void load(DataInputStream dis) throws IOException
   {
      int code = dis.readByte();
      type = ((code >= 0) && (code < TYPES.length)) ? TYPES[code] : NO_CONDITION;
      left.load(dis);
      right.load(dis);
   }

   /** compares the two values, as numbers when both are numbers, else as texts */
   public boolean evaluate()
   {
      if (type.equals(NO_CONDITION) || type.equals(ALWAYS_TRUE)) return true;
      String a = left.getString().trim();
      String b = right.getString().trim();
      int cmp;
      try
      {
         cmp = new BigDecimal(a).compareTo(new BigDecimal(b));
      }
      catch (Exception e)
      {
         cmp = a.compareTo(b);
      }
      if (type.equals(EQUAL)) return cmp == 0;
      if (type.equals(NOT_EQUAL)) return cmp != 0;
      if (type.equals(GREATER)) return cmp > 0;
      return cmp < 0;
   }
}
