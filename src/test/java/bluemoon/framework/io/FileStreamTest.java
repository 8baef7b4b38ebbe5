/*
 * Checks FileStream's seek and read over a 400 000-byte file whose bytes vary with position, so a
 * read from a wrong offset shows up as wrong bytes. The read offsets sit around multiples of 131
 * 072 bytes. copyFile is checked byte for byte.
 */
package bluemoon.framework.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

public class FileStreamTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final int SIZE = 400000;

	private byte[] content() {
		byte[] data = new byte[SIZE];
		for (int i = 0; i < SIZE; i++)
			data[i] = (byte) (i * 7 + i / 251);
		return data;
	}

	/**
	 * Seeks to pos, reads into a 10-byte buffer, and checks both the count returned and that many
	 * bytes against the source at pos.
	 */
	private void assertReads(FileStream stream, byte[] data, long pos, int expected) throws Exception {
		byte[] buffer = new byte[10];
		stream.seek(pos);
		assertEquals("count at " + pos, expected, stream.read(buffer));
		assertArrayEquals("bytes at " + pos, Arrays.copyOfRange(data, (int) pos, (int) pos + expected),
				Arrays.copyOf(buffer, expected));
	}

	@Test
	public void readsTheFilesBytesAtAnyPositionAcrossWindowsBothWays() throws Exception {
		byte[] data = content();
		File file = folder.newFile("data.bin");
		Files.write(file.toPath(), data);
		FileStream stream = new FileStream(file.getPath());
		assertEquals(SIZE, stream.getSize());

		assertReads(stream, data, 0, 10);
		// 131 068 + 10 straddles 131 072, with 4 bytes before it and 6 after.
		assertReads(stream, data, 131068, 10);   // across the first window's end
		assertReads(stream, data, 393216, 10);   // the last window, skipping one
		assertReads(stream, data, 131072, 10);   // back to a window boundary
		assertReads(stream, data, 5, 10);        // back to the first window
		assertReads(stream, data, 262150, 10);   // forward over a window
		// Only 5 of the 10 requested bytes remain at 399 995. At SIZE itself the read returns 0.
		assertReads(stream, data, 399995, 5);    // the file's end
		assertReads(stream, data, SIZE, 0);
		stream.close();

		String missing = new File(folder.getRoot(), "missing.bin").getPath();
		// Opening a path that doesn't exist fails in the constructor.
		assertThrows(FileNotFoundException.class, () -> new FileStream(missing));
	}

	@Test
	public void copyFileCopiesEveryByte() throws Exception {
		byte[] data = content();
		File file = folder.newFile("data.bin");
		Files.write(file.toPath(), data);
		File copy = new File(folder.getRoot(), "copy.bin");
		FileStream.copyFile(file.getPath(), copy.getPath());
		assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
	}
}
