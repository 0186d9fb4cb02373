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

/**
 * Client for the IDENTITY server as a FRONTEND service. Every request is one connection.send of
 * one message type, answered through the listener passed in.
 */
public class IdentityServiceClient extends AbstractClient implements IdentityServiceApi {
    public IdentityServiceClient() {
        // By default boolNodesOnly is false.
        this(false);
    }

    public IdentityServiceClient(boolean boolNodesOnly) {
        super(new MessageFactory(), null, boolNodesOnly);
    }

    @Override
    public EServerType getServerType() {
        return EServerType.IDENTITY;
    }

    @Override
    public EServiceType getServiceType() {
        return EServiceType.FRONTEND;
    }

    /**
     * The five values go into UserInfoMessage2 in parameter order; okkLogin is the reply listener.
     */
    public void requestKeyedAction(ItemListener okkLogin, UserProfile credentials, ElementKey evkSignerKey, PublicKey pkrDecryptionKey, String ivkSalt, String evkRecipient) {
        connection.send(protocolFactory, getServerType(), new UserInfoMessage2(credentials, evkSignerKey, pkrDecryptionKey, ivkSalt, evkRecipient), okkLogin);
    }

    public void requestNamed(SyncListener okkToken, String pkrListener, AbstractSignedMessage rkkSigner) {
        connection.send(protocolFactory, getServerType(), new LabelSignatureMessage(pkrListener, rkkSigner), okkToken);
    }

    public void requestSigned(RelationsListener okkSession, AbstractSignedMessage dtkSigner) {
        connection.send(protocolFactory, getServerType(), new RelationListMessage(dtkSigner), okkSession);
    }

    /**
     * The signer alone is sent as a plain SignedMessage, and the reply goes to a
     * UserAddedListener.
     */
    public void requestSignedList(UserAddedListener okkLogout, AbstractSignedMessage rkkSigner) {
        connection.send(protocolFactory, getServerType(), new SignedMessage(rkkSigner), okkLogout);
    }

    public void requestWithDetails(ResetListener okkTransfer, DeviceRecord tplPayload, AbstractSignedMessage ekkTransfer) {
        connection.send(protocolFactory, getServerType(), new GlobalPreferencesMessage(tplPayload, ekkTransfer), okkTransfer);
    }

    public void requestWithRecord(RemovalListener okkSession, FileName tkkSession) {
        connection.send(protocolFactory, getServerType(), new FilenameMessage(tkkSession), okkSession);
    }

    public void requestForKeys(BatchListener okkChange, ElementKey[] filter) {
        connection.send(protocolFactory, getServerType(), new ElementKeysMessage2(filter), okkChange);
    }

    /**
     * okkKeyNotice is the listener. The Address and the signed message are the two AddressMessage
     * fields, in that order.
     */
    public void requestWithFilter(CancelListener okkKeyNotice, Address okkNotice, AbstractSignedMessage okkConfirm) {
        connection.send(protocolFactory, getServerType(), new AddressMessage(okkNotice, okkConfirm), okkKeyNotice);
    }

    /**
     * The parameter named chunkSize is the signed message and becomes the second
     * RelationSignatureMessage field.
     */
    public void requestRelation(RelationRemovalListener okkRelation, ElementRelation payload, AbstractSignedMessage chunkSize) {
        connection.send(protocolFactory, getServerType(), new RelationSignatureMessage(payload, chunkSize), okkRelation);
    }

    /**
     * copyAd is the reply listener and copyBd is the email being looked up.
     */
    public void requestByName(MoveListener copyAd, String copyBd) {
        connection.send(protocolFactory, getServerType(), new StringKeyPairMessage(copyBd), copyAd);
    }

    /**
     * Keys, machine id and signer go into ElementKeyListMessage in that order.
     */
    public void requestKeysOnMachine(CertificateGrantListener listener, ElementKey[] keys, MachineId machineId, AbstractSignedMessage signedMessage) {
        connection.send(protocolFactory, getServerType(), new ElementKeyListMessage(keys, machineId, signedMessage), listener);
    }
}
