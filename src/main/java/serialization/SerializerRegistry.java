/*
 * Maps short type codes to new, empty serializable objects for the shared TypeRegistry, and
 * registers itself there under 4000. createType builds a fresh instance for each known code and
 * returns null for any other code, so an unknown code is reported to the caller rather than
 * thrown.
 */
package serialization;

import app.backup.KeyKeyList;

import com.lanladex.common.domain.IdentifierMessage;

import machine.LocalMachine;

import messages2.KeyIndexMessage;
import messages2.MachineInfo;
import messages2.PeerStatus;

import online.OnlineTimeLog;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.compiler.serialization.TypeRegistry;

public class SerializerRegistry extends TypeRegistry {

    public static void register(){
        // register has to run before any of these types can be created through TypeRegistry.
        TypeRegistry.register(new SerializerRegistry(), (short) 4000); 
    }

    @Override
    public SerialObject createType(short type) {
        // Each case returns a new object for the caller to fill; for example, code 4101 gives a
        // new PeerStatus.
        switch(type){
        case MACHINE_INFO:
            return new MachineInfo();
        case PEER_STATUS:
            return new PeerStatus();
        case LOCAL_MACHINE:
            return new LocalMachine();
        case ONLINE_TIME_LOG:
            return new OnlineTimeLog();     
        case KEY_INDEX:
            return new KeyIndexMessage(); 
        case IDENTIFIER_MESSAGE:
            return new IdentifierMessage();
        case KEY_KEY_LIST:
            return new KeyKeyList();
        default: return null;
       
        }
       
    }
    /**
     * Each constant picks the class that createType builds, so changing a value changes which
     * class that code produces.
     */
    public final static short MACHINE_INFO = 4100;
    public final static short PEER_STATUS = 4101;
    public final static short LOCAL_MACHINE = 4110;
    public final static short ONLINE_TIME_LOG =4111;
    public final static short IDENTIFIER_MESSAGE = 4121;
    public final static short KEY_INDEX = 4122;
    public final static short KEY_KEY_LIST = 4133;

}
