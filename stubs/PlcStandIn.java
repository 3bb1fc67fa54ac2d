import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * STAND-IN for the PLC and its web server (a device): an HTTP server on 127.0.0.1 that serves a folder of
 * project files and holds the PLC memory in a map, what is written being what is read back.
 * ppo?r=A&r=B answers "A=value" lines for the addresses it holds; ppo?w=A&v=V writes; cgi-bin/...?K=V writes K;
 * a POST keeps the uploaded file; hda?db=N&i=FIRST&n=COUNT answers the trend records of hda.txt ("db;time;value;status");
 * alarms?list=L&i=FIRST&n=COUNT the records of alarms.txt ("list;record").
 * The memory starts from plc.properties of the folder.
 * Usage: java PlcStandIn PORT FOLDER
 */
public class PlcStandIn
{
   public Hashtable memory = new Hashtable();
   public Hashtable uploads = new Hashtable();
   public Vector log = new Vector();
   protected File root;
   protected HttpServer server;

   public PlcStandIn(int port, File root) throws IOException
   {
      this.root = root;
      File initial = new File(root, "plc.properties");
      if (initial.exists())
      {
         Properties p = new Properties();
         FileInputStream in = new FileInputStream(initial);
         p.load(in);
         in.close();
         memory.putAll(p);
      }
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", this::handle);
   }

   public PlcStandIn start()
   {
      server.start();
      return this;
   }

   public void stop()
   {
      server.stop(0);
   }

   public int getPort()
   {
      return server.getAddress().getPort();
   }

   protected static Vector<String[]> query(String q) throws IOException
   {
      Vector<String[]> pairs = new Vector<String[]>();
      if (q == null) return pairs;
      for (String pair : q.split("&"))
      {
         int eq = pair.indexOf('=');
         String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
         pairs.addElement(new String[] { k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8") });
      }
      return pairs;
   }

   protected static String get(Vector<String[]> q, String key)
   {
      for (String[] kv : q) if (kv[0].equals(key)) return kv[1];
      return "";
   }

   /** the records of a file of the folder whose first field is the key, from index first, count at the most */
   protected String records(String file, String key, int first, int count) throws IOException
   {
      StringBuilder out = new StringBuilder();
      File f = new File(root, file);
      if (!f.exists()) return "";
      int i = 0;
      for (String line : Files.readAllLines(f.toPath()))
      {
         int sep = line.indexOf(';');
         if ((sep < 0) || !line.substring(0, sep).equals(key)) continue;
         if ((i >= first) && (i < first + count)) out.append(line.substring(sep + 1)).append('\n');
         i++;
      }
      return out.toString();
   }

   protected void handle(HttpExchange ex) throws IOException
   {
      String path = ex.getRequestURI().getPath();
      String raw = ex.getRequestURI().getRawQuery();
      Vector<String[]> q = query(raw);
      log.addElement(ex.getRequestMethod() + " " + ex.getRequestURI());
      byte[] body = null;
      int status = 200;
      try
      {
         if (ex.getRequestMethod().equals("POST"))
         {
            uploads.put(path.substring(1), ex.getRequestBody().readAllBytes());
            body = "OK".getBytes();
         }
         else if (path.equals("/ppo"))
         {
            StringBuilder out = new StringBuilder();
            for (String[] kv : q)
            {
               if (kv[0].equals("r") && memory.containsKey(kv[1])) out.append(kv[1]).append('=').append(memory.get(kv[1])).append('\n');
            }
            if (q.size() > 0 && q.get(0)[0].equals("w"))
            {
               memory.put(get(q, "w"), get(q, "v"));
               out.append("OK\n");
            }
            body = out.toString().getBytes("UTF-8");
         }
         else if (path.startsWith("/cgi-bin/"))
         {
            for (String[] kv : q) memory.put(kv[0], kv[1]);
            body = "OK".getBytes();
         }
         else if (path.equals("/hda"))
         {
            body = records("hda.txt", get(q, "db"), Integer.parseInt(get(q, "i")), Integer.parseInt(get(q, "n"))).getBytes("UTF-8");
         }
         else if (path.equals("/alarms"))
         {
            body = records("alarms.txt", get(q, "list"), Integer.parseInt(get(q, "i")), Integer.parseInt(get(q, "n"))).getBytes("UTF-8");
         }
         else if (uploads.containsKey(path.substring(1)))
         {
            body = (byte[])uploads.get(path.substring(1));
         }
         else
         {
            File f = new File(root, path.substring(1));
            if (f.isFile()) body = Files.readAllBytes(f.toPath());
            else
            {
               status = 404;
               body = "not found".getBytes();
            }
         }
      }
      catch (Exception e)
      {
         status = 400;
         body = e.toString().getBytes();
      }
      ex.sendResponseHeaders(status, body.length);
      OutputStream os = ex.getResponseBody();
      os.write(body);
      os.close();
   }

   public static void main(String[] args) throws IOException
   {
      PlcStandIn plc = new PlcStandIn(Integer.parseInt(args[0]), new File(args[1])).start();
      System.out.println("PLC stand-in on http://127.0.0.1:" + plc.getPort() + "/ serving " + args[1]);
   }
}
