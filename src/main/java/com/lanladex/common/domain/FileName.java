/*
 * Wraps a validated file name and gives it equality, ordering, serialization and classification.
 * Construction trims the text, strips trailing dots and rejects names that are empty, longer than
 * 1024 characters or that contain any of INVALID_CHARS. sanitize and fromAnyName instead turn
 * arbitrary text into a usable name. Equality and hashing both use a lazily cached collation key
 * of the lowercased name, so names that differ only in case are equal. Sorting uses the
 * NaturalOrder comparator built on the same English collator. makeUnique and nextCopyName derive
 * numbered copy names, and the predicates flag cover images, temporary files and system files.
 */
package com.lanladex.common.domain;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.NaturalOrder;

import java.nio.ByteBuffer;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

public class FileName implements Comparable {
    private static final Collator collator = Collator.getInstance(Locale.ENGLISH);
    private static final Comparator comparator = NaturalOrder.forCollator(collator);
    public static final char[] INVALID_CHARS = "|\\?*<\":>/\r\n\t".toCharArray();      // characters not allowed in names
    /**
     * Lookup table for encodeName, indexed by a character's code modulo 16.
     */
    private static final char[] ESCAPE_DIGITS = "0123456789xyzXYZ".toCharArray();

    private final String name;
    /**
     * Filled on first use by getCollationKey; name is final, so the cached key stays in step with
     * it.
     */
    private CollationKey collationKey;

    /**
     * Leaves the name empty without any validation, for use by subclasses.
     */
    protected FileName() {
        this.name = "";
    }

    public FileName(String t) throws InvalidFileNameException {
        if (t != null) {
            t = t.trim();
            // Strips every trailing dot, so "notes.. " becomes "notes"; a name made only of dots
            // becomes empty and is rejected below.
            while (t.endsWith(".")) {
                t = t.substring(0, t.length() - 1);
            }
        }
        if (isValidName(t)) {
            this.name = t;
        } else {
            throw new InvalidFileNameException(Messages.format("FileName.InvalidName", t));
        }
    }

    public FileName(String t, Collection siblings) throws InvalidFileNameException {
        this(t);
        // contains checks membership with this name's equals, so a sibling that differs only in
        // letter case counts as taken; the message here is the raw text.
        if (siblings.contains(this)) {
            throw new InvalidFileNameException(t);
        }
    }

    public static boolean isValidName(String t) {
        if (t == null) {
            return false;
        }
        // Both length limits apply to the trimmed text, so surrounding whitespace neither makes a
        // name valid nor counts toward the 1024 limit.
        t = t.trim();
        if (t.length() == 0) {    // empty name
            return false;
        }
        if (t.length() > 1024) {  // too long
            return false;
        }
        for (char invalidChar : INVALID_CHARS) {
            if (t.indexOf(invalidChar) != -1) {
                return false;
            }
        }
        return true;
    }

    public static String sanitize(String t) {
        if (t == null || t.length() == 0) {
            return "Empty";
        }
        // Each invalid character becomes a space, e.g. "a/b:c" turns into "a b c". If the result
        // is still invalid, such as only spaces or over 1024 characters, the placeholder "Empty"
        // is returned.
        for (char invalidChar : INVALID_CHARS) {
            t = t.replace(invalidChar, ' ');
        }
        t = t.trim();
        if (isValidName(t)) {
            return t;
        } else {
            return "Empty";
        }
    }

    public FileName(ByteBuffer b) {
        // Reads the one-byte format version that toBytes writes; the assert fires only when
        // assertions are enabled, and the name read is trimmed but not validated.
        int version = b.get();
        assert version == 1;
        this.name = BufferCodec.readUtf16String(b).trim();
    }

    public static FileName read(ByteBuffer b) {
        return new FileName(b);
    }

    public int serializedLength() {
        // One byte for the version plus whatever BufferCodec needs for the UTF-16 name; this must
        // match what toBytes writes.
        return 1 + BufferCodec.utf16StringSize(name);
    }

    public void toBytes(ByteBuffer b) {
        b.put((byte) 1);
        BufferCodec.writeUtf16String(name, b);
    }

    public String getBaseName() {
        // Splits at the last dot, so "a.b.mp3" gives the base "a.b" and getExtension gives ".mp3"
        // with its dot; a name without a dot has an empty extension.
        int i = name.lastIndexOf('.');
        if (i == -1) {
            return name;
        } else {
            return name.substring(0, i);
        }
    }

    public String getExtension() {
        int i = name.lastIndexOf('.');
        if (i == -1) {
            return "";
        } else {
            return name.substring(i);
        }
    }

    public FileName makeUnique(ArrayList allNames) {
        try {
            String next;
            FileName nextName = this;
            // The loop stops at the first candidate not found in the list, ignoring case; a
            // generated name that fails validation ends in an ApplicationRuntimeException.
            while (allNames.contains(nextName)) {
                next = nextName.nextCopyName();
                nextName = new FileName(next);
            }
            return nextName;
        } catch (InvalidFileNameException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    protected String nextCopyName() {
        String extension = getExtension();
        String baseName = name.substring(0, name.length() - extension.length());
        String minusOne = "(1)";
        // A trailing "(n)" is bumped, so "song(2).mp3" becomes "song(3).mp3". "song.mp3" becomes
        // "song(1).mp3", and a non-numeric "a(b).txt" becomes "a(b)(1).txt".
        if (baseName.endsWith(")")) {
            int i = baseName.lastIndexOf("(");
            if (i != -1) {
                try {
                    int num = Integer.parseInt(baseName.substring(i + 1, baseName.length() - 1));
                    num += 1;
                    baseName = baseName.substring(0, i);
                    minusOne = "(" + num + ")";
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        String next = baseName + minusOne + extension;
        // If the result exceeds 1024 characters, the base is cut by the length of the suffix to
        // make room for it.
        if (next.length() > 1024) {
            // too long, shortening
            baseName = baseName.substring(0, baseName.length() - minusOne.length());
            next = baseName + minusOne + extension;
        }
        return next;
    }

    public String toString() {
        return this.name;
    }

    public int compareNames(FileName other) {
        // A null argument sorts after any name.
        if (other == null) return -1;
        return comparator.compare(getName(), other.getName());
    }

    public int hashCode() {
        return getCollationKey().hashCode();
    }

    public boolean equals(Object other) {
        // A KeyedRef argument decides equality itself; any non-null argument that is not a
        // FileName makes equals throw.
        if (other instanceof KeyedRef) {
            // let the KeyedRef decide
            return other.equals(this);
        }
        if (other instanceof FileName) {
            return getCollationKey().compareTo(((FileName) other).getCollationKey()) == 0;
        } else if (other == null) {
            return false;
        } else {
            throw new RuntimeException("Cannot compare to " + other);
        }
    }

    protected CollationKey getCollationKey() {
        if (collationKey == null) {
            // Lowercasing before keying gives case-insensitive equality; hashCode uses the same
            // key, so equal names hash alike.
            collationKey = collator.getCollationKey(getName().toLowerCase());
        }
        return collationKey;
    }

    public String getName() {
        return getNameOptionallyEncoded(false);
    }

    public String getNameOptionallyEncoded(boolean encoded) {
        return encoded ? encodeName() : name;
    }


    private String encodeName() {
        char[] c = name.toCharArray();
        // characters from 128 up and '%' are replaced by a digit or letter picked by the low four bits of their code
        for (int i = 0; i < c.length; i++) {
            boolean challenged = c[i] >= 128 || c[i] == '%';
            // For example 'é' (233) maps to 233 % 16 = 9, which gives '9', and '%' (37) maps to
            // index 5.
            c[i] = challenged ? ESCAPE_DIGITS[c[i] % 16] : c[i];
        }
        return new String(c);
    }


    public static FileName fromAnyName(String name) {
        try {
            // sanitize returns either a valid name or "Empty", so any text yields a name; the
            // checked exception is rethrown as an unchecked one.
            return new PlainFileName(sanitize(name));
        } catch (InvalidFileNameException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    public boolean isNotIgnored() {
        return !isIgnored();
    }

    public boolean isCoverImage() {
        String lc = this.name.toLowerCase();
        if (lc.contains("folder")) return true;
        if (lc.contains("front")) return true;
        if (lc.contains("cover")) return true;
        if (lc.contains("album")) return true;
        // Any name ending in "jpg" counts, with or without a dot, as does any name that contains
        // one of the four words anywhere.
        if (lc.endsWith("jpg")) return true;
        return false;
    }

    public boolean isIgnored() {
        if (isSystemFile()) return true;
        String ln = this.getName().toLowerCase();
        // These are temporary, backup and editor swap patterns; a name wholly in parentheses, such
        // as "(draft)", is also ignored.
        if (ln.endsWith(".tmp") ||
                ln.startsWith("._") ||
                ln.startsWith("~") ||
                ln.startsWith(".~") ||
                ln.endsWith("~") ||
                ln.endsWith(".swp") ||
                (ln.startsWith("(") && ln.endsWith(")")) ||
                ln.contains("~.")) return true;
        if (ln.contains("(autosaved)") ||
                ln.startsWith(".temp") ||
                ln.endsWith(".temp")) return true;
        return false;
    }

    public boolean isSystemFile() {
        // Each check compares the whole name, ignoring case.
        if (this.name.equalsIgnoreCase("thumbs.db")) return true;
        if (this.name.equalsIgnoreCase(".DS_Store")) return true;
        if (this.name.equalsIgnoreCase("desktop.ini")) return true;
        if (this.name.equalsIgnoreCase(".directory")) return true;
        return false;
    }

    public int compareTo(Object o) {
        return compareNames((FileName) o);
    }

}
