package snowball;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The stemmers run as the snowball.Test main runs them, its printed output read back.
 */
public class StemmerMainTest {

	@org.junit.Test
	public void mainPrintsEachStemmersStem() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String n = System.lineSeparator();
		assertEquals("Word: br\u00fbler\nGerman stemmed: br\u00fbler\nEnglish stemmed: br\u00fbler\n"
				+ "French stemmed: br\u00fbl\n", out.toString("UTF-8").replace(n, "\n"));
	}
}
