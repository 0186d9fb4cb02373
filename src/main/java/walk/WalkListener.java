/*
 * Callbacks through which a TreeWalker reports each found item, link and comment, each failed
 * load, and the end of a walk.
 */
package walk;

import app.element.ContainerElement;
import app.element.Element;
import app.element2.Comment;

import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.domain.meta.exception.ElementException;

public interface WalkListener {
    void notifyProblem(ElementException ex);

    void notifyFoundItem(Element item);

    void notifyFoundLink(OwnedPayloadRecord link, ContainerElement source);

    void notifyFoundComment(Element item, Comment comment);

    void notifyFinished();


}
