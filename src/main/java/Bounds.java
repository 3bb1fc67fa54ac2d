/**
 * The range of a series: x from a to b, y from c to d.
 */
public class Bounds
{
   public double a, b, c, d;

   public Bounds(double a, double b, double c, double d)
   {
      this.a = a;
      this.b = b;
      this.c = c;
      this.d = d;
   }
}
