/*
 * Runs an operator display as an applet: it reads its settings from page parameters, loads
 * numbered picture files into memory and repaints the current picture on a timer thread. init()
 * resets this object and the shared AppRuntime globals, creates the data server, reads the
 * parameters (several only from a given HTML version up), loads the PPO definition file and the
 * pictures, and picks the start picture. start() launches run(), which on every period updates the
 * counters, sends subscriptions, drives the curve and alarm loading cycles and asks for a repaint.
 * paint() double-buffers the current picture, switches to the message box picture on request and
 * draws the warning button. Mouse events update the inactivity counters and are passed to the
 * current picture.
 */
import java.applet.Applet;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

//---------------------------------------------------------------------------
public class IMaster      extends Applet
                          implements Runnable,
                                     FocusListener, MouseListener{

   /**
    * Created and shown only by paint() when debugJapan is on, together with testChoice.
    */
   TextField                   testField		= null;
   Choice					   testChoice		= null;
   /**
    * Stays 3 unless the CGI limit page parameter (HTML version 9 or later) parses to a positive
    * int; "0", a negative value or text keeps the previous value.
    */
   public int					cgiErrorLimit    = 3;
   /**
    * Milliseconds slept between passes of the loading loops in run(), and the shortest sleep at
    * the end of each refresh period.
    */
   public static int			sleepInterval    = 1;
   //the XMLOPCWebserviceAdress parameter exchange
   public static String         xmlOpcParamName  = "XMLOPCWebserviceAdress";
   /**
    * Copied from the page parameter named by xmlOpcParamName; in the shown code it is only stored
    * and printed in debug mode.
    */
   public String				xmlOpcWebserviceAddress  = "";
   //the data loading mode parameters exchange
   public static String			loadingModeParamName = "LoadingMode";
   /**
    * init() takes the LoadingMode parameter only if its trimmed text equals one of these four
    * strings exactly (case matters); any other text falls back to this standard mode. From HTML
    * version 7 the other three modes defer picture loading in initLoadMultiTeqs() and let
    * deleteNotNeededObjectsBeforeSetNewPictureNr() drop loaded data.
    */
   public static String			loadModeStandard     = "Standard Load"; //all datas loaded at init and none is deleted in next ones
   public static String			loadModeKeepObjects  = "Load When Needed & Keep Objects";
   public static String			loadModeKeepTeqs     = "Load When Needed & Keep Teqs";
   public static String			loadModeKeepNothing  = "Load When Needed & Keep Nothing";
   //
   private volatile Thread     thread;
   /**
    * Buffer of the applet's size, created lazily by whichever loader or paint() needs it first;
    * pictures are drawn here and then copied to the screen in one drawImage call.
    */
   Graphics            		   offscreenGraphics   = null;
   Image               		   offscreenImage      = null;
   int                 		   width,height;
   public static int			   runCount        = 0;
   /**
    * Indexed by picture number; each element is a Vector of [picture or null, file name,
    * Properties]. Indexes below firstFileIndex hold null instead of a Vector, and a null picture
    * means it was never loaded or was released and will be loaded on demand.
    */
   Vector                      teqViews         = null;
   /**
    * Refresh period in ms read from the Period parameter; the timing in run() and the
    * subscriptions use AppRuntime.getPeriod().
    */
   public int                  period           = 5000; //refresh ms
   boolean                     debug            = false;		// for debugging
   /**
    * Range of picture numbers from FirstFileIndex/LastFileIndex; init() adds one to lastFileIndex
    * when an init container picture is used.
    */
   int                         firstFileIndex   = 0;
   int                         lastFileIndex    = 0;
   /**
    * When false (parameter "off"), run() no longer calls repaint() on its own.
    */
   boolean                     repaintOnRefresh = true;
   boolean                     suspended        = false;
   boolean                     tracking         = false;
   /**
    * When true, refreshOrderPerView() resends the subscriptions.
    */
   boolean                     orderPerView     = false;
   private Cursor              waitCursor       = new Cursor(Cursor.WAIT_CURSOR);
   private Cursor              defaultCursor    = new Cursor(Cursor.DEFAULT_CURSOR);
   /**
    * Number of the picture drawn by the last paint(); -1 makes the first paint() treat any picture
    * as new.
    */
   private int                 lastViewNr       = -1;
   /**
    * Picture most recently drawn; paint() deactivates it when it switches to another picture
    * number.
    */
   private TeqPicture             currentPicture   = null;
   /**
    * Maps each picture file name to its index as a decimal string, e.g. "Page2.teq" to "2";
    * paint() searches it backwards to name a picture that could not be shown.
    */
   public Hashtable          			teqNameToIndex   = new Hashtable();
   /**
    * From the HTML version parameter; 0 when absent or not a number, which skips every
    * version-gated block in init().
    */
   public int                  		htmlVersion      = 0;
   public String				initCoTeqName    = "INITCO.itq";
   public String				initPpoFileName  = "INITPPO.tcr";
   public String			    messageBoxTeq    = "";
   public boolean		flagG	   = false;
   public boolean		flagH	   = false;
   public boolean		flagI	   = false;
   /**
    * When set, paint() shows a message once 30 refresh periods have passed since initTime without
    * loginDone.
    */
   public boolean		loginWaitPending	   = false;
   public boolean		flagK	   = false;
   public boolean		flagL	   = false;
   public boolean		flagM	   = false;
   public boolean		flagN	   = false;
   public boolean		flagO	   = false;
   public boolean		flagP	   = false;
   public boolean		flagQ	   = false;
   public boolean		flagR	   = false;
   public boolean		flagS	   = false;
   public boolean		flagT	   = false;
   public boolean		flagU	   = false;
   public boolean		flagV	   = false;
   public boolean		flagW	   = false;
   public boolean		flagX	   = false;
   public boolean		flagY	   = false;
   public boolean		flagZ	   = false;
   /**
    * Set to true by init() itself; the shown code does not branch on it.
    */
   public boolean		initialized = true;
   /**
    * Warning texts waiting to be shown; while any are present paint() sets browseState to 1, and a
    * click on the warning button joins them into the MessageBoxCO value and clears the list.
    */
   public Vector							warningMessages       = new Vector();
   public static int		    defaultPeriod  = 5000;
   public int					warningCount   = 0;
   /**
    * Set to the current time in init().
    */
   public long							lastActivityTime        = 0;
   /**
    * Start time of the current refresh pass, used by run() to work out how long to sleep.
    */
   private long							startTime               = 0;
   /**
    * Name of a tag/value file whose entries override page parameters; empty means none.
    */
   public String                               ippAddressFile                 = "";
   public boolean 			   loginDone = false;
   /**
    * From the RUNTIMEACTIONMODE parameter; stored as given without validation.
    */
   public String runtimeActionMode = ActionRunner.BROADCASTED_ACTION;
   /**
    * "MIRROR" makes paint() follow the picture named by the mirrorPpo value; any other text gives
    * default browsing.
    */
   public String				browsingMode   = "DEFAULT";//"MIRROR";
   /**
    * Built only in mirror mode from a non-empty MirrorPPOName; it is registered and added to every
    * subscription.
    */
   public ActionValue			mirrorPpo      = null;
   /**
    * Name of a tag/value file with static parameter values; empty means none.
    */
   public String staticHtmlTagsFileName         = "" ;
   long                        initTime;
   /**
    * Press coordinates kept so handleMouseRelease() can send the release to the spot that was
    * pressed.
    */
   public int					     lastMouseX = -1;
   public int					     lastMouseY = -1;
   /**
    * Result of the current picture's mouseDown(); a positive value makes the release go to the
    * press coordinates.
    */
   public int				       pressedTargetNr = 0;
   public Painter					     dataServer = null;
   /**
    * Only drawn by the debugJapan test code in paint().
    */
   String						         encodedLabel = "\u30a1\u30f0\u30c7";
   boolean							     debugJapan   = false;
   /**
    * One of the four loading mode strings; init() validates the parameter before storing it.
    */
   String						loadingMode  = IMaster.loadModeStandard;

   /**
    * Handshake with sendRequest(): paint() sets needsRedraw and clears drawDone when a new picture
    * appears, sendRequest() sets drawDone after subscribing, and only then does paint() activate
    * the picture, once.
    */
   public boolean needsRedraw  = false;
   public boolean drawDone     = true;

   /**
    * Used as the value of defaultPpo.
    */
   public static String			     noEditPlcTypeKey = "_NOEDIT_PLC_TYPE";
   public static String			     defaultPlcType   = "S7-200";
   public static String          defaultBrowsingMode = "DEFAULT";

   /**
    * Typed as a default value by the end of init(), with noEditPlcTypeKey as its value.
    */
   public ActionValue	   defaultPpo = new ActionValue();

   /**
    * Kept false until init() has loaded everything, so sendPpoSubscriptions() does nothing before
    * that.
    */
   public boolean   appReady  = false;
   public boolean   saiaMode  = false;
   public boolean   saiaXX7Mode = false;
//---------------------------------------------------------------------------

//cgi access parameters from html to application define here
   public static String		serverPrefix           = "Server:";
   /**
    * Each prefix/on pair is the parameter name with "=" and the same text followed by 1.
    */
   public static String		webServerParamPrefix   = "LSWEBSERVER=";
   public static String 	webServerParamOn	   = "LSWEBSERVER=1";
   public static String		cgiParamPrefix         = "CGI=";
   public static String 	cgiParamOn	           = "CGI=1";
   public static String		ilrParamPrefix         = "ILR=";
   public static String 	ilrParamOn	           = "ILR=1";
   public static String		trdAlrParamPrefix      = "TRD_ALR=";
   public static String 	trdAlrParamOn	       = "TRD_ALR=1";
   public static String		scBasicInterpreterParamPrefix = "SCWEBSERVICES_BASICINTERPRETER=";
   public static String 	scBasicInterpreterParamOn	  = "SCWEBSERVICES_BASICINTERPRETER=1";
   public static String		scFileOpParamPrefix           = "SCWEBSERVICES_FILEOP=";
   public static String 	scFileOpParamOn	           = "SCWEBSERVICES_FILEOP=1";
   public static String		zelsParamPrefix = "ZELS=";
   public static String 	zelsParamOn	    = "ZELS=1";
   /**
    * Separator and version prefix strings offered as shared constants.
    */
   public static String		valueSeparator  = ",";
   public static String 	versionPrefix  = "V.";

   public String decimalSymbolValue  = "";

   /**
    * These display settings are only reset by init(); the factors that init() reads from the page
    * go into AppRuntime instead.
    */
   public boolean fontFactorEnabled 	     = true;
   public float fontFactor                   = 1F;
   public boolean warnDisplayEnabled 	     = true;
   public float warnDisplayTime              = 1F;
   public boolean warnDisplayTimeSet           = false;
   public float teqDisplayFactor             = 1F;
   public boolean teqDisplayEnabled 	     = false;
   public float pmAmFactor                   = 1F;
   public boolean pmAmEnabled 	     = false;
   public float scaleFactorB               = 1F;
   public boolean scaleEnabledB 	     = false;
   public float scaleFactorC               = 1F;
   public boolean scaleEnabledC 	     = false;
   public float scaleFactorD               = 1F;

   /**
    * Reads everything from the page in a fixed order, because later steps depend on earlier ones:
    * the data server exists before file URLs are built, the tag files are parsed before the
    * parameters they can override, the PPO file before the pictures, and the pictures before the
    * start picture is chosen. Any exception stops the rest of init(), is printed, and the cursor
    * is still restored.
    */
   public void init(){
	  super.init();
   try {
    // Subscriptions stay blocked until the last step of init() sets this back to true.
    appReady = false;
    AppRuntime.initMode = false;
      AppRuntime.mainFrame = null;

      // No layout manager, so the debug widgets added in paint() keep the bounds set on them.
      setLayout(null);

      // Every field is reset here because field initializers run only at construction; a second
      // init() on the same object therefore starts from the same values as a new one.
      offscreenGraphics   = null;
      offscreenImage      = null;
      teqViews             = new Vector();
      period             = 5000; //refresh ms
      debug              = false;		// for debugging
      firstFileIndex     = 0;
      lastFileIndex      = 0;
      repaintOnRefresh   = true;
      suspended          = false;
      tracking           = false;
      orderPerView       = false;
      lastViewNr         = -1;
      currentPicture     = null;
      teqNameToIndex       = new Hashtable();
      htmlVersion        = 0;
      initCoTeqName      = "INITCO.itq";
      initPpoFileName    = "INITPPO.tcr";
      messageBoxTeq      = "";

      decimalSymbolValue  = "";
      fontFactorEnabled 	     = true;
   	  fontFactor                   = 1F;
   	  warnDisplayEnabled 	     = true;
      warnDisplayTime              = 1F;
   	  warnDisplayTimeSet           = false;
      teqDisplayFactor             = 1F;
      teqDisplayEnabled 	     = false;
      pmAmFactor                   = 1F;
      pmAmEnabled 	     = false;
      scaleFactorB               = 1F;
      scaleEnabledB 	     = false;
      scaleFactorC               = 1F;
      scaleEnabledC 	     = false;
      scaleFactorD               = 1F;
      initialized        = true;
      warningMessages = new Vector();
      defaultPeriod  = 5000;
      warningCount           = 0;

      startTime               = 0;

      ippAddressFile                 = "";
      loginDone 		  				   = false;
      runtimeActionMode = ActionRunner.BROADCASTED_ACTION;

      browsingMode   						   = "DEFAULT";//"MIRROR";
      mirrorPpo      						   = null;
      staticHtmlTagsFileName         = "" ;

      lastMouseX 			         = -1;
      lastMouseY 			         = -1;
      pressedTargetNr 		      = 0;
      dataServer 			         = null;

      debugJapan   						   = false;
      loadingMode  						   = IMaster.loadModeStandard;
      needsRedraw     = false;
      // Starts false here, unlike its declaration, so no picture is activated before the first
      // subscription has been sent.
      drawDone        = false;
//---------------------------------------------------------------------------
// File global data initializing stuff
      AppRuntime.dateTimeMode = AppRuntime.dateTimeDefaultAlt;
      // AppRuntime.now() supplies the clock used by all timing in this class.
      lastActivityTime = AppRuntime.now();
      AppRuntime.warnTimeSet = AppRuntime.warnTimeDefault;
      AppRuntime.decimalSymbol = AppRuntime.defaultDecimalSymbol;
      AppRuntime.languageSymbol = AppRuntime.defaultLanguageSymbol;
      // The shared runtime state is static, so each init() replaces all its tables and flags and
      // points AppRuntime.applet at this object.
      AppRuntime.applet = this;
      AppRuntime.propertyStore = new PropertyStore();
      AppRuntime.teqProps = new Properties();
      AppRuntime.initProps  = new Properties();

      AppRuntime.teqTable = new Hashtable();
      AppRuntime.teqCache = new Hashtable();
      // The frame is looked up once and cached in AppRuntime.mainFrame; the wait cursor set on it
      // is reset in the finally block at the end of init().
      AppRuntime.mainFrame = findAppletFrame();
      AppRuntime.mainFrame.setCursor(waitCursor);

      AppRuntime.browseState          = 0;
      AppRuntime.appletName     = null;
      AppRuntime.projectName    = null;
      AppRuntime.lastTeqName    = null;
      // Cleared run flags let run() loop and start() create a thread.
      AppRuntime.running        = true;
      AppRuntime.stopRequested   = false;
      AppRuntime.exitRequested  = false;
      AppRuntime.debug          = false;
      AppRuntime.dataServer     = null;
      AppRuntime.ppoRef         = null;
      AppRuntime.startIndex     = -1;
      AppRuntime.endIndex       = -1;
      AppRuntime.applet         = this;
      AppRuntime.drawTeqsAtInit = true;

      AppRuntime.unitAliases = new Properties();
      AppRuntime.ppoDefs = new Hashtable();
      AppRuntime.ppoDefsByAddr = new Hashtable();
      AppRuntime.ippTags = new Hashtable();

      AppRuntime.lowLimit = 48;
      AppRuntime.highLimit = 104;
    	AppRuntime.browseState = 0;
      AppRuntime.lastMessage = "";
 		  AppRuntime.warningButton = new IButtonP();
      AppRuntime.pendingCount = 0;
      AppRuntime.pendingWarnings  = new Vector();
      AppRuntime.staticTags          = new Hashtable();
    	AppRuntime.mirrorFlag = false;
    	AppRuntime.moftCurves          = new Properties();
    	AppRuntime.offlineAlarms    = new Properties();
      AppRuntime.lastInputTime = 0;
      AppRuntime.lastBlinkTime = 0;
    	AppRuntime.curvesByName          = new Properties();
    	AppRuntime.curvesB    = new Properties();
      AppRuntime.lastCurveTime = 0;
    	AppRuntime.alarmsB    = new Properties();
      AppRuntime.loadDescriptors    = new Properties();
      AppRuntime.commTags    			= new Properties();

//---------------------------------------------------------------------------
   AppRuntime.eclipseIp = "";
   AppRuntime.ppoCount  = 0;

   // Only "on", in any case, turns debug on; any other value turns it off, and a missing parameter
   // leaves it false.
   String str = getParameter("debug");

   if(str != null) {
      boolean flag = false;
      if(str.equalsIgnoreCase("on"))
      flag = true;
      debug = flag;
   }
   //set global flag when applet running in debug mode
   AppRuntime.debug = debug;

   try {
      // Boolean of a string is true only for "true" in any case, and false for null or any other
      // text, so a missing parameter gives false.
      debugJapan = new Boolean(getParameter("debug_japan")).booleanValue();
   }
   catch(Exception e) {
   }

    System.out.println("\nSpiderControl(TM) IMaster Applet name : " +
                       this.getClass().getName());
    System.out.println("Applet version : 5.14.2600");
    System.out.println("Example Controls Ltd, 1000 Sampletown");
    System.out.println();

   AppRuntime.eclipseIp = "";
   // When set, the data server exists and it is not empty, the PPO and tag files are fetched from
   // the data server's protocol followed by "//", this address, "/" and the file name, instead of
   // relative to the page.
   str = getParameter("DebugEclipseIPAdressStr");
   if (str != null) AppRuntime.eclipseIp = str;

   // Runs before the data server is created.
   ActionUtil.initialize();
   //---------------------------------------------------------------------------
   //now create MMI data server
   createDataServer();
   // If the data server could not be created it stays null and initialization is skipped.
   if (AppRuntime.dataServer != null) AppRuntime.dataServer.initialize();
   //==============================================================================
   //Get the SPIDERHTMLVERSION  from html host
   {
     String spiderHtmlVersionTag = "SPIDERHTMLVERSION";
     String spiderHtmlVersionStr;

     spiderHtmlVersionStr = getParameter(spiderHtmlVersionTag);
     if (spiderHtmlVersionStr != null) {
      	try {
      		// A non-numeric value leaves htmlVersion at 0 and only prints the exception.
      		htmlVersion = Integer.parseInt(spiderHtmlVersionStr);
      	}  catch(Exception e){
         System.out.println("Exception in IMaster.init() will getting spideHTMLVersion HTMLTAG, "+e.getMessage());
      	}
     }
   }
   //now check if repaint must be be done during refresh
   str = getParameter("repaintOnRefresh");
   // Only "off", in any case, disables repaints from the refresh thread.
   if(str != null)
      if (str.equalsIgnoreCase("off")) {
      		repaintOnRefresh = false;
       }

   //now check if special chars must be encoded
   str = getParameter("encodeSpecialChar");
   // Only "on", in any case, sets the static encodeSpecialChars flag on DataServer.
   if(str != null) {
      if (str.equalsIgnoreCase("on")) {
      		DataServer.encodeSpecialChars = true;
       }
   }

   // Decimal symbol, language symbol and font factor are read from the page only from HTML version
   // 10; otherwise they keep the defaults set earlier.
   if (htmlVersion >= 10){
     AppRuntime.decimalSymbol = AppRuntime.defaultDecimalSymbol;

     {
        str = getParameter(AppRuntime.decimalParamName);
        if (str != null) {
      		try {
      			AppRuntime.decimalSymbol = str;
      		}  catch(Exception e){
            System.out.println("!!! IMaster.run() - HTML Parameter 'defines.PRJAPPLET_DECIMALSYMBOLE_HTMLTAGNAME' not found, "+e.getMessage());
            System.out.println("!!! Now defines.decimalSymbole = "+AppRuntime.decimalSymbol);
      		}
        }
     }

     AppRuntime.languageSymbol = AppRuntime.defaultLanguageSymbol;
     {
        str = getParameter(AppRuntime.languageParamName);
        if (str != null) {
      		try {
      			AppRuntime.languageSymbol = str;
      		}  catch(Exception e){
            System.out.println("!!! IMaster.run() - HTML Parameter 'defines.PRJAPPLET_LANGUAGESYMBOLE_HTMLTAGNAME' not found, "+e.getMessage());
            System.out.println("!!! Now defines.languageSymbole = "+AppRuntime.languageSymbol);
      		}
        }
     }

     AppRuntime.fontFactor = AppRuntime.fontFactorDefault;
     {
        str = getParameter(AppRuntime.fontFactorParamName);
        if (str != null) {
      		try {
      			// Double.valueOf throws on text like "1,5", so the catch keeps the default font
      			// factor.
      			AppRuntime.fontFactor = Double.valueOf(str).doubleValue();
      		}  catch(Exception e){
            System.out.println("!!! IMaster.run() - HTML Parameter 'defines.PRJAPPLETIMASTERFONTFACTORHTMLTAGNAME' not found, "+e.getMessage());
            System.out.println("!!! Now defines.IMasterFontFactor = "+AppRuntime.fontFactor);
      		}
        }
     }

   }

   // A missing parameter makes parseInt(null) throw, so the message is printed and the default
   // date/time mode stays.
   if (htmlVersion >= 8){
      AppRuntime.dateTimeMode = AppRuntime.dateTimeDefault;
      try {
      		AppRuntime.dateTimeMode = Integer.parseInt(getParameter(AppRuntime.dateTimeParamName));
      }  catch(Exception e){
         System.out.println("!!! IMaster.run() - HTML Parameter 'defines.PRJAPPLETDATETIMEDISPLAY_PM_AM_MODEHTMLTAGNAME' not found, "+e.getMessage());
         System.out.println("!!! Now defines.dateTimeDisplay_PM_AM_Mode = "+AppRuntime.dateTimeMode);
      }
   }

   // From HTML version 9: display factor, CGI error limit and warning display time.
   if (htmlVersion >= 9){
     AppRuntime.teqDisplayFactor = AppRuntime.teqFactorDefault;
     {
        str = getParameter(AppRuntime.teqFactorParamName);
        if (str != null) {
      		try {
      			AppRuntime.teqDisplayFactor = Double.valueOf(str).doubleValue();
      		}  catch(Exception e){
            System.out.println("!!! IMaster.run() - HTML Parameter 'defines.TEQDISPLAYFACTOR_HTMLTAGNAME' not found, "+e.getMessage());
            System.out.println("!!! Now defines.teqDisplayFactor = "+AppRuntime.teqDisplayFactor);
      		}
        }
     }
     //Get the CGIFAILNBRUNTILWARN parameter
     str = getParameter(AppRuntime.cgiLimitParamName);
     if (str != null) {
      		try {
      			int  errorLimit = Integer.valueOf(str).intValue();
      			// For example "5" sets the limit to 5, while "0" or "-2" leaves it at 3.
      			if (errorLimit > 0) cgiErrorLimit = errorLimit;
      		}  catch(Exception e){
            System.out.println("!!! IMaster.run() - HTML Parameter 'defines.CGIFAILNBRUNTILWARN_HTMLTAGNAME' not found, "+e.getMessage());
            System.out.println("!!! Now IMaster.CGICALLERRORLIMIT = "+cgiErrorLimit);
      		}
     }

     //Get the warnDisplayTimeUntilClearMsgBox parameter
     AppRuntime.warnTimeSet = AppRuntime.warnTimeDefault;
     {
        str = getParameter(AppRuntime.warnTimeParamName);
        if (str != null) {
      		try {
      			// Integer.valueOf accepts only whole numbers; "2.5" is rejected and the default
      			// warning time stays.
      			AppRuntime.warnTimeSet = Integer.valueOf(str).intValue();
      		}  catch(Exception e){
            System.out.println("!!! IMaster.run() - HTML Parameter 'defines.WARNDISPLAYTIMEUNTILCLEARMSGBOX_HTMLTAGNAME' not found, "+e.getMessage());
            System.out.println("!!! Now defines.warnDisplayTimeUntilClearMsgBox = "+AppRuntime.warnTimeSet);
      		}
        }
     }

   }

    //main teq name given by html version >= 2
    if (htmlVersion >= 2){
	  	// Below version 4 the name gets ".teq" added unless it already ends with it in any case,
	  	// e.g. "Main" becomes "Main.teq". Any exception here, such as a missing parameter, is
	  	// swallowed and nothing is stored.
	  	try {
	 		 String firstTeqParamName = "MainTEQName";
 			 String eqname = getParameter(firstTeqParamName);
	 		 if ((htmlVersion < 4) &&
	 		 (!eqname.toLowerCase().endsWith(".teq"))){
	 			  eqname = eqname+".teq";
	 		 }

 			 // The same name goes under two property keys.
 			 if ((eqname != null) && (AppRuntime.propertyStore != null)){
 				   AppRuntime.propertyStore.setValue(AppRuntime.teqNameKeyA,eqname);
 				   AppRuntime.propertyStore.setValue(AppRuntime.teqNameKeyB,eqname);
 			 }
	  	}
      catch(Exception e)  {
    	}
    }

    //now check if we must open an other external file containing IMasterHTMLTAG / LowLevelPPOUID  assoc  for optimized TEQ PPO addressing
    {
     String containerIndexTag1 = "IMASTERHTMLTAGSFILENAME";
     String containerIndexStr1;

     // Parsed now so that every getParameter() call after this point can be overridden by the
     // file's entries.
     containerIndexStr1 = getParameter(containerIndexTag1);
     if (containerIndexStr1 != null) {
      		try {
      			ippAddressFile = containerIndexStr1;
      		}  catch(Exception e){
            System.out.println("Exception in IMaster.init() will getting IMASTERHTMLTAGSFILENAME HTMLTAG, "+e.getMessage());
      		}
     }
     // An empty name means no file is read and the table stays empty.
     if (ippAddressFile.length() > 0){
      parseHtmlTagsCsvFile(ippAddressFile,AppRuntime.ippTags);
     }
    }
    //
    //now check if we must open an other external file containing IMasterHTMLTAG / StaticValue assoc to define static html TAG
    {
     String containerIndexTag2 = "StaticHTMLTagsFileName";
     String containerIndexStr2;

     containerIndexStr2 = getParameter(containerIndexTag2);
     if (containerIndexStr2 != null) {
      		try {
      			staticHtmlTagsFileName = containerIndexStr2;
      		}  catch(Exception e){
            System.out.println("Exception in IMaster.init() will getting staticHTMLTagsFileName HTMLTAG, "+e.getMessage());
      		}
     }
     // Parsed after the address file, but getParameter() lets the address file win when both
     // define the same tag.
     if (staticHtmlTagsFileName.length() > 0){
      parseHtmlTagsCsvFile(staticHtmlTagsFileName,AppRuntime.staticTags);
     }
    }

   //now check browsing mode , mirror or default
   {
     // Any value is stored as given; only exactly "MIRROR" enables mirror browsing.
     String containerIndexTag3 = "BrowsingMode";
     String containerIndexStr3;

     containerIndexStr3 = getParameter(containerIndexTag3);
     if (containerIndexStr3 != null) {
      		try {
      			browsingMode = containerIndexStr3;
      		}  catch(Exception e){
            System.out.println("Exception in IMaster.init() will getting BrowsingMode HTMLTAG, "+e.getMessage());
      		}
     }
     // With MIRROR and no MirrorPPOName parameter, mirror mode stays set but mirrorPpo stays null,
     // so paint() and init() never follow a mirror value.
     if (browsingMode.equals("MIRROR")){
          //now get the name of the ppo followed in mirror mode
          {
            String containerIppTag = "MirrorPPOName";
            String containerIppStr;
            containerIppStr = getParameter(containerIppTag);
            // An empty name falls back to default browsing; a non-empty one becomes a PPO value
            // labelled SOURCE and is registered.
            if (containerIppStr != null) {
              if (containerIppStr.length() > 0) {
            	  mirrorPpo = new ActionValue();
            	  mirrorPpo.value = containerIppStr;
            	  mirrorPpo.type  = ActionValue.TYPE_PPO;
            	  mirrorPpo.label  = "SOURCE";
            	  AppRuntime.registerPpo(mirrorPpo.value);
              } else {
                browsingMode = "DEFAULT";
                System.out.println("ERROR in IMaster.init() will getting BrowsingMode HTMLTAG the browsing ppo name is empty so sets back to default browsing mode ");
            	}
            }
          }
        }
   }

   //get initCo teq file name parameter from HTML page
   String containerIndexTag4 = "InitCoTEQName";
   String containerIndexStr4;

	  // Overrides the init container file name; an empty value disables the init container in the
	  // later loading steps.
	  containerIndexStr4 = getParameter(containerIndexTag4);
	  if (containerIndexStr4 != null) {
			try {
				initCoTeqName = containerIndexStr4;
			}  catch(Exception e){
         System.out.println("Exception in IMaster.init() will getting InitCoTEQName HTMLTAG, "+e.getMessage());
			}
	  }

	  //get init ppo file name parameter from HTML page
	  String containerIndexTag5 = "InitPPOASCIIName";
	  String containerIndexStr5;

		  containerIndexStr5 = getParameter(containerIndexTag5);
		  if (containerIndexStr5 != null) {
				try {
					initPpoFileName = containerIndexStr5;
				}  catch(Exception e){
	         System.out.println("Exception in IMaster.init() will getting InitPPOASCIIName HTMLTAG, "+e.getMessage());
				}
		  }

		  //get runtime action strategy from html page
		  String containerIndexTag6 = "RUNTIMEACTIONMODE";
		  String containerIndexStr6;

			  // Replaces the broadcasted default only when the parameter is present.
			  containerIndexStr6 = getParameter(containerIndexTag6);
			  if (containerIndexStr6 != null) {
					try {
						runtimeActionMode = containerIndexStr6;
					}  catch(Exception e){
		         System.out.println("Exception in IMaster.init() will getting runtimeactionMode HTMLTAG, "+e.getMessage());
					}
			  }

	  //now get XML OPC webservice URL address in variable IMaster->xmlOpcWebserviceAddress

      String xmlOpcReadTag = xmlOpcParamName;
      String xmlOpcURLAddress;

      // Read after the tag files, so those files can also set this address.
      xmlOpcURLAddress = getParameter(xmlOpcReadTag);
      if (xmlOpcURLAddress != null) {
       		try {
       			xmlOpcWebserviceAddress = xmlOpcURLAddress;
       		}  catch(Exception e){
           System.out.println("Exception in IMaster.init() will getting XMLOPCWebserviceAdress HTMLTAG, "+e.getMessage());
       		}
      }
      if (debug) {
       System.out.println("IMaster.init() XMLOPCWebserviceAdress = "+xmlOpcWebserviceAddress);
      }

	  //now get loading mode from html page
	  String containerIndexTag7 = loadingModeParamName;
	  String containerIndexStr7;

		  // A missing parameter keeps the standard mode set at the top of init().
		  containerIndexStr7 = getParameter(containerIndexTag7);
		  if (containerIndexStr7 != null) {
				try {
					// Trimmed before the checks, so " Standard Load " is accepted, but case
					// matters: "standard load" falls back to the standard mode.
					boolean validMode = containerIndexStr7.trim().equals(loadModeKeepNothing);
					if (!validMode) validMode = containerIndexStr7.trim().equals(loadModeKeepObjects);
					if (!validMode) validMode = containerIndexStr7.trim().equals(loadModeKeepTeqs);
					if (!validMode) validMode = containerIndexStr7.trim().equals(loadModeStandard);
					if (validMode){
				   		loadingMode = containerIndexStr7.trim();
					} else {
						loadingMode = loadModeStandard;
					}
				}  catch(Exception e){
		         System.out.println("Exception in IMaster.init() will getting loadingMode HTMLTAG, "+e.getMessage());
				}
		  }
//----------------------------------------------------------------------------
     AppRuntime.applet = this;

     AppRuntime.exitRequested = false;

     // get parameters from HTML file
     AppRuntime.appletName = getParameter("AppletName");
     // Without AppletName the return still runs the finally block that resets the cursor, but
     // skips the listener registration after it, and appReady stays false so no subscriptions are
     // sent.
     if (AppRuntime.appletName == null) {
			 System.err.println("!!! IMaster.init() - HTML Parameter 'AppletName'not found.");
       AppRuntime.showMessage(AppRuntime.errorPrefix + "AppletName ]", 1);
       return;
     }

     AppRuntime.projectName = getParameter("ProjectName");
     // A missing ProjectName is reported, and the applet name is used instead for picture file
     // names.
     if (AppRuntime.projectName == null) {
       debugLog("!!! IMaster.init() - HTML Parameter 'ProjectName'not found.");
       AppRuntime.showMessage(AppRuntime.errorPrefix + "ProjectName]", 1);
       AppRuntime.projectName = AppRuntime.appletName;
     }

	   //Get the period parameter
	   period = 5000;
	   try {
	      period = Integer.parseInt(getParameter("Period"));
	   }  catch(Exception e){
	      debugLog("!!! IMaster.run() - HTML Parameter 'Period' not found, "+e.getMessage());
	      debugLog("!!! Now period = "+period+" ms");
	   }

    //now check if teqs must be drawn at init
     {
	   // Off unless the parameter equals "true" in any case; when off, init() loads the first
	   // picture without drawing it.
	   String str5 = getParameter("drawTeqsAtInit");
       AppRuntime.drawTeqsAtInit = false;
       if (str5 != null) {
        AppRuntime.drawTeqsAtInit = str5.equalsIgnoreCase("true");
       }
	   }

    //now check if TEQ must order ppo alcids per view
     {
	   // Only "on" in any case turns it on; another value leaves the false set at the top of
	   // init().
	   String str5 = getParameter("OrderPerView");
       if (str5 != null) {
        if (str5.equalsIgnoreCase("on")) orderPerView = true;
       } else {
        orderPerView = false;
       }
	   }

    //now check cgiOrderList max size
    {
	   String cgiOrderMaxSizeTag="cgiOrderListMaxSize";
	   // Defaults to 1000 when the parameter is missing or not a number.
	   AppRuntime.cgiOrderMaxSize = 1000;
        try {
        	 AppRuntime.cgiOrderMaxSize = Integer.parseInt(getParameter(cgiOrderMaxSizeTag));
        }  catch(Exception e){
		}
	}

	Dimension appletPictureSize;
    // The applet's size at init time fixes the size of the buffer and of every full-page fill.
    appletPictureSize = size();
    // set width, height
    width = appletPictureSize.width;
    height = appletPictureSize.height;
    TeqPicture picture = null;

    // Get the FirstFileIndex parameter
    {
      String str5 = getParameter("FirstFileIndex");

      // Get the LastFileIndex parameter
      String str6 = getParameter("LastFileIndex");

      // A missing index is only reported in debug mode; the range then keeps 0 for that end.
      if(str5 == null || str6 == null)
         debugLog("!!! IMaster.init() - HTML Parameter 'FirstFileIndex' or 'LastFileIndex' not found.");

      // Both ends start at 0; if the second parse throws, the first keeps its parsed value.
      firstFileIndex = lastFileIndex = 0;
      try {
         if(str5 != null)
            firstFileIndex = Integer.parseInt(str5);
         if(str6 != null)
        lastFileIndex = Integer.parseInt(str6);
       }  catch(Exception e){
         System.err.println("!!! IMaster.init() - HTML Parameter 'FirstFileIndex' or 'LastFileIndex' not found or not correct, "+e.getMessage());
      }
    }

    // Get the messagebox parameter
    {
      // Trimmed; an empty or blank value leaves the message box disabled.
      String str8 = getParameter("MessageBox");

      if(str8 == null)
    	  debugLog("!!! IMaster.init() - HTML Parameter 'MessageBox'not found.");
      // A blank name keeps messageBoxTeq empty, which disables the warning button and the message
      // box switch.
      if(str8 != null && !str8.trim().equals(""))
       messageBoxTeq = str8.trim();
    }

    // Get SoapIF parameter
    {
      String str8  = getParameter("SOAPIF");
      // The SOAPIF value is passed even when null.
      SoapConfig.load(str8);
    }

    // Get the TeqArchive parameter
    {
      String str8  = getParameter("TeqArchive");
      // PPO definitions are loaded before any picture, from HTML version 2 when a PPO file name is
      // set.
      if (htmlVersion >= 2)
        if (initPpoFileName.length() > 0) parseInitPpoAsciiFile();

      // A picture archive parameter only produces a notice; nothing is loaded from it.
      if((str8 != null) && (str8.length() > 0)) {
        System.out.println("! found a teq archive param in html file but NO more support of teq archives in actual applet !! ");
      }
    }

     {
      // The init container takes the slot after the last numbered picture. For example
      // FirstFileIndex=0 and LastFileIndex=0 with a container gives 0 < 1, so initLoadMultiTeqs()
      // loads TEQ0Name at 0 and the container at 1.
      if (htmlVersion >= 2)
        if (initCoTeqName.length() > 0) lastFileIndex += 1;
    	teqViews = new Vector();
    	String str5 = "";
    	// The single-picture branch below runs only when the range, after that increment, holds no
    	// second slot.
    	if(firstFileIndex < lastFileIndex) {
    		initLoadMultiTeqs();
    	} else {
    		// We assume that the filename is 'projectname'.teq
    		String teqFileName = AppRuntime.projectName + ".teq";
    		str = teqFileName;

    		picture = null;
    		if (htmlVersion >= 2) {
    		  try {
    			// If TEQ0Name is missing, str is null and str.endsWith throws below version 4; the
    			// catch only prints, so str may stay null.
    			str5 = "TEQ" + Integer.toString(0) + "Name";
    			str = getParameter(str5);
    		  if ((htmlVersion < 4)&&(!str.endsWith(".teq"))) {
    				str += ".teq";
    			}
    		  if (str != null) {
                      teqNameToIndex.put(str,Integer.toString(0));
    		  }
    		 }  catch(Exception e){
    		  System.err.println("!!! IMaster.init() - HTML Parameter "+str5+" not found or not correct, "+e.getMessage());
    		}
     		}
         // Names without ".teq" get it added from any version, e.g. "Start" becomes "Start.teq".
         if ((str != null) && (!str.endsWith(".teq"))) {
           str += ".teq";
         }

         // This should load and draw the picture
         if (AppRuntime.debug)
            System.out.println("> Loading teq file: " + str);
         // Only with drawTeqsAtInit is a buffer created here and the picture drawn once.
         if (AppRuntime.drawTeqsAtInit && (offscreenImage == null)) {
           offscreenImage = createImage(width, height);
       		if (offscreenImage != null) {
           		offscreenGraphics = offscreenImage.getGraphics();
           }
         }

         picture = null;

         try {
        	// prepareTeq(0) is called with the slot number before the picture is built.
        	AppRuntime.prepareTeq(0);
        	picture = new TeqPicture(this, str);
         } catch(Exception e) {
         	System.out.println("Exception in IMaster.init() while Loading teq file: " + str + ", "+e.toString());
         	AppRuntime.showMessage(AppRuntime.errorHeader, 1);
            AppRuntime.showMessage("  "+ str, 1);
         }
         // Each draw is bracketed by activate() and deactivate(), so the picture is not left
         // active after init.
         if (picture != null && (offscreenGraphics != null) && AppRuntime.drawTeqsAtInit) {
         	offscreenGraphics.setColor(picture.getPageInfo().getBackgroundColor());
            offscreenGraphics.fillRect(0, 0, width, height);
         	picture.activate();
            picture.draw(offscreenGraphics);
            picture.deactivate();
          }
          // Adds a Vector containing the loaded picture (picture), the
    	  // picture name and its properties to the pictures Vector.
          Vector teqEntry = new Vector();
          // The entry keeps the current AppRuntime.teqProps object, which is then replaced so the
          // next picture does not share it.
          teqEntry.addElement(picture);
          teqEntry.addElement(str);
          teqEntry.addElement(AppRuntime.teqProps);
          AppRuntime.teqProps = new Properties();
          teqViews.addElement(teqEntry);

         //add initContainer now
      	 if (htmlVersion >= 2) {
    	    // The container is stored at index 1 and always drawn here, in init mode, whenever a
    	    // buffer exists.
    	    if (initCoTeqName.length() > 0) {
    			String initTeqFileName = initCoTeqName;
    			str = initTeqFileName;
                if (str != null) {
                  teqNameToIndex.put(str,Integer.toString(1));
                }
            	if (AppRuntime.debug) {
                  System.out.println("> Loading container teq file: " + str);
                }
                if (offscreenImage == null) {
                  offscreenImage = createImage(width, height);
                  if (offscreenImage != null) {
                    offscreenGraphics = offscreenImage.getGraphics();
                  }
                }
                initTeqFileName = str;
                picture = null;
                try {
             	  picture = new TeqPicture(this, initTeqFileName);
                } catch(Exception e) {
                   System.out.println("Exception in IMaster.init() while Loading init container teq file: " + initTeqFileName + ", "+e.toString());
                   AppRuntime.showMessage(AppRuntime.errorHeader, 1);
                   AppRuntime.showMessage("  "+ initTeqFileName, 1);
             	}
                if (picture != null && (offscreenGraphics != null)) {
                  offscreenGraphics.setColor(picture.getPageInfo().getBackgroundColor());
                  offscreenGraphics.fillRect(0, 0, width, height);
                  //the init container is drawn in initialization mode
                  boolean savedMode = AppRuntime.initMode;
                  // The previous init mode is saved and restored around the draw.
                  AppRuntime.initMode = true;
                  picture.activate();
                  picture.draw(offscreenGraphics);
                  picture.deactivate();
                  AppRuntime.initMode = savedMode;
                }
                Vector teqEntry1 = new Vector();
                teqEntry1.addElement(picture);
                teqEntry1.addElement(str);
                teqEntry1.addElement(AppRuntime.teqProps);
                AppRuntime.teqProps = new Properties();
                teqViews.addElement(teqEntry1);
             }
          }
     }
    }

    // Get the Main parameter
    int  niv  = firstFileIndex;
    // The start index defaults to firstFileIndex when Main is missing or not a number.
    try {
      niv = Integer.parseInt(getParameter("Main"));
    }  catch(Exception e){
      System.err.println("!!! IMaster.init() - HTML Parameter 'Main'  not found or not correct, "+e.getMessage());
    }

    //now get first teq index from main teq name
    if (htmlVersion >= 2) {
    	// From version 2 a MainTEQName that matches a loaded picture overrides Main.
    	try {
	    String firstTeqParamName = "MainTEQName";
 	    String str8 = getParameter(firstTeqParamName);
		 if ((htmlVersion < 4)&&
		 (!str8.endsWith(".teq"))){
 			  str8 = str8+".teq";
		 }

 	    // pictureIndexOf is called twice with the same name; a result below 0 keeps the Main
 	    // value.
 	    if ((str8 != null) && (AppRuntime.pictureIndexOf(str8) >= 0)){
        niv = AppRuntime.pictureIndexOf(str8);
       }
      }  catch(Exception e){
         System.err.println("!!! IMaster.init() - HTML Parameter 'Main'  not found or not correct, "+e.getMessage());
          AppRuntime.showMessage(AppRuntime.errorPrefix + "Main ] or not correct, "+e.getMessage(), 1);
      }
    }

    // Runs after messageBoxTeq, width and height are known, since the button uses all three.
    initWarningButton();

    // Creates the message box value empty only if it does not exist yet, so an existing text is
    // kept.
    if (AppRuntime.propertyStore != null) {
      if (!AppRuntime.propertyStore.hasKey("MessageBoxCO")) {
        AppRuntime.propertyStore.putValue("MessageBoxCO","");
      }
    }
    // Filled in once here.
    defaultPpo.type = ActionValue.TYPE_DEFAULT;
    defaultPpo.value =  noEditPlcTypeKey;

    // From here on the runtime is in init mode and subscriptions can be sent.
    AppRuntime.initMode  = true;
    appReady = true;

	try {
	  // In mirror mode the subscription is sent at once so the mirror PPO is requested; if its
	  // current value names a loaded ".teq" picture, that picture is started instead.
	  if ((browsingMode.equals("MIRROR")) &&
	      (mirrorPpo != null) && (mirrorPpo.value.length() > 0)){
	    sendPpoSubscriptions();
	    String eqname = mirrorPpo.getString();
	    if ((eqname.trim().length() > 0) && eqname.endsWith(".teq") &&
	    	    (AppRuntime.pictureIndexOf(eqname) >= 0)){
	 	   niv = AppRuntime.pictureIndexOf(eqname);
	     }
      }
     }  catch(Exception e){
         System.err.println("!!! IMaster.init() - HTML Parameter 'Main'  not found or not correct in browsing mode mirror, "+e.getMessage());
         AppRuntime.showMessage(AppRuntime.errorPrefix + "Main ] or not correct, "+e.getMessage(), 1);
     }

    // sets the index for the current displayed picture which is the main index
    AppRuntime.setCurrentPicture(niv);
    // After AppRuntime.setCurrentPicture(niv) picks the start picture, drawing at init is switched
    // off for every later load.
    AppRuntime.drawTeqsAtInit = false;

    // Marks the runtime as running in a browser and records the applet version.
    if (AppRuntime.propertyStore != null){
      AppRuntime.propertyStore.putValue("IsWebBrowser","1");
      AppRuntime.propertyStore.putValue("IMaster.VERSION","5.14.2600");
    }

    //inactivity counters
    if (AppRuntime.propertyStore != null) {
      // All inactivity counters start at "0", and lastInputTime starts from now.
      AppRuntime.propertyStore.putValue(AppRuntime.inactivityKeyA,"0");
      AppRuntime.propertyStore.putValue(AppRuntime.inactivityKeyB,"0");
      AppRuntime.propertyStore.putValue(AppRuntime.inactivityKeyC,"0");
      AppRuntime.propertyStore.putValue(AppRuntime.inactivityMinutesKey,"0");
    }
    AppRuntime.lastInputTime = AppRuntime.now();

    // now init reserved blink and auto increment values in model properties
    if (AppRuntime.propertyStore != null) {
       AppRuntime.propertyStore.putValue(AppRuntime.blinkKey,"0");
       AppRuntime.propertyStore.putValue(AppRuntime.autoIncKey,"0");
    }

    // Add default intro value in model properties only if not yet initialized
    if (AppRuntime.propertyStore != null){
      // An intro value already in the store is kept; only a missing one gets the default.
      if (!AppRuntime.propertyStore.hasKey(AppRuntime.introKey)) {
         AppRuntime.propertyStore.putValue(AppRuntime.introKey,AppRuntime.introValue);
      }
    }

    AppRuntime.lastBlinkTime = AppRuntime.now();

    debugLog("*** init() ended ***");

  }  catch(Exception e){
      System.out.println("!!! IMaster.init() failed ! "+e.toString());
  }
  finally {
    // Runs on success, on exception and on the early return for a missing AppletName.
    if( AppRuntime.mainFrame != null) AppRuntime.mainFrame.setCursor(defaultCursor);
  }

    // Registered only at the end of a full init, so an early return leaves the applet without
    // mouse and focus handling.
    this.addFocusListener(this);
    this.addMouseListener(this);

 }
//--------------------------------------------------------------------------
  public void initLoadMultiTeqs(){
   	   // Fills teqViews for every index from 0 to lastFileIndex. Slots below firstFileIndex get
   	   // null; the others get a [picture, name, Properties] entry whose picture is loaded now only
   	   // in some cases. From version 2 names come from TEQ<i>Name, and the last slot is the init
   	   // container when one is set. Failures for one picture are printed and leave a null picture;
   	   // any other exception ends the whole loop.
   	   try {
  	 		TeqPicture picture;
     		String  str ="";
	    if(firstFileIndex < lastFileIndex) {
	       // We assume that the starting filenames ends with consecutive numbers
	       // like Meta1.teq ... Meta3.teq
	       String str5 = "";
	       // Inclusive upper bound: with First=1 and Last=4 the loop adds null at 0 and entries at
	       // 1 to 4.
	       for(int i = 0; i <= lastFileIndex; i++) {
		  	 // Placeholders keep a picture's number equal to its position in teqViews.
		  	 if (i < firstFileIndex) {
		  		teqViews.addElement(null);
		  	 } else {
		  		String teqFileName = AppRuntime.projectName + i + ".teq";
		  		str = teqFileName;
		  		if (htmlVersion >= 2) {
		  		 try {
		  		   // The last slot holds the init container when one is named; otherwise it is an
		  		   // ordinary TEQ<i>Name picture.
		  		   if (i == lastFileIndex){

		  		     // Below version 4 the container name is kept without an added ".teq".
		  		     if (initCoTeqName.length() > 0){
                    str = initCoTeqName;
		  		     } else {
                     str5 = "TEQ" + Integer.toString(i) + "Name";
                     str = getParameter(str5);
		  		     }
		  		 } else {
                   // A missing TEQ<i>Name gives null, and below version 4 endsWith then throws;
                   // the catch prints it and the slot keeps a null name.
                   str5 = "TEQ" + Integer.toString(i) + "Name";
                   str = getParameter(str5);
		  		   // For example "Page2" becomes "Page2.teq" below version 4.
		  		   if ((htmlVersion < 4) &&
		  		   (! str.endsWith(".teq"))) {
		  		      str += ".teq";
		  		   }
		  		 }
		  		 if (str != null) {
                               teqNameToIndex.put(str,Integer.toString(i));
		  		 }
		  		}  catch(Exception e){
		  		  System.err.println("!!! IMaster.init() - HTML Parameter "+str5+" not found or not correct, "+e.getMessage());
		  		}
		  	  }
		  	// The init container name never gets ".teq" added, e.g. "INITCO.itq" stays as it is
		  	// while "Page2" becomes "Page2.teq".
		  	if ((str != null) && (! str.endsWith(".teq"))  && (! str.equals(initCoTeqName))){
			  		      str += ".teq";
			  		}

		    //load now only the init container, the message box teq, all teqs in standard loading mode or for old html versions
		    boolean loadNow = 0 != 0;
		    if ((str != null) && (initCoTeqName.length() > 0) &&
		    (str.toLowerCase().trim().equals(initCoTeqName.toLowerCase().trim()))){
               loadNow =  true;
		 	}
		    if ((str != null) && (messageBoxTeq.length() > 0) &&
		    (str.toLowerCase().trim().equals(messageBoxTeq.toLowerCase().trim()))) loadNow =  true;
		 	// Standard mode loads every picture now.
		 	if ((loadingMode.length() > 0)&&(loadingMode.equals(loadModeStandard))) loadNow =  true;
		 	// Pages older than version 7 always load every picture now.
		 	if (htmlVersion < 7) loadNow =  true;

		    picture = null;
		    // A buffer is created only when some picture is loaded now.
		    if (loadNow){
		 	 if (offscreenImage == null) {
		       offscreenImage = createImage(width, height);
		       if (offscreenImage != null) {
		           offscreenGraphics = offscreenImage.getGraphics();
		       }
		     }
		     try {
		         if (AppRuntime.debug) System.out.println("> initLoadMultiTeqs Loading teq file:" + str);
			     // prepareTeq(i) is given the slot number before the picture is built.
			     AppRuntime.prepareTeq(i);
		         picture = new TeqPicture(this, str);
		     }  catch(Exception e){
		          System.out.println("Exception in IMaster.init() while Loading teq file: " + str + ", "+e.toString());
		          AppRuntime.showMessage(AppRuntime.errorHeader, 1);
		          AppRuntime.showMessage("  "+ str, 1);
		     }
		    }
		    // Ordinary pictures are not drawn here; only the init container in the last slot is
		    // drawn, in init mode.
		    if (picture != null && (offscreenGraphics != null)) {
		         offscreenGraphics.setColor(picture.getPageInfo().getBackgroundColor());
		         offscreenGraphics.fillRect(0, 0, width, height);
				 if ((htmlVersion >= 2)&&(initCoTeqName.length() > 0)&&
				 (i == lastFileIndex)){
			  		            //the init container is drawn in initialization mode
			  		            boolean saved = AppRuntime.initMode;
			  		            AppRuntime.initMode  = true;
			    		        picture.activate();
			                    picture.draw(offscreenGraphics);
			                    picture.deactivate();
			  		            AppRuntime.initMode = saved;
			    					// After its one draw, the container's entry is stored with a
			    					// null picture, so it is kept only as a name.
			    					picture = null;
				 }
		    }

		    // Adds a Vector containing the loaded picture (picture), the
		    // picture name and its properties to the pictures Vector.
            Vector attrE = new Vector();
		    attrE.addElement(picture);
		    attrE.addElement(str);
		    attrE.addElement(AppRuntime.teqProps);
		    AppRuntime.teqProps = new Properties();
		    teqViews.addElement(attrE);
		   }
	    }
     }
   	}  catch(Exception el){
   	   System.out.println("!!! IMaster.initLoadMultiTeqs() failed ! "+el.toString());
   	}
  }
//--------------------------------------------------------------------------
 public void parseInitPpoAsciiFile(){
		// Loads the PPO definition file into AppRuntime.ppoDefs, keyed by PPO name, and into
		// AppRuntime.ppoDefsByAddr, mapping each ppoKey to the name, counting loadable entries in
		// ppoCount. Both tables are cleared first, so a second call replaces the old definitions.
		// Fields per line are the name, runtime cross name, min, max, format, unit and write
		// address; a missing field is reported and the rest of the line is still used.
		URL itqurl = null;
		BufferedInputStream bis = null;
		try {
	    	 //release before reading if ppo defs hash tables not null
		   	 AppRuntime.ppoCount = 0;
		     // Cleared in place rather than replaced, so anything holding these table objects sees
		     // the new content.
		     if (AppRuntime.ppoDefs != null) {
		       AppRuntime.ppoDefs.clear();
		     }
		     if (AppRuntime.ppoDefsByAddr != null) {
		       AppRuntime.ppoDefsByAddr.clear();
		     }

	 		String fileUrl=initPpoFileName;
	 		// The file comes from the debug address when one is set, otherwise relative to the
	 		// page, e.g. INITPPO.tcr next to the page.
	 		if ((AppRuntime.dataServer != null) && (AppRuntime.eclipseIp != null) && (AppRuntime.eclipseIp.length() > 0)){
	 			fileUrl = (AppRuntime.dataServer).protocol+"//"+AppRuntime.eclipseIp+"/"+initPpoFileName;
	 		   itqurl = new URL(fileUrl);
	 		}
	 		if (itqurl == null) {
 				itqurl = new URL(getDocumentBase(), initPpoFileName);
	 		}
 			StringBuffer buf     = new StringBuffer();
 			String       szTemp  = "";
            if(AppRuntime.debug) {
                System.out.println("parseInitPPOAsciiFile File: " + itqurl);
            }
            showStatus("IMaster: Loading " + initPpoFileName);
            System.out.println("IMaster: Loading " + initPpoFileName);
            bis = new BufferedInputStream(itqurl.openStream());
            int byteNr;

            // Each byte becomes one char of the same code (0 to 255), so the file is read as
            // single-byte text and multi-byte characters are not decoded.
            while ((byteNr = bis.read()) >= 0) {
         		buf.append((char)byteNr);
            }
            bis.close();
            bis = null;

            szTemp = new String(buf);
            if (debug) {
              System.out.println("> IMaster.parseInitPPOAsciiFile() done:" + "\n" + szTemp);
            }
            StringTokenizer strTok = null;
            // StringTokenizer skips empty tokens, so "\r\n" line ends and blank lines yield no
            // empty lines.
            strTok = new StringTokenizer(szTemp, "\n\r\f");

  	    try {
  		    String line;
  		    while (strTok.hasMoreTokens()) {
  		     line = strTok.nextToken();
  		     if (line.startsWith(ClonedField.commentPrefix)) continue;
  		     // Strips ClonedField's line prefix and suffix. This sits outside the per-line try, so
  		     // a line shorter than both makes substring throw, and the outer catch then ends
  		     // parsing of all remaining lines.
  		     line = line.substring(ClonedField.linePrefix.length() ,line.length()-ClonedField.lineSuffix.length());
  		     StringTokenizer macroST = new StringTokenizer(line,ClonedField.fieldSeparator);
  		     try {
  		     	String token = "";
  		     	// Each line gets a new PPO definition; a later line with the same name replaces
  		     	// the earlier one in ppoDefs.
  		     	ClonedField ppoDef = new ClonedField();
  		     	ppoDef.type = ActionValue.TYPE_PPO;
  		    	if (macroST.hasMoreTokens()) ppoDef.value = macroST.nextToken().trim();
  		    	else System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read the defined PPO name but no token available for that"+line);
  		    	if (macroST.hasMoreTokens()) ppoDef.setRuntimeCrossName(macroST.nextToken().trim());
  		    	else System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read the defined PPO runtime cross name but no token available for that"+line);
  		    	if (macroST.hasMoreTokens()) {
  		    		token = macroST.nextToken();
  		    		if ((token != null) && (token.trim().length() > 0)) ppoDef.minValue = token.trim();
  		    	}
  		    	else System.out.println("!!ERROR in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read the defined PPO min val but no token available for that"+line);
  		    	if (macroST.hasMoreTokens()) {
  		    		token = macroST.nextToken();
  		    		if ((token != null) && (token.trim().length() > 0)) ppoDef.maxValue = token.trim();
  		    	}
  		    	else System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read the defined PPO max val but no token available for that"+line);
  		    	if (macroST.hasMoreTokens()) {
  		    		token = macroST.nextToken();
  		    		if ((token != null) && (token.trim().length() > 0)) ppoDef.formatValue = token.trim();
  		    	}
  		    	else System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read the defined PPO format val but no token available for that"+line);
  		    	if (macroST.hasMoreTokens()) {
  		    		token = macroST.nextToken();
  		    		if ((token != null) && (token.trim().length() > 0)) ppoDef.unitValue = token.trim();
  		    	}
  		    	else System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read the defined PPO unit val but no token available for that"+line);
  		    	token  = "";
  		    	if (macroST.hasMoreTokens()) {
  		    		token = macroST.nextToken();
  		    		if ((token != null) && (token.trim().length() > 0)) ppoDef.setWriteAddress(token.trim());
  		    	}
  		    	else if (AppRuntime.debug) System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read the defined PPO ppoWriteAddressStr but no token available for that (may be a tcr file generated with an older editor and using newer IMaster ?) "+line);
  		    	// ppoCount counts only definitions that report themselves loadable, including a
  		    	// repeated name again.
  		    	if (AppRuntime.ppoDefs != null) {
  		    		AppRuntime.ppoDefs.put(ppoDef.value,ppoDef);
  		    		if (ppoDef.isLoadable()) AppRuntime.ppoCount += 1;
  		    	}
   		    	if (AppRuntime.ppoDefsByAddr != null) {
  		    		// Keyed by the definition's ppoKey and mapped to its name; equal keys keep the
  		    		// last line's name.
  		    		AppRuntime.ppoDefsByAddr.put(ppoDef.ppoKey,ppoDef.value);
   		    	}
  		    }  catch(Exception e){
  		    	System.out.println("!!Exception in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line "+line+", "+e.getMessage());
  		    }
  		  }
  		} catch(Exception e){
  		    System.out.println("!!Exception in IMaster.parseInitPPOAsciiFile() while parsing "+szTemp+", "+e.getMessage());
  		}
	} catch(Exception e){
        System.err.println("!!! IMaster.parseInitPPOAsciiFile() failed !"+e.toString());
    }  finally {
    	if (bis != null){
    	 try{
    		bis.close(); bis = null;
    	 } catch(IOException e){
    	    System.out.println(" ! Exception in IMaster.parseInitPPOAsciiFile() while releasing ressources, "+e.getMessage());
    	 }
        }
    }
 }
//--------------------------------------------------------------------------
public String getParameter(String name){
  //first find in applet/server
  String str = super.getParameter(name);
  // Gives page parameters a fixed precedence: the page value, then the static tags file, then the
  // address file, with the later source winning. For example, a page with Period=5000, a static
  // file line "Period;1000" and an address file line "Period;2000" returns "2000". A file is
  // consulted only once its name is set, so during init() earlier reads see only the page. A
  // missing tag in every source returns whatever the page gave, possibly null.
  try {
    //then find in static tags file
    if ((staticHtmlTagsFileName.length() > 0)&&(AppRuntime.staticTags != null)&&AppRuntime.staticTags.containsKey(name)) {
    	     str = (String)AppRuntime.staticTags.get(name);
    }
    //then find in ippAddressFile to overlap teq ppo variables tag names
    if ((ippAddressFile.length() > 0)&&(AppRuntime.ippTags != null)&&AppRuntime.ippTags.containsKey(name)) {
    	     str = (String)AppRuntime.ippTags.get(name);
    }
  }  catch(Exception e){
    System.out.println(" ! Exception in IMaster.getParameter(), "+e.getMessage());
  }
  return str;
}
//--------------------------------------------------------------------------
public void parseHtmlTagsCsvFile(String fileName, Hashtable targetTable){
    // Fills targetTable with name/value pairs from a text file, clearing it first so a reload
    // drops old names. A null table or empty name returns at once; any read error is printed, the
    // reader is closed and the table keeps what was read so far.
    URL urlFile = null;
    BufferedReader csvReader = null;
    String textLine = "";
    String fileTag = "";
    String fullTag = "";
    try {
	  if (targetTable == null) return;
	  if (fileName.length() == 0) return;

      StringBuffer tcrBuf    = new StringBuffer();
      String fileUrl=fileName;
 		if ((AppRuntime.dataServer != null) && (AppRuntime.eclipseIp != null) && (AppRuntime.eclipseIp.length() > 0)){
 			fileUrl = (AppRuntime.dataServer).protocol+"//"+AppRuntime.eclipseIp+"/"+fileName;
 		   urlFile = new URL(fileUrl);
 		}
 		if (urlFile == null) {
			urlFile = new URL(getDocumentBase(), fileName);
  		}

      if (AppRuntime.debug) {
         System.out.println("parse IMasterHTMLTagsCSVFile File: " + urlFile);
      }

      showStatus("IMaster: Loading " + fileName);
      System.out.println("IMaster: Loading " + fileName);

      InputStream ins = urlFile.openStream();

      //read the first two bytes to detect a UTF-16 byte order mark
      byte[] pBuf = new byte[2];
      // Only the first two bytes are read, to check for the FF FE byte order mark; that stream is
      // then closed and the file opened again.
      ins.read(pBuf);
      ins.close(); ins = null;
      // The whole file is read once with the platform default charset into tcrBuf.
      InputStreamReader irs = new InputStreamReader(urlFile.openStream());
      csvReader = new BufferedReader(irs);

      int byteNr;
      while ((byteNr = csvReader.read()) >= 0) {
         tcrBuf.append((char)byteNr);
      }

     InputStreamReader irs1;
     // With the FF FE mark the file is opened a third time and decoded as UTF-16, which uses the
     // mark; otherwise the text already read is re-encoded with the default charset and read back,
     // so no third fetch is made.
     if ((pBuf[0] == (byte)0xFF) && (pBuf[1] == (byte)0xFE)){
         csvReader.close();
         irs1 = new InputStreamReader(urlFile.openStream(),"UTF16");
         csvReader = new BufferedReader(irs1);
     } else {
    	 String csvText = tcrBuf.toString();
         csvReader.close();
         irs1 = new InputStreamReader(new ByteArrayInputStream(csvText.getBytes()));
         csvReader = new BufferedReader(irs1);
     }
	 if (AppRuntime.debug) {
		System.out.println("Encoding: " + irs1.getEncoding());
	 }

     //reset dest table to avoid none used entries on multiple loading call
     targetTable.clear();
      // Entries are parsed only after the table has been cleared.
      String tagName          = "";
      String tagValue         = "";

     while (true){
        textLine = csvReader.readLine();
        if (textLine == null) {
        	if (AppRuntime.debug) {
        	System.out.println("Finished parsing CSV file.");
            }
            break;
		}
		//separator is ';', else tab, else ','
		int index0 = textLine.indexOf(';');
		// Separator choice per line: ';' if present, else a tab, else ','. For example "A,b;c"
		// gives name "A,b" and value "c". A line with none of the three is skipped.
		if (index0  <  0) {
			index0 = textLine.indexOf('\t');
			if (index0  <  0) {
				index0 = textLine.indexOf(',');
				if (index0 < 0) continue;
			}
		}
        tagName = "";
        tagValue = "";
        // Name is the text before the separator and value everything after it, untrimmed;
        // "Period;" stores an empty value.
        int ind1 = index0;
        // get tag name
        if (ind1 < textLine.length()) tagName = textLine.substring(0, ind1);
        // get tag value
        if (ind1+1 <= textLine.length()) tagValue = textLine.substring(ind1+1);
        // A line starting with the separator has an empty name and is skipped; a repeated name
        // keeps the last value.
        if (tagName.length() > 0 ){
         targetTable.put(tagName,tagValue);
         if (AppRuntime.debug )  {
           System.out.println(tagName+": "+tagValue);
         }
        }
     }

    } catch(Exception e)  {
      System.err.println("!!! IMaster.parseIMasterHTMLTagsCSVFile() failed! "+e.toString());
    } finally {
 	   if (csvReader != null) {
     	 try {
     		 csvReader.close(); csvReader = null;
     	 } catch(IOException e){}
       }
   }
}
//---------------------------------------------------------------------------
void createDataServer(){
	 // On failure the data server stays null, and init() then skips its initialization.
	 try {
		 AppRuntime.dataServer = new DataServer(AppRuntime.applet);

         AppRuntime.dataServer.debug = debug;

	 } catch(Exception e) {
         System.err.println("! DataServ has not be created, "+e.toString());
     }
}

//---------------------------------------------------------------------------
public void refreshOrderPerView() {
	// Resends subscriptions only when OrderPerView was "on".
	if (orderPerView){
	  sendPpoSubscriptions();
	}
}
//--------------------------------------------------------------------------------------------------------------------------------
public void update(Graphics g){
	// Skips the default background clear before painting, because paint() covers the whole area
	// from the buffer and a clear would flicker.
	paint(g);
}
//--------------------------------------------------------------------------------------------------------------------------------

public void initWarningButton(){
  // Configures the shared warning button only when a message box picture is named. The font size
  // is 12 times both factors, cast to int, e.g. 12*1.5*1.0 gives 18. The button is at most 25 by
  // 80 pixels and at most half the applet, e.g. a 100x40 applet gives 20 high and 50 wide. The
  // link lists are emptied first, so repeated calls do not add items twice.
  try {
   if ((messageBoxTeq != null) && (messageBoxTeq.length() > 0) && (AppRuntime.warningButton != null)){
    PainterInfo infoB	    = new PainterInfo();
    infoB.setPainter(AppRuntime.warningButton);
    AppRuntime.warningButton.setInfo(infoB);
    AppRuntime.warningButton.getInfo().getGeometry().setFont(new Font("Arial", Font.BOLD, (int)(12.0*AppRuntime.teqDisplayFactor*AppRuntime.fontFactor)));
    AppRuntime.warningButton.getInfo().getGeometry().setBold(true);
    AppRuntime.warningButton.getInfo().getGeometry().setItalic(true);
 	AppRuntime.warningButton.getInfo().getGeometry().setHeight(Math.min(25,height/2));
 	AppRuntime.warningButton.getInfo().getGeometry().setWidth(Math.min(80,width/2));
 	AppRuntime.warningButton.getInfo().getGeometry().setForeground(Color.red);
 	AppRuntime.warningButton.getInfo().getGeometry().setBackground(Color.black);
 	AppRuntime.warningButton.getInfo().getGeometry().setAlignX(0);
 	AppRuntime.warningButton.getInfo().getGeometry().setAlignY(0);

	AppRuntime.warningButton.topLinks.items.removeAllElements();
	AppRuntime.warningButton.bottomLinks.items.removeAllElements();
	//then placed fixed top texts and bottom actions
	   Link linkT = new Link(Link.TYPE_WARNING_TEXT);
	   linkT.action.type = ActionValue.TYPE_TEXT;
	   linkT.action.value = "WARNING";
	   AppRuntime.warningButton.topLinks.items.addElement(linkT);
	   linkT = new Link(Link.TYPE_EMPTY_ONE);
	   linkT.action.type = ActionValue.TYPE_EMPTY;
	   linkT.action.value = "";
	   AppRuntime.warningButton.topLinks.items.addElement(linkT);
	   linkT = new Link(Link.TYPE_EMPTY_TWO);
	   linkT.action.type = ActionValue.TYPE_EMPTY;
	   linkT.action.value = "";
	   AppRuntime.warningButton.topLinks.items.addElement(linkT);
	   linkT = new Link(Link.TYPE_EMPTY_THREE);
	   linkT.action.type = ActionValue.TYPE_EMPTY;
	   linkT.action.value = "";
	   AppRuntime.warningButton.topLinks.items.addElement(linkT);

	   ActionRunner exec = new ActionRunner(ActionRunner.WRITE_SOURCE_TO_DESTINATION,ActionRunner.MOUSE_DOWN_EVENT);
	   exec.source.type = ActionValue.TYPE_TEXT;
	   exec.source.value = messageBoxTeq;
	   exec.destination.type = ActionValue.TYPE_FIELD;
	   exec.destination.value = "";
	   AppRuntime.warningButton.bottomLinks.items.addElement(exec);
    }
   }  catch(Exception el){
   	   System.out.println("! Exception in IMaster.initMyIMasterWarningButton() "+el.toString());
   	}
}

//---------------------------------------------------------------------------
public void paint(Graphics g) {
  // Draws the current picture through the buffer and handles two extra cases: browseState 2
  // switches to the message box picture, and browseState 1 draws the warning button over any other
  // picture. Nothing is drawn once exit was requested or while no refresh thread runs. A picture
  // number with no loadable picture jumps back to the previous one and shows an error with its
  // name.
  if (AppRuntime.exitRequested) return;
  if (thread == null) return;

  String teqFileName = "";
  String teqFileName2 = messageBoxTeq;
  int mgcFlag = 1;
  // For example, with a 5000 ms period the message appears on each paint once more than 150000 ms
  // have passed since initTime and loginDone is still false.
  if (loginWaitPending){
    try {
        if (((System.currentTimeMillis() - initTime) > (30*(int)(AppRuntime.getPeriod()))) && (!loginDone) ) {
   	      AppRuntime.showMessage("paint waiting for time since init > "+(30*(int)(AppRuntime.getPeriod()))+" ms to permit user login",1);
        }
    }  catch(Exception e0){
          System.err.println("! paint error dialog exception, "+e0.toString());
    }
  }

  //browse state 2: the message box has to be shown
  if (AppRuntime.browseState == 2){
    	 // Names are compared without ".teq" and in lower case, e.g. "Alarm.teq" and "alarm"
    	 // match. With no current name, "" is compared and the switch happens.
    	 if ((messageBoxTeq != null) && (messageBoxTeq.length() > 0)){
           TeqPicture msgBoxView = getCurrentPicture();
           if ((msgBoxView != null)&&(msgBoxView.getSource() != null)&&
           (msgBoxView.getSource().getName() != null)&&(msgBoxView.getSource().getName().length() > 0)) {
		  	teqFileName     = msgBoxView.getSource().getName();
		  	if (teqFileName.endsWith(".teq")) {
		  	   teqFileName = teqFileName.substring(0,teqFileName.length()-
		  	   ".teq".length());
		  	 }
		   }
		   // True means the message box picture is already shown, so no switch is made.
		   boolean pntMsg = true;
		   if ((teqFileName2 != null)&&(teqFileName != null) ) {
			  	if (teqFileName2.endsWith(".teq")) {
			  	   teqFileName2 = teqFileName2.substring(0,teqFileName2.length()-
			  	   ".teq".length());
			  	 }
		  	pntMsg = (teqFileName.toLowerCase().equals(teqFileName2.toLowerCase()));
		   }
		   //then switch to the message box teq if the current one differs
		   if ((!pntMsg)&&(msgBoxView != null)&&
		    		 (messageBoxTeq != null) && (messageBoxTeq.length() > 0) && (AppRuntime.warningButton != null)){
		      // The last message becomes the message box value and is cleared; browseState is set
		      // back to 0 only when the property store exists.
		      if (AppRuntime.propertyStore != null) {
 		         if (!AppRuntime.propertyStore.hasKey("MessageBoxCO")) {
            	      AppRuntime.propertyStore.putValue("MessageBoxCO","WARNING TABLE !");
 		         }
		         AppRuntime.propertyStore.setValue("MessageBoxCO",AppRuntime.lastMessage);
		         AppRuntime.lastMessage = "";
		         AppRuntime.browseState = 0;
		       }

		       // The page being left is stored under LastPage.
		       if ((teqFileName != null)&&(teqFileName.length() > 0)&&(AppRuntime.propertyStore != null)){
    			   AppRuntime.propertyStore.setValue("LastPage",teqFileName);
 		      }

		       // No switch happens if the message box name is not among the loaded pictures.
		       int newNr = AppRuntime.pictureIndexOf(messageBoxTeq);
		       if (newNr >= 0) {
		        AppRuntime.setCurrentPicture(newNr);
		       }
		 		}
    	 }

   	 // Whatever the switch did, the state is then set to 1 if warnings are waiting and 0
   	 // otherwise, so pending warnings end the message box request and show the button.
   	 if (warningMessages.size() > 0 ) {
     	AppRuntime.browseState = 1;
	 } else {
    	AppRuntime.browseState = 0;
	}

  } else {
//--------------------------------------------------------------------------
    //in mirror mode follow the picture named by the mirror ppo
    if ((browsingMode.equals("MIRROR")) && (AppRuntime.mirrorFlag == true) &&
    		(mirrorPpo != null) && (mirrorPpo.value.length() > 0)){
    	// Followed only when the mirror PPO value names a loaded ".teq" picture, and never while
    	// the message box picture is shown, so a message box is not replaced by mirroring.
    	String eqname = mirrorPpo.getString();
    	if ((eqname.trim().length() > 0) && eqname.endsWith(".teq") &&
    	    (AppRuntime.pictureIndexOf(eqname) >= 0)){
    		int mirrorOfNewNr = AppRuntime.pictureIndexOf(eqname);
     	       if ((mirrorOfNewNr != AppRuntime.getCurrentPictureNr())&&(AppRuntime.getCurrentPictureNr() != AppRuntime.pictureIndexOf(messageBoxTeq))) {
     	    	   AppRuntime.setCurrentPicture(mirrorOfNewNr);
     	       }
    	}
    }

  // The buffer is created here if no loader made it yet.
  if (offscreenImage == null) {
    offscreenImage = createImage(width, height);
    if (offscreenImage != null) {
      offscreenGraphics = offscreenImage.getGraphics();
    }
  }

  // A change of picture number since the last paint marks a new picture.
  boolean newPicture = (AppRuntime.getCurrentPictureNr() != lastViewNr);
  // Kept so a picture that cannot be loaded can fall back to the previous number.
  int lastViewNr1 = lastViewNr;

  TeqPicture msgBoxView = getCurrentPicture();
  if ((newPicture) && (msgBoxView != null)) {
    lastViewNr = AppRuntime.getCurrentPictureNr();
    // switching to a new picture: deactivate the previously shown one
    if (currentPicture != null) {
       currentPicture.deactivate();
       this.requestFocus();
    }
  }

  // getCurrentPicture() is called again, after the switching above.
  if (msgBoxView != null) {
    currentPicture = getCurrentPicture();
  } else {
    // Looks up the name for the message, e.g. number 3 with the entry "Page3.teq" mapped to "3"
    // gives "Page3.teq"; without a match the number itself is shown.
    String nr = "";
    try {
      nr = Integer.toString(AppRuntime.getCurrentPictureNr());
      if (teqNameToIndex != null) {
        Enumeration enm = teqNameToIndex.keys();
        boolean found = false;
        while (enm.hasMoreElements() && !found) {
          String key = (String)enm.nextElement();
          String nr1 = (String)teqNameToIndex.get(key);
          if (nr1.equals(nr)){
            nr = key;
            found = true;
          }
        }
      }

    } catch (Exception e){}
      // Printed only in debug mode.
      String msg0 = "view to draw "+nr+" is null so tries to jump back to last view ";
      if (debug) {
        System.out.println(msg0);
      }
      // The previous number is restored both in AppRuntime and here, so the next paint does not
      // treat it as new.
      AppRuntime.setCurrentPicture(lastViewNr1);
      // so to attempt to return to last valid page without error
      lastViewNr = lastViewNr1;
    AppRuntime.showMessage(AppRuntime.viewErrorHeader, 1);
      AppRuntime.showMessage("  "+ nr, 1);
  }

  // The page is cleared to the picture's background colour before drawing.
  if ((currentPicture != null) && (offscreenGraphics != null)){
      if ((newPicture)&&(msgBoxView != null)) {
        needsRedraw  = true;
        drawDone     = false;
      }
  	  // Drawn every paint, but a new picture is activated only once sendRequest() has set
  	  // drawDone, i.e. after a subscription was sent since the switch.
  	  offscreenGraphics.setColor(currentPicture.getPageInfo().getBackgroundColor());
      offscreenGraphics.fillRect(0, 0, width, height);

      currentPicture.draw(offscreenGraphics);
      // a new picture is activated only once its subscriptions have been sent
      if (needsRedraw && drawDone) {
        // needsRedraw is cleared after activation so activate() runs once per switch.
        currentPicture.activate();
        needsRedraw = false;
      }

  }

  // The next line draws the new CurrentPicture
  if (offscreenImage != null) {
    // A single copy of the finished buffer avoids flicker on screen.
    g.drawImage(offscreenImage, 0, 0, this);
  }

  //should we draw warning button ?
  String teqFileName1 = "";
  // The current picture's name is compared with the message box name the same way as above.
  String teqFileName3 = messageBoxTeq;
  boolean pntMsg1 = true;

  if (currentPicture != null){
    if ((currentPicture.getSource() != null)&&
    (currentPicture.getSource().getName() != null)&&(currentPicture.getSource().getName().length() > 0)) {
 		  	teqFileName1     = currentPicture.getSource().getName();
 		  	if (teqFileName1.endsWith(".teq")) {
 		  	   teqFileName1 = teqFileName1.substring(0,teqFileName1.length()-
 		  	   ".teq".length());
 		  	 }
 	     }
  }

  // Without a current picture, "" is compared and the button may still be drawn if warnings are
  // waiting.
  if ((teqFileName3 != null)&&(teqFileName1 != null) ) {
 		  	if (teqFileName3.endsWith(".teq")) {
 		  	   teqFileName3 = teqFileName3.substring(0,teqFileName3.length()-
 		  	   ".teq".length());
 		  	 }
 		  	pntMsg1 = (teqFileName1.toLowerCase().equals(teqFileName3.toLowerCase()));
  }

 // The button appears only while warnings are waiting and the message box picture is not shown.
 if ((AppRuntime.browseState == 1)&&
 		(!pntMsg1)&&(messageBoxTeq != null) && (messageBoxTeq.length() > 0) && (AppRuntime.warningButton != null)){
    PainterInfo pi = AppRuntime.warningButton.getInfo();
    Painter p = AppRuntime.warningButton;
    FontStyle fis = pi.getGeometry();
    g.setFont(fis.getFont());
    // The button uses its own geometry and colours, and the current picture's area and the global
    // content mode.
    p.paint(g, fis.getX(), fis.getY(),
            fis.getWidth(), fis.getHeight(),
            fis.getForeground(), fis.getBackground(),
            fis.isBordered(), fis.isRaised(),
            currentPicture.getArea(), TeqContent.mode,
            fis.getBorderStyle(), fis.getBorderWidth()
           );
  }
}
//-----------------------------------------------------------
  if (debugJapan) {
      // Debug aid only: draws the encodedLabel text and adds a text field and a choice list once,
      // making them visible again on each paint.
      g.setFont(new Font("MS sans serif",Font.BOLD,12));
      g.drawString(encodedLabel,1,10);

	  // The widgets are created once; add() places them with the null layout at fixed bounds.
	  if (testField == null) {
        testField = new TextField();
        add(testField);
        testField.setBounds(1,30,100,20);
        testField.setFont(new Font("MS sans serif",Font.BOLD,12));
        testField.setText(encodedLabel);
	  }
	  if (!testField.isVisible()){
	  	testField.setVisible(true);
	  }

	  if (testChoice == null) {
	  	testChoice = new Choice();
        add(testChoice);
        testChoice.setBounds(1,60,100,20);
        testChoice.setFont(new Font("MS sans serif",Font.BOLD,12));
        testChoice.add(encodedLabel);
        testChoice.add(encodedLabel);
        testChoice.add(encodedLabel);
        testChoice.add(encodedLabel);
        testChoice.add("abcdef");
        testChoice.addItem(encodedLabel);
        testChoice.addItem("abc");
	 }
     if (!testChoice.isVisible()) {
        testChoice.setVisible(true);
     }

  }

}

//---------------------------------------------------------------------------

	protected synchronized void sendPpoSubscriptions() {
	   // Synchronized because both the refresh thread and init()/refreshOrderPerView() can call
	   // it. It adds every curve name value found in AppRuntime.curvesByName and the mirror PPO to
	   // the Properties returned by AppRuntime.getProps(), each mapped to itself, and sends them
	   // with the applet name and the period cast to int. Does nothing until init() has set
	   // appReady.
	   if (!appReady) return;

	   String ppo       = "";
	   Properties dno   = null;
	   // The PPO names are put into this Properties object directly.
	   Properties properties = AppRuntime.getProps();
	   String Application_Name = AppRuntime.appletName;
       // Blank curve keys and curve entries without a name value are skipped.
       Enumeration alcidsInScript = AppRuntime.curvesByName.keys();
	   while (alcidsInScript.hasMoreElements()) {
		   String alcidValue = (String)alcidsInScript.nextElement();
		   if (alcidValue.trim().length() > 0) {
			   Vector curveAlcids = (Vector)(AppRuntime.curvesByName.get(alcidValue));
			   if (curveAlcids != null){
				   for (int j=0;j< (curveAlcids.size());j++){
				    CurveRef curveAlcid = (CurveRef)(curveAlcids.elementAt(j));
				    if (curveAlcid != null) {
					   if (curveAlcid.nameValue != null) {
						   properties.put(curveAlcid.nameValue.value,curveAlcid.nameValue.value);
					   }
					}
				   }
			   }
			}
	    }
	   //add mirror browsing mode ppo if its the case
	   if ((AppRuntime.applet != null) &&(AppRuntime.applet.browsingMode.equals("MIRROR")) &&
	    		(AppRuntime.applet.mirrorPpo != null) && (AppRuntime.applet.mirrorPpo.value.length() > 0)){
			   // The mirror PPO is added so its value, which chooses the followed picture, is
			   // refreshed.
			   properties.put(AppRuntime.applet.mirrorPpo.value,AppRuntime.applet.mirrorPpo.value);
           }
	   // Passed on to sendRequest(), which completes the activation handshake with paint().
	   this.sendRequest(Application_Name,(int)(AppRuntime.getPeriod()),properties);
	}
/**
 * Subscribes through the shared data server and then sets drawDone, so paint() can activate a
 * newly shown picture. If subscribing throws, drawDone is left as it was and the exception reaches
 * the caller.
 */
protected void sendRequest(String Application_Name , int Application_Period , Properties properties) {

	AppRuntime.dataServer.subscribeDatas(Application_Name,Application_Period, properties);
    drawDone        = true;
  }
//---------------------------------------------------------------------------
protected void updateInactivityCounter() {
	// Stores the seconds since the last mouse input in three counters and the whole minutes in a
	// fourth. For example 125000 ms gives "125" seconds and "2" minutes; abs keeps the value
	// positive if the clock went back. Errors are printed and the counters keep their old values.
	try {
		 int st =  (int)Math.abs(AppRuntime.now() - AppRuntime.lastInputTime)/1000;//in sec
         if (AppRuntime.propertyStore != null) {
          AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA,Integer.toString(st));
          AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB,Integer.toString(st));
          AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC,Integer.toString(st));
          AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey,Integer.toString(st/60)); //in minutes
         }
     } catch (Exception al){
        System.out.println("Exception IMaster.updateInactivityCounter(), "+al.getMessage());
     }
}
//---------------------------------------------------------------------------
protected void updateBlinkAndAutoIncrementedContainers() {
	// Toggles the blink value between "0" and "1" and adds one to the auto-increment value once at
	// least one period has passed since the last toggle; a period of 0 or less uses 10 ms. For
	// example with 500 ms the blink changes at most every 500 ms, however often run() calls this.
	try {
	     long st =  ((Math.abs(AppRuntime.now() - AppRuntime.lastBlinkTime)));
	     long minp = 10;
	     if ((int)(AppRuntime.getPeriod()) > 0) minp = (int)(AppRuntime.getPeriod());
	     // Nothing changes while the property store is missing, and lastBlinkTime is then not
	     // moved.
	     if ((st >= (minp)) && (AppRuntime.propertyStore != null)) {
	    	      if (AppRuntime.propertyStore.getValue(AppRuntime.blinkKey).equals("1")){
	    	    	 AppRuntime.propertyStore.setValue(AppRuntime.blinkKey,"0");
	    	      } else {
	    	    	 AppRuntime.propertyStore.setValue(AppRuntime.blinkKey,"1");
		          }

	    	      try {
	    	    	  // A non-numeric auto-increment value is reported and left as it is, while
	    	    	  // the blink still toggles.
	    	    	  int c = Integer.parseInt(AppRuntime.propertyStore.getValue(AppRuntime.autoIncKey));
	    	    	  c += 1;
	    	    	  AppRuntime.propertyStore.setValue(AppRuntime.autoIncKey,Integer.toString(c));
	          	  } catch (Exception e){
	        	      System.out.println("Exception IMaster.updateBlinkAndAutoIncrementedContainers() while reading autoincremented container, "+e.getMessage());
	              }
	     AppRuntime.lastBlinkTime = AppRuntime.now();
	 }
	 } catch (Exception al){
	    System.out.println("Exception IMaster.updateBlinkAndAutoIncrementedContainers(), "+al.getMessage());
	 }
}
//---------------------------------------------------------------------------

    public void run() {
       // The refresh loop: each pass ticks the runtime, updates counters, sends subscriptions,
       // refreshes curves, drives curve and alarm loading until nothing is loading and then sleeps
       // for the rest of the period. It ends when running turns false, stop() replaces the thread,
       // or exit is requested.
       int cnt           = 0;

       debugLog("\n> RUN()...");
       System.out.println("\nrun(), "+(new Date()).toString());
       Thread thisThread = Thread.currentThread();
       // Comparing with the field lets stop() end this thread without interrupting it.
       while(AppRuntime.running && (thread == thisThread)) {
           startTime = AppRuntime.now();
           runCount++;
           // tick() runs at the start of every pass and inside every loading loop.
           AppRuntime.tick();
           //update inactivity counters in model
           updateInactivityCounter();
           //update blink value in model
           updateBlinkAndAutoIncrementedContainers();
           // Subscriptions are resent on every pass, which also lets paint() activate a newly
           // shown picture.
           sendPpoSubscriptions();
           //update curves points
           updateMonAvailableCurvesPoints();

           int moftCnt = updateSpecialMOFTParts();
           int roftCnt = updateSpecialROFTParts();
              // repaint() only schedules paint(); it runs on the AWT thread.
              if (repaintOnRefresh) {
                  repaint();
              }

           // Checked again after each stage; a break inside an inner loop leaves only that loop,
           // and the later checks then end the outer loop.
           if(AppRuntime.exitRequested) break;

           //repeat while MOFT curves are still loading
           int moftLoops = 0;
               // Repeats while the MOFT step reports curves still loading, sleeping sleepInterval
               // ms between passes; the counters keep running meanwhile. The first pass does not
               // repaint again, since one was just requested.
               while (moftCnt > 0) {
                    moftCnt = updateSpecialMOFTParts();
                   if (repaintOnRefresh && (moftLoops > 0)) {
                     repaint();
          	       }
		  	 AppRuntime.tick();
	           updateInactivityCounter();
	           updateBlinkAndAutoIncrementedContainers();
           updateMonAvailableCurvesPoints();
		   if(AppRuntime.exitRequested) break;
                   moftLoops++;
                   try{
                        Thread.sleep(sleepInterval);
                   }
                   catch (InterruptedException e)
                   {
                    System.err.println("! IMaster.run Exception updateSpecialMOFTParts() 2..."+e.toString());
                   }
           }
           //repeat while ROFT curves are still loading
           int roftLoops = 0;
               // Same pattern for ROFT loading.
               while (roftCnt > 0) {
                    roftCnt = updateSpecialROFTParts();
                   if (repaintOnRefresh && (roftLoops > 0)) {
                     repaint();
          	       }
		  	 AppRuntime.tick();
	           updateInactivityCounter();
	           updateBlinkAndAutoIncrementedContainers();
           updateMonAvailableCurvesPoints();
	       if(AppRuntime.exitRequested) break;
                   roftLoops++;
                   try{
                        Thread.sleep(sleepInterval);
                   }
                   catch (InterruptedException e)
                   {
                    System.err.println("! IMaster.run Exception updateSpecialROFTParts() 2..."+e.toString());
                   }
           }

           // Same pattern for the alarm lists, whose loop does not refresh curve points.
           int alarmsCnt = updateOfflineAlarmsLists();
           if(AppRuntime.exitRequested) break;
           int alarmsLoops = 0;
               while (alarmsCnt > 0) {
		  	 		alarmsCnt = updateOfflineAlarmsLists();
                   if (repaintOnRefresh && (alarmsLoops > 0)) {
					  repaint();
                   }
			 	AppRuntime.tick();
			 	updateInactivityCounter();
			 	updateBlinkAndAutoIncrementedContainers();
			    if(AppRuntime.exitRequested) break;
                   alarmsLoops++;
                   try{
                        Thread.sleep(sleepInterval);
                   }
                   catch (InterruptedException e)
                   {
                    System.out.println("! IMaster.run Exception updateOfflineAlarmsLists() 2..."+e.toString());
                   }
               }
           if(AppRuntime.exitRequested) break;
           //sleep for the rest of the period
           try{
              // For example a 5000 ms period with 1200 ms of work sleeps 3800 ms, while 6000 ms of
              // work gives -1000, so only sleepInterval is slept. If the clock went back the
              // remaining time would exceed the period and is capped to it.
              double remaining = AppRuntime.getPeriod();
              if (startTime > 0) remaining -=((AppRuntime.now() - startTime));
              if (remaining > (AppRuntime.getPeriod())) remaining = (AppRuntime.getPeriod());
	          // Math.max keeps at least sleepInterval ms, so the loop never runs without a pause.
	          Thread.sleep((int)(Math.max(remaining,sleepInterval)));

          }catch (InterruptedException e)
          {
             System.out.println("! IMaster.run Exception ..."+e.toString());
          }

       }
       System.out.println("\nEXIT FROM run()!\n");
    }
//--------------------------------------------------------------------------
public int updateSpecialROFTParts() {
	// Drives every ROFT descriptor, i.e. every loadDescriptors key starting with roftPrefix,
	// through its loading states: 1 = start requested, 2 = loading, 3 = stopped, 0 = idle.
	// Commands arrive in the descriptor's status value and are cleared back to "0" once seen. Mode
	// 1 loads by days, modes 3 and above load whole curves; loadingCnt is never raised, so this
	// returns 0.
	int loadingCnt = 0;
	try {
	 // Other prefixes in loadDescriptors are ignored here.
	 Enumeration keys = AppRuntime.loadDescriptors.keys();
	  while (keys.hasMoreElements()){
	   String alcidValueB = (String)keys.nextElement();
	   if ((alcidValueB.trim().length() > 0)&& (alcidValueB.trim().startsWith(AppRuntime.roftPrefix))){
	    LoadingDescriptor alcidEl = (LoadingDescriptor)(AppRuntime.loadDescriptors.get(alcidValueB));
	    if (alcidEl != null) {
	      String statusStr = "0";
	      // Without a status value the command is "0", so only states set elsewhere are driven.
	      if (alcidEl.hasStatus) {
	      	statusStr = alcidEl.statusValue.getString();
	      }
	      if (statusStr.length() > 0) {
	      	// checks the start and stop control commands first
	      	if (statusStr.equals("STARTLOADINGDATAS")) {
	      	    // A start request is ignored while a start or a load is already going on, and the
	      	    // command is cleared in the finally either way.
	      	    try {
	      		  // For example state 0 or 3 becomes 1 with its counter reset.
	      		  if ((alcidEl.state != 1) &&
	   		 	       (alcidEl.state != 2)) {
	      		    alcidEl.stateCounter = 0;
	      		    alcidEl.state = 1;
	      		  }
	      	    } catch(Exception el){
	   	          System.out.println("! IMaster.updateSpecialROFTParts() start ROFST available curves loading failed "+el.getMessage());
	          } finally {
		          // The command is cleared even if setting the state failed.
		          alcidEl.statusValue.setValue("0");
	          }
	      	}

	      	// Stop always ends in state 3, from any state.
	      	if (statusStr.equals("STOPLOADINGDATAS")) {
	      	    try {
	      		  if (alcidEl.state != 3) {
	      		   alcidEl.stateCounter = 0;
	      		   alcidEl.state = 3;
	      		  }
	      	    } catch(Exception el){
	   	          System.out.println("! IMaster.updateSpecialROFTParts() stop ROFST available curves loading failed "+el.getMessage());
	          } finally {
		          alcidEl.statusValue.setValue("0");
	          }
	      	}

	      }

	      //mode 1: load day by day going back from xmax, at most 31 days
	      if (alcidEl.mode == 1) {
	       // The first pass after a start only moves 1 to 2; loading begins on the next call.
	       if (alcidEl.state == 1) {
		      alcidEl.state = 2;
		      alcidEl.stateCounter = 0;
	       } else {
	  	          // Runs for any state other than 1; the day loop below only works while the state
	  	          // is 2.
	  	          long xMax = 0;
	  	          if (alcidEl.curves != null) {
		  	       int query = 0;
		  	       long valLow = 0, valHigh = 0;
		  	       String valLowStr = "";
		  	       String valHighStr = "";
		           String xMaxStr = alcidEl.xMaxValue.getString();
		           try {
			           if (xMaxStr.length() > 0)  {
	     	    		 xMax = (Long.valueOf(xMaxStr)).longValue();
		    		   }
			  	  } catch(Exception el){
			  	      System.out.println("! IMaster.updateSpecialROFTParts() exception while trying to convert xmax value read to long, "+el.toString());
			  	  }
	  	          // A missing, zero, negative or non-numeric xmax starts the load from now.
	  	          if (xMax <= 0) xMax = AppRuntime.now();
	  		  long xMax1 = xMax;
		          int  loadCountStep1 = 0;
		          // Up to 31 day steps, each asking every curve for points from the index at
		          // xMax1. For example xMax = 864000000 (10 days in ms) gives steps at 864000000,
		          // 777600000 and so on down to 0, and the remaining steps stay at 0.
		          for (; (alcidEl.state == 2) && (query < 31); query++) {
		         	for (int np=0;(alcidEl.state != 3)&&(np < alcidEl.curves.size());np++){
 	      	          String loopStatus = "0";
	                  if (alcidEl.hasStatus) {
	      		    	 loopStatus = alcidEl.statusValue.getString();
	      		      }
	 	      	    // A stop command is also checked between curves, so a long load can end in the
	 	      	    // middle of a day.
	 	      	    if ((loopStatus.length() > 0) && loopStatus.equals("STOPLOADINGDATAS")) {
	      	           try {
	      		         if (alcidEl.state != 3) {
	      		         alcidEl.stateCounter = 0;
	      		         alcidEl.state = 3;
	      		       }
	      	    } catch(Exception el){
	   	          System.out.println("! IMaster.updateSpecialROFTParts() stop ROFST available curves loading failed "+el.getMessage());
	           } finally {
		       alcidEl.statusValue.setValue("0");
	           }
	      	}
 	    //now load only if state is permitting
 	    if (alcidEl.state == 2) {
 	    	// A curve is loaded only if it needs a load and has no pending points; its
 	    	// lastLoadTime is set to -1 first.
 	    	TrendCurve curve = (TrendCurve)alcidEl.curves.elementAt(np);
 	    	curve.prepare();
 	    	if ((curve != null) && (curve.needsLoad)&&(curve.pendingPoints.size() <= 0)){
 	    	   long val = -1;
 	    	   Object targetForValue = null;
 	    	   curve.lastLoadTime = -1;
               curve.loadPoints(alcidEl,curve.findStartIndex(xMax1));
 	    	}
 	    }
	       }
               // Steps back one day of 86400000 ms, never below 0.
               xMax1 -= 86400000L;//one day in ms
               if (xMax1 < 0) xMax1 = 0;
		  	 } //end of each day query loop
  	    }
             // A load that was not stopped switches the descriptor to mode 2 and sets it idle, so
             // it is not repeated.
             if (alcidEl.state == 2){
		      alcidEl.mode = 2;
		      alcidEl.state = 0;
		      alcidEl.stateCounter = 0;
		 	 }
		  	 }
           }

	         //modes from 3: load one curve step after the other
	         if (alcidEl.mode >= 3) {
		        // Start moves to loading at once, and the load happens in this same call.
		        if (alcidEl.state == 1) {
	              alcidEl.state = 2;
	              alcidEl.stateCounter = 0;
		        }

		        if (alcidEl.state == 2) {
		        	// -1 means no curve has been loaded yet, so loading starts from the first
		        	// curve.
		        	if (alcidEl.curveIndex < 0) alcidEl.curveIndex = 0;
	                // Loads every remaining curve in one call, unless a curve's load changes the
	                // state away from 2.
	                while ((alcidEl.state == 2) && (alcidEl.curveIndex < alcidEl.curves.size())) {
	           	      TrendCurve curve1 = (TrendCurve)alcidEl.curves.elementAt(alcidEl.curveIndex);
	                  curve1.loadAllPoints(alcidEl);
		       	      alcidEl.curveIndex++;
	                }
		            // Only reached when the load stopped early; the next curve is loaded and the
		            // continue skips the idle reset, so the descriptor stays in its current state.
		            if (alcidEl.curveIndex < alcidEl.curves.size()) {
	                  TrendCurve curve2 = (TrendCurve)alcidEl.curves.elementAt(alcidEl.curveIndex);
	                  curve2.loadAllPoints(alcidEl);
		              alcidEl.curveIndex++;
		              continue;
		            }
		            // After all curves are loaded the descriptor returns to idle with no curve
		            // position.
		            alcidEl.curveIndex = -1;
		            alcidEl.stateCounter = 0;
		            alcidEl.state = 0;
	             }

		  } // end of complete loading

	    }
	   }
	  }
	  return loadingCnt;
	} catch(Exception el){System.out.println("Exception IMaster.updateSpecialROFTParts(), "+el.getMessage());}
    return loadingCnt;
}
//--------------------------------------------------------------------------
public int updateSpecialMOFTParts() {
	// Drives MOFT curve groups through start, stop and idle detection and returns how many groups
	// still have a curve busy, so run() can repeat it. The command is read from the first curve's
	// valueAction and written back as LOADINGDATAS, STOPINGLOADDATAS or "0". Any element that is
	// not a CurveRef makes the method return 0 at once, which also ends run()'s loop for that
	// pass.
	int loadingCnt = 0;
	try {
	 // Curve states seen here: 1 = start, 4 = stop; 0, 3 and 5 count as idle.
	 if (AppRuntime.moftCurves == null) return loadingCnt;
	 Enumeration keys = AppRuntime.moftCurves.keys();
	  while (keys.hasMoreElements()){
	   String alcidValueC = (String)keys.nextElement();
	   if (alcidValueC.trim().length() > 0) {
        Vector curveAlcidsActive = (Vector)(AppRuntime.moftCurves.get(alcidValueC));
        if (curveAlcidsActive != null) {
	    	     String statusStr = "0";
	    	     ActionValue statusValue = null;
	    	     int cnt =0;
	    	// An empty group or a null first element leaves statusValue null, so no command is
	    	// handled and the idle check below throws and is caught without counting.
	    	if (curveAlcidsActive.size() > 0) {
	    	 try {
		      if (curveAlcidsActive.elementAt(0) != null) {
		        if (curveAlcidsActive.elementAt(0) instanceof CurveRef) {
			      // The whole group shares the first curve's value as its command.
			      statusValue = ((CurveRef)curveAlcidsActive.elementAt(0)).curve.valueAction;
			      statusStr = statusValue.getString();
		 	    } else {
		 	    	System.out.println("ERROR IMaster.updateSpecialMOFTParts() igraphicMOFTSAIAvailbleCurves.elementAt(0) no instance of IGraphMACROTrendCurve so returns !!");
		 	    	return 0;
		 	    }
		       }
	         } catch(Exception el){
	             System.err.println("Exception IMaster.updateSpecialMOFTParts(), "+el.getMessage());
	         }
		  }
	      if ((statusStr.length() > 0) && (statusValue != null)) {
	      	if (statusStr.equals("0")) {
	            // nothing
	      	}
	      	// Each loadable curve is set to 1 and any other to 0, and the command becomes
	      	// LOADINGDATAS so the start is not repeated.
	      	if (statusStr.equals("STARTLOADINGDATAS")) {
	      	    try {
	    	     for (int j=0;j< (curveAlcidsActive.size());j++){
	      	      if (curveAlcidsActive.elementAt(j) instanceof CurveRef) {
	      	         CurveRef curveAlcid = ((CurveRef)curveAlcidsActive.elementAt(j));
	      	         if (curveAlcid != null) {
	      	            // A curve that is not loadable is reported and left idle.
	      	            if (curveAlcid.curve.isLoadable()){
				          curveAlcid.curve.state = 1;
				        } else {
				          System.out.println("! IMaster.updateSpecialMOFTParts() load MOFT available curves datas failed the moft specific objects are not correctly updated ");
				          curveAlcid.curve.state = 0;
				        }
	      	         }
	      	      } else {
	    	          System.out.println("ERROR IMaster.updateSpecialMOFTParts() igraphicMOFTAvailbleCurves.elementAt(j) no instance of IGraphMACROTrendCurve so returns !!");
	    	          return 0;
	    	      }
	         }
	      	    } catch(Exception el){
	   	          System.out.println("! IMaster.updateSpecialMOFTParts start load MOFT active curves datas failed, "+el.getMessage());
	      	    } finally {
	    	      statusValue.setValue("LOADINGDATAS");
	      	    }
	      	}

	      	// Every curve gets state 4 and the command becomes STOPINGLOADDATAS.
	      	if (statusStr.equals("STOPLOADINGDATAS")) {
	      	    try {
	    	     for (int j=0;j< (curveAlcidsActive.size());j++){
	      	      if (curveAlcidsActive.elementAt(j) instanceof CurveRef) {
	      	         CurveRef curveAlcid = ((CurveRef)curveAlcidsActive.elementAt(j));
	      	         if (curveAlcid != null) {
			    	   curveAlcid.curve.state = 4;
		 	        }
	      	      } else {
	    	          System.out.println("ERROR IMaster.updateSpecialMOFTParts() igraphicMOFTAvailbleCurves.elementAt(0) no instance of IGraphMACROTrendCurve so returns !!");
	    	          return 0;
	    	      }
	         }
	      	    } catch(Exception el){
	   	          System.out.println("! IMaster.updateSpecialMOFTParts stop load MOFT active curves datas failed, "+el.getMessage());
	      	    } finally {
		          statusValue.setValue("STOPINGLOADDATAS");
	      	    }
	      	}

	    try {
	      //when all curves are idle, reset the status value
	      boolean ready = true;
	      // A group is ready when every curve is in 0, 3 or 5. For example states 0, 5 and 2 make
	      // the group count as loading, so the result is 1.
	      for (int j=0;ready&&(j < (curveAlcidsActive.size()));j++){
	         if (curveAlcidsActive.elementAt(j) instanceof CurveRef) {
	        	CurveRef curveAlcid = (CurveRef)curveAlcidsActive.elementAt(j);
	      	    if (curveAlcid != null) {
	      	    	ready = ready && ((curveAlcid.curve.state == 0)||(curveAlcid.curve.state == 3)||(curveAlcid.curve.state == 5));
	 	        }
		     } else {
		 	    System.out.println("ERROR IMaster.updateSpecialMOFTParts() igraphicMOFTSAIAvailbleCurves.elementAt(0) no instance of IGraphMACROTrendCurve so returns !!");
		 	    return 0;
		 	}
	      }
	      // A ready group has its command reset to "0".
	      if (ready) {
            statusValue.setValue("0");
		  } else {
	      	  loadingCnt++;
	      }
	    } catch(Exception el){
	   	   System.out.println("! IMaster.updateSpecialMOFTParts stop load MOFT active curves datas failed poll check, "+el.getMessage());
	    }

		     // Every curve applies its value reference and name value on every call, whether
		     // loading or not.
		     for (int j=0;j< (curveAlcidsActive.size());j++){
	         if (curveAlcidsActive.elementAt(j) instanceof CurveRef) {
	        	CurveRef curveAlcid = (CurveRef)curveAlcidsActive.elementAt(j);
	      	   if (curveAlcid.curve != null) {
	      	  	curveAlcid.curve.apply((Object)curveAlcid.valueRef,(Object)curveAlcid.nameValue);
	 	       }
	 	     } else {
	 	        System.out.println("ERROR IMaster.updateSpecialMOFTParts() igraphicMOFTSAIAvailbleCurves.elementAt(0) no instance of IGraphMACROTrendCurve so returns !!");
	 	        return 0;
	 	     }
	        }
	      }
	       }
	   }
	  }
	} catch(Exception el){System.err.println("Exception IMaster.updateSpecialMOFTParts(), "+el.getMessage());}
    return loadingCnt;
}
//---------------------------------------------------------------------------
public int updateMonAvailableCurvesPoints() {
	// Refreshes the points of every monitored curve in AppRuntime.curvesByName at most once per
	// period, returning early otherwise, e.g. calls 200 ms apart with a 5000 ms period refresh
	// only the first. Returns 0 in every path.
	int loadingCnt = 0;
	try {
	 // abs keeps the check working if the clock went back.
	 if (Math.abs(AppRuntime.now() - AppRuntime.lastCurveTime) < (int)(AppRuntime.getPeriod())) return loadingCnt;
	  Enumeration keys = AppRuntime.curvesByName.keys();
 	  while (keys.hasMoreElements()){
 	   String alcidValueA = (String)keys.nextElement();
 	   if (alcidValueA.trim().length() > 0) {
 	    Vector curveAlcid = (Vector)(AppRuntime.curvesByName.get(alcidValueA));
 	    if (curveAlcid != null){
 	      for (int j=0;j< (curveAlcid.size());j++){
 	       CurveRef curve = (CurveRef)(curveAlcid.elementAt(j));
    	   if (curve != null) {
    		 curve.refreshPoints();
    	   }
 	       }
 	      }
 	    }
 	   }
	   // The time is moved only after a full pass; an exception in a curve leaves it, so the next
	   // call tries again.
	   AppRuntime.lastCurveTime = AppRuntime.now();
	} catch(Exception el){System.out.println("! IMaster.updateMONAvailableCurvesPoints() failed, "+el.toString());}
	return loadingCnt;
}
//---------------------------------------------------------------------------
public int updateOfflineAlarmsLists() {
	// Drives each offline alarm list from its status command and returns the sum of what load()
	// reports, which run() uses to repeat the call. Lists without a status value are skipped. The
	// command is read once per list before any write, so a command and the idle check act in the
	// same call.
	int loadingCnt = 0;
	try {
	 // Missing table: nothing to load.
	 if (AppRuntime.offlineAlarms == null) return loadingCnt;
 	 Enumeration keys = AppRuntime.offlineAlarms.keys();
	 while (keys.hasMoreElements()){
	  String alcidValueD = (String)keys.nextElement();
	  if (alcidValueD.trim().length() > 0) {
	   AlarmList alcidAlarm = (AlarmList)(AppRuntime.offlineAlarms.get(alcidValueD));
	   if (alcidAlarm != null) {
	   	   String statusStr = "0";
	       // Note the spellings: start is "STARTLOADDATAS" here, while stop is "STOPLOADINGDATAS"
	       // as for curves.
	       if (alcidAlarm.statusValue != null) {
	   	      try {
	  	    	statusStr = alcidAlarm.statusValue.getString();
	  	    	// An empty status string skips the list entirely.
	  	    	if (statusStr.length() > 0) {
	  	    	// checks the start and stop user commands first
	  	    		if (statusStr.equals("0")) {
			         // nothing
		  	    		}
	  	    		// For example a list with a data source in state 0 gets state 1 and the
	  	    		// command LOADINGDATAS; without a data source it stays at 0 but the command is
	  	    		// still set.
	  	    		if (statusStr.equals("STARTLOADDATAS")) {
	    	     	    try {
	    	     		  if (alcidAlarm.dataSource != null) {
	    	    		    alcidAlarm.state = 1;
	    	    		  } else {
	    	     			alcidAlarm.state = 0;
	    	     		  }
	    	     	    } catch(Exception el){
	    	  	          System.out.println("! IMaster.updateOfflineAlarmsLists() start load alarms failed, "+el.getMessage());
	    	          } finally {
		  	    	      alcidAlarm.statusValue.setValue("LOADINGDATAS");
	    	          }
	  	    		}

		  	    	// Only lists with a data source get the stop state 4; the command is rewritten
		  	    	// either way.
		  	    	if (statusStr.equals("STOPLOADINGDATAS")) {
	    	     	    try {
	    	     		  if (alcidAlarm.dataSource != null) {
	    	    		   alcidAlarm.state = 4;
	    	     		  }
	    	     	    } catch(Exception el){
	    	  	          System.out.println("! IMaster.updateOfflineAlarmsLists() stop load datas failed, "+el.getMessage());
	    	          } finally {
		  	    	      alcidAlarm.statusValue.setValue("STOPINGLOADDATAS");
	    	           }
	  	    		}

	    	     	// A list with a data source in state 0, 3 or 5 is set idle and its command
	    	     	// reset to "0". This runs after a start in the same call, so the new state 1
	    	     	// is not reset.
	    	     	try {
	    	     	  if ((alcidAlarm.dataSource != null) &&
	    	     		  ((alcidAlarm.state == 0)||
 	    	       		   (alcidAlarm.state == 3)||
 	    	     		   (alcidAlarm.state == 5))) {
		  	    	   alcidAlarm.state = 0;
	    	     	   	 alcidAlarm.statusValue.setValue("0");
	    	     	  }
	    	     	 } catch(Exception el){
	    	  	    System.out.println("! IMaster.updateOfflineAlarmsLists() stop load datas failed poll check, "+el.getMessage());
	    	         }

		         // load(null, null) is called on every call for lists with a data source; its
		         // result is added to the count, e.g. 1 keeps run() repeating.
		         try {
	    	     	 if (alcidAlarm.dataSource != null) {
	    	     	  	loadingCnt += alcidAlarm.load(null,null);
	    	     	 }
	  	    	   } catch(Exception el){
	  	     	    System.out.println("! IMaster.updateOfflineAlarmsLists() load datas failed load call, "+el.getMessage());
	  	          }
	            }
	    	  } catch(Exception e){
	    	     System.err.println("Exception IMaster.updateOfflineAlarmsLists() while reading alarms list user load action, "+e.getMessage());
	    	  }
	       }
	      }
	     }
	  	}
	} catch(Exception al){
	    System.out.println("Exception IMaster.updateOfflineAlarmsLists(), "+al.getMessage());
	}
	return loadingCnt;
}
//---------------------------------------------------------------------------
    public void start(){
	   // No thread is started once a stop was requested through the runtime.
	   if (AppRuntime.stopRequested) return;
       debugLog("\nSTART()\n");
	   runCount          = 0;
	   // A new thread is created only when none is kept; stop() clears it, so after stop() a new
	   // one is made.
	   if(thread == null)
	       thread = new Thread(this);
	   // Thread.start() on a thread that was already started throws.
	   thread.start();
    }
//---------------------------------------------------------------------------
    public void stop() {
       debugLog("\nSTOP()\n");
       // The running loop ends after its current sleep, when it finds the field no longer points
       // to it.
       thread = null;
    }
//---------------------------------------------------------------------------
    public void destroy() {
       // Only logs and calls the base method; the thread is ended by stop().
       debugLog("\nDESTROY()\n");
       super.destroy();
    }
//---------------------------------------------------------------------------
   public boolean handleMousePress(int x, int y) {
	// Handles a press: resets the inactivity counters, commits text input, moves waiting warnings
	// into the message box when the warning button is hit, and passes the press to the current
	// picture. Returns true in every path; nothing happens before start() or after exit.
	if (AppRuntime.exitRequested) return true;
	if (thread == null) return true;
    //inactivity counter
    AppRuntime.lastInputTime  = AppRuntime.now();
    // The counters are set to "0" at once, so the picture sees the reset without waiting for the
    // next refresh pass.
    if (AppRuntime.propertyStore != null) {
      AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA,"0");
      AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB,"0");
      AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC,"0");
      AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey,"0");
    }

      String teqFileName = "";
      String teqFileName2 = messageBoxTeq;
      boolean pntMsg = true;

      lastMouseX = x;
      lastMouseY = y;
      pressedTargetNr = 0;
      Component item = null;
      //commit pending input of visible text components
      for (int i=0;i< this.getComponentCount ();i++) {
     	 // A visible TextField gets an action event and a visible TextArea or List a focus-lost
     	 // event, so each can act on its edited value before the press is handled.
     	 item = this.getComponent(i);
     	  if (item != null) {
     		if (item instanceof TextField) {
         			if (item.isVisible()) {
               		   ActionEvent evnt = new ActionEvent(item,ActionEvent.ACTION_PERFORMED,null);
                       item.dispatchEvent(evnt);
         			}
     		} else if (item instanceof TextArea) {
         			if (item.isVisible()) {
           			  FocusEvent evnt = new FocusEvent(item,FocusEvent.FOCUS_LOST);
                      item.dispatchEvent(evnt);
         			}
     		} else if (item instanceof List) {
         			if (item.isVisible()) {
           			  FocusEvent evnt = new FocusEvent(item,FocusEvent.FOCUS_LOST);
                      item.dispatchEvent(evnt);
         			}
     		}
     	  }

      }

      TeqPicture msgBoxView = getCurrentPicture();
      if ((msgBoxView != null)&&(msgBoxView.getSource() != null)) {
    	  if ((msgBoxView.getSource().getName() != null)&&
    	    (msgBoxView.getSource().getName().length() > 0)) {
 		  	teqFileName     = msgBoxView.getSource().getName();
 		  	if (teqFileName.endsWith(".teq")) {
 		  	   teqFileName = teqFileName.substring(0,teqFileName.length()-
 		  	   ".teq".length());
 		  	 }
 		  	}
      }
      // Same name test as in paint(): ".teq" is removed and case ignored.
      if ((teqFileName2 != null)&&(teqFileName != null) ) {
 		  	if (teqFileName2.endsWith(".teq")) {
 		  	   teqFileName2 = teqFileName2.substring(0,teqFileName2.length()-
 		  	   ".teq".length());
 		  	 }
 		  	pntMsg = (teqFileName.toLowerCase().equals(teqFileName2.toLowerCase()));
      }
      // True when the press lies inside the warning button's geometry, which is only shown when a
      // message box picture is named.
      boolean msgtxtShown = messageBoxTeq != null && messageBoxTeq.length() > 0 && AppRuntime.warningButton != null && AppRuntime.warningButton.getInfo().containsCoordinates(x,y);
 // a click on the warning button moves the collected warnings into the message box
 if ((!pntMsg)&&(msgtxtShown)&&(msgBoxView != null)&&
   		 AppRuntime.browseState == 1 &&
   		 (messageBoxTeq != null) && (messageBoxTeq.length() > 0) && (AppRuntime.warningButton != null)){
     	     // For example warnings "A" and "B" become "A\r\nB\r\n" as the message box value; the
     	     // list is cleared and browseState goes back to 0.
     	     if (AppRuntime.propertyStore != null) {
 		         if (!AppRuntime.propertyStore.hasKey("MessageBoxCO")) {
           	      AppRuntime.propertyStore.putValue("MessageBoxCO","WARNING TABLE !");
		         }
 			      	String lastWarns = "";
		         for (int j=0;j< (warningMessages.size());j++){
 			       String lastWarn = (String)warningMessages.elementAt(j);
	          	   lastWarns = lastWarns + lastWarn + "\r\n";
		         }
			     warningMessages.removeAllElements();
			     AppRuntime.browseState = 0;
 			     AppRuntime.propertyStore.setValue("MessageBoxCO",lastWarns);
		       }
 			       // The current page is stored under LastPage.
 			       if ((teqFileName != null)&&(teqFileName.length() > 0)){
 			       AppRuntime.propertyStore.setValue("LastPage",teqFileName);
 		          }
 		          // If the button is an EPainter, it also handles the press, which runs its action
 		          // carrying the message box picture name.
 		          IButtonP msgButton = AppRuntime.warningButton;
 		          if (msgButton instanceof EPainter){
 		        	  EPainter eButton = (EPainter)msgButton;
 		        	 eButton.handleMousePress(lastMouseX,lastMouseY);
 		          }
         }
      // The picture reports which target was hit; a value above 0 makes the release go to the same
      // spot.
      if (msgBoxView != null) {
    	  pressedTargetNr = msgBoxView.mouseDown(lastMouseX,lastMouseY);
      }
   return true;
}
//---------------------------------------------------------------------------
   public boolean handleMouseRelease(int x, int y) {
	if (AppRuntime.exitRequested) return true;
	if (thread == null) return true;
    //inactivity counter
    AppRuntime.lastInputTime  = AppRuntime.now();
    if (AppRuntime.propertyStore != null) {
      AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyA,"0");
      AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyB,"0");
      AppRuntime.propertyStore.setValue(AppRuntime.inactivityKeyC,"0");
      AppRuntime.propertyStore.setValue(AppRuntime.inactivityMinutesKey,"0");
    }

      TeqPicture msgBoxView = getCurrentPicture();
//---------------------------------------------------------------------------
      if ((msgBoxView != null)){
    	  // For example a press at (10,10) on target 2 and a release at (200,5) sends
    	  // mouseUp(10,10), so the release stays on the pressed target; with no target hit the
    	  // real release point is used.
    	  if (pressedTargetNr > 0) {
    		  msgBoxView.mouseUp(lastMouseX,lastMouseY);
    	  } else {
              msgBoxView.mouseUp(x,y);
    	  }
      }
//---------------------------------------------------------------------------
   return true;
}
//---------------------------------------------------------------------------


 public void debugLog(String msg)
 {
    // Prints only when the debug parameter was "on".
    if(debug)
       System.out.println(msg);

 }
//---------------------------------------------------------------------------
 public void deleteNotNeededObjectsBeforeSetNewPictureNr() {
 	// For versions 7 and later in the two modes that keep no objects, clears the curve, alarm and
 	// load tables and releases every loaded picture except the message box picture. The file name
 	// stays in each entry, so getIPictureForPictureNr() loads it again when needed. The
 	// keep-nothing mode also clears the unit aliases.
 	try {
	 	// Older pages keep everything.
	 	if (htmlVersion < 7) {
	 		return;
	 	}
		if ((loadingMode.length() > 0)&&
	 		((loadingMode.equals(loadModeKeepNothing)) ||
	 		 (loadingMode.equals(loadModeKeepTeqs)) )){
	 		if (loadingMode.equals(loadModeKeepNothing)) {
	 		 AppRuntime.unitAliases.clear();
 			}
			// These tables are rebuilt as pictures load again.
			AppRuntime.moftCurves.clear();
			AppRuntime.offlineAlarms.clear();
			AppRuntime.curvesByName.clear();
			AppRuntime.curvesB.clear();
			AppRuntime.alarmsB.clear();
			AppRuntime.loadDescriptors.clear();

 		 // release all loaded teqs except the message box teq
 		 for (int i=0;i< (teqViews.size());i++){
 			 // Null placeholders below firstFileIndex are skipped.
 			 Vector teqEntry = (Vector)(teqViews.elementAt(i));
 			 boolean del = true;
 			 if (teqEntry != null){
 			  if (teqEntry.size() > 1){
 				String teqFileName1 = (String)teqEntry.elementAt(1);
 				// Names are compared trimmed and in lower case, e.g. "MsgBox.teq " matches
 				// "msgbox.teq".
 				if ((teqFileName1 != null)&&(teqFileName1.toLowerCase().trim().equals(messageBoxTeq.toLowerCase().trim()))) del = false;
 			  }
 			  // The picture is dropped and its properties replaced with an empty set, while the
 			  // name in slot 1 is kept.
 			  if (del) {
 			   teqEntry.setElementAt(null,0);
 			   teqEntry.setElementAt(new Properties(),2);
              }
             }
 		 }
 		}
        } catch (Exception al){
 		System.out.println("Exception in IMaster.deleteNotNeededObjectsBeforeSetNewPictureNr, "+al.getMessage());
 	}
 }
//---------------------------------------------------------------------------
 public TeqPicture getIPictureForPictureNr(int targetTEQNr){
 	// Returns the picture stored for a number, loading it on demand when the entry has only a
 	// name. Numbers that are negative or past the end return null. A failed load prints a message
 	// and also returns null, which paint() answers by jumping back.
 	TeqPicture pnt = null;
     try {
 	if (targetTEQNr >= 0){
 		if (teqViews.size() > targetTEQNr) {
 			Vector attrE = (Vector)(teqViews.elementAt(targetTEQNr));
 	    	if (attrE != null) {
 	    		pnt   = ((TeqPicture)attrE.elementAt(0));
 	    		// A null picture with a stored name means it was deferred or released and is
 	    		// loaded now.
 	    		if (pnt == null) {
 	    			TeqPicture pnt1 = null;
 	    			//restore the cached teq properties before loading
	                AppRuntime.teqProps = new Properties();
 	    			// The entry's stored properties are made the current AppRuntime.teqProps
 	    			// before the picture is built.
 	    			String szFile =  "";
	    			if (attrE.size() > 1){
                                             szFile = (String)attrE.elementAt(1);
	    			  if (attrE.size() > 2) {
	    			    AppRuntime.teqProps = (Properties)attrE.elementAt(2);
	    			  }
 	    			}
                    // An entry with no name stays empty.
                    if ((szFile != null)&&(szFile.trim().length() > 0)){
            		    if (offscreenImage == null) {
            		      offscreenImage = createImage(width, height);
            			if (offscreenImage != null) {
            		         offscreenGraphics = offscreenImage.getGraphics();
              		    }
            		    }
           			    try {
                			    if (AppRuntime.debug) System.out.println("> IMaster.getIPictureForPictureNr() Loading teq file:" + szFile);
           			    	pnt1 = new TeqPicture(this, szFile);
           			    }  catch(Exception el){
           			          System.out.println("Exception in IMaster.getIPictureForPictureNr() while Loading teq file: " + szFile + ", "+el.toString());
           			          AppRuntime.showMessage(AppRuntime.errorHeader, 1);
           			          AppRuntime.showMessage("  "+ szFile, 1);
           			      }
                    }
           			// The result is stored in the entry only when it loaded and a buffer exists.
           			if ((pnt1 != null) && (offscreenGraphics != null)) {
	                       offscreenGraphics.setColor(pnt1.getPageInfo().getBackgroundColor());
           		           offscreenGraphics.fillRect(0, 0, width, height);
           			    // Outside init mode the picture is drawn once in init mode; in init mode
           			    // it is left for paint() to draw and activate after the next subscription.
           			    if (!AppRuntime.initMode) {
		  		            boolean saved = AppRuntime.initMode;
		  		            AppRuntime.initMode  = true;
              		        pnt1.activate();
              		        pnt1.draw(offscreenGraphics);
              		        pnt1.deactivate();
		  		            AppRuntime.initMode = saved;
           		        } else {
	                      // Same handshake as for a switch in paint().
	                      needsRedraw  = true;
	            		  drawDone     = false;
           		        }
           			// The entry keeps the picture and whatever teqProps now refers to, and
           			// teqProps is replaced so the next load starts empty.
           			attrE.setElementAt(pnt1,0);
           			attrE.setElementAt(szFile,1);
           			attrE.setElementAt(AppRuntime.teqProps,2);
   	           		AppRuntime.teqProps = new Properties();
           			pnt = pnt1;
 	    			}
  	           	}
 	    	}
 	    } else {
            // Reported only in debug mode.
            if (debug)  {
              System.out.println("Error in IMaster.getIPictureForPictureNr can't get Appletstored IPicture for pictureToGetNr "+targetTEQNr);
            }
 	    }
 	  }
     }
     catch (Exception el) {
 		System.out.println("Exception in IMaster.getIPictureForPictureNr, "+el.getMessage());
     }
 	return pnt;
 }
//---------------------------------------------------------------------------
    TeqPicture getCurrentPicture() {
    	TeqPicture pnt = null;
 	// From version 2, with an init container, the last index holds the container and is never
 	// shown, e.g. with 5 entries number 4 returns null.
 	if (htmlVersion >= 2) {
 	  if (initCoTeqName.length() > 0) {
 	    // getIPictureForPictureNr() may load the picture here.
 	    if (AppRuntime.getCurrentPictureNr() == teqViews.size() - 1){
		 return pnt; // the last picture is the init container, which is never shown
 	    }
 	  }
 	}
    pnt = getIPictureForPictureNr(AppRuntime.getCurrentPictureNr());
 	return pnt;
    }
//---------------------------------------------------------------------------
public Frame findAppletFrame() {// Find applet's Frame
	// Returns the cached frame, or walks up the parents until a Frame. Outside a frame getParent()
	// eventually returns null, the next getParent() call on it throws, the exception is printed
	// and a new Frame is used as a fallback, so the caller always gets a frame.
	if (AppRuntime.mainFrame != null) return AppRuntime.mainFrame;
	try {
	    Component comp = this;
	    while (!(comp instanceof Frame)) {
	      comp = comp.getParent();
	    }
	    AppRuntime.mainFrame = (Frame) comp;
	} catch(Exception e) {
	    // Reached when no parent is a Frame.
	    System.out.println("! Exception in IMaster while searching for applet's frame, "+e.toString());
	}
	// The fallback is cached like a found frame.
	if (AppRuntime.mainFrame == null) {
	    AppRuntime.mainFrame = new Frame();// fallback frame so that execution can continue
	}
	return AppRuntime.mainFrame;
}
//---------------------------------------------------------------------------
public void focusGained(FocusEvent fe){
}
/**
 * Focus changes are not handled.
 */
public void focusLost(FocusEvent fe){
}
/**
 * Press and release are handled separately, so clicks, entries and exits are ignored.
 */
public void mouseClicked(MouseEvent fe){
}
public void mouseEntered(MouseEvent fe){
}
public void mouseExited(MouseEvent fe){
}
/**
 * Passes the press position in applet coordinates.
 */
public void mousePressed(MouseEvent fe){
	handleMousePress(fe.getX(),fe.getY());
}
/**
 * The release position is passed on, but handleMouseRelease() may use the press position instead.
 */
public void mouseReleased(MouseEvent fe){
    handleMouseRelease(fe.getX(),fe.getY());
}

}
