/*
 * Placeholder item for a friend invitation, with no element behind it. Name, date and inviter key
 * come from the FriendInvitation, and the parent is always the model's root item. Calls that need
 * the element or its events fail: getElement always throws ItemAlwaysEmptyException, and the
 * listener callbacks throw UnsupportedOperationException.
 */
package com.lanladex.service.model.item.obtained;

import app.contacts.EmailContact;
import app.element.Element;
import meta.element.MetaElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.domain.meta.elements.structure.fields.FriendInvitation;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.service.model.ItemAlwaysEmptyException;
import com.lanladex.service.model.ItemModel;

public class StubItem extends BaseItem {

	private FriendInvitation element;
	private ElementKey elementKey;

	public StubItem(ElementKey elementKey, FriendInvitation element) {
		this.elementKey = elementKey;
		this.element = element;
	}

	@Override
	public boolean isPlaceholder() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	public boolean hasLinkTarget() {
		if (getLinkTarget() != null)
			return true;

		return false;
	}

	@Override
	public FileName getNameData() {
		// Uses the identifier of the inviter's e-mail record when one exists, else the inviter's
		// name.
		return FileName.fromAnyName(hasLinkTarget() ? getLinkTarget().getIdentifier() : element.getInviter().getName());
	}

	public EmailContact getLinkTarget() {
		return element.getInviter().getEmailRecord();
	}

	@Override
	public ContainerItem getParentItem() {
		return ItemModel.getRootItem();
	}

	public ElementKey getInviterKey() {
		return element.getInviter().getAccountKey();
	}

	@Override
	public ElementKey getKey() {
		return elementKey;
	}

	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Element getElement() {
		// Throws the checked ItemAlwaysEmptyException through an unchecked signature, so callers
		// of getElement receive it even though the override does not declare it.
		throw sneakyThrow(new ItemAlwaysEmptyException());
	}

	public boolean isDeleted() {
		return false;
	}

	public boolean isShared() {
		return false;
	}

	@Override
	public void onError(ElementException e) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onElementAvailable(MetaElement element) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onElementEvent(Element element, EEventType eventType, Object subject) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getLastModified() {
		return element.getDate();
	}

	// throws the given exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T lets the compiler accept the throw without a throws clause for
		// the checked type.
		throw (T) thrown;
	}

}
