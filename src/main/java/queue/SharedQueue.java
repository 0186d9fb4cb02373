/*
 * Process-wide EventQueue singleton backed by a ConcurrentLinkedQueue, so pages can be added from
 * several threads at once. Its iterator is weakly consistent and does not throw on concurrent
 * changes.
 */
package queue;

import status.page.Page;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SharedQueue implements EventQueue
{
   
   private static final EventQueue INSTANCE = new SharedQueue();
   
   public static EventQueue getInstance()
   {
      return INSTANCE;
   }
      
   private final ConcurrentLinkedQueue items = new ConcurrentLinkedQueue();
      
   public boolean enqueue( Page page )
   {
      return items.add( page );
   }

   public Iterator iterator()
   {
      return items.iterator();
   }


}
