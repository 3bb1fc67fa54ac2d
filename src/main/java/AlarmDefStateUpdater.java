/**
 * Alarme qui choisit le temps de l'etat par defaut selon l'etat de l'alarme.
 */

public class AlarmDefStateUpdater extends AlarmBase
{

   public int defaultState = -1;

   /**
    * Chooses defStateTime from av by which input has a nonzero address and whether alarmState is
    * on or off; any other state keeps av.defaultTime.
    */
   public int updateDefaultStateWithTime(AlarmValues av)
   {
      int pres = -1;
      try
      {

         defStateTime = av.defaultTime;

         if (pInput.getAddress() != 0)
         {
            if (alarmState == IMasterAlarm.STATE_ON)
            {
               defStateTime = av.pOnTime;
            }

            if (alarmState == IMasterAlarm.STATE_OFF)
            {
               defStateTime = av.pOffTime;
            }
         }

         // Runs after the p check, so when both inputs have an address the q times win.
         if (qInput.getAddress() != 0)
         {
            if (alarmState == IMasterAlarm.STATE_ON)
            {
               defStateTime = av.qOnTime;
            }

            if (alarmState == IMasterAlarm.STATE_OFF)
            {
               defStateTime = av.qOffTime;
            }
         }

      }
      catch (Exception ex)
      {
         System.err.println("! Exception in AlarmSaia.updtateAlarmDefStateWithTimeOnVal()" + ex.toString());
      }
      // Always -1: the chosen time is left in defStateTime, not returned.
      return pres;
   }
}
