/*
 * Holds a user's profile (name, login and contact data, account key, birthday, gender, country and
 * user type) plus static checks for passwords and host strings. It reads itself in getSizeHint and
 * writes itself in getBodySize as tagged blocks. Several fields serve only as inputs to lazily
 * built values: getLoginData assembles a ContactSet from loginName, authToken, emailList and
 * emailIds when no loginData was stored, and getNameObject builds a UserName from name when no
 * nameObject exists. Profiles sort by account key only.
 */
package com.lanladex.domain.identity.users;

import app.contacts.ContactSet;
import app.contacts.EmailContact;
import app.contacts.Message;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.RgbColor;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CountryCode;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class UserProfile extends SerialObject implements Cloneable, Comparable {

    /**
     * Plain-text name, used only when nameObject is null.
     */
    private String name;
    private UserName nameObject;

    /**
     * loginName, emailList, authToken and emailIds feed getLoginData when loginData is absent.
     */
    private String loginName;

    private String[] emailList;

    private String authToken;
    /**
     * Only read and written by the block format in this class.
     */
    private String nickName;
    private ElementKey accountKey;
    /**
     * Only read and written by the block format in this class.
     */
    private RgbColor statusInfo;
    /**
     * Milliseconds since the epoch; 0 when never set or when no birthday block was read.
     */
    private long birthdayMillis;

    private String[] emailIds;
    private byte gender;
    private CountryCode country;
    private byte userType;
    /**
     * Once set, takes precedence over the legacy login fields above.
     */
    private ContactSet loginData;

    public UserProfile(final UserName nameObject, final EmailContact email, final ElementKey accountKey, final byte userType) {
        // Wraps the single email contact in a ContactSet and delegates.
        this(nameObject, new ContactSet(email), accountKey, userType);
    }

    public UserProfile(final UserName nameObject, final ContactSet emailOrPassword, final ElementKey accountKey,
                       final byte userType) {
        super();

        // name and the legacy login fields stay null, so getName relies on nameObject.
        this.nameObject = nameObject;
        this.accountKey = accountKey;
        this.userType = userType;
        this.loginData = emailOrPassword;
    }

    public static void checkPasswords(final String password1, final String password2) throws FeedbackException {
        // Mismatch is checked before length, so two different short passwords report the mismatch;
        // once they are equal only password1's length matters, e.g. 5 characters fail and 6 pass.
        if (!password1.equals(password2)) {
            throw new FeedbackException(Messages.getString("Error.CreateAccountWizardFacade.6"));
        }
        if (password1.length() < 6) {
            throw new FeedbackException(Messages.getString("Error.UserInfo.5"));
        }
    }

    /*
     * setter and getter
     */

    public void setAccountKey(final ElementKey accountKey) {
        this.accountKey = accountKey;
    }

    /**
     * @return The user's email
     */
    public String getEmail() {
        // Goes through getLoginData, so it may build the contact set, and returns the identifier
        // of the entry of type 1, or null if there is none.
        final Message msg = getLoginData().getByType((byte) 1);
        return msg == null ? null : msg.getIdentifier();
    }

    public EmailContact getEmailRecord() {
        // Same type-1 entry cast to EmailContact; a missing entry gives null.
        return (EmailContact) getLoginData().getByType((byte) 1);
    }

    public byte getGender() {
        return gender;
    }

    public static String validateHost(String value) throws FeedbackException {
        if (value.startsWith("http://")) {
            value = value.substring("http://".length());
        }
        if (value.equalsIgnoreCase("")) {
            return null;

        } else if (value.indexOf('.') == -1) {
            throw new FeedbackException(Messages.getString("Error.UserInfo.9"));
        }

        return value;
    }

    public String getName() {
        final UserName nameObject = getNameObject();
        return nameObject == null ? null : nameObject.getName();
    }

    public UserName getNameObject() {
        try {
            // nameObject wins; otherwise a new UserName is built from name on every call, nothing
            // is cached, and a null name gives null.
            return this.nameObject == null ? this.name == null ? null : new UserName(this.name) : this.nameObject;

        } catch (final InvalidFileNameException ex) {
            try {
                // Retries with the sanitized name through the two-argument constructor; a second
                // failure becomes unchecked.
                return new UserName(FileName.sanitize(this.name), false);
            } catch (final InvalidFileNameException ee) {
                throw new ApplicationRuntimeException(ee);
            }
        }
    }

    public GregorianCalendar getBirthday() {
        // New calendar per call in the default time zone, so changes to it never reach
        // birthdayMillis.
        final GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(birthdayMillis);
        return gc;
    }

    public long getBirthdayMillis() {
        return this.birthdayMillis;
    }

    public CountryCode getCountry() {
        return this.country;
    }

    public void setCountry(final CountryCode country) {
        this.country = country;
    }

    public String getSkype() {
        final Message msg = getLoginData().getByType((byte) 2);
        return msg == null ? null : msg.getIdentifier();
    }

    public ElementKey getAccountKey() {
        return this.accountKey;
    }

    public ContactSet getLoginData() {
        // Built once from the legacy fields; later changes to them are not reflected, and from
        // then on getBodySize writes the set alongside them, so the next read skips this step.
        if (this.loginData == null) {
            this.loginData = new ContactSet(this.loginName, this.authToken);
            this.loginData.addEmails(this.emailList);
            this.loginData.addEmails(this.emailIds);
        }
        return this.loginData;
    }

    /*
     * utilities
     */

    public int compareKeys(final UserProfile userInfo) {
        // Orders by account key alone, so profiles with equal keys compare as 0; this.accountKey
        // must be non-null.
        return this.accountKey.compareTo(userInfo.accountKey);
    }

    @Override
    public UserProfile clone() {
        try {
            // The checked CloneNotSupportedException is rethrown as ApplicationRuntimeException so
            // callers need no handler.
            return (UserProfile) super.clone();

        } catch (final CloneNotSupportedException ex) {
            throw new ApplicationRuntimeException(ex);
        }
    }

    @Override
    public String toString() {
        // Calls getEmail and getSkype, so printing can build loginData as a side effect.
        String data = "User:";
        data += "\tName: " + getName();
        data += "\tEmail: " + getEmail();
        data += "\tSkype: " + getSkype();
        data += "\tGender: " + this.gender;
        data += "\tCountry: " + this.country;
        // Birthday prints as day, month and year joined by dots with no zero padding.
        final Calendar birthday = getBirthday();
        // Calendar months are zero-based
        data += "\tBirthday: " + birthday.get(Calendar.DATE) + "." + (birthday.get(Calendar.MONTH) + 1) + "."
                + birthday.get(Calendar.YEAR);
        return data;
    }

    @Override
    public short getType() {
        return 301;
    }

    /**
     * Fields stay at their defaults until getSizeHint reads them.
     */
    public UserProfile() {
        super();
    }

    @Override
    public int getSizeHint(final ByteBuffer buffer) {
        int version = super.getSizeHint(buffer);

        // One signed count byte, then for each block a length, an int tag and the payload starting
        // at mark.
        int count = buffer.get();

        for (int i = 0; i < count; ++i) {
            int len = BufferCodec.readSerialized(buffer);
            int type = buffer.getInt();
            int mark = buffer.position();

            // Tag order in the buffer does not matter; an absent tag leaves its field at the
            // default, e.g. birthdayMillis 0.
            switch (type) {
                case -147152236:
                    this.accountKey = ElementKey.createFromData(buffer);
                    break;

                case -266666762:
                    this.nameObject = UserName.fromBytes(buffer);
                    break;

                case 3373707:
                    this.name = BufferCodec.readUtf16String(buffer);
                    break;

                case 109512406:
                    this.authToken = BufferCodec.readUtf16String(buffer);
                    break;

                case 96619420:
                    this.loginName = BufferCodec.readUtf16String(buffer);
                    break;

                case -1436108013:
                    this.nickName = BufferCodec.readUtf16String(buffer);
                    break;

                case 1069376125:
                    this.birthdayMillis = BufferCodec.readLong(buffer);
                    break;

                case -567451565:
                    this.loginData = ContactSet.fromBytes(buffer);
                    break;

                case 94842723:
                    this.statusInfo = RgbColor.read(buffer);
                    break;

                case -1193666947:

                    int i1 = BufferCodec.readCompactInt(buffer);
                    // Array sized from the stored count, so an empty list reads back as a
                    // zero-length array, not null.
                    this.emailIds = new String[i1];

                    for (int i2 = 0; i2 < i1; ++i2) {
                        String s = BufferCodec.readUtf16String(buffer);
                        this.emailIds[i2] = s;
                    }
                    break;

                case -1249512767:
                    this.gender = BufferCodec.readByte(buffer);
                    break;

                case -372008100:
                    this.country = CountryCode.fromBytes(buffer);
                    break;

                case 1646446957:

                    int i3 = BufferCodec.readCompactInt(buffer);
                    this.emailList = new String[i3];

                    for (int i4 = 0; i4 < i3; ++i4) {
                        String s = BufferCodec.readUtf16String(buffer);
                        this.emailList[i4] = s;
                    }
                    break;

                case -1613589672:
                    this.userType = BufferCodec.readByte(buffer);
                    break;

                default:
                    // Unknown tags go to addBlock rather than being discarded.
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
        int mark = reserveByte(buffer);

        // birthdayMillis, gender and userType are primitives and always written, so count is at
        // least 3; with all 11 optional fields present it reaches 14.
        ++count;

        int mark2 = reserveLengthField(buffer, 1069376125);
        BufferCodec.putLong(this.birthdayMillis, buffer);
        patchLength(buffer, mark2);

        if (this.emailIds != null) {
            ++count;

            mark2 = reserveLengthField(buffer, -1193666947);
            // Length first, then each string; getSizeHint sizes its array from this count.
            BufferCodec.putVarInt(this.emailIds.length, buffer);

            for (String s : this.emailIds) {

                BufferCodec.writeUtf16String(s, buffer);
            }

            patchLength(buffer, mark2);
        }

        if (this.statusInfo != null) {
            ++count;

            mark2 = reserveLengthField(buffer, 94842723);
            this.statusInfo.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        if (this.loginData != null) {
            ++count;

            mark2 = reserveLengthField(buffer, -567451565);
            this.loginData.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        if (this.country != null) {
            ++count;

            mark2 = reserveLengthField(buffer, -372008100);
            this.country.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        if (this.loginName != null) {
            ++count;

            mark2 = reserveLengthField(buffer, 96619420);
            BufferCodec.writeUtf16String(this.loginName, buffer);
            patchLength(buffer, mark2);
        }

        ++count;

        mark2 = reserveLengthField(buffer, -1249512767);
        BufferCodec.putByte(this.gender, buffer);
        patchLength(buffer, mark2);

        ++count;

        mark2 = reserveLengthField(buffer, -1613589672);
        BufferCodec.putByte(this.userType, buffer);
        patchLength(buffer, mark2);

        if (this.nickName != null) {
            ++count;

            mark2 = reserveLengthField(buffer, -1436108013);
            BufferCodec.writeUtf16String(this.nickName, buffer);
            patchLength(buffer, mark2);
        }

        if (this.name != null) {
            ++count;

            mark2 = reserveLengthField(buffer, 3373707);
            BufferCodec.writeUtf16String(this.name, buffer);
            patchLength(buffer, mark2);
        }

        if (this.emailList != null) {
            ++count;

            mark2 = reserveLengthField(buffer, 1646446957);
            BufferCodec.putVarInt(this.emailList.length, buffer);

            for (String s : this.emailList) {
                BufferCodec.writeUtf16String(s, buffer);
            }

            patchLength(buffer, mark2);
        }

        if (this.authToken != null) {
            ++count;

            mark2 = reserveLengthField(buffer, 109512406);
            BufferCodec.writeUtf16String(this.authToken, buffer);
            patchLength(buffer, mark2);
        }

        if (this.accountKey != null) {
            ++count;

            mark2 = reserveLengthField(buffer, -147152236);
            this.accountKey.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        if (this.nameObject != null) {
            ++count;

            mark2 = reserveLengthField(buffer, -266666762);
            this.nameObject.toBytes(buffer);
            patchLength(buffer, mark2);
        }

        // The count byte reserved at mark is passed here with the number of blocks written.
        writeBlocks(buffer, count, mark, version);
        return version + 1;
    }

    public int compareTo(final Object o) {
        // Throws ClassCastException for anything that is not a UserProfile.
        return compareKeys((UserProfile) o);
    }
}
