/*
 * Periodically rebuilds an array of AutoSyncFolder items from the owner's key table, first after a
 * delay and then every twenty minutes, by rescheduling itself at the end of each run.
 */
package client.tasks;

import app.backup.BackupManager;
import app.backup.KeyKeyList;
import app.scheduling.Scheduler;

import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.AutoSyncFolder;

public class ItemRefreshTask implements Runnable
{
	private BackupManager owner;
	private AutoSyncFolder[] items;
	
	public ItemRefreshTask(BackupManager owner)
	{
		this.owner=owner;
		//first refresh after three minutes
		Scheduler.schedulePatient(180000L, this);
	}
	
	public void run()
	{
		// A null key table leaves the previous array in place, but the next run is still
		// scheduled.
		KeyKeyList ts=owner.getKeyTable();
		if(ts!=null){
			items=new AutoSyncFolder[ts.getKeys().length];
			for(int i=0;i<items.length;i++){
				// Resolves each key through the model, keeping the key table's order.
				items[i]=(AutoSyncFolder) ItemModel.getInstance().getItemInfoByKeyKey(ts.getKeys()[i]);
			}
		}
		//refresh only once every 20 minutes
		Scheduler.schedulePatient(1200000L, this);		
	}
}
