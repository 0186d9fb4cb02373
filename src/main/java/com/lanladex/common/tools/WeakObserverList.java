package com.lanladex.common.tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps observers through weak references so that registering them does not keep them alive.
 * register queues references under the pending list's lock. forEachLive first merges that queue
 * into the refs array and calls back every object still reachable. It then takes any handoff list,
 * clears it and delivers its strongly held values.
 */
public class WeakObserverList {

	private WeakReference [] refs=new WeakReference[0];
	private ArrayList handoff;
	private ArrayList pending=new ArrayList();
	
	public void register(Object o)
	{
		synchronized (pending) {
			// Once ten or more references are queued, cleared ones are removed before the new one
			// is added.
			if (pending.size()>=10) {
				//cleanup of gone references
				for (Iterator it=pending.iterator();it.hasNext();) {
					WeakReference ref=(WeakReference) it.next();
					if (ref.get()==null) it.remove();
				}
			}
			pending.add(new WeakReference(o));
		}
	}
	
	public void forEachLive(ValueCallback cb)
	{
		flushPending();
		
		final WeakReference refs[]=this.refs;
		final int refsLen=refs.length;
		for (int i=0;i<refsLen;i++) {
			WeakReference ref=refs[i];
			if (ref==null) continue;
			Object value=ref.get();
			if (value==null) continue;
			cb.accept(value);
		}
		
		final ArrayList handoff;
		synchronized (this) {
			handoff=this.handoff;
			this.handoff=null; //GC
		}
		if (handoff!=null) {
			for (Object value:handoff) {
				cb.accept(value);
			}
		}
		
	}

	private void flushPending() {
		synchronized (pending) {
			int pLen=pending.size();
			// A new, larger array is built and then swapped in, so a loop already running over the
			// previous refs array is not affected.
			WeakReference n[]=new WeakReference[refs.length+pLen];
			int m=refs.length;
			System.arraycopy(refs, 0, n, 0, refs.length);
			for (WeakReference ref: (ArrayList<WeakReference>)pending)
			{
				n[m++]=ref;
			}
			pending.clear(); //GC
			refs=n;
		}	
		
	}

}
