/**
 * The range of a series: x from minX to maxX, y from minY to maxY.
 */
public class Bounds
{
   /**
    * Nothing keeps min below max. LineSeries sets all four to its first point.
    */
   public double minX, maxX, minY, maxY;

   public Bounds(double minX, double maxX, double minY, double maxY)
   {
      this.minX = minX;
      this.maxX = maxX;
      this.minY = minY;
      this.maxY = maxY;
   }
}
