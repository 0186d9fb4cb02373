/*
 * Client for the logging frontend. handle wraps a log entry in a problem message and sends it over
 * the inherited connection to the logging server type, passing the listener along for the result.
 */
package logging;

import app.message.MessageFactory;
import app.message.ProblemMessage;
import client.AbstractClient;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;

public class LoggingService extends AbstractClient implements LogHandler
{

   public LoggingService( boolean enabled )
   {
      super( new MessageFactory(), null, enabled );
   }

   @Override
   public EServerType getServerType()
   {
      return EServerType.LOGGING;
   }

   @Override
   public EServiceType getServiceType()
   {
      return EServiceType.FRONTEND;
   }

   public void handle( Resettable listener, LogEntry entry )
   {
      connection.send( protocolFactory, getServerType(), new ProblemMessage( entry ), listener );
   }

}
