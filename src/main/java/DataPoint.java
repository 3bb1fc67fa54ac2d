/**
 * A point of a series: its status, its value y and its position x (a time for the trends).
 */
public class DataPoint
{
   public int status;
   public double y;
   public long x;

   public DataPoint(int status, double y, long x)
   {
      this.status = status;
      this.y = y;
      this.x = x;
   }

   public long getX()
   {
      return x;
   }

   public long getTimestamp()
   {
      return x;
   }

   public boolean isStatePoint()
   {
      return status == Constants.STATE_POINT;
   }

   public String toString()
   {
      return "DataPoint[" + x + ", " + y + ", status " + status + "]";
   }
}
