/*
 * Runnable that loads the target container with its own crypto context, reporting to an
 * ItemVersionListener bound to this runner and the captured version count.
 */
package com.lanladex.service.model.item.obtained;

import app.element.ContainerElement;

class CallbackRunner implements Runnable {
	final ContainerItem owner;
	private final ContainerElement target;
	private final int versionCount;

	CallbackRunner(ContainerItem owner, ContainerElement target,
			int versionCount) {
		this.owner = owner;
		this.target = target;
		this.versionCount = versionCount;
	}

	public void run() {
		target.load(target.getCryptoContext(), new ItemVersionListener(
				this, versionCount));
	}
}
