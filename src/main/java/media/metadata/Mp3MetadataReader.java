/*
 * Reads ID3 tags from a local MP3 file into a private tag map during construction and turns them
 * into MusicExtras. Sources without a local path, files whose tags cannot be read and files
 * yielding no tags all make the constructor throw IOException.
 */
package media.metadata;

import media.extras.Extras;
import media.extras.MusicExtras;
import app.logging.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.cmc.music.common.ID3ReadException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class Mp3MetadataReader extends MetadataReader {

    private HashMap tags = new HashMap();

    public Mp3MetadataReader(MetadataSource source) throws IOException {
        // MyID3 reads from a File, so only sources whose getPath is non-null can be handled.
        if (source.getPath() != null) {
            try {
                MyID3 id3 = new MyID3();
                MusicMetadataSet mms = id3.read(new File(source.getPath()));
                if (mms != null) {
                    if (mms.id3v1Raw != null) {
                        copyTags(mms.id3v1Raw.values);
                    }
                    if (mms.id3v2Raw != null) {
                        // The id3v2 values are copied after id3v1, so under the same key the id3v2
                        // value replaces the earlier one.
                        copyTags(mms.id3v2Raw.values);
                    }
                }
                // Since copyTags stores four keys whenever it gets non-null values, the map is
                // empty only when neither tag set supplied any.
                if (tags.isEmpty()) {
                    throw new IOException("Could not find mp3 tags in " + source.getName());
                }
            } catch (RuntimeException e) {
                // Runtime failures inside the library are reported before being wrapped; the
                // IOException thrown just above is not a RuntimeException and passes through
                // unchanged.
                ErrorReporter.reportError(e);
                throw (IOException) new IOException("Could not read mp3 tags from " + source.getName()).initCause(e);
            } catch (ID3ReadException e) {
                throw (IOException) new IOException("Could not read mp3 tags from " + source.getName()).initCause(e);
            }
        } else {
            throw new IOException("This is not a local file: " + source.getName());
        }
    }

    private void copyTags(IMusicMetadata metaData) {
        if (metaData != null) {
            // Album, artist, genre and title are put even when null, while duration, year and
            // comment are added only when present.
            tags.put("album", metaData.getAlbum());
            tags.put("artist", metaData.getArtist());
            tags.put("genre", metaData.getGenreName());
            tags.put("title", metaData.getSongTitle());
            if (metaData.getDurationSeconds() != null) {
                tags.put("duration", metaData.getDurationSeconds().toString());
            }
            if (metaData.getYear() != null) {
                tags.put("year", metaData.getYear().toString());
            }
            if (metaData.getComments().size() > 0) {
                tags.put("comment", (String) metaData.getComments().get(0));
            }
        }
    }
    
    @Override
    public Extras extract() {
        MusicExtras extras = new MusicExtras();
        extras.setAlbum((String) tags.get("album"));
        extras.setArtist((String) tags.get("artist"));
        extras.setComment((String) tags.get("comment"));
        // Missing duration or year becomes 0; present values are parsed from the strings stored by
        // copyTags.
        extras.setDuration((tags.containsKey("duration") ? Long.parseLong((String) tags.get("duration")) : 0));
        extras.setGenre((String) tags.get("genre"));
        extras.setTitle((String) tags.get("title"));
        extras.setYear((tags.containsKey("year") ? Integer.parseInt((String) tags.get("year")) : 0));
        return extras;
    }

}
