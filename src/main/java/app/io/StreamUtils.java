package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for reading and copying streams. None of these methods closes the streams passed
 * in.
 */
public final class StreamUtils {

  /**
   * Chunk size used by copy(). Each read asks for at most this many bytes.
   */
  private static int BUFFER_SIZE = 512;

  /**
   * Returns all of the bytes from the current input stream.
   *
   * @return A byte array containing the entire stream.
   * @throws IOException if an I/O error occurs.
   */
  public static byte[] readAllBytes(InputStream stream) throws IOException {
    // Grows in memory until the source reports end of stream, so the whole stream must fit on the
    // heap.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    copy(stream, baos);
    return baos.toByteArray();
  }

  /**
   * Reads a sequence of bytes from the stream into an array. This method blocks until all bytes
   * are read, or the end of the stream is reached.
   *
   * @param buffer A byte array to read into.
   * @return The number of bytes read
   */
  public static int readFully(InputStream stream, byte[] buffer) throws IOException {
    return readFully(stream, buffer, 0, buffer.length);
  }

  /**
   * Reads at most length bytes from the stream into an array. This method blocks until all bytes
   * are read, or the end of the stream is reached.
   *
   * @param buffer A byte array to read into.
   * @param offset The offset in buffer to place read bytes at.
   * @param length Maximum amount of bytes to read.
   * @return The number of bytes read
   */
  public static int readFully(InputStream stream, byte[] buffer, int offset, int length)
      throws IOException {
    int total = 0;
    // readNow starts at 0, so the first pass adds nothing. The loop stops once length bytes are in
    // or the stream ends. For example, length 10 on a stream holding 4 bytes returns 4.
    for (int readNow = 0; total < length; total += readNow) {
      readNow = stream.read(buffer, offset + total, length - total);
      // A negative result means end of stream. Breaking before the loop adds readNow keeps total
      // from dropping.
      if (readNow < 0) {
        break;
      }
    }
    return total;
  }

  /**
   * Copies the contents of a source stream into a target stream. This method pulls data from the
   * input stream and writes it to the output stream.
   *
   * @param source The source stream.
   * @param target The target stream.
   */
  public static void copy(InputStream source, OutputStream target) throws IOException {
    byte[] buf = new byte[BUFFER_SIZE];
    int length;
    // Only -1 ends the loop. With a non-empty buffer, each read returns at least one byte or
    // reports end of stream.
    while ((length = source.read(buf, 0, buf.length)) >= 0) {
      target.write(buf, 0, length);
    }
  }
}
