package app.retry;

/**
 * Class to store a counter.
 */
public class Counter {

  private int count;
  private int initialValue;
  
  /**
   * Default constructor.
   */
  public Counter() {
    initialValue = 0;
    // Starts at 1 so the count includes the entry that created it. Each copy that shares it adds
    // one.
    count = 1;
  }

  /**
   * Increment the counter.
   */
  public void increment() {
    this.count = this.count + 1;
  }
}
