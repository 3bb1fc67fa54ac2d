/**
 * The SOAP interface named by the SOAPIF parameter.
 */
public class SoapConfig
{
   public static String address = "";

   public static void load(String param)
   {
      address = (param != null) ? param.trim() : "";
   }
}
