import java.util.Vector;

/**
 * The points of a series, at most its capacity: the oldest ones are dropped.
 */
public class SampleBuffer extends Vector
{
   protected int capacity;

   public SampleBuffer(int capacity)
   {
      this.capacity = capacity;
   }

   public int getCapacity()
   {
      return capacity;
   }

   public void setCapacity(int capacity)
   {
      this.capacity = capacity;
      while (size() > Math.max(0, capacity)) removeElementAt(0);
   }

   public void add(DataPoint point)
   {
      addElement(point);
      while (size() > Math.max(0, capacity)) removeElementAt(0);
   }
}
