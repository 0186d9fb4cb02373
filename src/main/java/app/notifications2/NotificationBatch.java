/*
 * Groups action subjects by their owner key, then asks ServiceLocator to reload the subjects of
 * each owner.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.notifications.data.Action;

import services.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationBatch {

	private HashMap elementLists;
	
	public NotificationBatch()
	{
		this.elementLists = new HashMap();
	}
	
	public void addElement(Action action)
	{
		// A list is created the first time an owner appears; the same subject can be added more
		// than once.
		ArrayList al = (ArrayList)this.elementLists.get(action.getOwner());
		if (al == null)
		{
			al = new ArrayList();
			this.elementLists.put(action.getOwner(), al);
		}
		al.add(action.getSubject());
	}
	
	public void refresh()
	{
		for (Iterator iter = elementLists.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry e = (Map.Entry)iter.next();
			
			// Owners with 100 or more subjects are skipped, so a list of 99 is reloaded but a list
			// of 100 is not.
			if (((ArrayList)e.getValue()).size() < 100)
			{
				
				ServiceLocator.reload((ElementKey)e.getKey(), (ArrayList)e.getValue(), null, false);
			}
		}
		
	}
	
}
