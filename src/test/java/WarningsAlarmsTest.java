import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Properties;
import org.junit.Test;

/** Warnings and the message box, offline alarm lists, the alarm's default-state time. */
public class WarningsAlarmsTest extends ViewerTest
{
   @Test
   public void aWarningShowsTheButtonAndAClickShowsItInTheMessageBox() throws Exception
   {
      viewer = new Viewer();
      viewer.param("TEQ1Name", "Missing.teq");
      IMaster applet = viewer.launch();
      // A load warning puts browseState at 1.
      assertEquals(1, AppRuntime.browseState);
      BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
      // The applet is painted directly, and the black pixel at (3, 3) marks the warning button.
      applet.paint(image.getGraphics());
      assertEquals(Color.black, new Color(image.getRGB(3, 3)));
      // The click shows view 2, copies the warnings into MessageBoxCO as lines ending in \r\n,
      // records "Main" as LastPage and empties the warning list.
      viewer.click(10, 10);
      assertEquals(2, AppRuntime.getCurrentPictureNr());
      assertEquals(AppRuntime.errorHeader + "\r\n  Missing.teq\r\n", AppRuntime.propertyStore.getValue("MessageBoxCO"));
      assertEquals("Main", AppRuntime.propertyStore.getValue("LastPage"));
      assertTrue(applet.warningMessages.isEmpty());
      assertTrue(Viewer.waitFor(() -> Viewer.painted(applet.getCurrentPicture()), 3000));
      // The click at (30, 90) in the message box returns to view 0.
      viewer.click(30, 90);
      assertEquals(0, AppRuntime.getCurrentPictureNr());
   }

   @Test
   public void readsThatFailCGIFailNbrUntilWarnTimesInARowShowOneWarning() throws Exception
   {
      viewer = new Viewer();
      viewer.param("CGIFailNbrUntilWarn", "2");
      IMaster applet = viewer.launch();
      assertTrue(applet.warningMessages.isEmpty());
      viewer.plc.stop();
      assertTrue(Viewer.waitFor(() -> AppRuntime.browseState == 1, 3000));
      // Three further periods of failing reads still leave a single warning.
      Thread.sleep(3 * applet.period);
      assertEquals(1, applet.warningMessages.size());
      viewer.click(10, 10);
      assertTrue(AppRuntime.propertyStore.getValue("MessageBoxCO").startsWith("The PLC did not answer 2 reads: "));
      // The loop is stopped so that only the direct subscribeDatas calls below count as reads.
      applet.stop();
      Thread.sleep(2 * applet.period);
      Properties ppos = new Properties();
      ppos.put("Temperature", "Temperature");
      viewer.plc = new PlcStandIn(viewer.plc.getPort(), viewer.dir).start();
      AppRuntime.dataServer.subscribeDatas("", 0, ppos);
      viewer.plc.stop();
      AppRuntime.dataServer.subscribeDatas("", 0, ppos);
      assertTrue("a read that succeeds starts the count again", applet.warningMessages.isEmpty());
      AppRuntime.dataServer.subscribeDatas("", 0, ppos);
      assertEquals(1, applet.warningMessages.size());
   }

   @Test
   public void anAlarmListLoadsOnStartAndStopsOnStop() throws Exception
   {
      IMaster applet = launch();
      AlarmList alarms = (AlarmList)AppRuntime.offlineAlarms.get("AlarmStatus;boiler;AlarmRecords");
      AppRuntime.dataServer.setValue("AlarmStatus", "STARTLOADDATAS");
      assertTrue(Viewer.waitFor(() -> "0".equals(viewer.plc.memory.get("AlarmStatus")) && (alarms.state == 0), 3000));
      String records = AppRuntime.propertyStore.getValue("AlarmRecords");
      // "\\n" in Java source is a backslash followed by n, so the records are joined with that
      // two-character text rather than with newlines.
      assertTrue(records, records.startsWith("2026-12-01 08:00 Boiler alarm 1\\n"));
      assertTrue(records.endsWith("Boiler alarm 12\\n"));
      applet.stop();
      Thread.sleep(2 * applet.period);
      // Forcing state 1 makes the list look as if it were loading, so that the stop path runs with
      // the loop stopped.
      alarms.state = 1;
      AppRuntime.dataServer.setValue("AlarmStatus", "STOPLOADINGDATAS");
      // The call returns 0 and sets state 5; the next call writes "0" back to the status PPO.
      assertEquals(0, applet.updateOfflineAlarmsLists());
      assertEquals(5, alarms.state);
      applet.updateOfflineAlarmsLists();
      assertEquals("0", viewer.plc.memory.get("AlarmStatus"));
   }

   @Test
   public void theDefaultStateTimeFollowsTheInputsAndTheState()
   {
      AlarmValues times = new AlarmValues();
      // The five times are distinct, so defStateTime shows which one was chosen.
      times.defaultTime = 1;
      times.pOnTime = 2;
      times.pOffTime = 3;
      times.qOnTime = 4;
      times.qOffTime = 5;
      AlarmDefStateUpdater alarm = new AlarmDefStateUpdater();
      // With no input address set, the default time 1 is picked.
      alarm.updateDefaultStateWithTime(times);
      assertEquals(1, alarm.defStateTime);
      alarm.pInput.setWriteAddress("F12");
      alarm.alarmState = IMasterAlarm.STATE_ON;
      // Once pInput has an address, the ON state picks pOnTime (2) and the OFF state picks
      // pOffTime (3).
      alarm.updateDefaultStateWithTime(times);
      assertEquals(2, alarm.defStateTime);
      alarm.alarmState = IMasterAlarm.STATE_OFF;
      alarm.updateDefaultStateWithTime(times);
      assertEquals(3, alarm.defStateTime);
      alarm.qInput.setWriteAddress("F13");
      // Once qInput also has an address, the OFF state picks qOffTime (5) instead.
      alarm.updateDefaultStateWithTime(times);
      assertEquals(5, alarm.defStateTime);
   }
}
