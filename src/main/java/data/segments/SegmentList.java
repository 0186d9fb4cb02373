/*
 * Keeps segments built from SegmentRecords in their given order and answers position queries over
 * them. findSegment returns the first segment containing a position, distanceTo the smallest gap
 * to a containing or later segment, totalSize the summed lengths and maxEnd the highest end.
 */
package data.segments;

import java.util.ArrayList;
import java.util.Iterator;

public class SegmentList implements Cloneable {
	private ArrayList segments;

	public SegmentList(SegmentRecord... a) {
		this.segments = new ArrayList();
		for (SegmentRecord r : a)
			segments.add(r.toSegment());
	}

	public long distanceTo(long position) {
		long ret = Long.MAX_VALUE;
		for (Segment s : (ArrayList<Segment>) segments)
			ret = Math.min(ret, s.distanceTo(position));
		return ret;
	}

	public Segment findSegment(long position) {
		for (int i = 0; i < segments.size(); i++) {
			Segment s = (Segment) segments.get(i);
			if (s.remainingFrom(position) > 0)
				return s;
		}
		return null;
	}

	public long totalSize() {
		long ret = 0;
		for (Iterator i = segments.iterator(); i.hasNext();) {
			Segment s = (Segment) i.next();
			ret += s.size();
		}
		return ret;
	}

	/**
	 * Returns 0 for an empty list.
	 */
	public long maxEnd() {
		long ret = 0;
		for (Segment s : (ArrayList<Segment>) segments)
			if (s.getEnd() > ret)
				ret = s.getEnd();
		return ret;
	}
}
