package core;

import app.content2.ContentService;
import app.transfer.model.JobRegistry;

import com.lanladex.domain.identity.IdentityService;

import pool.TransferPool;
import services.ServiceLocator;

/**
 * Short ways to the services the application uses most.
 */
public class Services {

	/**
	 * The content jobs, running and pending.
	 */
	public static JobRegistry getJobs() {
		return ServiceLocator.lookup(ContentService.class).getNodeIndex();
	}

	public static IdentityService getUserManager() {
		return ServiceLocator.getIdentity();
	}

	/**
	 * The pool of transfers, with its queue.
	 */
	public static TransferPool getTransfers() {
		return ServiceLocator.lookup(ContentService.class).getTransferPool();
	}
}
