package app.relation;

import java.util.HashMap;

/**
 * What a walk over a group's elements found, keyed by element key: the permission reference per
 * source, the clearances of later references to the same source, the users' sync states and the
 * references that still carry clearances.
 */
public class DetailState
{
   final HashMap permissionRefs;
   final HashMap pendingClearances;
   final HashMap syncStates;
   final HashMap leftoverClearances;

   public DetailState()
   {
      this(new HashMap(), new HashMap(), new HashMap(), new HashMap());
   }

   /**
    * Fills the given maps instead of own ones.
    */
   public DetailState(HashMap permissionRefs, HashMap pendingClearances, HashMap syncStates, HashMap leftoverClearances)
   {
      this.permissionRefs = permissionRefs;
      this.pendingClearances = pendingClearances;
      this.syncStates = syncStates;
      this.leftoverClearances = leftoverClearances;
   }
}
