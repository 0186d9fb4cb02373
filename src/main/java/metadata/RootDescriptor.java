/*
 * Top of the descriptor tree, with seven FileDescriptor children and an enabled flag. toBytes
 * writes seven descriptors, then the size via writeSize, then one enabled byte. readRoot reads
 * seven descriptors, a long size and a byte in that order. The default constructor builds seven
 * empty directory descriptors with size 0 and leaves the root disabled.
 */
package metadata;

import com.lanladex.common.publik.FanoutNode;

import java.nio.ByteBuffer;

/**
 * Wrapper element which represents the top level of the tree structure
 */
public class RootDescriptor extends FanoutNode {

   /**
    * Whether this root is enabled
    */
   private boolean enabled;

   public RootDescriptor(FileDescriptor[] roots, long allElements, boolean enabled) {
      super(roots, allElements);
      this.enabled = enabled;
   }

   /**
    * Create new empty root descriptor
    */
   public RootDescriptor() {
      super(createDefaultRoots(), 0);
      this.enabled = false;
   }

   /**
    * Produce fanout of empty file descriptors
    */
   private static FileDescriptor[] createDefaultRoots() {
      FileDescriptor[] roots = new FileDescriptor[7];
      for (int i = 0; i < roots.length; i++) {
         roots[i] = new FileDescriptor(new WeightedEntry[0], true, 0, false, false);
      }
      return roots;
   }

   public void toBytes(ByteBuffer dest) {
      for (int i = 0; i < 7; i++) {
         // A null child is written as an empty descriptor, so the output always holds seven
         // descriptors for readRoot to read.
         if (this.children[i] == null) {
            new FileDescriptor(new WeightedEntry[0], true, 0, false, false).toBytes(dest);
         } else {
            this.children[i].toBytes(dest);
         }
      }
      this.writeSize(dest);
      if (enabled) {
         dest.put((byte) 1);
      } else {
         dest.put((byte) 0);
      }
   }

   public static RootDescriptor readRoot(ByteBuffer in) {
      FileDescriptor[] roots = new FileDescriptor[7];
      for (int i = 0; i < roots.length; i++) {
         roots[i] = FileDescriptor.readDescriptor(in);
      }
      long size = in.getLong();
      // Any byte other than 1 reads as disabled.
      boolean enabled = in.get() == 1 ? true : false;
      return new RootDescriptor(roots, size, enabled);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

}
