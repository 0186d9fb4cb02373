/*
 * Non-transactional transaction of type 100 that builds a new account from a UserProfile. In
 * perform it creates a root GroupElement, an AllFriendsElement, a UserElement, a friends
 * ElementGroup and a FavoritesElement root directory, and adds them all to the transaction
 * elements. It loads no existing targets, signs its request with its own private key through
 * OwnerSignatureProvider, and leaves the cache untouched. It posts a general event for each group
 * among the used elements, and getCacheHook returns the SessionInfo built from the login data.
 */
package app.relation;

import app.access.AllFriendsElement;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.domain.identity.users.UserProfile;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import crypto2.KeyPairHolder;
import crypto2.PrivateKey;
import crypto2.PublicKey;
import app.element.FavoritesElement;
import app.element.GroupElement;
import app.element.UserElement;
import element.cache.TransactionalElementCache;
import app.transaction3.TransactionElements;
import app.element2.ElementGroup;
import meta.element.MetaElement;
import app.protocol.SignedMessage;
import app.protocol.SignedRequestMessage;
import files.SessionInfo;
import transaction3.AbstractTransaction;

import java.util.ArrayList;

public class UserCreationTransaction extends AbstractTransaction {
    /**
     * Package-private so that OwnerSignatureProvider can read it. It holds the same account key
     * that is passed to super.
     */
    ElementKey ownerKey;

    private ElementKey parentKey;
    private ElementKey groupKey;
    private String password;

    private PublicKey publicKey;
    private PrivateKey signatureKey;
    private UserProfile userInfo;
    private UserName keyRing;
    private SessionInfo state;
    private long timestamp;

    public UserCreationTransaction(UserProfile initialInfo, UserName keyRing, ElementKey parentKey,
                                   String password, ElementKey treeRef, KeyPairHolder keyPair) {
        super(initialInfo.getAccountKey());
        
        this.groupKey = treeRef;
        this.password = password;
        this.parentKey = parentKey;
        ownerKey = initialInfo.getAccountKey();
        this.userInfo = initialInfo;
        this.keyRing = keyRing;
        publicKey = keyPair.getPublicKey();
        signatureKey = keyPair.getPrivateKey();
        // The creation time is fixed when the transaction is built, not when perform runs, and it
        // is handed to the root group.
        timestamp = ClockSync.getTimeMillis();
    }

    protected boolean isTransactional() {
        return false;
    }

    /**
     * Empty, so no finders are added and the transaction works only with elements it creates
     * itself.
     */
    protected void addTargetFinders(ArrayList addTo) {
    }

    protected void perform(TransactionElements elements) throws TransactionExecutionException {
        try {
            // lets the ElementException catch below compile; it is thrown without being declared
            if (false) {
                throw (ElementException) null;
            }
            // The friends element is created first because the root group's constructor needs its
            // descriptor.
            AllFriendsElement friendsElement = new AllFriendsElement(ownerKey);

            NodeName name = new NodeName(userInfo.getName());

            GroupElement rootGroup = new GroupElement(elements, parentKey, userInfo.getName(),
                    password, ownerKey, groupKey, timestamp, signatureKey,
                    friendsElement.getDescriptor());

            // The root group's parent ref combines the user's name, the transaction's target key
            // and the group's own creation time.
            rootGroup.updateParentRef(name, getTargetKey(), rootGroup.getCreatedTime());

            // The friends element is parented to rootGroup before the user element is built with
            // the friends key.
            friendsElement.setParent(rootGroup);
                    
            UserElement userElement = new UserElement(elements, userInfo, keyRing,
                    friendsElement.getKey(), publicKey, rootGroup);
            // Birthday, gender and country from the profile are stored through setTimestamp,
            // setFlags and setStorageRef.
            userElement.setTimestamp(userInfo.getBirthdayMillis());
            userElement.setFlags(userInfo.getGender());
            userElement.setStorageRef(userInfo.getCountry());

            ElementGroup friendsCategory = new ElementGroup(userElement, friendsElement.getGroupInfo(), userInfo, null);
            // The friends category's key is placed in the user's access list before any element is
            // added.
            userElement.getAccessList().addKey(friendsCategory.getKey());

            // The four elements are added only after they are linked; addRootEntry then adds the
            // fifth.
            elements.addElement(userElement);
            elements.addElement(friendsCategory);
            elements.addElement(friendsElement);
            elements.addElement(rootGroup);

            addRootEntry(elements, userElement);

            // state is set only after every element has been added, so if anything throws it stays
            // null.
            state = new SessionInfo(userInfo.getLoginData());
        } catch (InvalidFileNameException iae) {
            // InvalidFileNameException becomes an unchecked ApplicationRuntimeException, and
            // ElementException becomes a TransactionExecutionException.
            throw new ApplicationRuntimeException(iae);
        } catch (ElementException e) {
            throw new TransactionExecutionException(e);
        }
    }

    private void addRootEntry(TransactionElements elements,
                              UserElement userElement) throws InvalidFileNameException {

        FavoritesElement rootDir = new FavoritesElement(userElement, elements);

        // create the root dir in context of the new user
        rootDir.updateParentRef(new NodeName(userInfo.getName()), userInfo.getAccountKey(),
                rootDir.getCreatedTime());

        // keep a reference to the root dir in user element
        userElement.getAccessList().addKey(rootDir.getKey());

        elements.addElement(rootDir);
    }


    public SessionInfo getCacheHook() {
        return state;
    }

    public UserCreationTransaction() {
        // With assertions enabled, this constructor throws AssertionError.
        assert false;
    }

    protected SignedMessage verifyAccess(MetaElement[] targets,
                                         MetaElement[] usedElements) {
        // targets and usedElements are not consulted. The signature key given at construction
        // signs the request, and OwnerSignatureProvider supplies ownerKey with OWNER scope.
        return new SignedRequestMessage(
                new DeferredSignedMessage(
                        new OwnerSignatureProvider(this), signatureKey));
    }

    /**
     * Empty, so this transaction does not update the cache.
     */
    protected void updateCache(TransactionalElementCache cache) {
    }

    protected void publishTo(MetaElement[] targets, MetaElement[] usedElements, EventManager eventManager) {
        for (int i = 0; i < usedElements.length; i++) {
            MetaElement usedElement = usedElements[i];
            if (usedElement instanceof GroupElement) {
                // Only GroupElements get an event, each posted as GENERAL with a null second
                // argument.
                eventManager.postEvent(usedElement, null, EEventType.GENERAL);
            }
        }
    }

    public short getType() {
        return 100;
    }
}
