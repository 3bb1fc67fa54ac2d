/*
 * Turns a text list of x,y pairs into DataPoint entries and paints each one as a small filled
 * square, optionally with a vertical line from the dot to the y = 0 level. load fills the shared
 * dots vector and may switch on drawLines, and paint later reads both. For that reason load must
 * run before paint for anything to be drawn.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

public class DotSeries extends BasePoint
{
	/**
	 * Last parsed coordinates, kept as fields between tokens; only their copies inside each
	 * DataPoint are used later.
	 */
	float dotX;
	float dotY;
	java.util.Vector dots;
	boolean drawLines;

	public DotSeries()
	{
		this(1008, -1, "aDot", "");
	}

	public DotSeries(int typeCode, int order, String name, String title)
	{
		super(typeCode, order, name, title);
		dots = new java.util.Vector();
		drawLines = false;
	} //constructor


	public int load(String dotsString)
	{
		int type_ = -1;
		try
		{
			// Pairs are separated by whitespace or semicolons. A lone "l" (any case) turns on
			// lines, and every other token is an "x,y" pair; "1,2;3,4 l" gives two dots and
			// drawLines true.
			StringTokenizer points = new StringTokenizer(dotsString, "\t\n\r\f; ");
			while(points.hasMoreElements())
			{
				String pStrng = points.nextToken();
				if(pStrng.equalsIgnoreCase("l"))
				{
					drawLines = true;
				}
				else
				{
					StringTokenizer xys = new StringTokenizer(pStrng, ",");
					try
					{
						// A pair with only one number throws when the second token is read. That
						// exception is logged and only this pair is skipped, while the loop
						// continues with the next token.
						dotX = Float.valueOf(xys.nextToken());
						dotY = Float.valueOf(xys.nextToken());
						// x is truncated to a long when stored, so 2.7 becomes 2, while y keeps
						// its float value.
						dots.addElement(new DataPoint(Constants.POINT_TYPE, dotY, (long)dotX));
					}
					catch(Exception exF)
					{
						System.out.println("! float parsing exception " + exF.getMessage());
					}
				}
			} //while there are tokens
			// Success returns the input length. -1 comes back only when the outer tokenizing
			// itself fails.
			return dotsString.length();
		} //try
		catch(Exception ex)
		{
			System.err.println("! GDots.load() failed, " + ex.getMessage());
		} //catch
		return type_;
	} //load()

	public void paint(Graphics g, double xScale, double yScale, int left, int bottom, double minX, double minY, double maxX, double maxY, java.awt.Color defaultColor, int x, int y, int w, int h)
	{
		Color restoreColor = g.getColor();
		// This is the pixel row where y = 0 falls under the same mapping used for each dot, so
		// lines run from each dot to zero.
		double commonY = bottom + Math.round(yScale * minY);
		java.awt.Color actualColor = this.color != null ? this.color : defaultColor;
		g.setColor(actualColor);
		for(int d = 0; d < dots.size(); d++)
		{
			DataPoint theDot = (DataPoint)dots.elementAt(d);

			double dotXPixel = left + Math.round(xScale * (theDot.getX() - minX));
			double dotYPixel = bottom - Math.round(yScale * (theDot.y - minY));
			// The 5x5 square starts 2 pixels up and left, which centres it on the point.
			g.fillRoundRect((int)dotXPixel - 2, (int)dotYPixel - 2, 5, 5, 2, 2);
			if(drawLines)
			{
				// The line uses the color the Graphics had on entry; the dot color is put back
				// before the next dot.
				g.setColor(restoreColor); //lines use the original color
				g.drawLine((int)dotXPixel, (int)dotYPixel, (int)dotXPixel, (int)commonY);
				g.setColor(actualColor);
			}
		} //for d

		g.setColor(restoreColor);
	} //paint

	public String toString()
	{
		return "" + this.getClass().getName() + " dots[" + dots.size() + "]";
	}

}
