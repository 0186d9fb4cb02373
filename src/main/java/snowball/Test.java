/*
 * Runs one word through the German, English and French Snowball stemmers and prints each result.
 * Each stemmer gets its own instance and is given the word with setCurrent before stem, since
 * getCurrent returns the buffer as left by stemming.
 */
package snowball;

import org.tartarus.snowball.ext.englishStemmer;
import org.tartarus.snowball.ext.frenchStemmer;
import org.tartarus.snowball.ext.germanStemmer;

public class Test {
    public static void main(String[] args) {
        String word = new String("brûler");
        System.out.println("Word: " + word);

        germanStemmer gerStemmer = new germanStemmer();
        gerStemmer.setCurrent(word);
        gerStemmer.stem();
        System.out.println("German stemmed: " + gerStemmer.getCurrent());

        englishStemmer engStemmer = new englishStemmer();
        engStemmer.setCurrent(word);
        engStemmer.stem();
        System.out.println("English stemmed: " + engStemmer.getCurrent());

        frenchStemmer frStemmer = new frenchStemmer();
        frStemmer.setCurrent(word);
        frStemmer.stem();
        System.out.println("French stemmed: " + frStemmer.getCurrent());
    }
}
