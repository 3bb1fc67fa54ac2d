import java.io.DataInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * A source, destination or argument of an action, or the variable of a painter:
 * its type says where its value is read and written. A VARIABLE is the PPO of its name when INITPPO.tcr
 * defines one, else the container of its name.
 */
public class ActionValue
{
   /**
    * The constants are built with new String, so each is its own object: compare types with
    * equals, never with ==.
    */
   public static final String TYPE_EMPTY        = new String("EMPTY");
   public static final String CONSTANT          = new String("CONSTANT");
   public static final String TEXT              = new String("TEXT");
   /**
    * TYPE_TEXT is the same object as TEXT, as TYPE_FIELD is TEQ_FILE.
    */
   public static final String TYPE_TEXT         = TEXT;
   public static final String VARIABLE          = new String("VARIABLE");
   public static final String TYPE_PPO          = new String("PPO");
   public static final String TYPE_CONTAINER    = new String("CONTAINER");
   public static final String TYPE_PASSWORD     = new String("PASSWORD");
   public static final String TYPE_PASSWORD_PPO = new String("PASSWORD_PPO");
   public static final String INDEX             = new String("INDEX");
   public static final String LIST              = new String("LIST");
   public static final String TEQ_FILE          = new String("TEQ_FILE");
   public static final String TYPE_FIELD        = TEQ_FILE;
   public static final String CGI               = new String("CGI");
   public static final String URL               = new String("URL");
   public static final String CURVE             = new String("CURVE");
   public static final String FILE              = new String("FILE");
   public static final String MULTI_FILE        = new String("MULTI_FILE");
   public static final String DATA_SERVER       = new String("DATA_SERVER");
   public static final String TYPE_IMAGE        = new String("IMAGE");
   public static final String TYPE_DEFAULT      = new String("DEFAULT");

   /** the types in the order of their code in a teq file */
   public static final String[] TYPES = { TYPE_EMPTY, CONSTANT, TEXT, VARIABLE, TYPE_PPO, TYPE_CONTAINER, TYPE_PASSWORD,
      TYPE_PASSWORD_PPO, INDEX, LIST, TEQ_FILE, CGI, URL, CURVE, FILE, MULTI_FILE, DATA_SERVER, TYPE_IMAGE, TYPE_DEFAULT };

   public String label = "";
   public String type = TYPE_EMPTY;
   public String value = "";
   public String rawValue = "";

   public ActionValue()
   {
   }

   public ActionValue(String type, String value)
   {
      this.type = type;
      this.value = value;
   }

   public void load(DataInputStream dis) throws IOException
   {
      int code = dis.readByte();
      // readByte is signed, so a code below 0 or beyond the table falls back to TYPE_EMPTY. The
      // value is still read, which keeps the stream aligned.
      type = ((code >= 0) && (code < TYPES.length)) ? TYPES[code] : TYPE_EMPTY;
      value = dis.readUTF();
      // The registration comes after type and value are set, because isPpo of a VARIABLE looks up
      // the value.
      if (isPpo()) AppRuntime.registerPpo(value);
   }

   /** true for the PPOs that a view subscribes */
   public boolean isPpo()
   {
      // A VARIABLE counts as a PPO only while ClonedField.findByName finds a definition of its
      // name, so the answer follows AppRuntime.ppoDefs at call time.
      return type.equals(TYPE_PPO) || type.equals(TYPE_PASSWORD_PPO) || type.equals(DATA_SERVER)
         || (type.equals(VARIABLE) && (ClonedField.findByName(value) != null));
   }

   boolean isContainer()
   {
      // A VARIABLE is always exactly one of PPO or container.
      return type.equals(TYPE_CONTAINER) || type.equals(TYPE_PASSWORD) || (type.equals(VARIABLE) && !isPpo());
   }

   public String getString()
   {
      if (isPpo() || type.equals(CURVE))
      {
         return (AppRuntime.dataServer != null) ? AppRuntime.dataServer.getValue(value) : "";
      }
      if (isContainer())
      {
         return (AppRuntime.propertyStore != null) ? AppRuntime.propertyStore.getValue(value) : "";
      }
      // The other types answer the stored value itself.
      return value;
   }

   public void setValue(String newValue)
   {
      // rawValue keeps every value set, wherever the value goes.
      rawValue = newValue;
      if (isPpo() || type.equals(CURVE))
      {
         // Without a data server the write is dropped.
         if (AppRuntime.dataServer != null) AppRuntime.dataServer.setValue(value, newValue);
      }
      else if (isContainer())
      {
         if (AppRuntime.propertyStore != null) AppRuntime.propertyStore.setValue(value, newValue);
      }
      else
      {
         // Here the new value replaces the stored one, so getString answers it from now on.
         value = newValue;
      }
   }

   /** formats a value with the format and unit of the PPO definition of the same name */
   public String format(String text)
   {
      ClonedField def = ClonedField.findByName(value);
      // Without a definition of this name the text comes back as is, with no unit.
      if (def == null) return text;
      String res = text;
      try
      {
         if ((def.formatValue.length() > 0) && (text.trim().length() > 0))
         {
            // With format "0.00", " 3.14159 " gives "3.14". Unparsable text stays as it is, and
            // the unit is still appended.
            res = new DecimalFormat(def.formatValue).format(Double.parseDouble(text.trim()));
         }
      }
      catch (Exception e)
      {
         if (AppRuntime.debug) System.out.println("! Exception in ActionValue.format(), " + e.getMessage());
      }
      return (def.unitValue.length() > 0) ? res + " " + def.unitValue : res;
   }

   public boolean isDisplayed()
   {
      return !type.equals(TYPE_EMPTY);
   }

   public boolean isValid()
   {
      return (value != null) && (value.length() > 0);
   }

   /** hands this value's role and type on to the value that replaces it */
   public void assignTo(ActionValue target)
   {
      target.label = label;
      // The value is not handed on.
      target.type = type;
   }

   public String toString()
   {
      return type + ":" + value;
   }
}
