/*
 * Defines a nine-byte element identity made of an id, the creating machine's id and a one-byte
 * type, along with fixed well-known keys. Keys can be built from numbers, from comma-separated
 * text, from the bracketed text that toIdentifierString produces, from a packed long or from bytes
 * written by toBytes. Each of these forms can be produced back, except that the long drops the
 * type. The remaining methods classify a key by its type byte or creating machine to decide
 * access, deletion, mutability and grouping.
 */
package com.lanladex.common.domain;

import app.logging.ErrorReporter;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.common.tools.FormatUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

/**
 * ElementKeys, immutable and persistent on disk. Represents an unique element identity, made of an id, the creating machine and
 * the element type.
 */
public class ElementKey implements ElementTypeGroups, Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized size in bytes: one type byte plus two four-byte ints, matching what toBytes
     * writes and createFromData reads.
     */
    public static final int LEN = 9;

    public static final int MACHINE_KEY_ID = -1;

    /**
     * The well-known keys below use negative machine ids; isEmptyRootKey is true for every key on
     * machine -7 and isServerKey for every key on machine -8.
     */
    public static final ElementKey WORLD = new ElementKey(1, -9, (byte) 34);

    public static final ElementKey NULL = new ElementKey(1, -7, (byte) 0);

    public static final ElementKey DUMMY = new ElementKey(2, -7, (byte) 0);
    
    /**
     * Shares id and machine with DUMMY and differs only in type, so equals tells the two apart but
     * hashCode and compareTo do not.
     */
    public static final ElementKey ANONYMOUS_USER = new ElementKey(2, -7, (byte) 11);

    public static final ElementKey ANONYMOUS_ROOT_KEY = new ElementKey(3, -7, (byte) 1);

    public static final ElementKey ANONYMOUS_PW_LIST = new ElementKey(4, -7, (byte) 10);
    
    public static final ElementKey NULL_USER1 = new ElementKey(5, -7, (byte) 11);

    public static final ElementKey NULL_USER2 = new ElementKey(6, -7, (byte) 11);

    public static final ElementKey NULL_USER3 = new ElementKey(7, -7, (byte) 11);
    
    public static final ElementKey DOMAIN_QUOTA = new ElementKey(8, -7, (byte) 11);
    
    /** Responsible for thumbnails for images */
    public static final ElementKey THUMBNAILER = createFromString("51,16336,31");
    
    public static final ElementKey LANLADEX_GROUP = new ElementKey(7575, 16526, (byte) 13);

    public static final ElementKey LANLADEX_TEAM_GROUP = createFromString("40735,16359,12");

    public static final ElementKey NIGHT_OUT_GROUP = createFromString("16996,17730,13");

    public static final ElementKey XXX_CLUB = new ElementKey(81, 72332, (byte) 13);

    public static final ElementKey XxX = new ElementKey(112, 4672, (byte) 13);
    
    public static final ElementKey X_RAY_GROUP = new ElementKey(493, 31031, (byte) 13);

    public static final ElementKey QUALI_PUBLIC_PORN = new ElementKey(2741, 17760, (byte) 13);
    
    /**
     * Static fields initialize top to bottom, so this array can only list constants declared above
     * it; a later one would still be null here. Membership moves a type 13 key from isPublicGroup
     * to isPrivateGroup.
     */
    public static final ElementKey[] CONVERTED = new ElementKey[] {XxX, XXX_CLUB, X_RAY_GROUP, QUALI_PUBLIC_PORN};

    public static final ElementKey WALLPAPERS_AND_SCREENSAVERS_GROUP = createFromString("3113,1338,13");
    
    /**
     * Named user keys of type 11, parsed from id,machine,type text.
     */
    public static final ElementKey LUZIUS = createFromString("41,2,11");
    public static final ElementKey FABIUS = createFromString("1,9726,11");
    public static final ElementKey OONA = createFromString("1,611,11");
    public static final ElementKey SUSHI = createFromString("1,580,11");
    public static final ElementKey DOMINIK = createFromString("1,2,11");
    public static final ElementKey CAROLA = createFromString("621,64090,11");
    public static final ElementKey ROGER = createFromString("431,2,11");
    public static final ElementKey DARIO = createFromString("13,266267,11");
    public static final ElementKey ALEX = createFromString("1,202910,11");
    public static final ElementKey THOMAS = createFromString("1,212150,11");
    public static final ElementKey BAGELCAT = createFromString("781,15192,11");

    
    public static final ElementKey MAINTENANCE_USER = new ElementKey(1, -8, (byte) 11);
    public static final ElementKey WEB_SERVER_USER = new ElementKey(2, -8, (byte) 11);
    public static final ElementKey GENERAL_SERVER_USER = new ElementKey(3, -8, (byte) 11);

    /** Id of the creating machine */
    private int creatingMachine;

    /** Id within the creating machine */
    private int id;

    /** Type of the element. */
    private byte type;

    /** 
     * Create an ElementKey. 
     * @param id Only relevant combined with the creatingMachine
     * @param creatingMachine Machine id
     * @param type Type of the key
     */
    public ElementKey(int id, int creatingMachine, byte type) {
        this.creatingMachine = creatingMachine;
        this.id = id;
        this.type = type;
    }

    /** 
     * Create an ElementKey from a value as produced by toLong().
     * @param keyId The upper 32 bits hold the creating machine, the lower 32 bits the id offset by Integer.MIN_VALUE.
     * */
    public ElementKey(long keyId, byte type) {
        // The unsigned shift takes the upper 32 bits as the machine; adding Integer.MIN_VALUE
        // undoes the offset added in toLong by wrapping int arithmetic, so a low word of
        // 0x80000005 gives id 5.
        this.creatingMachine = (int) (keyId >>> 32);
        this.id = (int) (keyId) + Integer.MIN_VALUE;
        this.type = type;
    }

    /**
     * Create an ElementKey of type 31
     * @param keyId The upper 32 bits hold the creating machine, the lower 32 bits the id offset by Integer.MIN_VALUE.
     */
    public ElementKey(long keyId) {
        // Type 31 is assumed because the packed long carries no type, so a key of any other type
        // is not equal to itself after going through toLong and back.
        this(keyId, (byte) 31);
    }

    public byte getElementType() {
        return this.type;
    }

    /**
     * Calculate something like a checksum for the key
     */
    public short getMiniKey() {
        // Uses only id and creatingMachine, so keys differing only in type share a mini key.
        return CommonUtils.mixHash(this.id, this.creatingMachine);
    }

    /**
     *  Two ElementKeys are equal iff their id, type and creatingMachine are the same.
     *  @param obj Any object; returns false if it is not an ElementKey.
     *  @return True iff the keys are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ElementKey)) return false;
        ElementKey oe = (ElementKey) obj;
        return (oe.id == id && oe.creatingMachine == creatingMachine && oe.type == type);
    }

    /**
     *  Computes a hashcode for the Key.
     *  @return Hashcode
     */
    @Override
    public int hashCode() {
        // Type is left out, so keys differing only in type collide. Shifting by 16 before the XOR
        // also maps machine 1, id 0 and machine 0, id 65536 to the same value, 65536.
        return (this.creatingMachine << 16) ^ this.id;
    }

    /**
     * Return whether the element was created on the passed machine id.
     * @param id MachineId
     * @return True iff this key is from the passed machine.
     */
    public boolean wasCreatedOn(MachineId id) {
        if (id.getId() == this.creatingMachine) { return true; }
        return false;
    }

    /**
     * Get MachineId where this Element was created
     * @return MachineKey of the creating machine
     */
    public MachineId getOrigin() {
        return new MachineId(this.creatingMachine);
    }

    public int getId() {
        return id;
    }

    public String toIdentifierString() {
        // Produces the form createFromIdentifierString expects, e.g. id 1, machine -9, type 34
        // gives [1,-9,34].
        return new StringBuilder("[").append(Integer.toString(id)).append(',').append(creatingMachine).append(',').append(type).append(']').toString();
    }

    @Override
    public String toString() {
        return toIdentifierString();
    }

    public static ElementKey createFromString(String text) {
        // Any listed character separates tokens, so "51,16336,31", "[51,16336,31]" and "51 16336
        // 31" all parse; minus is not a delimiter, so negative values keep their sign. Fewer than
        // three tokens, or a non-numeric or out-of-range token, throws instead of returning null.
        StringTokenizer st = new StringTokenizer(text, "[], :;(){}");
        return new ElementKey(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Byte.parseByte(st.nextToken()));
    }
    
    public static ElementKey createFromIdentifierString(String text) {
        int len = text.length();
        // Seven characters is the shortest valid form, such as [1,2,3]; anything shorter or not
        // bracketed yields null rather than an exception.
        if (len < 7 || text.charAt(0) != '[' || text.charAt(len-1) != ']') {
            return null;
        }
        int paramIndex1 = text.indexOf(',');
        if (paramIndex1 < 0) {
            return null;
        }
        int paramIndex2 = text.indexOf(',', paramIndex1 + 1);
        if (paramIndex2 < 0) {
            return null;
        }
        try {
            int id = Integer.parseInt(text.substring(1, paramIndex1));
            int creatingMachine = Integer.parseInt(text.substring(paramIndex1 + 1, paramIndex2));
            // The type is everything between the second comma and the closing bracket. An extra
            // comma or a value outside -128..127 makes parseByte throw, and that exception becomes
            // null.
            byte type = Byte.parseByte(text.substring(paramIndex2 + 1, len -1));
            return new ElementKey(id, creatingMachine, type);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String toFileName() {
        // Machine, then id, joined by an underscore; the type is not included, so keys differing
        // only in type get the same name.
        return new StringBuilder().append(this.creatingMachine).append("_").append(this.id).toString();
    }

    public void toBytes(ByteBuffer buffer) {
        // The field order (type, machine, id) must match createFromData; the ints follow the
        // buffer's byte order.
        buffer.put(this.type);
        buffer.putInt(this.creatingMachine);
        buffer.putInt(this.id);
    }

    public int getBytesLen() {
        return LEN;
    }

    public int compareTo(ElementKey obj) {
        // Orders by creating machine, then id; type is not compared, so keys differing only in
        // type compare as 0 even though they are not equal.
        int diff = creatingMachine - obj.creatingMachine;
        if (diff == 0) return id - obj.id;
        return diff;
    }

    public static ElementKey createFromData(ByteBuffer buffer) {
        byte t = buffer.get();
        // An out-of-range type byte is only reported, with a description of the buffer, and the
        // key is still built and returned.
        if (t < -5 || t > 100) {
            ErrorReporter.reportMessage("Found invalid elementkey " + t + " in " + FormatUtils.describeBuffer(buffer, 10000));
        }
        // Reads machine before id, the order toBytes writes them, then passes them to the
        // constructor in its id-first parameter order.
        int creatingMachine = buffer.getInt();
        int id = buffer.getInt();
        return new ElementKey(id, creatingMachine, t);
    }

    /** Type 32 matches every key. */
    public final boolean isOfType(byte type) {
        return (this.type == type || type == 32);
    }

    public final boolean isOfTypes(byte... types) {
        // Returns true on the first matching type; an empty list returns false, and any 32 in the
        // list makes every key match.
        for (byte t : types) {
            if (this.isOfType(t)) return true;
        }
        return false;
    }

    public boolean isServerKey() {
        return this.creatingMachine == -8;
    }

    public boolean isEmptyRootKey() {
        return this.creatingMachine == -7;
        
    }

    public static ElementKey getServerKey() {
        // Builds a new instance on each call, so compare results with equals; machine -8 makes
        // isServerKey true for it.
        return new ElementKey(-8, -8, (byte) 33);
    }
    
    public static ElementKey getEmptyRootKey() {
        // Machine -7 makes isEmptyRootKey true. This key has id -7, whereas ANONYMOUS_ROOT_KEY has
        // id 3 with the same machine and type, so the two are not equal.
        return new ElementKey(-7, -7, (byte) 1);
    }

    public long toLong() {
        // The machine fills the upper 32 bits. Subtracting Integer.MIN_VALUE in long arithmetic
        // maps the id into 0..2^32-1, so it fills only the lower 32 bits without sign-extending
        // into the machine. Machine 2, id 5 gives 0x0000000280000005; the type is dropped.
        return (((long) this.creatingMachine) << 32) | (this.id - (long) Integer.MIN_VALUE);
    }

    public EWriteAccessType getRequiredAccessType() {
        EWriteAccessType type;
        // Types 1, 2, 5, 6, 66 and 67 need MANAGE_ACCESS_RIGHTS, the listed group and immutable
        // types need only ADD_FILES, and every other type, including unknown ones, needs WRITE.
        switch (this.type) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 66:
            case 67:
                type = EWriteAccessType.MANAGE_ACCESS_RIGHTS;
                break;
            case 12:
            case 13:
            case 15:
            case 18:
            case 23:
            case 51:
            case 52:
            case 53:
            case 54:
                type = EWriteAccessType.ADD_FILES;
                break;
            default:
                type = EWriteAccessType.WRITE;
        }
        return type;
    }

    public boolean isDeletable() {
        boolean deletable;
        // Types 1, 11, 12, 13, 16, 27 and 29 are not deletable; every other type, including
        // unknown ones, is.
        switch (this.getElementType()) {
            case 1:
            case 11:
            case 12:
            case 13:
            case 16:
            case 27:
            case 29:
                deletable = false;
                break;
            default:
                deletable = true;
        }
        return deletable;
    }

       
    public boolean isImmutable() {
        boolean immutable;
        // These are the same types 23 and 51 to 54 that getRequiredAccessType maps to ADD_FILES.
        switch (this.getElementType()) {
            case 23:
            case 51:
            case 52:
            case 53:
            case 54:
                immutable = true;
                break;
            default:
                immutable = false;
        }
        return immutable;
    }

    public boolean isParentType() {
        boolean parent;
        // Covers every non-deletable type plus 15, 17, 25 and 26.
        switch (this.getElementType()) {
            case 1:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 25:
            case 26:
            case 27:
            case 29:
                parent = true;
                break;
            default:
                parent = false;
        }
        return parent;

    }

    /**
     * Return whether the represented element is a group or a user.
     * @return Boolean
     */
    public boolean isIdentityType() {
        return this.isGroupType() || this.isUserType();
    }

    public boolean isGroupType() {
        return (this.getElementType() == 12 || this.getElementType() == 13);
    }

    public boolean isFileType() {
        return (this.getElementType() == 18);
    }

    public boolean isUserType() {
        return this.getElementType() == 11;
    }

    public boolean isAnonUserKey() {
        // equals compares id, machine and type, so DUMMY, which has the same id and machine, is
        // not an anonymous user.
        return equals(ANONYMOUS_USER);
    }

    public boolean isLinkType() {
        return (this.getElementType() == 19);
    }

    public boolean isPublicGroup() {
        // Type 13 keys count as public unless listed in CONVERTED, and isPrivateGroup counts the
        // listed ones as private, so exactly one of the two holds for any type 13 key.
        if (this.type == 13 && !ArrayUtil.contains(CONVERTED, this)) { return true; }
        return false;
    }
    
    public boolean isPrivateGroup() {
        // Every type 12 key is private; CONVERTED adds only its listed keys.
        if (this.type == 12 || ArrayUtil.contains(CONVERTED, this)) { return true; }
        return false;
    }
    
    /** Create a random key. */
    public static ElementKey mock(byte type) {
        // Id and machine are each drawn from 0 to 99999, so two mocks can coincide, and a mock
        // never lands on the negative machine ids used by the well-known keys.
        return new ElementKey(CommonUtils.random.nextInt(100000), CommonUtils.random.nextInt(100000), type);
    }
    
    public static void main(String[] args) {
        System.out.println(createFromString("1,9726,11").getMiniKey());
    }
    
    /** Create a dummy with the same id and creating machine as DUMMY */
    public static ElementKey createDummy(byte type) {
        // With type 0 the result equals DUMMY.
        return new ElementKey(DUMMY.id, DUMMY.creatingMachine, type);
    }    

    public int compareTo(Object obj) {
        // Raw Comparable entry point; an argument that is not an ElementKey throws
        // ClassCastException.
        return compareTo((ElementKey) obj);
    }
}
