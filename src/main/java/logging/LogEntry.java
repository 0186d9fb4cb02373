/*
 * Serializable log record holding a title, a message, a timestamp and an acknowledged flag.
 * getBodySize writes the fields into the buffer and getSizeHint reads them back. Each field sits
 * in a length-prefixed block tagged with a fixed integer identifier, after a single count byte.
 * Unknown identifiers are passed on as raw blocks instead of being dropped.
 */
package logging;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class LogEntry extends SerialObject
{

   private boolean acknowledged;
   private String message;
   private String title;
   private long timeStamp;

   public LogEntry( String newTitle, String newMessage )
   {
      // Null arguments are replaced by placeholder text, so an entry built this way always writes
      // both strings. Only the no-argument constructor leaves them null.
      title = newTitle == null ? "Untitled" : newTitle;
      message = newMessage == null ? "None" : newMessage;
   }

   public void markAcknowledged()
   {
      acknowledged = true;
   }

   @Override
   public short getType()
   {
      return (short) 2701;
   }

   public LogEntry()
   {
   }

   @Override
   public int getSizeHint( ByteBuffer buffer )
   {
      final int initialEntryData = super.getSizeHint( buffer );
      int entryCount = 0;
      // The count is a signed byte, so at most 127 fields are read, and a negative count reads
      // none.
      byte N = buffer.get();
      while ( entryCount < N )
      {
         int len = BufferCodec.readSerialized( buffer );
         int ident = buffer.getInt();
         int start = buffer.position();//start of the entry's data
         switch ( ident )
         {
            case 653058492:
               acknowledged = BufferCodec.readBoolean( buffer );
               break;
            case 110371416:
               title = BufferCodec.readUtf16String( buffer );
               break;
            case 25573622:
               timeStamp = BufferCodec.readLong( buffer );
               break;
            case 954925063:
               message = BufferCodec.readUtf16String( buffer );
               break;
            default:
               // Unrecognized identifiers are passed to addBlock with their declared length rather
               // than failing the read.
               addBlock( buffer, len, ident, initialEntryData );
               break;
         }
         // readBlock runs after every field, known or not, with the field's start position and
         // declared length.
         readBlock( buffer, start, len, ident );
         entryCount++;
      }
      return initialEntryData + 1;
   }

   @Override
   public int getBodySize( ByteBuffer buffer )
   {
      final int initialSize = super.getBodySize( buffer );
      byte nColumns = 0;
      // One byte is reserved for the field count, and its position is passed to writeBlocks
      // together with the final count.
      final int posEntriesLen = reserveByte( buffer );
      // Message and title are written only when non-null, while timestamp and acknowledged are
      // always written, so the count is between 2 and 4.
      if ( message != null )
      {
         nColumns++;
         int len = reserveLengthField( buffer, 954925063 );
         BufferCodec.writeUtf16String( message, buffer );
         patchLength( buffer, len );
      }
      nColumns++;
      int len1 = reserveLengthField( buffer, 25573622 );
      BufferCodec.putLong( timeStamp, buffer );
      patchLength( buffer, len1 );
      if ( title != null )
      {
         nColumns++;
         int len2 = reserveLengthField( buffer, 110371416 );
         BufferCodec.writeUtf16String( title, buffer );
         patchLength( buffer, len2 );
      }
      nColumns++;
      int len3 = reserveLengthField( buffer, 653058492 );
      BufferCodec.putBoolean( acknowledged, buffer );
      patchLength( buffer, len3 );
      writeBlocks( buffer, nColumns, posEntriesLen, initialSize );
      return initialSize + 1;
   }

}
