/*
 * Marks an object that can report whether its work is done.
 */
package transaction3;

public abstract interface Completable
{
  public abstract boolean isDone();
}
