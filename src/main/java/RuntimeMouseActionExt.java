/**
 * An action class that a view names, run by CALL EXTERN CLASS ACTION with the action's destination and arguments.
 */
public interface RuntimeMouseActionExt
{
   public void execute(ActionValue destination, ArgumentList arguments);
}
