/**
 * Status codes of the data points.
 */
public class Constants
{
   public static final int DEFAULT_STATUS = 0;
   public static final int POINT_TYPE     = 1;
   public static final int STATE_POINT    = 2;
}
