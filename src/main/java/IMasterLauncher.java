/*
 * Stands in for a browser. The constructor downloads the page, takes the first applet tag's size
 * and every param tag into a name table with lower-cased keys, and decodes entities in the values.
 * launch then places the applet in a frame and runs its start-up calls. The launcher acts as both
 * the applet's stub and its context, so parameters, document base and images are answered from the
 * page URL. Document and status requests are only printed.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the browser's part for the IMaster applet: reads the page at the URL, takes the applet tag's width,
 * height and parameters, and runs the applet in a Frame of that size.
 * Usage: java IMasterLauncher http://127.0.0.1:PORT/page.html
 */
public class IMasterLauncher implements AppletStub, AppletContext
{
   protected URL page;
   protected Hashtable params = new Hashtable();
   protected IMaster applet = new IMaster();
   public Frame frame = new Frame("IMaster");
   public int width = 640, height = 480;

   public IMasterLauncher(URL page) throws Exception
   {
      this.page = page;
      InputStream in = page.openStream();
      // The whole page is read at once and decoded as UTF-8, whatever charset the page declares.
      String html = new String(in.readAllBytes(), "UTF-8");
      in.close();
      Matcher tag = Pattern.compile("<applet([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
      // Only the first applet tag counts. Without one, 640 by 480 remains, and a non-numeric width
      // or height makes the constructor throw.
      if (tag.find())
      {
         width = Integer.parseInt(attribute(tag.group(1), "width", "640"));
         height = Integer.parseInt(attribute(tag.group(1), "height", "480"));
      }
      Matcher param = Pattern.compile("<param([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
      while (param.find())
      {
         // Names are lower-cased here because getParameter lower-cases its argument, so lookups
         // ignore case. A repeated name keeps its last value.
         params.put(attribute(param.group(1), "name", "").toLowerCase(), attribute(param.group(1), "value", ""));
      }
   }

   /** the attribute's value with its character entities decoded, as a browser hands it on */
   protected static String attribute(String attributes, String name, String otherwise)
   {
      // A value is either double-quoted, giving group 2, or runs up to the next whitespace, giving
      // group 3.
      Matcher m = Pattern.compile(name + "\\s*=\\s*(\"([^\"]*)\"|(\\S+))", Pattern.CASE_INSENSITIVE).matcher(attributes);
      if (!m.find()) return otherwise;
      Matcher entity = Pattern.compile("&(amp|lt|gt|quot|#(\\d+));").matcher((m.group(2) != null) ? m.group(2) : m.group(3));
      StringBuffer value = new StringBuffer();
      while (entity.find())
      {
         String named = entity.group(1);
         // Numeric entities become one char, so "&#65;" gives "A". The named ones map to their
         // characters, and the last alternative, quot, gives a double quote.
         String text = (entity.group(2) != null) ? String.valueOf((char)Integer.parseInt(entity.group(2)))
            : named.equals("amp") ? "&" : named.equals("lt") ? "<" : named.equals("gt") ? ">" : "\"";
         // quoteReplacement keeps a decoded "$" or backslash from being read as a group reference.
         entity.appendReplacement(value, Matcher.quoteReplacement(text));
      }
      entity.appendTail(value);
      return value.toString();
   }

   /** shows the applet in its frame, then runs init() and start() */
   public IMaster launch()
   {
      applet.setStub(this);
      frame.setLayout(null);
      frame.add(applet);
      frame.addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            applet.stop();
            frame.dispose();
         }
      });
      // The frame is shown before sizing because its insets are only known once it is displayed;
      // they are added around the applet's size.
      frame.setVisible(true);
      // For example, width 640 with 8-pixel side insets gives a frame 656 pixels wide.
      frame.setSize(width + frame.getInsets().left + frame.getInsets().right, height + frame.getInsets().top + frame.getInsets().bottom);
      // With the null layout set above, the applet's bounds must be placed by hand inside the
      // insets.
      applet.setBounds(frame.getInsets().left, frame.getInsets().top, width, height);
      // init runs only after the stub is set and the applet has its bounds, so parameters and size
      // are available to it.
      applet.init();
      applet.start();
      return applet;
   }

   public static void main(String[] args) throws Exception
   {
      new IMasterLauncher(new URL(args[0])).launch();
   }

   // AppletStub
   public boolean isActive()                    { return true; }
   public URL getDocumentBase()                 { return page; }
   public URL getCodeBase()                     { return page; }
   /**
    * A name with no param tag returns null.
    */
   public String getParameter(String name)      { return (String)params.get(name.toLowerCase()); }
   public AppletContext getAppletContext()      { return this; }
   public void appletResize(int w, int h)       { applet.setSize(w, h); }

   // AppletContext
   public AudioClip getAudioClip(URL url)       { return Applet.newAudioClip(url); }
   public Image getImage(URL url)               { return Toolkit.getDefaultToolkit().getImage(url); }
   public Applet getApplet(String name)         { return applet; }
   public Enumeration<Applet> getApplets()      { Vector<Applet> v = new Vector<Applet>(); v.addElement(applet); return v.elements(); }
   public void showDocument(URL url)            { showDocument(url, "_self"); }
   public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
   public void showStatus(String status)        { System.out.println("status: " + status); }
   public void setStream(String key, InputStream stream) { }
   /**
    * No streams are kept: setStream discards its input and no keys are ever listed.
    */
   public InputStream getStream(String key)     { return null; }
   public Iterator<String> getStreamKeys()      { return new Vector<String>().iterator(); }
}
