/*
 * Client for the identity server's frontend service. Each request method wraps its arguments in
 * one message type from messages3. It then hands that message to the inherited connection, along
 * with the inherited protocolFactory, the server type from getServerType and the listener. The
 * methods return void, so results reach only the listener that was passed in.
 */
package app.identity.rpc;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.users.UserProfile;

import app.net.address.Address;
import crypto2.PublicKey;
import app.sync.DeviceRecord;
import client.AbstractClient;

import messages3.AddressMessage;
import messages3.ElementKeyListMessage;
import messages3.FilenameMessage;
import messages3.LabelSignatureMessage;
import messages3.ElementKeysMessage2;
import messages3.GlobalPreferencesMessage;
import messages3.MessageFactory;
import messages3.RelationListMessage;
import messages3.RelationSignatureMessage;
import messages3.SignedMessage;
import messages3.StringKeyPairMessage;
import messages3.UserInfoMessage2;

public class IdentityServiceClient extends AbstractClient implements IdentityServiceApi {
    /**
     * Sets boolNodesOnly to false by default.
     */
    public IdentityServiceClient() {
        this(false);
    }

    public IdentityServiceClient(boolean boolNodesOnly) {
        // A new MessageFactory is passed to the superclass, with null as the second argument and
        // the flag passed through unchanged.
        super(new MessageFactory(), null, boolNodesOnly);
    }

    @Override
    public EServerType getServerType() {
        // Every send below passes this value, so all requests go to the identity server type.
        return EServerType.IDENTITY;
    }

    @Override
    public EServiceType getServiceType() {
        return EServiceType.FRONTEND;
    }

    /**
     * The five values go into UserInfoMessage2 in parameter order; listener is the reply listener.
     */
    public void requestKeyedAction(ItemListener listener, UserProfile profile, ElementKey key, PublicKey publicKey, String invitationKey, String captcha) {
        connection.send(protocolFactory, getServerType(), new UserInfoMessage2(profile, key, publicKey, invitationKey, captcha), listener);
    }

    public void requestNamed(SyncListener listener, String name, AbstractSignedMessage signer) {
        // The name and the signed message become the two fields of LabelSignatureMessage; the
        // reply carries no data.
        connection.send(protocolFactory, getServerType(), new LabelSignatureMessage(name, signer), listener);
    }

    public void requestSigned(RelationsListener listener, AbstractSignedMessage signer) {
        // Only the signed message is sent, wrapped as a RelationListMessage; the reply arrives as
        // an ElementRelation array.
        connection.send(protocolFactory, getServerType(), new RelationListMessage(signer), listener);
    }

    public void requestSignedList(UserAddedListener listener, AbstractSignedMessage signer) {
        // Sends the same payload as requestSigned, but as a SignedMessage, so the reply comes back
        // as a Quota through UserAddedListener.
        connection.send(protocolFactory, getServerType(), new SignedMessage(signer), listener);
    }

    public void requestWithDetails(ResetListener listener, DeviceRecord record, AbstractSignedMessage signer) {
        // The device record and the signed message travel together in a GlobalPreferencesMessage;
        // the reply carries no data.
        connection.send(protocolFactory, getServerType(), new GlobalPreferencesMessage(record, signer), listener);
    }

    public void requestWithRecord(RemovalListener listener, FileName fileName) {
        // No signed message is attached; the file name alone goes into the FilenameMessage.
        connection.send(protocolFactory, getServerType(), new FilenameMessage(fileName), listener);
    }

    public void requestForKeys(BatchListener listener, ElementKey[] filter) {
        // The array parameter is named filter here and keys in the interface. It is sent whole in
        // an ElementKeysMessage2.
        connection.send(protocolFactory, getServerType(), new ElementKeysMessage2(filter), listener);
    }

    /**
     * The Address and the signed message are the two AddressMessage fields, in that order.
     */
    public void requestWithFilter(CancelListener listener, Address address, AbstractSignedMessage signer) {
        connection.send(protocolFactory, getServerType(), new AddressMessage(address, signer), listener);
    }

    /**
     * The signed message becomes the second RelationSignatureMessage field.
     */
    public void requestRelation(RelationRemovalListener listener, ElementRelation relation, AbstractSignedMessage signer) {
        connection.send(protocolFactory, getServerType(), new RelationSignatureMessage(relation, signer), listener);
    }

    /**
     * listener is the reply listener and email is the email being looked up.
     */
    public void requestByName(MoveListener listener, String email) {
        connection.send(protocolFactory, getServerType(), new StringKeyPairMessage(email), listener);
    }

    public void requestKeysOnMachine(CertificateGrantListener listener, ElementKey[] keys, MachineId machineId, AbstractSignedMessage signedMessage) {
        // The keys, the machine id and the signed message go into an ElementKeyListMessage in that
        // order; the reply comes through CertificateGrantListener.
        connection.send(protocolFactory, getServerType(), new ElementKeyListMessage(keys, machineId, signedMessage), listener);
    }
}
