/*
 * Draws a chart component whose data comes from text or binary records, live numeric samples and
 * an optional trending macro. On a mode-1 paint the data is reloaded every refreshInterval paints,
 * or on every paint when no applet is running: multi-file actions and "#!crv" curve text go
 * through parseTextFiles and parseFile, which rebuild drawables, axis labels, colors, bounds and
 * steps, while other curve, file, text and data-server values go through readDataServerPoints as
 * timed samples in a per-source LineSeries. initPaint then computes the plot rectangle, scales,
 * axes, labels and grid, and paintSeries draws backgroundItems and drawables into it. A trending
 * macro, looked up by checkTrendingMacro during loadFrom, can take over painting entirely, and it
 * pins the Y scale to 0..100 while initPaint runs.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Chart painter that combines the inherited bounds, steps and actions with the parsed items and
 * live series kept in the fields below.
 */
public class IGraphicP extends MPainter implements EPainter {
   
    //-------------------------------------------------------------------------
    // data
   
    public int paintCount = 0;
    /**
     * Filled by loadFrom with the actions, links and SOAP settings read for this component.
     */
    protected LoadContext viewState = new LoadContext();
    protected Frame frame = (Frame)null;
    /**
     * Static, so all instances share it; paintSeries resets it and bumps it once per painted item
     * to pick a series color.
     */
    protected static int labelCounter = 0;
    
   
   //////////////////////////////////////////////////////////////////////////////////
   // Axis data
   //////////////////////////////////////////////////////////////////////////////////
    public int originX = 0;
    public int originY = 0;
    /**
     * Pixel position of the plot's lower-left corner inside the clipped graphics, set by initPaint
     * and used by every item paint.
     */
    public int plotLeft;
    public int plotBottom;

    /**
     * Font height minus descent, set by initPaint to position axis label text.
     */
    public int textHeight = 0;
    public int plotWidth = 0, plotHeight = 0;

    /**
     * Pixels per data unit on each axis, set by initPaint from the plot size and the bounds, and
     * overwritten per LineSeries when a macro is active.
     */
    public double xScale = 1.0;
    public double yScale = 1.0;
    
    /**
     * When true, the next mode-1 paint reloads data whatever paintCount is; after each such paint
     * it is true only when no applet is present.
     */
    public boolean readyToLoad = true;
    /**
     * Set by parseTextFiles because it replaces drawables; readDataServerPoints then adds its
     * existing live series back, and paint clears the flag on each mode-1 paint.
     */
    public boolean reloading = false;
   
    /**
     * Items drawn inside the plot clip; parseTextFiles replaces this vector and parseFile and
     * readDataServerPoints add to it.
     */
    public Vector drawables = new Vector();	  
    /**
     * Items painted before drawables, under the wider clip that paintSeries sets first.
     */
    public Vector backgroundItems = new Vector();
   
    /**
     * GUnit records from "#u" lines whose axis letter is x or y; initPaint uses their count to
     * size the plot and draws their ticks and symbols.
     */
    public Vector xAxisLabels = new Vector();
    public Vector yAxisLabels = new Vector();
    /**
     * Set by "#S" color records: lineColor goes to every later parsed item, and a non-null
     * fillColor replaces backgroundColor for the background fill.
     */
    public Color lineColor = null;
    public Color fillColor = null;
    public int lastSampleCount = 0;
    
    /**
     * When set by a "#q" record, grid lines span the whole plot; otherwise initPaint draws only
     * short ticks at the zero line.
     */
    public boolean verticalGridFlag = false;
    public boolean horizontalGridFlag = false;
    
    public long lastTimestamp = -1L;
    public Color defaultColor = Color.green;
    
    /**
     * Optional macro that may paint the whole component, rescale series and receive mouse presses;
     * found by checkTrendingMacro.
     */
    public TrendingMacroExt trendingMacro = null;
    
   /**
    * Maps an action's value to its SeriesEntry, so each live source keeps one series and its clock
    * across reloads.
    */
   protected Hashtable sourceStates = new Hashtable();

    /**
     * Per-source state for live samples: the series, seconds elapsed since the entry was created,
     * and the wall-clock time of the last sample.
     */
    class SeriesEntry
    {      
        public LineSeries series = null;
        public double accumulatedSeconds = 0.0;
        public long lastUpdateMillis = 0L;
    }
   //---------------------------------------------------------------------
   // helpers   
    public int getLeftOffset()
    {
    	return super.getLeftOffset();
    }

    public int getTopOffset()
    {
    	return super.getTopOffset();
    }

    public int getRightOffset()
    {
    	return super.getRightOffset();
    } 

    public int getBottomOffset()
    {
    	return super.getBottomOffset();
    }
    
    public void resetState()
    {
    	super.resetState();
    }
    
    /**
     * Paint method
     */
    public void paint(Graphics g, int x, int y,
      int w, int h, Color bg, Color fg,
        boolean showBlinking, boolean blinking, Component comp, int mode,
          int style, int borderWidth)
    {
    	// The superclass paints first; everything below draws on top of it.
    	super.paint(g, x, y, w, h, bg, fg, showBlinking, blinking, comp, mode, style, borderWidth);
    	
        // Moves the drawing rectangle into the content area by the inherited offsets.
        x += leftOffset;
        y += topOffset;
        w += rightOffset;
	    h += bottomOffset;
    	
	    // Nothing of the chart is drawn until the applet has started.
	    if (AppRuntime.applet != null && ! AppRuntime.appletStarted)
	    {
	        return;
	    }
	    
	    originX = x;
	    originY = y;
	    
        // Child graphics clipped to the content area with its origin at x,y, so all later drawing
        // uses local coordinates; each exit path disposes it.
        Graphics g1 = g.create(x, y, w, h);
        try
        { 
           paintCount ++;

    	   if (hidden || editing)
    	   {
    		    g1.dispose();
    		    return;
    	   } 
    	   
    	   // A macro that reports it has painted replaces the normal chart, so the bounds, data
    	   // loading and border below are skipped.
    	   if (trendingMacro != null && trendingMacro.paintMacro(g1, x, y, w, h,
                 style, borderWidth, this))
    	   {
    		   readyToLoad = AppRuntime.applet == null;
    		   g1.dispose();
    		   return;
    	   }
    	   
    	    // Puts the bounds in order so scales stay positive and finite: inverted ranges are
    	    // swapped, and an empty range is widened by one, e.g. minY = maxY = 5 becomes 5..6.
    	    if (maxY < minY) {
    	    	double temp = maxY;
    	    	maxY = minY;
    	    	minY = temp;
    	    }
    	    if (maxY == minY){
    	    	maxY = minY + 1.0;
    	    }
    	    if (maxX < minX) {
    	    	double temp = maxX;
    	    	maxX = minX;
    	    	minX = temp;
    	    }
    	    if (maxX == minX){
    	    	maxX = minX + 1.0;
    	    }

    	    // With actions, only mode 1 loads and draws data; other modes draw only the border.
    	    // Without actions the else branch still fills the background.
    	    if (! actionValues.isEmpty())
    	    {
    	        if (mode == 1)
    	        {
    	        	reloading = false;
    	           // new data file access if necessary
    	    	   if ((readyToLoad) || (paintCount >= refreshInterval))
    	           {
    	    		   paintCount = 0;
    	    	       if (refreshInterval >= 0 || readyToLoad)
    	    	       if (currentAction.isValid())
    	    	       {
    	    	    	   // Multi-file actions are parsed before the others, since parsing clears
    	    	    	   // drawables and live series added later would otherwise be dropped.
    	    	    	   // currentAction is left at the last action, and its validity decides
    	    	    	   // whether anything is drawn below.
    	    	    	   for (int jj = 0; jj < actionValues.size(); jj++)
    	    	    	   {
    	    	    		   currentAction = (ActionValue)actionValues.elementAt(jj);
    	    	    		   if (currentAction.type.equals(ActionValue.MULTI_FILE))
    	    	    		   {
    	    	    			   parseTextFiles(currentAction);
    	    	    		   }
    	    	    	   }
    	    	    	   for (int jj = 0; jj < actionValues.size(); jj++)
    	    	    	   {
    	    	    		   currentAction = (ActionValue)actionValues.elementAt(jj);
    	    	    		   if (currentAction.type.equals(ActionValue.CURVE)
        	                    	|| currentAction.type.equals(ActionValue.FILE)
        	                    	|| currentAction.type.equals(ActionValue.TEXT)
        	                    	|| currentAction.type.equals(ActionValue.DATA_SERVER))
        	            	   {
        	            		   // A value that begins with "#!crv" is curve text in the record
        	            		   // format; any other value is read as one numeric sample.
        	            		   if (currentAction.getString().startsWith("#!crv"))
        	            		   {
        	            			   parseTextFiles(currentAction);
        	            		   }
        	            		   else
        	            		   {
        	            			   readDataServerPoints(currentAction);
        	            		   }
        	            	   }
    	    	    	   }
    	    	       }
    	           }
    	               	                   
    	    	   // Applet runs reload only on the paint count from now on; standalone runs
    	    	   // reload on every paint.
    	    	   readyToLoad = AppRuntime.applet == null;
                        
    	    	   // Fills inside the border, borderWidth pixels in from each edge.
    	    	   if (hasBackground)
    	    	   {
    	                if (fillColor != null)
    	                    g1.setColor(fillColor);
    	                else
    	                    g1.setColor(backgroundColor);
    	                g1.fillRect (borderWidth, borderWidth, w-2*borderWidth, h-2*borderWidth);
    	    	   }                
    	    	   if (currentAction.isValid())
    	    	   {
    	    	       // initPaint must run first because it sets plotLeft, plotBottom and the
    	    	       // scales that paintSeries uses; 0,0 is passed because g1 is already
    	    	       // translated.
    	    	       initPaint (g1, 0, 0, w, h, backgroundColor, foreground);
    	    	       paintSeries (g1, style, borderWidth);
    	    	   }                
    	        }
    	    }
    	    else if (hasBackground)
            {
                if (fillColor != null)
                    g1.setColor(fillColor);
                else
                    g1.setColor(backgroundColor);
                g1.fillRect (borderWidth, borderWidth, w-2*borderWidth, h-2*borderWidth);
            }
    	    
    	    // The border is drawn last so it stays on top of the fill and the series.
    	    if (bordered)
    	    {
    	    	g1.setColor(foreground);
    			AppRuntime.drawInsetBorder(g1, 0, 0, w, h, foreground, style, borderWidth);
    	    	
    	    }
    	    g1.dispose();
        }
        catch (Exception e)
        {
        	// Any failure is logged and the child graphics still disposed, so a bad record doesn't
        	// break the caller's paint.
        	System.out.println("! IGraphicP.paint() failed, "+e.toString());
        	g1.dispose();
        }
    }
    /**
     * Adds the current value of the action as a new sample to its series
     * 
     * @param action
     */
    protected void readDataServerPoints(ActionValue action)
    {
    	// Live samples are taken only when running as an applet.
    	if (AppRuntime.applet == null)
    		return;
          
    	try
    	{
    		double savedMinY = minY;
    		String value = action.getString();
    		double realValue = 0.0D;
    		try
    		{
    			// A value that isn't a number is logged and skipped; the series and its clock stay
    			// unchanged.
    			realValue = Double.valueOf(value).doubleValue();
    		}
    		catch(Exception e)
    		{
    			System.out.println("! IGraphicP.readDataServerPoints() can't convert the point String '" + e.getMessage() + "' into a double value ");
    			return;
    		}
    		// X labels are emptied on every sample, so a live chart carries no x-axis unit row.
    		xAxisLabels = new Vector();
    		// The first sample from a source creates its series with the current bounds and buffer
    		// size and starts its clock; later samples reuse the entry.
    		SeriesEntry seriesEntry = (SeriesEntry)sourceStates.get(action.value);
    		if (seriesEntry == null)
    		{
    			seriesEntry = new SeriesEntry();
    			seriesEntry.series = new LineSeries(new SampleBuffer(sampleCapacity), new Bounds(minX, maxX, minY, maxY), true);
    			drawables.addElement(seriesEntry.series);
    			seriesEntry.lastUpdateMillis = new Date().getTime();
    			sourceStates.put(action.value, seriesEntry);
    		}
    		else if (reloading)
    		{
    			drawables.addElement(seriesEntry.series);
    		}
    		// Resizes the buffer when sampleCapacity changed since the series was made.
    		if (seriesEntry.series.getBuffer().getCapacity() != sampleCapacity)
    			seriesEntry.series.setBufferSize(sampleCapacity);
    		// Elapsed seconds since the previous sample are added to the source's clock, e.g. 1500
    		// ms gives 1.5.
    		long lastUpdateMillis = new Date().getTime();
    		long deltaMillis = lastUpdateMillis - seriesEntry.lastUpdateMillis;
    		double actual = (double)deltaMillis / 1000D;
    		seriesEntry.accumulatedSeconds += actual;
    		seriesEntry.lastUpdateMillis = lastUpdateMillis;
    		double delta = 0.0D;
    		// Scrolls the X window once the clock passes maxX. The first time it shifts by the
    		// overshoot, e.g. window 0..60 and clock 61.5 gives 1.5..61.5; after that it shifts by
    		// each interval, e.g. 2.0 s later it becomes 3.5..63.5.
    		if (seriesEntry.accumulatedSeconds > maxX)
    		{
    			if (firstFeed)
    			{
    				delta = seriesEntry.accumulatedSeconds - maxX;
    				firstFeed = false;
    			} else
    			{
    				delta = actual;
    			}
    			maxX += delta;
    			minX += delta;
    		}
    		// The sample's x is the clock in whole seconds, truncated.
    		DataPoint dp = new DataPoint(Constants.DEFAULT_STATUS, realValue, (long)seriesEntry.accumulatedSeconds);
    		seriesEntry.series.addPoint(dp);
    	}
    	catch(Exception e)
    	{
    		System.err.println("! IGraphicP.readDataServerPoints() failed, " + e.toString());
    		e.printStackTrace();
    	}
    }
    
    /**
     * Shared by every source on this chart, so only the first scroll of any source uses the
     * overshoot rule.
     */
    boolean firstFeed = true;
    
   /**
    * Reloads the series, labels and colors from the files or the curve value of the action
    * 
    * @param action
    */
   public void parseTextFiles(ActionValue action)
   {
   	// Raises the reload flag and clears everything parsed before, including colors, so each reload
   	// starts from an empty chart.
   	reloading = true;
   	drawables = new Vector();
   	yAxisLabels = new Vector();
   	xAxisLabels = new Vector();
   	lineColor = null;
   	fillColor = null;
   	
      try
      {
      	// A multi-file value is a ";"-separated list of names parsed in order, all adding to the
      	// same vectors; any other action parses its own text.
      	if (action.type.equals(ActionValue.MULTI_FILE))
      	{
      		// multiple files [file1; file2; ...]
      		StringTokenizer fileNames = new StringTokenizer(action.value, ";");
      		
      		while (fileNames.hasMoreTokens())
      		{
      			parseFile(fileNames.nextToken(), null);
      		}
      		
      	}
      	else
      	{
      		// either file or curve variables
      		parseFile(null, action);
      	}      	
      }
      catch (Exception e)      
      {
      	System.out.println("! IGraphicP.parseTextFiles() failed, "+e.toString());
      }
   }
   
    protected void parseFile (String filename, ActionValue action)
    {          
        // Resources opened below are closed in the finally block whatever path is taken.
        HttpURLConnection conn = null;
        InputStream is = null;
        DataInputStream dataInput = null;
        try
        {
            if (filename != null)
            {
                // strip the [P] prefix
                if (filename.startsWith("[P]") || filename.startsWith("[p]"))
                {
                    filename = filename.substring(3);
                }

                // Without an applet the name is resolved against the parser's directory, or on its
                // own when there is no parser; a missing file is logged and nothing is parsed.
                if (AppRuntime.applet == null)
                {
                    File folder = null;
                    if (AppRuntime.teqParser != null)
                        folder = AppRuntime.teqParser.getDirectory();
                    
                    File datafile = new File(folder, filename);
                    if (! datafile.exists())
                    {
                    	System.out.println("!!! IGraphicP.parseFile() failed, the file "+datafile.getAbsolutePath()+" does not exist.");
                    	return;
                    }
                    dataInput = 
                        new DataInputStream(new FileInputStream(datafile));
                }
                else
                {
                	// In an applet the file comes over HTTP: from the data server's protocol and
                	// IP when both are set, else relative to the applet's document base.
                	URL myURL = null;
                	if (AppRuntime.dataServer != null)
                	{
                		if (AppRuntime.eclipseIp != null && AppRuntime.eclipseIp.length() > 0)
                		{
                			String urlString = AppRuntime.dataServer.protocol + "//" + AppRuntime.eclipseIp + "/" + filename;
                			myURL = new URL(urlString);
                		}
                	}
                	if (myURL == null)
                	{
                		myURL = new URL(AppRuntime.applet.getDocumentBase(), filename);
                	}
                	AppRuntime.applet.showStatus("IMaster: Loading "+filename);
                    System.out.println("IMaster: Loading "+filename);

                    if (myURL != null)
                    {
                        conn = (HttpURLConnection)myURL.openConnection();
                    	if (conn != null)
                    	{
                    	  conn.connect();
                        	if (conn !=null)
                        	{
                          	// If the response body can't be opened the error is logged, dataInput
                          	// stays null and no records are read.
                          	try
                          	{
                            	is = conn.getInputStream();
                          	}
                          	catch(Throwable t) 
                          	{
                          		System.out.println("!!! IGraphicP.parseFile() failed, "+t.toString());
                          	}
                          	if (is != null) 
                          	{
                             	dataInput = new DataInputStream(new BufferedInputStream(is));
                          	}
                        	}
                     }
                    }
                }
            }  

            // An action's text is read as a record stream from its bytes in the platform charset;
            // it replaces any stream opened from a file.
            if (action != null)
            {
            	String var = action.getString();
            	if (var != null)
            	{
                  byte[] varBuffer = var.getBytes();
                  if (varBuffer != null)
                      dataInput =
                         new DataInputStream(new ByteArrayInputStream(varBuffer));
            	}
            }            
	        
            // Skips everything before the first '#', which begins the first record; a read error
            // ends parsing.
            int next = -1;
            
            // find next '#' (curve or text separator follows) 
            // on IOException: next = -1       
            if (dataInput != null)
        	{
        		do
            	{
            		try
            		{
            			next = dataInput.read();
            		}
            		catch (Exception ex)
            		{
            			System.out.println ("! IGraphicP.parseFile().1 failed, "+ex.toString());
            			next = -1;
            		}
            	} while (next != -1 && next != '#');
            }

            // Each pass handles one record; next holds -1 at end of stream, which ends the loop.
            while (next != -1)
            {
            	
                // read while not EOF and not next '#'
            	StringBuffer sb = new StringBuffer();
            	String s = "";
                // The byte after '#' names the record kind. A text record runs up to the next '#'
                // or the end of stream, and s keeps the leading '#' and kind, e.g. "#c" followed
                // by the payload.
                int kind = dataInput.read();	// read char after '#'
                if (kind != 'x')            // if not 'x'
                {
                    sb.append('#');
                    sb.append((char)kind);
                    // read until '#' or EOF             
                    while ((next = dataInput.read()) != -1 && next != '#' )
                    {
                        sb.append((char)next);
                    }
                    s = new String(sb);
                }
                else                        // it is a binary curve, read Length
                {
                    // A binary curve ('x') reads one more byte and loads its data straight from
                    // the stream; the next pass then reads the following kind byte directly, with
                    // no search for '#'.
                    next = dataInput.read();                   
                }

                // -1 marks a failed or non-drawable record; only items with another result are
                // added to drawables.
                int ok = -1;
                BasePoint point = null;
                
                // parse series, evaluate line #
                switch (kind)
                {
                	case 'c' :	// curve
        	            point = new LineSeries ();
        	            // substring(3) drops "#c" and the one separator after it; text and unit
        	            // records drop only the two-character prefix.
        	            ok = point.load(s.substring(3));
        	            break;
                	case 'x' :  // binary curve
                       point = new BinCurve (plotWidth,plotHeight);
                       ok = ((BinCurve)point).load (dataInput);
                       break; 
    	            case 'd' :  // points
    	            	point = new DotSeries ();
    	            	ok = point.load(s.substring(3));
                       break;
    	            case 'h' :  // histogram
    	            	point = new GHistogram ();
    	            	ok = point.load(s.substring(3));
    	            	break;
    	            case 't' :  // text
    	            	point = new TextItem ();
    	            	ok = point.load(s.substring(2));
    	            	break;
    	            case 'u' :  // unit
    	            	point = new GUnit ();
    	            	ok = point.load(s.substring(2));    	            	
    	            	// The fourth character of the record picks the axis, e.g. "#u x..." goes
    	            	// to the x labels. ok is then reset so units never become drawables.
    	            	if (ok != -1 && s.charAt(3) == 'x')
    	            	{
    	            		xAxisLabels.addElement(point);
    	            	}
                        else if (ok != -1 && s.charAt(3) == 'y')
    	            	{
    	            		yAxisLabels.addElement(point);
    	            	}
    	            	ok = -1;
    	            	break;
                   case 'S':
                       {
                    	    // checks if it is PPO or ContainerPPO
                       	    StringTokenizer st = new StringTokenizer (s, ",;=\r\n");
                       	    st.nextToken();	// skip name  Name=xxx,ProcessVariable=xxx
    			    String token = st.nextToken();
                    	    if (token.equals("PPO") || token.equals("CONTAINER"))                  
    			    {
    			        ActionValue act = new ActionValue();
                        		act.label = "DESTINATION";	// Target
    			        act.type = token;
                        		act.value = st.nextToken();
                        		act.setValue (st.nextToken());
                        break;
                    	    }
                    	    // else, it might be a color
                    	    if (token.equalsIgnoreCase("color"))
                      	    {
                      		// Color record: a "b" flag sets the fill color and any other flag the
                      		// line color, followed by three integers. Only records parsed after it
                      		// get the new line color, and bad numbers are logged while the old
                      		// color stays.
                      		try
                      		{
                      			// b or f (background or foreground)
                      			boolean background = st.nextToken().equalsIgnoreCase("b");
                      			int r = Integer.parseInt(st.nextToken());
                      			int g = Integer.parseInt(st.nextToken());
                      			int b = Integer.parseInt(st.nextToken());
                      			if (background)
                      				fillColor = new Color(r, g, b);
                      			else
                      				lineColor = new Color(r, g, b);
                      		}
                      		catch(Exception e)
                      		{
                      			System.out.println("! IGraphicP.parseFile() failed in Color r,g,b, "+e);
                      		}
                      	    }
                    }              
                    break;
                   case 'r':
                       {
                    	    // sets range
                    	StringTokenizer st = new StringTokenizer (s, "\t\n\r\f;");
                    	    st.nextToken();		// skip name
    		    String range = st.nextToken();	// get range
    		    st = new StringTokenizer (range, ",");
    		    float x0 = Float.valueOf (st.nextToken()).floatValue();
    		    float x1 = Float.valueOf (st.nextToken()).floatValue();
    		    float y0 = Float.valueOf (st.nextToken()).floatValue();
    		    float y1 = Float.valueOf (st.nextToken()).floatValue();
    		    minX = x0;
    		    maxX = x1;
    		    minY = y0;
    		    maxY = y1;
                	    }
                    break;
                   case 'q':
                       {
                    	    // grid flags "#q v|h" (vertical, horizontal)
                    	    if (s.substring(2).trim().charAt(0) == 'v')
                    	    	verticalGridFlag = true;
                           else
                        	   if (s.substring(2).trim().charAt(0) == 'h')
                        	       horizontalGridFlag = true;
                       }
                    break;
                   case 's':  // xstep=25, ystep=20
                    // Step records carry the axis letter right after "#s", e.g. "#sxstep=25" sets
                    // xStep to 25; a missing or bad number leaves the old step.
                    if (s.charAt(2) == 'x')
                       {
                    	   try
                    	   {
                    		   StringTokenizer st = new StringTokenizer (s, "\t\n\r\f;=");
                    		   st.nextToken();
                    		   xStep = Double.valueOf(st.nextToken()).doubleValue();
                    	   }
                    	   catch(Exception e)
                    	   {
                    	   }
                       }
                    else if (s.charAt(2) == 'y')
                       {
                    	   try
                    	   {
                    		   StringTokenizer st = new StringTokenizer (s, "\t\n\r\f;=");
                    		   st.nextToken();
                    		   yStep = Double.valueOf(st.nextToken()).doubleValue();
                    	   }
                    	   catch (Exception e2)
                    	   {
                    	   }
                    }
                   break;
                   default:
                    break;
                }
                // Each item gets the current line color, even one that failed to load, but only
                // successful loads are drawn.
                if (point != null)
                {
                	point.setColor(lineColor);
                	if (ok != -1)
                	   drawables.addElement(point);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println ("! IGraphicP.parseFile() failed, "+e.toString());
            e.printStackTrace();
        }
        finally
        {
            // Closing the data stream also closes the wrapped stream; the later close of is and
            // the disconnect still run.
            if (dataInput != null)
            {
                try
                {
                   dataInput.close();
                   dataInput = null;
                }
                catch (Exception e)
                {
                }
            }
            if (is != null)
            {
                try
                {
                    is.close();
                    is = null;
                }
                catch (Exception e)
                {
                }
            }
	   if (conn != null)
	   {
                try
                {
                   conn.disconnect();
	               conn = null;
                }
                catch (Exception e)
                {
                }
	   } 
        }
    }
    
    protected void paintSeries (Graphics g,int style,int borderWidth)
    {
	// Color numbering starts again on every paint.
	labelCounter = 0;
	Rectangle cp = g.getClipBounds();
	Rectangle totalClip = g.getClipBounds();
	// The clip is widened by 1 px and 26 px and then intersected with the original bounds, so
	// background items are clipped to the original area, 4 px shorter at the bottom when y labels
	// exist.
	g.setClip(totalClip.x,totalClip.y,totalClip.width + 1,totalClip.height + 26);
	if (yAxisLabels.size() > 0)
	{
	    g.clipRect (cp.x,cp.y,cp.width+1,cp.height-4);
	}
	else
	{
	    g.clipRect (cp.x,cp.y,cp.width+1,cp.height);
	}

	// Background Data to be drawn first
	for (int j = 0; j < backgroundItems.size(); j++)
	{
	    BasePoint point = (BasePoint)backgroundItems.elementAt(j);
	    // With a macro active, only LineSeries are painted, each scaled to its own bounds instead
	    // of the chart's, e.g. bounds 0..200 on a 400 px plot give xScale 2; zero ranges and zero
	    // scales fall back to 1.
	    if (trendingMacro != null)
		{
		    if (point instanceof LineSeries)
		    {
		    	LineSeries dd = (LineSeries)point;

	    		double sizeX0 = dd.getBounds().maxX - dd.getBounds().minX;
	    		if(sizeX0 == 0.0) 
	    			sizeX0 = 1.0;
	    		xScale = plotWidth / sizeX0;

	    		double sizeY0 = dd.getBounds().maxY - dd.getBounds().minY;
	    		if(sizeY0 == 0.0) 
	    			sizeY0 = 1.0;
	    		yScale = plotHeight / sizeY0;
	    		
	    		if(xScale == 0)
	    			xScale = 1.0;
	    		if(yScale == 0)
	    			yScale = 1.0;
		    
		    	
		    	dd.paint (g,
		    	          xScale, yScale,
		    	          plotLeft, plotBottom,
		    	          dd.getBounds().minX, dd.getBounds().minY, dd.getBounds().maxX, dd.getBounds().maxY,
		    	          getSeriesColor(labelCounter++),
		    	          style, 1,
		    	          plotWidth, plotHeight);
		    }
		}
	    else
	       point.paint (g, xScale, yScale, 
		                plotLeft, plotBottom, 
		                minX, minY, maxX, maxY, 
		                getSeriesColor (labelCounter++),
		                style, borderWidth,
		                plotWidth, plotHeight);
	}

	// Restores the full clip and narrows it to the plot rectangle plus one pixel, so data can't
	// spill over the axes while lines on the edge stay visible.
	g.setClip(totalClip.x,totalClip.y,totalClip.width,totalClip.height); 
	g.clipRect (plotLeft,plotBottom-plotHeight,plotWidth+1,plotHeight+1);

	for (int j = 0; j < drawables.size(); j++)
	{
	    BasePoint point = (BasePoint)drawables.elementAt(j);
	    // Same per-series scaling as for background items, but drawn with the real border width.
	    if (trendingMacro != null)
		{
		    if (point instanceof LineSeries)
		    {
		    	LineSeries dd = (LineSeries)point;

	    		double sizeX0 = dd.getBounds().maxX - dd.getBounds().minX;
	    		if(sizeX0 == 0.0) 
	    			sizeX0 = 1.0;
	    		xScale = plotWidth / sizeX0;

	    		double sizeY0 = dd.getBounds().maxY - dd.getBounds().minY;
	    		if(sizeY0 == 0.0) 
	    			sizeY0 = 1.0;
	    		yScale = plotHeight / sizeY0;
	    		
	    		if(xScale == 0)
	    			xScale = 1.0;
	    		if(yScale == 0)
	    			yScale = 1.0;
		    
		    	
		    	dd.paint (g,
		    	          xScale, yScale,
		    	          plotLeft, plotBottom,
		    	          dd.getBounds().minX, dd.getBounds().minY, dd.getBounds().maxX, dd.getBounds().maxY,
		    	          getSeriesColor(labelCounter++),
		    	          style, borderWidth,
		    	          plotWidth, plotHeight);
		    }
		}
	    else
	       point.paint (g, xScale, yScale, 
		                plotLeft, plotBottom, 
		                minX, minY, maxX, maxY, 
		                getSeriesColor (labelCounter++),
		                style, borderWidth,
		                plotWidth, plotHeight);
	}

	// Resets the clip
	g.setClip(cp.x,cp.y,cp.width,cp.height);
	
    }

   /**
    * Every index maps to the foreground color here.
    */
   protected Color getSeriesColor (int index)
    {
            return foreground;
    }

    protected void initPaint (Graphics g, int x, int y, int w, int h,
	   Color bg, Color fg)
    {
	try
	{
        // The Y bounds and step are saved because the macro case below replaces them for this
        // paint only.
        double savedMaxY = maxY;
        double savedMinY = minY;
        double savedYStep = yStep;
        
        // the macro draws on a fixed 0..100 scale
        if (trendingMacro != null && trendingMacro.contains(this))
		{
	        maxY = 100.0;
	        minY = 0.0;
	        yStep = 10.0;
		}
	    
	    int yROffset;
	    int xROffset;
	    // Y labels reserve a 13 px vertical and 15 px horizontal margin; without them the margin
	    // is 1 px and 0 px.
	    if (yAxisLabels.size() > 0)
	    {
	        yROffset = 13;
		xROffset = 15;
	    }
	    else
	    {
                yROffset = 1;
		xROffset = 0;
	    }
	    
      // Width loses both margins and 30 px per y label, plus 30 px for the x unit symbol when
      // there are fewer than two y labels. E.g. w = 400 with two y labels: 400 - 30 - 60 = 310.
      plotWidth = w - 2*xROffset;
	    plotWidth = plotWidth - yAxisLabels.size()* 30;
	    if (yAxisLabels.size() < 2 && ! xAxisLabels.isEmpty())
	    {
	        plotWidth = plotWidth - 30;
	    }
      // Height loses both margins and 26 px for each x label row after the first, e.g. h = 300
      // with y labels and three x labels: 300 - 26 - 52 = 222.
      plotHeight = h - 2*yROffset;
	    
	    if (xAxisLabels.size() > 1)
	    {
	        plotHeight = plotHeight - (xAxisLabels.size()-1) * 26;
	    }

	    // Calculate the plot base coordinates
      plotLeft = x + xROffset;
	    if (yAxisLabels.size() > 0)
	    {
	        plotLeft = plotLeft + 30;
	    }
	    plotBottom = y + plotHeight + yROffset;

      double zero_y = 0.0;
      double zero_x = 0.0;

      // Scales are pixels per data unit, e.g. a 310 px plot over 0..60 gives about 5.17 px per
      // unit; a zero range is treated as 1.
      double sizeX0 = maxX - minX;
      if (sizeX0 == 0)
      {
          sizeX0 = 1.0;
      }
      xScale = plotWidth / sizeX0;
        
      double sizeY0 = maxY - minY;
      if (sizeY0 == 0)
      {
          sizeY0 = 1.0;
      }
      yScale = plotHeight / sizeY0;

      //override the scale
      if (xScale == 0) xScale = 1.0;
      if (yScale == 0) yScale = 1.0;  
        
      FontMetrics fm = g.getFontMetrics();
	    // Cap height used to center tick text on its tick.
	    textHeight = fm.getHeight() - fm.getDescent();

	    g.setColor(foreground);
        
      // zero_x is the pixel offset of x = 0 from plotLeft, e.g. minX -10 with 5 px per unit gives
      // 50. It is the right edge when the whole range is negative and 0 otherwise.
      if ((minX < 0.0) && (maxX >= 0.0))
      {
          zero_x = Math.round(0.0 - minX*xScale);
      }
      if ((minX < 0.0) && (maxX < 0.0))
      {
          zero_x = plotWidth;
      }              
        
      if (!hideYAxis)
      {
          g.drawLine (plotLeft, plotBottom, plotLeft, plotBottom - plotHeight);
      }
       
      // zero_y is the offset of y = 0 from plotBottom, negative because screen y grows downward,
      // e.g. minY -20 with 2 px per unit gives -40. It is the top when the range is at or below
      // zero.
      if ((minY < 0.0) && (maxY > 0.0))
      {
          zero_y = Math.round(minY*yScale);
      } 
      if ((minY < 0.0) && (maxY <= 0.0))
      {
          zero_y = 0 - plotHeight;
      }

      if (!hideXAxis)
      {
          g.drawLine (plotLeft, plotBottom, plotLeft + plotWidth, plotBottom);
      }

	    //Only draw the leftmost Y axis number
	    int xString1 = 0;
	    int yString1 = 0;
      Rectangle cp = g.getClipBounds();
      
      // Only the first Y unit is drawn at the left: its symbol above the plot, then one value per
      // yStep from the bottom up until past the top, e.g. yStep 10 at 2 px per unit puts values 20
      // px apart.
      if (!yAxisLabels.isEmpty())
      {
      	  GUnit gUnit = (GUnit)yAxisLabels.elementAt(0);
		  if(gUnit.getColor() != null)
		  {
	          g.setColor(gUnit.getColor());
	      }
	      else 
		  {
	          g.setColor(foreground);
	      }
	      
	      // Text sits 30 px left of the plot, pulled further left by half the horizontal margin.
	      xString1 = plotLeft - 30 - xROffset/2;
	      yString1 = plotBottom - this.textHeight - plotHeight;
	      g.drawString (gUnit.symbol, xString1, yString1);
	      if(gUnit.parseOk && yStep > 0.0)
	      {
	            for(int iii = 0; ; iii++)
	            {
	                int y_step = (int)Math.round(iii*yScale*yStep);
	                if(y_step > plotHeight)
	                    break; 
	                g.drawString(gUnit.getUnitAt(iii),xString1, plotBottom - y_step +
			              this.textHeight/2);
	            }
	        }
	    }
	    
	    // Restores the clip
      g.setClip(cp.x,cp.y,cp.width,cp.height); 
	    
      // The remaining Y units stand in 30 px columns to the right of the plot, using the same tick
      // spacing.
      for (int i=1; i<yAxisLabels.size(); i++)
      {
          GUnit gUnit = (GUnit)yAxisLabels.elementAt(i);
          if(gUnit.getColor() != null)
          {
              g.setColor(gUnit.getColor());
          }
	    else
	    {
	        g.setColor(foreground);
	    }
	    
            int xString = plotLeft + plotWidth + (int)(30*(i - 1)) + xROffset/2;
            int yString = plotBottom - this.textHeight - plotHeight;
            g.drawString (gUnit.symbol, xString, yString);
            if (gUnit.parseOk && yStep > 0)
            {
                for (int jjj = 0; ; jjj++)
                {
                    int y_step = (int)Math.round(jjj*yScale*yStep);
                    if (y_step > plotHeight)
                        break;
                    g.drawString(gUnit.getUnitAt(jjj),xString, plotBottom - y_step +
                                 this.textHeight/2);
                }
            }
        }
        
        // Restores the clip
        g.setClip(cp.x,cp.y,cp.width,cp.height);

	    // Each X unit has its own row, 26 px below the axis and 26 px below the row before; values
	    // are drawn every xStep, shifted 13 px left, and the symbol goes right of the plot, moved
	    // left when it would pass the right edge.
	    for (int i=0; i<xAxisLabels.size(); i++)
	    {
	        GUnit gUnit = (GUnit)xAxisLabels.elementAt(i);
	        if(gUnit.getColor() != null)
	        {
	            g.setColor(gUnit.getColor());
	        }
	        else 
	        {
	            g.setColor(foreground);
	        }
	        int yString = plotBottom + (int)(26*(i + 1));
                      
	        int j = -1;
	        int x_step;
	        if (gUnit.parseOk && xStep > 0.0)
	        {
	            for (j = 0; ; j++)
	            {
	                x_step = (int)Math.round(j*xScale*xStep);
	                if (x_step > plotWidth)
	                    break;
	                g.drawString(gUnit.getUnitAt(j),plotLeft + x_step - 13, yString);
	            }
	        }
	    

	    	xString1 = plotLeft + plotWidth + (int)30;
            
	        int xWidth = fm.stringWidth(gUnit.symbol);
            if(xString1+xWidth > x+w)
	    	    xString1 = x+w - xWidth;
	        
	        g.drawString(gUnit.symbol,xString1,yString);
	    }
	    
	    g.setColor(foreground);
	    int j = 0;
	    int k = 0;
	    
	    // Vertical grid: full-height lines when the flag is set, else ticks rising from the y = 0
	    // line by a quarter of the vertical margin (3 px with y labels). Lines go every xStep
	    // inside the plot, with a final one at the right edge.
	    if (drawVerticalGrid && xStep > 0.0)
	    {
		if (xStep > 0)
		{
		    j = 0;
		    int yStart = plotBottom;
		    int yEnd = plotBottom - plotHeight;
		    if (!verticalGridFlag)
		    {
                yStart =  (int)(plotBottom + zero_y);
                yEnd = (int)(plotBottom + zero_y - yROffset/4);
            }
		    
		    int x_step;
		    do
		    {
			x_step = (int)Math.round(j*xScale*xStep);
                    if (x_step < plotWidth)
			g.drawLine (plotLeft + x_step, yStart, plotLeft + x_step, yEnd);
			j++;
                } while (x_step < plotWidth);
		
		g.drawLine (plotLeft + plotWidth, yStart, plotLeft + plotWidth, yEnd);
		
            }
	    }
	
	    // Horizontal grid mirrors the vertical one: full-width lines or short ticks at the x = 0
	    // line every yStep, closed by a line along the top.
	    if (drawHorizontalGrid && yStep > 0.0)
	    {
		if (yStep > 0)
		{
		    // Draws zero line
                    int xStart = plotLeft;
                    int xEnd = plotLeft + plotWidth;
                    if (!horizontalGridFlag)
                    {
                        xStart = (int)(plotLeft + zero_x);
                        xEnd = (int)(plotLeft + zero_x + xROffset/4);
                    }
		   
		    int y_step;
		    do
		    {
			y_step = (int)Math.round(k*yScale*yStep);
                    if (y_step < plotHeight)
			g.drawLine (xStart, plotBottom - y_step, xEnd,
				    plotBottom - y_step);
			k++;
                } while (y_step < plotHeight);
		    
		    g.drawLine (xStart, plotBottom - plotHeight, xEnd,
			Math.round(plotBottom-plotHeight));
		    
            }                
	    }
		
	   // Puts back the Y bounds and step replaced for the macro, so other code sees the stored
	   // values.
	   if (trendingMacro != null && trendingMacro.contains(this))
	   {
		   maxY =savedMaxY;
		   minY =savedMinY;
		   yStep = savedYStep;
	   }
	    
	}
	catch (Exception e)
	{
            System.out.println("! IGraphicP.InitPaint() failed, "+e.toString());
            e.printStackTrace();
	} 
    }
    
    /**
     * Check to see if Trending data needs Macro
     */
    public void checkTrendingMacro()
    {
    	try
    	{
    		
    		// Macros are looked up only when running as an applet.
    		if (AppRuntime.applet == null)
    			return;
    		
    		// Scans the links until a macro is found, looking only at trending links whose action
    		// is a non-empty curve value.
    		for (int ii = 0; ii < linkList.size() && trendingMacro == null; ii++)
    		{
    		    Link linkDesc = linkList.get(ii);
            
    		    if ((linkDesc.type.equals(Link.TRENDING_A) ||
    		        linkDesc.type.equals(Link.TRENDING_B))
    		        &&
    		        linkDesc.action.type.equals(ActionValue.CURVE)
    		        && linkDesc.action.value.length() > 0)
    		    {
    		    	// Macros are cached in the shared AppRuntime cache under the action value, so
    		    	// components with the same value share one instance; a new one is made by
    		    	// reflection and handed the action.
    		    	if (linkDesc.action.value.startsWith(AppRuntime.roftPrefix))
                {
    		    		if (AppRuntime.macroCache.containsKey(linkDesc.action.value))
    		    		{
    		    			trendingMacro = (TrendingMacroExt)AppRuntime.macroCache.get(linkDesc.action.value);
    		    		}
    		    		else
    		    		{
    		    	      Class trendingMacroClass = null;
                        try
                        {
        	                trendingMacro =
        	                    (TrendingMacroExt)Class.forName("TrendingMacroExtSaiaXX7").newInstance();
        	                if (trendingMacro != null)
        	                	trendingMacro.setAction(linkDesc.action);
                        }
                        catch (Exception e)
                        {
                            System.out.println("! Exception in IGraphicP.checkIfMacroTrendingExt while generating ROFSTTrendingMacroExtImplDefault myTrendingMacroExt   "+e.getMessage());
                        }
                        catch (Throwable e2)
                        {
                            System.out.println("! Trowable "+
                                "error in IGraphicP.checkIfMacroTrendingExt while generating ROFSTTrendingMacroExtImplDefault myTrendingMacroExt "+e2.getMessage());
                        }
    		    		  AppRuntime.macroCache.put(linkDesc.action.value, trendingMacro);
            }
    		    	    // Ends the scan after the first matching link, whether or not a macro was
    		    	    // made.
    		    	    ii = linkList.size();
    		    	}
    		    	
    		    	else if ((linkDesc.action.value.startsWith(AppRuntime.saiaPrefix)) || (linkDesc.action.value.startsWith(AppRuntime.saiaXPrefix)) || (linkDesc.action.value.startsWith(AppRuntime.saiaXX7Prefix)))
    		    	{
    		    		if (AppRuntime.macroCache.containsKey(linkDesc.action.value))
    		    		{
    		    			trendingMacro = (TrendingMacroExt)AppRuntime.macroCache.get(linkDesc.action.value);
    		    		}
    		    		else
    		    		{
    		    			Class trendingMacroClass = null;
    		    			if (AppRuntime.applet.saiaMode)
    		    			{
            	                   try 
            	                   {
                                   trendingMacro = (TrendingMacroExt)Class.forName("TrendingMacroExtSaiaXX7").newInstance();
                                   if (trendingMacro != null)
                                	  trendingMacro.setAction(linkDesc.action);
            	                   } 
            	                   catch (Exception e) 
            	                   {
            	                   System.out.println("! Exception in IGraphicP.checkIfMacroTrendingExt while generating saia myTrendingMacroExt   "+e.getMessage());
            	                   } 
            	                   catch (Throwable e2) 
            	                   {
                                     System.out.println("! Trowable "+
                                       "error in IGraphicP.checkIfMacroTrendingExt while generating saia myTrendingMacroExt "+e2.getMessage());
                                   }
    		    			}
    		    			
    		    			else if (AppRuntime.applet.saiaXX7Mode)
    		    			{
    		    				try 
      	                        {
                                    trendingMacro = (TrendingMacroExt)Class.forName("TrendingMacroExtSaiaXX7").newInstance();
                                    if (trendingMacro != null)
                                 	  trendingMacro.setAction(linkDesc.action);
      	                        } 
      	                        catch (Exception e) 
      	                        {
      	                       	System.out.println("! Exception in IGraphicP.checkIfMacroTrendingExt while generating saiaXX7 myTrendingMacroExt   "+e.getMessage());
      	                        } 
      	                        catch (Throwable e2) 
      	                        {
                                    System.out.println("! Trowable "+
                                      "error in IGraphicP.checkIfMacroTrendingExt while generating saiaXX7 myTrendingMacroExt "+e2.getMessage());
                                }
    		    			}
    		    			else
    		    			{
    		    				try 
      	                        {
                            	    trendingMacro = (TrendingMacroExt)Class.forName("TrendingMacroExtSaiaXX7").newInstance();
                                    if (trendingMacro != null)
                                 	 trendingMacro.setAction(linkDesc.action);
      	                        } 
      	                        catch (Exception e) 
      	                        {
      	                       	System.out.println("! Exception in IGraphicP.checkIfMacroTrendingExt while generating saiaXX7 myTrendingMacroExt   "+e.getMessage());
      	                        } 
      	                        catch (Throwable e2) 
      	                        {
                                    System.out.println("! Trowable "+
                                      "error in IGraphicP.checkIfMacroTrendingExt while generating saiaXX7 myTrendingMacroExt "+e2.getMessage());
                                }
    		    			}
    		    			
    		    			AppRuntime.macroCache.put(linkDesc.action.value, trendingMacro);
    		    		}
    		    	    ii = linkList.size();
    		    	}
    		    }
    		}
    	}
    	catch (Exception e)
    	{
            System.out.println("! Exception in IGraphicP.checkIfMacroTrendingExt(), "+e.getMessage());
    	}
    }

    //=========================================================================
    // IWPlacing interface
   
    public void loadFrom(DataInputStream dataInput) throws IOException
    {
    	try
    	{
	        // The superclass load fills the link list, which the macro lookup needs, so it must
	        // come first.
	        super.loadFrom(dataInput);
	        checkTrendingMacro();
		 
            if(trendingMacro != null)
	        {
	            // A found macro is run through init, reset, start and stop, and this chart is
	            // removed from it when the applet has already started.
	            trendingMacro.init();
	            trendingMacro.reset();
	            trendingMacro.start();
	            trendingMacro.stop();
	            if (AppRuntime.appletStarted)
	            {
	                trendingMacro.remove(this);
	            }
	        }
	        // Keeps references to the loaded actions, links and SOAP settings.
	        viewState.actions = this.actions;
	        viewState.links = this.linkList;
	        viewState.soapConfig = this.soapConfig;
        }
        catch (Exception e)
        {
            System.err.println("! IGraphicP.loadFrom() failed, "+e.toString());
            // Only IOExceptions reach the caller; other failures are logged and loading goes on.
            if (e instanceof IOException) throw (IOException)e;
            
        }
    }

    public int mouseDown(int x, int y)
    {
		int inspectionResult = 0;
        try
        {
        	// After the superclass handles the press, the point is shifted by the offsets and
        	// passed to the macro, if there is one. Both mouse handlers return 0 on every path.
        	super.mouseDown( x,y);
            x += leftOffset;
            y += topOffset;

	    	if (trendingMacro != null)
		    {
	            trendingMacro.onPress(x, y, this);
		    }
          
            if (locked || browsing) return inspectionResult;
        }
        catch (Exception e)
        {
        	System.out.println("Exception in IGraphicP runtimeMouseDown() " + e.getMessage());
        }   
        return inspectionResult;
    }
    
    public int mouseUp(int x, int y)
    {
		int inspectionResult = 0;
        try
        {
        	// Same handling as mouseDown, except that no macro is notified.
        	super.mouseUp( x,y);
            x += leftOffset;
            y += topOffset;
           
            if (locked || browsing) return inspectionResult;
        }
        catch (Exception e)
        {
        	System.out.println("Exception in IGraphicP runtimeMouseUp() " + e.getMessage());
        }
        return inspectionResult;
    }
}
