import java.awt.Color;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Graphic entities of type special "histogram". 
 */
 
public class GHistogram extends BasePoint {

float value;
Vector values = new Vector();
boolean vertical = true;

public GHistogram  () {
       this (1009, -1, "anHistogram", "");
}

public GHistogram  (int typeCode, int order, String name, String title) {
        super (typeCode,  order, name, title);
}


/**
 * Loads values from a String. The first token selects the orientation ("v" or "V" for vertical
 * bars, anything else for horizontal bars); the following tokens, separated by ';' or white space,
 * are the bar values, of which only the part before a ',' is used.
 * @param key String A String starting with the orientation token followed by the bar values
 * @return the number of read characters, or -1 on failure
 */
 
public int load(String key)  {

// Stays -1 when the key has no tokens, because nextToken then throws and the outer catch skips the
// assignment below.
int pos = -1;

  try {

    StringTokenizer  stok = new StringTokenizer (key, "\t\n\r\f; ");
	String orientation = stok.nextToken();

	if (orientation.charAt(0) == 'v' || (orientation.charAt(0) == 'V') ) {
		this.vertical = true;	
	} else {
		this.vertical = false;
	}

	// Values are appended to those already held. A token that does not parse is logged and
	// skipped, and the loop goes on. Example: "v 3;4,5 x" gives vertical bars 3.0 and 4.0 and
	// returns 9.
	while(stok.hasMoreElements()) {
   		String simbolo = stok.nextToken();
		// only the first comma separated part of the token is used
  		StringTokenizer valueTok = new StringTokenizer(simbolo,",");
		try {
			String ssx = valueTok.nextToken();
			this.value = (Float.valueOf(ssx)).floatValue();
			this.values.addElement(new Float (this.value));
 		} catch (Exception ex) {
			System.out.println ("! float parsing exception "+ ex.getMessage());
		} 
	}
	
	pos =  (int) key.length();
	
  } catch (Exception e) { System.err.println ("! GHistogram.load() failed, "+	e.getMessage());}


	return (pos);
}


/**
 * Paints the histogram bars. Direct client calls to this method are unusual. 
 * @param g graphics context from owner canvas
 * @param scaleX horizontal scale factor
 * @param scaleY vertical scale factor
 * @param xBase  Origin for the draw
 * @param yBase  Origin for the draw
 * @param xShift horizontal shift of the origin
 * @param yShift vertical shift of the origin
 * @param colBar bar color used when no override color is set
 */
 
public void    paint (Graphics g, double scaleX, double scaleY, int xBase, int yBase, 
								 double xShift, double yShift, double maxX, double maxY, Color colBar,int x, int y, int w, int h) {
				
	int ctr;
	double alpha, beta;
	double barLength;
	Number barValue;
	double xScale=0, yScale=0;

	
	// Erstemal die Zeichenfarbe setzen:
	if (this.color != null) {
		g.setColor(this.color);
	} else {
		g.setColor(colBar);
	}

 	// erstemal den Koordinatenursprung berechnen
	alpha = xBase + Math.round(scaleX*(0.0-xShift));
	// Screen y grows downward, so the y term is subtracted. beta is the y of value zero, which is
	// the base of the vertical bars.
	beta =  yBase - Math.round(scaleY*(0.0-yShift));

	// Der Zeichnungsparameter berechnen:
	xScale = Math.round(scaleX*10);
	yScale = Math.round(scaleY*10);
 
  	for (ctr =0; ctr< this.values.size(); ctr++) {
		barValue = (Number) this.values.elementAt(ctr);
		if (this.vertical) {
			barLength = Math.round(scaleY*(barValue.doubleValue())); 
			alpha = xBase + Math.round(scaleX*(ctr*10-xShift));
			// Each bar owns a slot of 10 model units. With scaleX 2 the slot is 20 pixels, and the
			// bar is 15 pixels wide, starting 2 pixels into the slot.
			g.fillRect((int)(alpha+2),(int)(beta-barLength),(int)(xScale-5),(int)(barLength));
		} else {
			barLength = Math.round(scaleX*(barValue.floatValue())); 
			// Horizontal bars are stacked downward, one 10-unit slot per value, and all start at
			// the x of value zero.
			beta = yBase - Math.round(scaleY*(-ctr*10-yShift));
 			g.fillRect((int)(alpha),(int)(beta+2),(int)(barLength),(int)(yScale-5));
 		}
	}
	
}


public String toString() {
	return getClass().getName() + " values["+this.values.size()+"]";
}



}
