/**
 * A PPO definition of the INITPPO.tcr file: its name, its runtime cross name (the PLC address it is read from),
 * its limits, format, unit and write address. Actions use clones of it as their PPO values.
 */
public class ClonedField extends ActionValue implements Cloneable
{
   /**
    * These are static, so every definition shares them.
    */
   public static String commentPrefix  = "#";
   public static String linePrefix     = "";
   public static String lineSuffix     = "";
   public static String fieldSeparator = ";";

   public String ppoKey       = "";
   public String writeAddress = "";
   public String minValue     = "";
   public String maxValue     = "";
   public String formatValue  = "";
   public String unitValue    = "";
   public String bindRef      = "";
   public String imageName    = "";

   public void setRuntimeCrossName(String name)
   {
      ppoKey = name;
   }

   public void setWriteAddress(String address)
   {
      writeAddress = address;
   }

   /** the address the PLC is written at: the write address, else the runtime cross name */
   public String getWriteKey()
   {
      // An empty write address falls back to the runtime cross name.
      return (writeAddress.length() > 0) ? writeAddress : ppoKey;
   }

   /** the numeric part of the write address, 0 if there is none */
   public int getAddress()
   {
      try
      {
         // Every digit is kept: "R10.5" gives 105. No digits, or too many for an int, makes
         // parseInt throw, so the result is 0.
         return Integer.parseInt(getWriteKey().replaceAll("[^0-9]", ""));
      }
      catch (Exception e)
      {
         return 0;
      }
   }

   public boolean isLoadable()
   {
      return (ppoKey != null) && (ppoKey.length() > 0);
   }

   public ActionValue cloneField()
   {
      try
      {
         // The clone is shallow, and its strings are shared with the definition.
         return (ClonedField)clone();
      }
      catch (CloneNotSupportedException e)
      {
         System.out.println("! Exception in ClonedField.cloneField(), " + e.getMessage());
         // On failure this definition itself comes back, not a copy.
         return this;
      }
   }

   public static ClonedField findByName(String name)
   {
      if ((name == null) || (AppRuntime.ppoDefs == null)) return null;
      return (ClonedField)AppRuntime.ppoDefs.get(name);
   }
}
