package action;

/**
 * Base of the element actions that are plain objects; subclasses give the steps they do.
 */
public abstract class ElementActionBase implements ElementAction {
}
