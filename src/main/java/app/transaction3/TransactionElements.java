package app.transaction3;

import com.lanladex.common.domain.KeyKey;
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
  /**
   * @param key user and element key of the element
   * @return the element as this transaction sees it
   */
  public default MetaElement getElement(KeyKey key)
  {
    return findElement(key);
  }
}
