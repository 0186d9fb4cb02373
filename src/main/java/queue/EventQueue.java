/*
 * Queue of status pages that supports appending and iteration.
 */
package queue;

import status.page.Page;

import java.util.Iterator;

public interface EventQueue
{

   boolean enqueue( Page page );
   
   Iterator iterator();
}
