package com.lanladex.domain.content.remote.download.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.NodeId;

import fragments.FragmentInfo;

/**
 * A transfer tells its listener when its state changes.
 */
public class ServerTransferTest
{
	@Test
	public void endingATransferNotifiesTheListener()
	{
		ServerTransfer transfer = new ServerTransfer(null, new TransferStats(new FragmentationParameters(1000000)),
				null, new FragmentInfo((short) 0, null, null, true, null, false));
		transfer.transferState = ServerTransferState.TRANSFERRING;
		final int[] changes = new int[1];
		transfer.setListener(new TransferCallback() {
			public void notifyChanged() {
				changes[0]++;
			}
			public void notifyNodeStarted(NodeId id) {
			}
			public void notifyNodeProgress(NodeId id) {
			}
		});

		assertTrue(transfer.endRequest());

		assertEquals(1, changes[0]);
	}
}
