/*
 * Checked exception type with no state beyond its serialVersionUID.
 */
package com.lanladex.domain.identity.services.score;

public class ScoreDisposedException extends Exception
{
   private static final long serialVersionUID = 1L;
}
