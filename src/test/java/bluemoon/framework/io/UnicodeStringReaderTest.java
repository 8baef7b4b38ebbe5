/*
 * Pages through a UTF-16LE text file with UnicodeStringReader, using a font measure of 6 px per
 * character and 10 px per line in a 60×30 area, so a page holds three screen lines. Five text
 * lines of the form "Ln abn cdn efn" each wrap into two screen lines, and "end" takes one, for
 * eleven in all, listed in lines. The tests compare each returned page against that list. They
 * move by page and by line, mix the two, and check that moves stop at both ends of the file. The
 * line-read listener records each trimmed line tagged by its lastLine flag.
 */
package bluemoon.framework.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnicodeStringReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The screen lines of the file, in order: each text line wraps into two, but the short last one. */
	private final List<String> lines = new ArrayList<String>();
	/**
	 * Holds the listener's records, each ending in " v" when lastLine was true and " ^" otherwise.
	 */
	private final List<String> called = new ArrayList<String>();
	private UnicodeStringReader reader;

	@Before
	public void openFile() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int n = 1; n <= 5; n++) {
			// Lines end in CR LF, which the reader must drop from the text it shows.
			text.append("L" + n + " ab" + n + " cd" + n + " ef" + n + "\r\n");
			lines.add("L" + n + " ab" + n);
			lines.add("cd" + n + " ef" + n);
		}
		text.append("end\r\n");
		lines.add("end");
		File file = folder.newFile("text.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The FF FE byte order mark marks little-endian UTF-16, matching the UTF_16LE bytes
			// that follow.
			out.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
			out.write(text.toString().getBytes(StandardCharsets.UTF_16LE));
		}
		reader = new UnicodeStringReader(file.getPath(), 60, 30, new IFontMessureAgent() {
			public int getFontHeight() { return 10; }
			public int getStringWidth(String str) { return 6 * str.length(); }
			public int getCharWidth(char ch) { return 6; }
		});
		reader.setLineReadListener(new ILineReaderCallback() {
			public void afterLineRead(String line, boolean lastLine) {
				called.add(line.trim() + (lastLine ? " v" : " ^"));
			}
		});
		reader.open();
	}

	/** The index of the page's first line among the file's lines; fails unless the page shows them in order. */
	private int shown(String[] page) {
		assertEquals(3, page.length);
		// Every screen line's text is distinct, so the first line's index in lines identifies the
		// page.
		int first = lines.indexOf(page[0].trim());
		assertTrue(Arrays.toString(page), first >= 0 && first + 3 <= lines.size());
		for (int i = 0; i < 3; i++)
			assertEquals(Arrays.toString(page), lines.get(first + i), page[i].trim());
		return first;
	}

	@Test
	public void pagesAndLinesShowTheTextInOrder() throws Exception {
		// The first next-page move shows the top of the file rather than skipping past it.
		assertEquals(0, shown(reader.shiftNextPage()));
		assertEquals(3, shown(reader.shiftNextPage()));
		// Line moves shift the page by one screen line each way.
		assertEquals(4, shown(reader.shiftNextLine()));
		assertEquals(5, shown(reader.shiftNextLine()));
		assertEquals(4, shown(reader.shiftPreviousLine()));
		assertEquals(3, shown(reader.shiftPreviousLine()));
		assertEquals(6, shown(reader.shiftNextPage()));
		assertEquals(3, shown(reader.shiftPreviousPage()));
		// Among the reads, the listener saw "L3 ab3" with lastLine true and "cd2 ef2" with it
		// false.
		assertTrue(called.contains("L3 ab3 v"));
		assertTrue(called.contains("cd2 ef2 ^"));
	}

	@Test
	public void lineMovesGoOnFromAPageMove() throws Exception {
		reader.shiftNextPage();
		reader.shiftNextPage();
		reader.shiftNextPage();
		int page = shown(reader.shiftPreviousPage());
		// Pages at 0, 3, 6, then back to 3; the next line continues from there to 4.
		assertEquals(page + 1, shown(reader.shiftNextLine()));
	}

	@Test
	public void previousLineGoesOnFromANextPage() throws Exception {
		reader.shiftNextPage();
		reader.shiftNextPage();
		reader.shiftPreviousLine();
		int page = shown(reader.shiftNextPage());
		// A next page from 2 lands on 5, and the previous line from there gives 4.
		assertEquals(page - 1, shown(reader.shiftPreviousLine()));
	}

	@Test
	public void pageMovesGoOnFromTheLinesShown() throws Exception {
		reader.shiftNextPage();
		assertEquals(3, shown(reader.shiftNextPage()));
		assertEquals(4, shown(reader.shiftNextLine()));
		assertEquals(7, shown(reader.shiftNextPage()));
		assertEquals(6, shown(reader.shiftPreviousLine()));
		assertEquals(3, shown(reader.shiftPreviousPage()));
		assertEquals(2, shown(reader.shiftPreviousLine()));
		assertEquals(5, shown(reader.shiftNextPage()));
		assertEquals(6, shown(reader.shiftNextLine()));
		assertEquals(3, shown(reader.shiftPreviousPage()));
		reader.shiftPreviousLine();
		// From 3, two line moves back reach 1.
		assertEquals(1, shown(reader.shiftPreviousLine()));
		// Only one line lies above: the page starts at the top of the file.
		assertEquals(0, shown(reader.shiftPreviousPage()));
	}

	@Test
	public void movesStopAtTheFilesEnds() throws Exception {
		assertEquals(0, shown(reader.shiftNextPage()));
		assertEquals(0, shown(reader.shiftPreviousPage()));
		assertEquals(0, shown(reader.shiftPreviousLine()));
		for (int i = 0; i < 3; i++)
			reader.shiftNextPage();
		// The file's end falls inside this page: its last two lines, then a blank one.
		List<String> last = Arrays.asList(lines.get(9), lines.get(10), "");
		assertEquals(last, Arrays.asList(reader.shiftNextPage()));
		// Once the end is shown, IsEnd is set, and further forward moves return the same page.
		assertTrue(reader.IsEnd);
		assertEquals(last, Arrays.asList(reader.shiftNextPage()));
		assertEquals(last, Arrays.asList(reader.shiftNextLine()));
	}
}
