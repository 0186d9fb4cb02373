/*
 * Container that keeps a reference to the recent-items context that created it.
 */
package recent;

import com.lanladex.service.model.container.ContainerBase;

import java.util.ArrayList;

class RecentItemsContainer extends ContainerBase
{

   final RecentItemsContext owner;

   RecentItemsContainer( RecentItemsContext owner, String text, ArrayList children, boolean hasControlCommands )
   {
      super( text, children, hasControlCommands );
      this.owner = owner;
   }

}
