/**
 * A key code bound to a name.
 */
public class Binding
{
   public int keyCode;
   public String name;

   public Binding(int keyCode, String name)
   {
      this.keyCode = keyCode;
      this.name = name;
   }
}
