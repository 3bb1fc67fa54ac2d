import java.util.Properties;

/**
 * The containers of the applet: local values shown and written by the views (message box, inactivity, blink...).
 */
public class PropertyStore extends Properties
{
   public void putValue(String key, String value)
   {
      put(key, value);
   }

   public void setValue(String key, String value)
   {
      putValue(key, value);
   }

   public String getValue(String key)
   {
      return getProperty(key, "");
   }

   public boolean hasKey(String key)
   {
      return containsKey(key);
   }
}
