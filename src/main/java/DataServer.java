import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads and writes the PPOs of the PLC through its web server:
 * "ppo?r=ADDR&r=ADDR..." answers "ADDR=VALUE" lines, "ppo?w=ADDR&v=VALUE" writes a value.
 * A PPO is addressed by the runtime cross name of its definition (its write address for writes), else by its name.
 */
public class DataServer
{
   /**
    * When false, only %, &, space and + are escaped.
    */
   public static boolean encodeSpecialChars = false;

   public String protocol = "http:";
   public boolean debug = false;
   public Hashtable values = new Hashtable();
   protected IMaster applet;
   /** the PLC's web server: the debug host when one is given, else the page's folder */
   protected URL base = null;
   /** the reads that failed in a row: at the applet's CGIFailNbrUntilWarn a warning is shown */
   protected int failedReads = 0;

   public DataServer(IMaster applet)
   {
      this.applet = applet;
   }

   public void initialize()
   {
      try
      {
         if (applet.getDocumentBase() != null) protocol = applet.getDocumentBase().getProtocol() + ":";
         if ((AppRuntime.eclipseIp != null) && (AppRuntime.eclipseIp.length() > 0))
         {
            // The debug host overrides the page's folder but keeps its protocol.
            base = new URL(protocol + "//" + AppRuntime.eclipseIp + "/");
         }
         else
         {
            base = applet.getDocumentBase();
         }
      }
      catch (Exception e)
      {
         System.out.println("! Exception in DataServer.initialize(), " + e.getMessage());
      }
   }

   protected static String encode(String text) throws Exception
   {
      // % is replaced first, so the escapes added for &, space and + are not escaped again.
      return encodeSpecialChars ? URLEncoder.encode(text, "UTF-8") : text.replace("%", "%25").replace("&", "%26").replace(" ", "%20").replace("+", "%2B");
   }

   /** answers the lines of a request to the PLC's web server */
   protected Vector request(String path) throws Exception
   {
      if (debug) System.out.println("DataServer request: " + path);
      Vector lines = new Vector();
      BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(base, path).openStream(), "UTF-8"));
      try
      {
         for (String line = reader.readLine(); line != null; line = reader.readLine()) lines.addElement(line);
      }
      finally
      {
         // The reader is closed even when reading fails.
         reader.close();
      }
      return lines;
   }

   protected static String keyOf(String name, boolean write)
   {
      ClonedField def = ClonedField.findByName(name);
      // With no definition or no runtime cross name, the name itself is the address.
      if ((def == null) || !def.isLoadable()) return name;
      return write ? def.getWriteKey() : def.ppoKey;
   }

   /** reads the values of the given PPOs from the PLC */
   public void subscribeDatas(String applicationName, int period, Properties ppos)
   {
      if ((ppos == null) || ppos.isEmpty() || (base == null)) return;
      Hashtable names = new Hashtable();
      StringBuffer path = new StringBuffer("ppo?");
      for (Enumeration e = ppos.keys(); e.hasMoreElements(); )
      {
         String name = (String)e.nextElement();
         String key = keyOf(name, false);
         // If two names share an address, only the last one enumerated receives the value read.
         names.put(key, name);
         try
         {
            // "ppo?" is 4 characters long, so only the first r= goes without a leading &. A key
            // whose encoding fails is left out of the request but stays in names, so it is
            // reported as missing.
            path.append(path.length() > 4 ? "&" : "").append("r=").append(encode(key));
         }
         catch (Exception ex)
         {
            System.out.println("! Exception in DataServer.subscribeDatas(), " + ex.getMessage());
         }
      }
      try
      {
         Vector lines = request(path.toString());
         Hashtable read = new Hashtable();
         for (int i = 0; i < lines.size(); i++)
         {
            String line = (String)lines.elementAt(i);
            int eq = line.indexOf('=');
            // Lines with no '=' or starting with '=' are ignored. The value is everything after
            // the first '=', so it may itself contain '='.
            if (eq > 0) read.put(line.substring(0, eq), line.substring(eq + 1));
         }
         for (Enumeration e = names.keys(); e.hasMoreElements(); )
         {
            String key = (String)e.nextElement();
            if (read.containsKey(key))
            {
               values.put(names.get(key), read.get(key));
            }
            else
            {
               System.out.println("! DataServer.subscribeDatas() the PLC has no PPO " + names.get(key) + " (" + key + ")");
            }
         }
         // This is set after every answered read, even when some PPOs were missing.
         AppRuntime.mirrorFlag = true;
         failedReads = 0;
      }
      catch (Exception e)
      {
         System.out.println("! Exception in DataServer.subscribeDatas(), " + e.toString());
         // The test is ==, so the warning shows once per run of failures. The count keeps rising
         // until a read succeeds.
         if (++failedReads == applet.cgiErrorLimit) AppRuntime.showMessage("The PLC did not answer " + failedReads + " reads: " + e.toString(), 1);
      }
   }

   public String getValue(String name)
   {
      Object value = values.get(name);
      return (value != null) ? (String)value : "";
   }

   /** writes a PPO's value to the PLC */
   public void setValue(String name, String value)
   {
      try
      {
         request("ppo?w=" + encode(keyOf(name, true)) + "&v=" + encode(value));
         // The cache is updated only when the request returns without an exception. The answer
         // itself is ignored.
         values.put(name, value);
      }
      catch (Exception e)
      {
         System.out.println("! Exception in DataServer.setValue(" + name + "), " + e.toString());
      }
   }

   /** calls a CGI of the PLC's web server */
   public void callCgi(String cgi)
   {
      try
      {
         // The answer is ignored, and a failure is only logged.
         request(cgi);
      }
      catch (Exception e)
      {
         System.out.println("! Exception in DataServer.callCgi(" + cgi + "), " + e.toString());
      }
   }
}
