/*
 * Holds one user's account record (name, root and account keys, quota, device settings and a map
 * of named serial objects) and converts it to and from a tagged block format. getSizeHint reads
 * and getBodySize writes; each field is one block of length, int tag and payload, and unknown tags
 * go to addBlock. persist hands the whole account to the user store, while save also sends the
 * settings to the identity service. Data holding only legacyQuota is moved to Quota on the first
 * getQuota call.
 */
package com.lanladex.domain.identity.users;

import app.logging.ErrorReporter;
import app.sync.DeviceRecord;
import app.view.PrivacySettings;
import app.view.SettingsHolder;
import app.view.ViewSettings;
import app.view.ViewState;
import services.ServiceLocator;
import cache3.CacheStore;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserAccount extends SerialObject implements CacheStore {

    private String name;
    private ElementKey rootKey;

    private ElementKey accountKey;

    /**
     * Read only from older data; getQuota converts it and clears it so it is no longer written.
     */
    private UserQuota legacyQuota;
    private Quota quota;

    private DeviceRecord settings;
    /**
     * Raw map from String ids to SerialObject values; store never inserts a null value.
     */
    private HashMap namedObjects;
    /**
     * Transient and not written by getBodySize, so getView rebuilds it lazily after a read.
     */
    private transient SettingsHolder cachedView;

    public UserAccount(final String name, final ElementKey accountKey, final ElementKey rootKey, final boolean mobile) {
        super();
        assert name != null;
        assert accountKey != null;
        assert rootKey != null;

        this.settings = new DeviceRecord(true);
        this.name = name;
        this.rootKey = rootKey;
        this.accountKey = accountKey;
        this.namedObjects = new HashMap();
        // Starts from INITIAL_CAPACITY, 1024^3 = 1,073,741,824.
        this.quota = new Quota(UserQuota.INITIAL_CAPACITY);

    }

    public ViewState getDialogSettings() {
        // Passes the entry stored under "dialogSettings", or null when none was stored, to the
        // device record.
        return this.settings.payloadFor((ViewSettings) this.namedObjects.get("dialogSettings"));
    }

    public PrivacySettings getNotificationSettings() {
        // The settings header serves as the cache; the named-object map and then a fresh default
        // are tried only when it is empty, and the result is written back so later calls return
        // the same instance.
        PrivacySettings cachedInstance = this.settings.getHeader();
        if (cachedInstance == null) {
            cachedInstance = (PrivacySettings) load("notificationSettings");
            if (cachedInstance == null) {
                cachedInstance = new PrivacySettings();
            }
            this.settings.setHeader(cachedInstance);
        }
        return cachedInstance;
    }

    private void persistSettings(final DeviceRecord settings) {
        final UserReset f = new UserReset();
        // Sends the settings to the identity service, signed with the core's signature provider,
        // and waits on f.get(); the field is assigned only after that returns, so an exception
        // leaves the old settings in place.
        ServiceLocator.getIdentityApi().requestWithDetails(f, settings, ServiceLocator.getCore().getSignatureProvider());
        f.get();

        this.settings = settings;
    }

    /**
     * Reports an element this account refers to that the servers say never existed.
     */
    public void reportNeverExisted(final ElementKey key) {
        ErrorReporter.reportMessage(this.name + " refers to an element that never existed: " + key);
    }

    public long getFreeSpace() {
        // Goes through getQuota so a legacy quota is migrated first.
        return getQuota().getFreeSpace();
    }

    public String getName() {
        return this.name;
    }

    public DeviceRecord getSettings() {
        return this.settings;
    }

    public SettingsHolder getView() {
        if (this.cachedView == null) {
            this.cachedView = new SettingsHolder(this);
        }
        return this.cachedView;
    }

    /**
     * Returns null when nothing is stored under id.
     */
    public SerialObject load(final String id) {
        return (SerialObject) this.namedObjects.get(id);
    }

    public void store(final String id, final SerialObject object, final boolean app) {
        // A null object means delete; persist runs only if an entry was actually removed and app
        // is true.
        if (object == null) {
            if (this.namedObjects.remove(id) != null && app) {
                persist();
            }
            return;
        }
        this.namedObjects.put(id, object);
        if (app) {
            persist();
        }
    }

    public void setSettings(final DeviceRecord settings) {
        assert settings != null;

        this.settings = settings;
    }

    public void setQuota(final Quota quota) {
        if (quota != null) {
            this.quota = quota;
            publishQuotaUpdate();
        }
    }

    public void publishQuotaUpdate() {
        // Each call hands a new EarnedChangeHandler to every live login listener of the session.
        ServiceLocator.getSession().getEventDispatcher().forEachLive(new EarnedChangeHandler(this));
    }

    public void save() {
        // The account reaches the user store before the settings are sent, so an exception in
        // persistSettings still leaves the account stored.
        persist();
        persistSettings(settings);
    }

    public void persist() {
        ServiceLocator.getInstance().getUserStore().storeUser(this);
    }

    public Quota getQuota() {
        // Migration for data that carried only legacyQuota; clearing it means the next getBodySize
        // writes only the Quota block.
        if (this.quota == null) {
            this.quota = new Quota(this.legacyQuota);
            this.legacyQuota = null;
        }
        return this.quota;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof UserAccount)) {
            return false;
        }

        return ((UserAccount) obj).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name == null ? 0 : this.name.hashCode();
    }

    public ElementKey getRootKey() {
        return this.rootKey;
    }

    public ElementKey getAccountKey() {
        return this.accountKey;
    }

    public KeyKey getKeyKey() {
        return new KeyKey(getAccountKey());
    }

    @Override
    public short getType() {
        return 300;
    }

    /**
     * Leaves every field null until getSizeHint fills them from a buffer.
     */
    public UserAccount() {
        super();
    }

    @Override
    public int getSizeHint(final ByteBuffer buffer) {
        int version = super.getSizeHint(buffer);

        // Block count is one signed byte, matching the byte count getBodySize writes.
        int count = buffer.get();

        for (int i = 0; i < count; ++i) {
            int len = BufferCodec.readSerialized(buffer);
            int type = buffer.getInt();
            // Start of this block's payload, passed to readBlock after the switch together with
            // its length.
            int mark = buffer.position();

            // Blocks are matched by tag, not position, so their order in the buffer is free; a tag
            // that never appears leaves its field unchanged.
            switch (type) {
                case 1380082205:
                    this.rootKey = ElementKey.createFromData(buffer);
                    break;

                case -147152236:
                    this.accountKey = ElementKey.createFromData(buffer);
                    break;

                case 107953784:
                    this.legacyQuota = UserQuota.createFromData(buffer);
                    break;

                case -948399942:
                    this.quota = Quota.fromBytes(buffer);
                    break;

                case 3373707:
                    this.name = BufferCodec.readUtf16String(buffer);
                    break;

                case -855409459:
                    this.settings = (DeviceRecord) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                    break;

                case -926053069:

                    int i1 = BufferCodec.readCompactInt(buffer);
                    // A fresh map per read, so a duplicate key keeps the later value.
                    this.namedObjects = new HashMap();

                    for (int i2 = 0; i2 < i1; ++i2) {
                        String key = BufferCodec.readUtf16String(buffer);

                        SerialObject value = ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);

                        this.namedObjects.put(key, value);
                    }
                    break;

                default:
                    // Unknown tags are not dropped but passed to addBlock with their length and
                    // version.
                    addBlock(buffer, len, type, version);
            }

            readBlock(buffer, mark, len, type);
        }

        return version + 1;
    }

    @Override
    public int getBodySize(final ByteBuffer buffer) {
        int version = super.getBodySize(buffer);

        byte count = 0;
        // Placeholder for the block count, known only after all optional fields are checked;
        // writeBlocks receives both the count and this position.
        int mark = reserveByte(buffer);

        if (this.settings != null) {
            ++count;

            // Each block reserves a length slot carrying the field's tag, writes the payload, then
            // patches the slot with the real length.
            int mark2 = reserveLengthField(buffer, -855409459);
            this.settings.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        if (this.name != null) {
            ++count;

            int mark2 = reserveLengthField(buffer, 3373707);
            BufferCodec.writeUtf16String(this.name, buffer);
            patchLength(buffer, mark2);
        }

        if (this.namedObjects != null) {
            ++count;

            int mark2 = reserveLengthField(buffer, -926053069);
            int size = this.namedObjects.size();
            // Entry count first, then key and value pairs; the reader's loop relies on this count.
            BufferCodec.putVarInt(size, buffer);

            for (Map.Entry<String, SerialObject> e : (Set<Map.Entry<String, SerialObject>>) this.namedObjects.entrySet()) {
                String key = e.getKey();
                SerialObject sob = e.getValue();

                BufferCodec.writeUtf16String(key, buffer);
                sob.toBytes(buffer);

                --size;
            }

            // Confirms the number of entries written equals the count put before them.
            assert size == 0;
            patchLength(buffer, mark2);
        }

        if (this.legacyQuota != null) {
            ++count;

            int mark2 = reserveLengthField(buffer, 107953784);
            this.legacyQuota.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        if (this.quota != null) {
            ++count;

            int mark2 = reserveLengthField(buffer, -948399942);
            this.quota.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        if (this.rootKey != null) {
            ++count;

            int mark2 = reserveLengthField(buffer, 1380082205);
            this.rootKey.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        if (this.accountKey != null) {
            ++count;

            int mark2 = reserveLengthField(buffer, -147152236);
            this.accountKey.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        // At most seven blocks, so the count fits its byte slot.
        writeBlocks(buffer, count, mark, version);
        return version + 1;
    }
}
