package com.lanladex.localsearch.index;

import app.element.ContainerElement;
import app.element.Element;
import app.element2.Comment;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.publik.EFieldWeights;
import com.lanladex.domain.meta.exception.ElementException;

import walk.WalkListener;

/**
 * Feeds what a TreeWalker finds into the buckets of a LocalSearchIndex. A bucket's id is the
 * ordinal of the field in EFieldWeights (0 OWNER to 6 COMMENTS); each word of a field's text is
 * added as a term, in lower case, pointing at the item's link.
 */
public class ItemIndexer implements WalkListener {
	private LocalSearchIndex index;

	public ItemIndexer(LocalSearchIndex index) {
		this.index = index;
	}

	private void addText(String text, ElementLink link, EFieldWeights field) {
		if (text == null || link == null) {
			return;
		}
		PrefixTermIndex bucket = index.getBucket((byte) field.ordinal());
		for (String term : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (term.length() > 0) {
				bucket.add(term, link, field);
			}
		}
	}

	private static String nameOf(FileName name) {
		return name == null ? null : name.getName();
	}

	public void notifyProblem(ElementException ex) {
		// an item that cannot be read is left out of the index
	}

	public void notifyFoundItem(Element item) {
		ElementLink link = item.getSharing();
		addText(nameOf(item.getFileName()), link, item instanceof ContainerElement ? EFieldWeights.FOLDER_NAME : EFieldWeights.NAME);
		addText(item.getDescription(), link, EFieldWeights.DESCRIPTION);
	}

	public void notifyFoundLink(OwnedPayloadRecord link, ContainerElement source) {
		addText(nameOf(link.getPayload()), link, EFieldWeights.NAME);
		addText(nameOf(source.getFileName()), link, EFieldWeights.PATH);
	}

	public void notifyFoundComment(Element item, Comment comment) {
		ElementLink link = item.getSharing();
		addText(comment.getContent(), link, EFieldWeights.COMMENTS);
	}

	public void notifyFinished() {
		index.markCompleted();
	}
}
