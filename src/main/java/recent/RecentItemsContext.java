/*
 * Item context that can add a container of recently scored items. At construction it checks the
 * user's view settings and, if recent items should show, requests scores for the item's key from a
 * score server. When a non-empty score list arrives, each score key is linked under the item's key
 * and wrapped. The links are gathered into a new hidden container with a user-specific or general
 * title, and the listener is notified.
 */
package recent;

import application.ClientApplication;
import app.view.ViewState;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.domain.identity.services.score.ScoreRecipient;
import com.lanladex.domain.identity.services.score.ScoreServerSender;
import com.lanladex.service.context.EPerspective;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.container.ContainerBase;
import com.lanladex.service.model.item.obtained.LinkedItem;
import wrappers.LinkWrapper;

import java.util.ArrayList;

public abstract class RecentItemsContext extends ObtainedItemContext implements ScoreRecipient
{

   private ContainerBase recentContainer;

   public RecentItemsContext( LinkedItem linkedItem, EPerspective perspective, EScope scope )
   {
      super( linkedItem, perspective, scope );
      initRecentItems( linkedItem.getKey() );
   }


   private void initRecentItems( ElementKey key )
   {
      if ( shouldShowRecent( key ) )
         new ScoreServerSender( true ).requestScores( this, key, 50 );
   }


   private boolean shouldShowRecent( ElementKey key )
   {
      // Group keys follow the expanded setting and other keys the selected setting. With nobody
      // logged in, only group keys show recent items.
      try
      {
         ViewState viewState = ClientApplication.getLoggedInUser().getDialogSettings();
         if ( key.isGroupType() )
            return viewState.isExpanded();
         return viewState.isSelected();
      }
      catch ( NotLoggedInModelException e )
      {
         //if not logged in, show recent items for groups only
         return key.isGroupType();
      }
   }


   public ContainerBase getRecentContainer()
   {
      // Null until the first non-empty score update arrives.
      return recentContainer;
   }


   public void onScoresChanged( ElementKey[] oldScores, ElementKey[] scores )
   {
      // An empty score array keeps any earlier container and notifies no one.
      if ( scores.length > 0)
      {
         ElementKey parentKey = getObtainedItem().getKey();

         ArrayList links = new ArrayList();
         for ( ElementKey childKey: scores)
         {
            ElementLink link = new ElementLink( parentKey, childKey );
            links.add( new LinkWrapper( getContainer(), link ) );
         }
         String title = getObtainedItem().getKey().isUserType() ? Messages.getString( "RecentItemsContext.RecentlyViewed.User" ) : Messages.getString( "RecentItemsContext.RecentlyViewed" );
         // Each non-empty update replaces the previous container, and the new one starts hidden.
         recentContainer = new RecentItemsContainer( this, title, links, true );
         recentContainer.setVisible( false );
         notifyListener( true );
      }
   }

}
