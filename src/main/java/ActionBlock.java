/**
 * A block of a condition: an event block holds the event data it reacts on.
 */
public class ActionBlock
{
   public static final int ACTION_BLOCK = 0;
   public static final int EVENT_BLOCK  = 1;

   public int blockType = ACTION_BLOCK;
   public EventData eventData = null;
}
