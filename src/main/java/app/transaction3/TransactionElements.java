package app.transaction3;

import fetch.ElementResolver;
import meta.element.MetaElement;

/**
 * 
 * anything that can hold transaction elements
 *
 */
public interface TransactionElements extends ElementResolver
{
  /**
   * @return array of elements that are stored in this transaction
   */
  public MetaElement[] getOwnElements();
  /**
   * add an element to this transaction
   * @param element element to add
   */
  public void addElement(MetaElement element);
}
