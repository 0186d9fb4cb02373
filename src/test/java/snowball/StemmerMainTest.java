package snowball;

import static com.lanladex.common.domain.KeyFormsTest.runMain;
import static org.junit.Assert.assertEquals;

/**
 * The stemmers run as the snowball.Test main runs them, its printed output read back.
 */
public class StemmerMainTest {

	@org.junit.Test
	public void mainPrintsEachStemmersStem() {
		assertEquals("Word: br\u00fbler\nGerman stemmed: br\u00fbler\nEnglish stemmed: br\u00fbler\n"
				+ "French stemmed: br\u00fbl\n", runMain(new Runnable() {
					public void run() {
						Test.main(new String[0]);
					}
				}));
	}
}
