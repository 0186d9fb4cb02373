/*
 * Lists eleven requests to the identity service. Each request pairs a listener type with its
 * payload, so the listener type fixes what the reply holds. Seven of the requests take an
 * AbstractSignedMessage as their last argument.
 */
package app.identity.rpc;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.users.UserProfile;

import app.net.address.Address;
import crypto2.PublicKey;
import app.sync.DeviceRecord;

/**
 * Each method sends one request, and its reply goes to the listener given first.
 */
public interface IdentityServiceApi {
    void requestKeyedAction(ItemListener listener, UserProfile profile, ElementKey key, PublicKey publicKey, String invitationKey, String captcha);
    void requestNamed(SyncListener listener, String name, AbstractSignedMessage signer);
    void requestSigned(RelationsListener listener, AbstractSignedMessage signer);
    void requestSignedList(UserAddedListener listener, AbstractSignedMessage signer);
    void requestWithDetails(ResetListener listener, DeviceRecord record, AbstractSignedMessage signer);
    /**
     * Takes only a FileName, with no signed message.
     */
    void requestWithRecord(RemovalListener listener, FileName fileName);
    void requestForKeys(BatchListener listener, ElementKey[] keys);
    void requestWithFilter(CancelListener listener, Address address, AbstractSignedMessage signer);
    void requestRelation(RelationRemovalListener listener, ElementRelation relation, AbstractSignedMessage signer);
    /**
     * The one String parameter is an email address, with no signed message attached.
     */
    void requestByName(MoveListener listener, String email);
    void requestKeysOnMachine(CertificateGrantListener listener, ElementKey[] keys, MachineId machineId, AbstractSignedMessage signer);
}
