import java.awt.Graphics;

/**
 * Extension interface for painters that offer trending macros.
 */

public interface TrendingMacroExt {


      public void init();

      public void reset();

      public void start();

      public void stop();

      /**
       * Each call names the trend painter it concerns, so one implementation can serve several
       * painters. contains and remove take the same painter objects.
       */
      public void onPress(int x, int y, IGraphicP trendP);

      public boolean contains(IGraphicP trendP);
      
     public void remove(IGraphicP trendP);

     public void setAction(ActionValue action);


/**
 * Paints the current view of the trending macroe
	* @param g Graphics   The drawing context used
	* @param x int        The left corner x coordinate of the painter's bounds
	* @param y int        The upper corner's y coordinate of the painter's bounds
	* @param w int        The form's width
	* @param h int        The form's height
	* @param style int  The border style of the painter
	* @param borderWidth int  The border width of the painter
	* @param trendP		Trend Painter needing to display the macroes 
	* @return success 
*/
 	public boolean paintMacro(Graphics g, int x, int y,
                              int w, int h, int style,
                              int borderWidth,
                              IGraphicP trendP);
}
