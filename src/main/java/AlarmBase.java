/**
 * An alarm: its state, its P and Q inputs (PPO definitions, address 0 when unused) and its default-state time.
 */
public class AlarmBase implements IMasterAlarm
{
   public int alarmState = STATE_OFF;
   public int defStateTime = 0;
   public ClonedField pInput = new ClonedField();
   public ClonedField qInput = new ClonedField();
}
