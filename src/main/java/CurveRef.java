/**
 * A curve registered by a trending macro: its trend curve, the PPO it follows (nameValue) and the value it shows.
 */
public class CurveRef
{
   public TrendCurve curve;
   public ActionValue nameValue;
   public ActionValue valueRef;

   public CurveRef(TrendCurve curve, ActionValue nameValue)
   {
      this.curve = curve;
      this.nameValue = nameValue;
      this.valueRef = nameValue;
   }

   /** adds the PPO's current value as the curve's newest point */
   public void refreshPoints()
   {
      try
      {
         String text = nameValue.getString().trim();
         if (text.length() == 0) return;
         curve.points.addAndTrim(new DataPoint(Constants.DEFAULT_STATUS, Double.parseDouble(text), AppRuntime.now()));
      }
      catch (Exception e)
      {
         System.out.println("! Exception in CurveRef.refreshPoints(), " + e.getMessage());
      }
   }
}
