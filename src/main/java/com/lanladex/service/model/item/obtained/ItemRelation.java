/*
 * Represents one relation between an element and another party as a notification key. The
 * constructor resolves the source, target and optional owner items through ItemModel and starts a
 * key lookup for an unloaded group target. It then sorts the relation into an ERelationType, and
 * toString prints both names with the relation.
 */
package com.lanladex.service.model.item.obtained;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import notifications.keys.KeyBase;

public class ItemRelation extends KeyBase {

	private LinkedItem sourceItem;
	private LinkedItem targetItem;
	private LinkedItem otherItem;
	private ERelationType relationType;
	private ElementRelation relations;

	public ItemRelation(ElementKey element, ElementRelation relations){
		this.relations = relations;
		sourceItem = (LinkedItem)ItemModel.getInstance().getItemInfoByKeyKey(new KeyKey(element));
		targetItem = (LinkedItem)ItemModel.getInstance().getItemInfoByKeyKey(new KeyKey(relations.getOther(element)));
		// an unresolved group is looked up through its link
		if(targetItem instanceof GroupItem && !targetItem.isLoaded()){
			ElementKey link = relations.getLink(targetItem.getKey());
			if(link != null)new ObtainedKeyListener(this, (GroupItem)targetItem).onKeyReceived(link);
		}
		if(relations.getOwner() != null){
			otherItem = (LinkedItem)ItemModel.getInstance().getItemInfoByKeyKey(new KeyKey(relations.getOwner()));
		}
		// The relation type depends on which side is a group: if the element is a group, it is a
		// join acceptance or request; if only the other side is, it is membership accepted or
		// invited; if neither is, it is friendship accepted or requested. isConnectedToWanting
		// picks the accepted variant.
		if(element.isGroupType()){
			relationType = relations.isConnectedToWanting(element) ? ERelationType.SOME_GUY_HAS_ACCEPTED_A_GROUP_INVITATION : ERelationType.SOME_GUY_WANTS_TO_JOIN_A_GROUP;
		}else{
			if(relations.getOther(element).isGroupType()){
				relationType = relations.isConnectedToWanting(element) ? ERelationType.YOUR_MEMBER_REQUEST_HAS_BEEN_ACCEPTED : ERelationType.YOU_HAVE_BEEN_INVITED_TO_A_GROUP;
			}else{
				relationType = relations.isConnectedToWanting(element) ? ERelationType.OTHER_IS_NOW_YOUR_FRIEND : ERelationType.OTHER_WANTS_TO_BE_FRIENDS;
			}
		}
	}

	@Override
	public String toString(){
		// Names may not be loadable yet, in which case "..." is returned instead.
		try {
			return sourceItem.getNameString()+" to "+targetItem.getNameString()+": "+relations;
		} catch (ItemEmptyException e) {
			return "...";
		}
	}
}
