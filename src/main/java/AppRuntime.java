/*
 * Holds the applet-wide state in static fields and offers helpers that work on it. While a teq
 * loads, prepareTeq gives teqProps a fresh table, and registerPpo then records each PPO both there
 * and in initProps. Later, getProps answers with either one view's PPOs or all of them.
 * setCurrentPicture switches the shown view: the applet drops objects before the number changes
 * and refreshes its per-view order afterwards. showMessage feeds warnings into the applet's lists
 * and into the pending queue here, and repaints only when browseState is 0.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Runtime globals of the IMaster applet: the applet, its frame, the data server,
 * the property store, the loaded teqs and the warnings.
 */
public class AppRuntime
{
   // the applet and its frame
   public static IMaster         applet         = null;
   public static Frame           mainFrame      = null;
   public static DataServer      dataServer     = null;
   public static PropertyStore   propertyStore  = null;
   public static TeqFileParser   teqParser      = null;
   public static IButtonP        warningButton  = null;
   public static String          eclipseIp      = "";
   public static boolean         debug          = false;
   public static boolean         initMode       = false;
   public static boolean         drawTeqsAtInit = true;
   public static boolean         running        = true;
   public static boolean         stopRequested  = false;
   public static boolean         exitRequested  = false;
   public static boolean         appletStarted  = false;
   public static boolean         mirrorFlag     = false;
   public static String          appletName     = null;
   public static String          projectName    = null;
   public static String          lastTeqName    = null;
   public static Object          ppoRef         = null;
   /**
    * prepareTeq sets this to the number of the teq being loaded; it stays -1 until then.
    */
   public static int             startIndex     = -1;
   public static int             endIndex       = -1;
   public static int             version        = 102;
   public static int             ppoCount       = 0;
   public static int             cgiOrderMaxSize = 1000;
   public static int             lowLimit       = 48;
   public static int             highLimit      = 104;
   public static double          zoom           = 1.0;
   public static String          teqDirectory   = "";
   public static String          audioExtension = ".au";
   public static String          defaultTarget  = "_audio";
   /**
    * The value -1 means no view is shown yet, so the range test in getProps fails and initProps is
    * used.
    */
   public static int             currentPictureNr = -1;

   // tables
   public static Properties teqProps, initProps, unitAliases, moftCurves, offlineAlarms, curvesByName, curvesB, alarmsB, loadDescriptors, commTags;
   public static Hashtable  teqTable, teqCache, ppoDefs, ppoDefsByAddr, ippTags, staticTags;
   /**
    * This table exists from the start, unlike the tables above, which stay null until assigned.
    */
   public static Hashtable  macroCache = new Hashtable();

   // warnings
   public static int     browseState     = 0;
   public static String  lastMessage     = "";
   /**
    * This vector and pendingCount grow together in showMessage.
    */
   public static Vector  pendingWarnings = new Vector();
   public static int     pendingCount    = 0;
   public static String  errorPrefix     = "Missing HTML parameter [ ";
   public static String  errorHeader     = "Error while loading the view:";
   public static String  viewErrorHeader = "Error, no view to show:";

   // times
   public static long lastInputTime = 0;
   public static long lastBlinkTime = 0;
   public static long lastCurveTime = 0;

   // reserved containers of the property store
   public static String inactivityKeyA       = "_INACTIVITY_SEC";
   public static String inactivityKeyB       = "_INACTIVITY_SEC2";
   public static String inactivityKeyC       = "_INACTIVITY_SEC3";
   public static String inactivityMinutesKey = "_INACTIVITY_MIN";
   public static String blinkKey             = "_BLINK";
   public static String autoIncKey           = "_AUTOINC";
   public static String introKey             = "_INTRO";
   public static String introValue           = "1";
   public static String teqNameKeyA          = "_MAINTEQ";
   public static String teqNameKeyB          = "_CURRENTTEQ";

   // local file actions status containers
   public static String writeStatusName  = "_WRITELOCALFILE_STATUS";
   public static String appendStatusName = "_APPENDLOCALFILE_STATUS";
   public static int    writeOkValue     = 1;
   public static int    writeErrorValue  = -1;
   public static int    appendOkValue    = 1;
   public static int    appendErrorValue = -1;

   // trending curve key prefixes
   public static String roftPrefix    = "ROFT";
   public static String saiaPrefix    = "MON";
   public static String saiaXPrefix   = "MOFT";
   public static String saiaXX7Prefix = "XX7";

   // html parameters and their defaults
   public static String decimalParamName      = "DecimalSymbol";
   public static String defaultDecimalSymbol  = ".";
   public static String decimalSymbol         = ".";
   public static String languageParamName     = "LanguageSymbol";
   public static String defaultLanguageSymbol = "EN";
   public static String languageSymbol        = "EN";
   public static String fontFactorParamName   = "IMasterFontFactor";
   public static double fontFactorDefault     = 1.0;
   public static double fontFactor            = 1.0;
   public static String dateTimeParamName     = "DateTimeDisplayPMAMMode";
   public static int    dateTimeDefault       = 0;
   public static int    dateTimeDefaultAlt    = 0;
   public static int    dateTimeMode          = 0;
   public static String teqFactorParamName    = "TEQDisplayFactor";
   public static double teqFactorDefault      = 1.0;
   public static double teqDisplayFactor      = 1.0;
   public static String cgiLimitParamName     = "CGIFailNbrUntilWarn";
   public static String warnTimeParamName     = "WarnDisplayTimeUntilClearMsgBox";
   public static int    warnTimeDefault       = 10;
   public static int    warnTimeSet           = 10;

   public static long now()
   {
      return System.currentTimeMillis();
   }

   /** marks one turn of the refresh loop: the applet is started from the first one on */
   public static void tick()
   {
      appletStarted = true;
   }

   public static long getPeriod()
   {
      // Before the applet is set, the class default period is returned.
      return (applet != null) ? applet.period : IMaster.defaultPeriod;
   }

   /** adds a PPO to the ones to read from the data server, for the view being loaded and for all */
   public static void registerPpo(String name)
   {
      // Null or empty names are ignored. Each table is skipped while it is null, and key and value
      // are both the name, so registering a name twice leaves one entry.
      if ((name == null) || (name.length() == 0)) return;
      if (teqProps != null) teqProps.put(name, name);
      if (initProps != null) initProps.put(name, name);
   }

   /** the PPOs to subscribe: those of the shown view when ordered per view, else all */
   public static Properties getProps()
   {
      // The result is always a new table filled by copying entries, so adding to it leaves the
      // stored tables unchanged.
      Properties props = new Properties();
      // A view's entry is a Vector whose third element is its PPO table. If that entry is null or
      // has fewer than three elements, the result is empty; it does not fall back to initProps.
      if ((applet != null) && applet.orderPerView && (applet.teqViews != null) && (currentPictureNr >= 0) && (currentPictureNr < applet.teqViews.size()))
      {
         Vector teqEntry = (Vector)applet.teqViews.elementAt(currentPictureNr);
         if ((teqEntry != null) && (teqEntry.size() > 2)) props.putAll((Properties)teqEntry.elementAt(2));
      }
      else if (initProps != null)
      {
         // This branch is also reached with per-view ordering on while no valid picture is
         // current, for example at -1.
         props.putAll(initProps);
      }
      return props;
   }

   public static void prepareTeq(int teqNr)
   {
      // teqProps is replaced, not cleared, so registerPpo now collects only the PPOs of this teq.
      startIndex = teqNr;
      teqProps = new Properties();
   }

   public static int pictureIndexOf(String teqName)
   {
      if ((applet == null) || (teqName == null)) return -1;
      // Every key is scanned because names compare trimmed and ignoring case, so " Main " matches
      // "MAIN". The stored value is parsed as a decimal int, and a non-numeric value throws.
      Enumeration keys = applet.teqNameToIndex.keys();
      while (keys.hasMoreElements())
      {
         String key = (String)keys.nextElement();
         if (key.trim().equalsIgnoreCase(teqName.trim()))
         {
            return Integer.parseInt((String)applet.teqNameToIndex.get(key));
         }
      }
      // The result is -1 when no name matches or when there is no applet or name.
      return -1;
   }

   public static void setCurrentPicture(int teqNr)
   {
      // The comparison is made before the assignment below, which would otherwise erase the
      // difference.
      boolean changed = (teqNr != currentPictureNr);
      if ((applet != null) && changed)
      {
         // This call happens before currentPictureNr changes, so during it the field still holds
         // the old view's number.
         applet.deleteNotNeededObjectsBeforeSetNewPictureNr();
      }
      currentPictureNr = teqNr;
      if (applet != null)
      {
         // The per-view refresh runs even when the number is unchanged; only the repaint is
         // skipped then.
         applet.refreshOrderPerView();
         if (changed) applet.repaint();
      }
   }

   public static int getCurrentPictureNr()
   {
      return currentPictureNr;
   }

   /** collects a warning: the warning button is painted and a click on it shows them in the message box */
   public static void showMessage(String message, int level)
   {
      // The message is logged even before an applet exists; only the applet-side bookkeeping below
      // needs one.
      System.out.println("! IMaster warning: " + message);
      if (applet == null) return;
      applet.warningMessages.addElement(message);
      applet.warningCount++;
      pendingWarnings.addElement(message);
      pendingCount++;
      // Every message ends with CRLF, and the text keeps growing, since nothing here clears it.
      lastMessage = lastMessage + message + "\r\n";
      if (browseState == 0)
      {
         browseState = 1;
         applet.repaint();
      }
   }

   public static Image loadImage(String name)
   {
      if ((applet == null) || (name == null) || (name.length() == 0)) return null;
      // Image names are resolved against the page's document base.
      return applet.getImage(applet.getDocumentBase(), name);
   }

   /** applies a conversion "*k", "/k", "+k" or "-k" to a numeric text; other texts are returned unchanged */
   public static String applyConversion(String text, String expression)
   {
      // A null expression, or one shorter than two characters after trimming such as "*", returns
      // the text unchanged.
      if ((expression == null) || (expression.trim().length() < 2)) return text;
      try
      {
         String expr = expression.trim();
         // Non-numeric text throws here; the catch then returns the text unchanged.
         BigDecimal val = new BigDecimal(text.trim());
         BigDecimal k = new BigDecimal(expr.substring(1).trim());
         // A leading character other than the four operators, for example "%2", matches no case
         // and falls through to return the text.
         switch (expr.charAt(0))
         {
            // Multiplication keeps BigDecimal scale, so "12.5" with "*2" gives "25.0".
            case '*': return val.multiply(k).toString();
            // Division rounds half-up to six decimals and then strips trailing zeros: "10" with
            // "/4" gives "2.5", and "/3" gives "3.333333". Dividing by zero throws and returns the
            // text.
            case '/': return val.divide(k, 6, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            // Addition keeps the larger scale, so "1" with "+0.5" gives "1.5".
            case '+': return val.add(k).toString();
            case '-': return val.subtract(k).toString();
         }
      }
      catch (Exception e)
      {
         System.out.println("! Exception in AppRuntime.applyConversion(), " + e.getMessage());
      }
      return text;
   }

   /** draws a frame of the given width (in pixels) inside the bounds, the style 1 lighter on top */
   public static void drawInsetBorder(Graphics g, int x, int y, int w, int h, Color color, int style, int width)
   {
      Color c = (color != null) ? color : Color.black;
      // Each pass draws one ring, one pixel further inward. A width of 0 or less still draws one
      // ring.
      for (int i = 0; i < Math.max(1, width); i++)
      {
         // With style 1 the top and left edges use the brighter colour; the bottom and right edges
         // always use the plain colour set again below.
         g.setColor((style == 1) ? c.brighter() : c);
         // For x=0, w=10, i=0 the top edge runs from pixel 0 to 9, because the last pixel is
         // x+w-1.
         g.drawLine(x + i, y + i, x + w - 1 - i, y + i);
         g.drawLine(x + i, y + i, x + i, y + h - 1 - i);
         g.setColor(c);
         g.drawLine(x + i, y + h - 1 - i, x + w - 1 - i, y + h - 1 - i);
         g.drawLine(x + w - 1 - i, y + i, x + w - 1 - i, y + h - 1 - i);
      }
   }
}
