/*
 * Hands a log entry off together with a Resettable listener.
 */
package logging;

public interface LogHandler
{

   void handle( Resettable listener, LogEntry entry );

}
