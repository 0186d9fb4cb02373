/*
 * Stemmer contract: setCurrent loads a word, stem transforms it, and getCurrent returns the
 * result.
 */
package snowball;

public interface SnowballStemmer {
    public boolean stem();
    public void setCurrent(String value);
    public String getCurrent();
}
