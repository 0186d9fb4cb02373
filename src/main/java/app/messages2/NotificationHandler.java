/*
 * Message base whose subclasses process a FileElement with a boolean flag.
 */
package app.messages2;

import app.element.FileElement;

public abstract class NotificationHandler extends BaseMessage {
  
  public NotificationHandler() {
  }
  
  public abstract void handle(FileElement element, boolean flag);
}
