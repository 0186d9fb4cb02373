/*
 * Client for the search server's frontend service. Each query packs its arguments into one message
 * class and sends it through the inherited connection, tagged with the SEARCH server type,
 * together with the listener that is to receive the reply. The constructor hands a new
 * MessageFactory and the secure flag to AbstractClient. No query method waits for or returns a
 * result, so callers must act inside the listener callbacks.
 */
package search.api;

import R.ElementFlagsMessage;
import R.ElementFlagsPairMessage;
import R.ElementKeyFlagsMessage;
import R.MessageFactory;
import R.StringArrayMessage;

import client.AbstractClient;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.domain.ElementKey;

public class SearchService extends AbstractClient implements SearchRequests {
    
	/**
     * @param secure
     */
    public SearchService(boolean secure) {
        super(new MessageFactory(), null, secure);
    }
    
    @Override
    public EServerType getServerType() {
        return EServerType.SEARCH;
    }
    
    @Override
    public EServiceType getServiceType() {
        return EServiceType.FRONTEND;
    }
	
    /**
     * Builds one request message and passes it to the connection together with the listener for the
     * reply.
     */
    @Override
    public void queryBlocks(KeyResultListener listener, ElementKey elementKey, int limit, int offset, boolean[] flags, boolean b) {
    	connection.send(protocolFactory, getServerType(), 
    			new ElementFlagsPairMessage(elementKey, limit, offset, flags, b), listener);
    }
    
    /**
     * Arguments go into the message in the order this method receives them.
     */
    @Override
    public void queryRanges(ElementBatchListener elementBatchListener, ElementKey elementKey, int count, int offset, int rangeCount, boolean[] flags, boolean b) {
    	connection.send(protocolFactory, getServerType(), 
    			new ElementKeyFlagsMessage(elementKey, count, offset, rangeCount, flags, b), elementBatchListener);
    }
    						
    /**
     * The reply arrives at the SizeListener as an IndexNode.
     */
    @Override
    public void queryKinds(SizeListener elementListener, ElementKey elementKey, int count, boolean[] flags, int rangeCount, boolean b) {
    	connection.send(protocolFactory, getServerType(), 
    			new ElementFlagsMessage(elementKey, count, flags, rangeCount, b), elementListener);
    }
    
    /**
     * The listener receives the reply as a Bundle through onTag.
     */
    @Override
    public void queryNames(TagListener tagListener, ElementKey elementKey, String[] names, boolean[] flags) {
    	connection.send(protocolFactory, getServerType(), 
    			new StringArrayMessage(elementKey, names, flags), tagListener);
    }
}
