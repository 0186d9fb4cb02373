/*
 * Stores a language code and resolves it into a Locale through LocaleResources. The same code is
 * read from and written to a ByteBuffer as one tagged block. getLocale fills the field lazily from
 * the current locale, so the code first seen becomes the stored one. getLocaleId and
 * getLanguageCode derive their results from getLocale.
 */
package app.net.settings;

import com.lanladex.application.resources.LocaleList;
import com.lanladex.application.resources.LocaleResources;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.Locale;

public class LanguageSettings extends SerialObject {

    /**
     * Null until decoded or until getLocale fills it; while null, getBodySize writes no language
     * block and counts zero fields.
     */
    private String language;

    /**
     * An override in LocaleResources wins and leaves the field untouched. Otherwise a null field
     * is filled once from the current locale's language, and a new Locale is built from the stored
     * code. A later getBodySize then writes that code.
     */
    public Locale getLocale() {
        if (LocaleResources.hasLocaleOverride()) {
            return LocaleResources.getLocale();
        } else if (language == null) {
            language = LocaleResources.getLocale().getLanguage();
        }
        return new Locale(language);
    }

    /**
     * Goes through getLocaleId, so the code comes from the LocaleList entry at that index and not
     * straight from the field.
     */
    public String getLanguageCode() {
        return LocaleList.locales[getLocaleId()].getLanguage();
    }

    /**
     * The index is a byte, found by LocaleResources.indexOf for whatever getLocale returns,
     * override included.
     */
    public byte getLocaleId() {
        return LocaleResources.indexOf(getLocale());
    }

    @Override
    public short getType() {
        return 2507;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);

        int fieldCount = buffer.get();
        for (int i = 0; i < fieldCount; i++) {

            // block size
            final int blockSize = BufferCodec.readSerialized(buffer);

            int fieldType = buffer.getInt();
            final int fieldPos = buffer.position();

            // A stream without the language tag leaves the field as it was, null for a fresh
            // object, so getLocale will fill it later.
            switch (fieldType) {

                case -1097462182:
                    // language
                    language = BufferCodec.readUtf16String(buffer);
                    break;

                default:
                    // Unlisted tags go to addBlock with their block size and tag.
                    addBlock(buffer, blockSize, fieldType, size);
                    break;
            }
            readBlock(buffer, fieldPos, blockSize, fieldType);
        }

        return size + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);

        byte fieldCount = 0;
        int fieldCountPos = reserveByte(buffer);

        if (language != null) {

            // field position
            fieldCount++;
            final int pos = reserveLengthField(buffer, -1097462182);

            // language
            BufferCodec.writeUtf16String(language, buffer);
            patchLength(buffer, pos);
        }

        writeBlocks(buffer, fieldCount, fieldCountPos, size);
        return size + 1;
    }
}
