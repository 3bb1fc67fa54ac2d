/**
 * The default-state times of an alarm: by default, and for its P and Q inputs on and off.
 */
public class AlarmValues
{
   public int defaultTime = 0;
   public int pOnTime = 0, pOffTime = 0;
   public int qOnTime = 0, qOffTime = 0;
}
