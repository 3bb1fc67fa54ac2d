/**
 * A source of fields read from one value: the value's text is split by the first character of the format spec.
 */
public class InfoSourceBase
{
   public ActionValue actionValue;
   public int sourceType = 0;
   public String formatSpec = ",";
   public int formatCount = 1;
   public int fieldIndex = 0;
   public boolean readOk = false;

   public InfoSourceBase(ActionValue actionValue)
   {
      this.actionValue = actionValue;
   }

   /** the field at fieldIndex of the value; an exception if there is none */
   public String readField() throws Exception
   {
      String separator = formatSpec.substring(0, 1);
      String[] fields = actionValue.getString().split(java.util.regex.Pattern.quote(separator), -1);
      if (fieldIndex >= fields.length) throw new Exception("no field " + fieldIndex + " in '" + actionValue.getString() + "'");
      return fields[fieldIndex];
   }
}
