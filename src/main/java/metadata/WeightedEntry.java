/*
 * An IndexEntry carrying a double weight, serialized after the base fields. Entries with higher
 * weight sort first, and equal weights fall back to IndexEntry ordering. equals is defined through
 * compareTo, so two entries are equal only when their weights match and the base comparison
 * returns 0.
 */
package metadata;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.publik.IndexEntry;
import com.lanladex.common.publik.ItemCounters;

import java.nio.ByteBuffer;
import java.util.Comparator;

public class WeightedEntry extends IndexEntry {

   /**
    * How relevant is this element; higher weights sort first
    */
   private double weight;

   private final static Comparator ORDER_COMPARATOR = new ItemComparator();

   public WeightedEntry(ElementLink link, ItemCounters wi, int size, int overhead, double weight) {
      super(link, wi, size, overhead);
      this.weight = weight;
   }

   public double getWeight() {
      return this.weight;
   }

   @Override
   public void toBytes(ByteBuffer dest) {
      super.writeTo(dest);
      dest.putDouble(this.weight);
   }

   public static WeightedEntry readEntry(ByteBuffer in) {
      // Reads the link, the counters, two ints for size and overhead, and then the weight, in this
      // order.
      ElementLink link = ElementLink.read(in);
      ItemCounters wi = ItemCounters.read(in);
      int size = in.getInt();
      int overhead = in.getInt();
      double weight = in.getDouble();
      return new WeightedEntry(link, wi, size, overhead, weight);
   }

   @Override
   public int compareTo(Object o) {

      WeightedEntry we = (WeightedEntry) o;
      double w2 = we.getWeight();

      if (this.weight == w2) {
         return super.compareTo(o);
      }
      // With this weight at 0.5 and the other at 2.0, this returns 1, so this entry sorts after
      // the heavier one.
      return w2 > this.weight ? 1 : -1;
   }

   @Override
   public boolean equals(Object o) {

      if (o instanceof WeightedEntry) {

         if (this.compareTo(o) == 0) {
            return true;
         }
         return false;
      }
      return false;
   }

   @Override
   public int hashCode() {
      // The weight is truncated to an int, so weights 0.2 and 0.9 both add 0 to the base hash.
      return super.hashCode() + (int) this.weight;
   }

}
