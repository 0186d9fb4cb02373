/*
 * Holds a login name, password and remember flag as an encrypted serial object, saved to and
 * loaded from the application's default user file. The constructor and unlock both use the key
 * from getKey, so a saved file can be decrypted on load. Loading registers serializers,
 * deserializes, then unlocks; any failure reports the error, deletes the file and yields null. On
 * write all three fields go into the extra (encrypted) buffer while the plain data buffer gets an
 * empty field count.
 */
package com.lanladex.domain.identity.users;

import com.lanladex.common.compiler.serialization.EncryptedElement;
import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.compiler.serialization.UnlockFailedException;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import cipher.SymmetricKey;
import app.logging.ErrorReporter;
import app.registry.SerializerRegistry;
import app.settings.AppDirectories;
import io.bytes.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LocalCredentials extends EncryptedElement
{
  private String name;
  private String password;
  private boolean remember;
  
  public LocalCredentials( String name, String password, boolean remember )
  {
    super( getKey() );
    this.name = name;
    this.password = password;
    this.remember = remember;
  }
  
  public void setRemember( boolean b )
  {
    remember = b;
    // Turning remembering off drops the password, and getExtraSize then omits its block, so the
    // next save stores no password.
    if( ! remember )
      password = null;
  }
  
  public static void save( LocalCredentials lc )
  {    
    try
    {
      File f = AppDirectories.getInstance().getDefaultUserPath();
      // The stream is closed in finally even if writing throws; an IOException is only reported,
      // so callers get no signal that saving failed.
      FileOutputStream fos = new FileOutputStream( f );
      try
      {
        IoUtils.writeBytes( ObjectSerializer.INSTANCE.serialize( lc ), fos );
      }
      finally
      {
        fos.close();
      }
    }
    catch( IOException e )
    {
      ErrorReporter.reportError( e );
    }
  }

  public static LocalCredentials loadDefault()
  {
    File f = AppDirectories.getInstance().getDefaultUserPath();
    return load( f );
  }
    
  public static LocalCredentials load( File f )
  {
    // Serializers are registered before deserializing so the stored type can be resolved.
    SerializerRegistry.register();
    
    if( f.exists() )
    {
      try
      {
        byte[] data = IoUtils.readAllBytesAndClose( new FileInputStream( f ) );
        LocalCredentials lc = (LocalCredentials) ObjectSerializer.INSTANCE.deserialize( data );
        lc.unlock();
        return lc;
      }
      catch( Exception e )
      {
        // Any failure, including a wrong cast or a failed unlock, deletes the file so the next
        // load starts without it.
        ErrorReporter.reportError( e );
        f.delete();
        return null;
      }
    }
    // A missing file yields null, the same as a failed load, so callers must handle null.
    return null;
  }
  

  private static SymmetricKey getKey()
  {
    // placeholder key material, 18 bytes
    byte[] keyData =
    {
      1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    // Built fresh on every call from the same bytes, so encryption in the constructor and
    // decryption in unlock use matching keys.
    return SymmetricKey.readKey( ByteBuffer.wrap( keyData ) );
  }
  
  public void unlock()
  {
    try
    {
      // unlock3 throws both exceptions without declaring them
      if( false ) throw (UnlockFailedException) null;
      if( false ) throw (InvalidKeyButAlreadyUnlockedException) null;
      unlock3( getKey() );
    }
    catch( UnlockFailedException e )
    {
      // A failed unlock surfaces as an unchecked ApplicationRuntimeException.
      throw new ApplicationRuntimeException( e );
    }
    catch( InvalidKeyButAlreadyUnlockedException e )
    {
      // Being already unlocked counts as success; the assertion only checks that the content is
      // readable.
      assert isReadable();
      // ok
    }
  }

  @Override
  public short getType()
  {
    return 305;
  }

  /**
   * Leaves all fields unset; getSizeHint fills them from data.
   */
  public LocalCredentials()
  {
  }

  @Override
  public int getSizeHint( ByteBuffer data )
  {
    final int startPos = super.getSizeHint( data );

    byte fieldCount = data.get();
    for( int i = 0; i < fieldCount; i++ )
    {
      int tagSize = BufferCodec.readSerialized( data );
      final int tagId = data.getInt();
      final int blockOffset = data.position();

      switch( tagId )
      {
        case 3373707:
        {
          name = BufferCodec.readUtf16String( data );
          break;
        }

        case 1216985755:
        {
          password = BufferCodec.readUtf16String( data );
          break;
        }

        case 1643599610:
        {
          remember = BufferCodec.readBoolean( data );
          break;
        }
        default:
          // Unknown tags are kept via addBlock so they can be written again.
          addBlock( data, tagSize, tagId, startPos );
      }

      readBlock( data, blockOffset, tagSize, tagId );
    }

    return startPos + 1;
  }

  @Override
  public int getExtraSize( ByteBuffer data, ByteBuffer extra )
  {
    final int startPos = super.getExtraSize( data, extra );

    byte fb = 0;

    final int fbPos = reserveByte( data );
    final int flagPos = reserveFlagByte( extra );

    // remember is always written, name and password only when non-null, so the encrypted count
    // ranges from 1 to 3.
    fb++;
    {
      int fPos = reserveLengthField( extra, 1643599610 );
      {
        BufferCodec.putBoolean( remember, extra );
      }
      patchLength( extra, fPos );
    }

    if( name != null )
    {
      fb++;
      int fPos = reserveLengthField( extra, 3373707 );
      {
        BufferCodec.writeUtf16String( name, extra );
      }
      patchLength( extra, fPos );
    }

    if( password != null )
    {
      fb++;
      int fPos = reserveLengthField( extra, 1216985755 );
      {
        BufferCodec.writeUtf16String( password, extra );
      }
      patchLength( extra, fPos );
    }

    // The plain buffer receives a count of 0, so none of these fields appear outside the encrypted
    // part.
    writeBlocks( data, (byte) 0, fbPos, startPos );
    writeEncryptedBlocks( extra, fb, flagPos, startPos );

    return startPos + 1;
  }

  @Override
  protected int[] getEncryptedIndexes()
  {
    return new int[] { 17 };
  }

}
