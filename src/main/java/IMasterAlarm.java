/**
 * The states of an alarm.
 */
public interface IMasterAlarm
{
   public static final int STATE_OFF = 0;
   public static final int STATE_ON  = 1;
}
