/*
 * Pages through a text file of two-byte, low-byte-first characters for display, wrapping each line
 * to a width measured by a font agent and holding one screen of lines. readNextLine and
 * readPreviousLine each produce one wrapped line, forward or backward, from byte offsets kept in
 * shared fields. The shift methods call them to scroll by a line or a page, recording where each
 * shown line starts. Characters are decoded through a lookup table rather than a charset, so
 * anything outside the table shows as '?'. open must be called before any read, and offsets start
 * at 2, so the first two bytes of the file are never shown as text.
 */
package bluemoon.framework.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UnicodeStringReader {
	/**
	 * Set once a forward read hits end of file; shiftNextLine and shiftNextPage then return the
	 * page unchanged until a backward shift clears it.
	 */
	public boolean IsEnd;
	/**
	 * Set by open, by a backward read that passes offset 2, and by shiftNextPage when it reads
	 * from offset 2; while it holds, backward shifts return the page unchanged.
	 */
	public boolean IsStart;
	/**
	 * True when the page was last filled forward, so _firstPos and _lastPos sit at the bottom
	 * line; false after a backward fill, when they sit at the top line. The shift methods use it
	 * to choose between moving the array by one slot and refilling it.
	 */
	private boolean _isReadDown;
	private ILineReaderCallback _readLineCallback;
	/**
	 * Every read seeks this stream first, except readPreviousLineSpecial, which begins reading
	 * wherever the stream stands.
	 */
	private FileStream _reader;
	public String __myTestString= "";

	/**
	 * A line ends once the summed character widths reach ScreenWidth, in whatever units the agent
	 * reports.
	 */
	public int ScreenWidth, ScreenHeight;

	/**
	 * Byte offset where the next forward read begins, which is the end of the line last read
	 * forward; readPreviousLine also sets it to the end of the line it returns.
	 */
	private long _lastPos;

	/**
	 * Offset of the first byte of the shown page; shiftPreviousPage reads backward from it.
	 */
	long _beginPage;
	/**
	 * Byte offset where the line last read starts; readPreviousLine works backward from it. Each
	 * character takes two bytes.
	 */
	private long _firstPos;
	/**
	 * Offset just past the shown page; shiftNextPage reads forward from it.
	 */
	long _endPage;
	private IFontMessureAgent _messureAgent;
	/**
	 * One slot per screen line; a slot is null when a backward read ran out of text above.
	 */
	private String[] _arrayOfStrings;
	// The byte offset where each line of the page starts.
	private long[] _lineStarts;
	private String _fileName;

	/**
	 * Starts every offset at 2 and sizes the page from the font: 480 pixels high with a 20-pixel
	 * font gives 24 lines, the integer quotient. The agent is queried here, so a zero font height
	 * throws ArithmeticException.
	 */
	public UnicodeStringReader(int screenWidth, int screenHeight,
			IFontMessureAgent fontMessureAgent) {

		ScreenWidth = screenWidth;
		ScreenHeight = screenHeight;
		_lastPos = 2;

		_beginPage = 2;

		_firstPos = 2;

		_endPage = 2;

		_messureAgent = fontMessureAgent;

		_arrayOfStrings = new String[screenHeight / getFontHeight()];
		_lineStarts = new long[_arrayOfStrings.length];

		for (int i = 0; i < _arrayOfStrings.length; i++) {
			_arrayOfStrings[i] = "";
		}
	}

	public UnicodeStringReader(String fileName, int screenWidth,
			int screenHeight, IFontMessureAgent fontMessureAgent) {
		this(screenWidth, screenHeight, fontMessureAgent);
		_fileName = fileName;
	}

	public void setLineReadListener(ILineReaderCallback callback) {
		_readLineCallback = callback;
	}

	/**
	 * Must come before any read or size query. With _isReadDown true and _endPage at 2 unless
	 * setLastPosition moved it, the first shiftNextPage reads from there.
	 */
	public void open() throws IOException {
		_reader = new FileStream(_fileName);
		IsStart = true;
		_isReadDown = true;
	}

	public long getFileSize() {
		return _reader.getSize();
	}

	public int getPageSize() {
		return _arrayOfStrings.length;
	}

	/**
	 * Sets where backward reading starts: shiftPreviousPage and readPreviousLine work back from
	 * this offset.
	 */
	public void setFirstPosition(long value) {

		_firstPos = value;
		_beginPage = value;

	}

	public long getFirstPositionOfCurrentPage() {
		return _beginPage;
	}

	public long getLastPositionOfCurrentPage() {
		return _endPage;
	}

	/**
	 * Sets where forward reading resumes; shiftNextPage reads the next page from here, so a saved
	 * offset can be restored.
	 */
	public void setLastPosition(long value) {

		_lastPos = value;
		_endPage = value;


	}

	/**
	 * Reads forward from _lastPos until the summed width reaches ScreenWidth, a line feed is read
	 * or the file ends. The line then ends just after the last space or line feed seen, or, with
	 * none, before the character that reached the width. Example with 10-pixel characters, width
	 * 40, from offset 2 over "ab cd": a, b, space (break at 6), then c brings the width to 40; the
	 * line ends at 8, giving "ab " with _lastPos 8.
	 */
	public String readNextLine() throws IOException {

		// Offsets start at 2, so 0 here means no break point was seen.
		long lastSpaceChar = 0;

		long currentPos = _lastPos;

		_reader.seek(_lastPos);
		int currentWidth = 0;
		byte[] buffer = new byte[2];
		String curStr = "";
		int readCount;
        boolean isEndOfFile=false;

		do {
			readCount = _reader.read(buffer);
			if (readCount > 0) {

				char curChar = getUnicodeChar(buffer);
				curStr = curStr + curChar;
				// A carriage return adds no width but still takes two bytes, so it stays inside
				// the line's span.
				if (curChar == '\r') {
					currentPos += 2;

				} else if (curChar == '\n') {
					// A line feed ends the line at once and is the break point, so the next line
					// starts after it.
					lastSpaceChar = currentPos;
					currentPos += 2;

					break;
				} else if (curChar == ' ') {
					lastSpaceChar = currentPos;
					currentWidth += getCharWidth(curChar);
					currentPos += 2;
				} else {
					currentWidth += getCharWidth(curChar);
					currentPos += 2;
				}
			} else {
				// The line keeps everything read before the end, and IsEnd is set even when some
				// characters came first.
				lastSpaceChar = currentPos;
				isEndOfFile=true;
				IsEnd = true;
			}

		} while (currentWidth < ScreenWidth && readCount > 0);


		// The new line starts where the last one ended, and _lastPos becomes the start of the next
		// line.
		_firstPos = _lastPos;
		if (isEndOfFile)
			_lastPos = currentPos;
		else if (lastSpaceChar==0)
			_lastPos=currentPos-2;
		else
			_lastPos = lastSpaceChar + 2;
		
		// Half the byte span is the character count; characters read past the break are cut off
		// here and are read again by the next call, which seeks to _lastPos.
		readCount=(int) (_lastPos-_firstPos)/2;
		
		curStr=curStr.substring(0,readCount);
		

		// The listener gets the line with its CR and LF; the caller gets it without them.
		if (_readLineCallback != null)
			_readLineCallback.afterLineRead(curStr, true);

		return curStr.replace("\r", "").replace("\n", "");
	}

	/**
	 * Scans vn_bytes in order and returns the vn_charecters entry at the matching index. Both
	 * bytes are masked with 0xFF, so values above 127 compare unsigned; a pair not in the table
	 * gives '?'.
	 */
	char getUnicodeChar(byte[] data) throws UnsupportedEncodingException {

		for (int i = 0; i < vn_bytes.length; i++) {

			if (vn_bytes[i][0] == (data[0] & 0xFF)
					&& vn_bytes[i][1] == (data[1] & 0xFF)) {
				return vn_charecters[i];
			}
		}

		return '?';
	}

	/**
	 * Steps back two bytes at a time until a line feed is read or the offset drops below 2. From
	 * there it reads lines forward with readNextLine until one reaches the saved _firstPos and
	 * _lastPos, so the wrap matches forward reading, then re-reads and returns the line read just
	 * before that one.
	 */
	String readPreviousLineSpecial(long currentPos) throws IOException {
		// khoi tao gia tri
		char curChar = ' ';
		byte[] buffer = new byte[2];
		while (true) {
			// When a read fails, the character from the previous pass is tested again.
			int count = _reader.read(buffer);
			if (count > 0)
				curChar = getUnicodeChar(buffer);

			currentPos -= 2;
			_reader.seek(currentPos);
			if (curChar == '\n' || currentPos < 2)
				break;
		}

		// The current offsets are the target the forward pass must reach.
		long curFirstPos = _firstPos;
		long curLastPos = _lastPos;

		_lastPos = currentPos;
		_firstPos = currentPos;

		long lastFirstPos;
		do {
			lastFirstPos = _firstPos;
			readNextLine();
		} while (_lastPos < curLastPos || _firstPos < curFirstPos);

		_lastPos = lastFirstPos;
		_firstPos = lastFirstPos;
		String ret = readNextLine();
		if (_firstPos <= 2)
			IsStart = true;
		return ret.replace("\r", "").replace("\n", "");
	}

	/**
	 * Builds the line ending at _firstPos by reading backward and prepending each character. It
	 * stops when the width reaches ScreenWidth, at a line feed or a non-leading carriage return,
	 * or below offset 2. The line starts after the lowest-offset break seen, else at the offset
	 * reached; _lastPos becomes the old _firstPos. Returns null when _firstPos is already 2.
	 */
	public String readPreviousLine() throws IOException {

		if (_firstPos != 2) {

			long lastSpaceChar = 0;
			// khoi tao gia tri
			long currentPos = _firstPos - 4;
			byte[] buffer = new byte[2];
			// The break before the start position is skipped, but a line broken inside a word
			// ends on a letter, so that letter is read too.
			int skipped = 1;
			// Example: with "ab " at 2..8 and "cd" from 8, the byte at 6 is a space, so reading
			// starts at 4, skipped stays 1, and the line returned is "ab", without the space
			// forward reading kept.
			_reader.seek(_firstPos - 2);
			if (_reader.read(buffer) > 0 && " \r\n".indexOf(getUnicodeChar(buffer)) < 0) {
				currentPos += 2;
				skipped = 0;
			}
			_reader.seek(currentPos);
			int currentWidth = 0;
			String curStr = "";
			char curChar;
            boolean isFirstChar=true;
			do {
				if (_reader.read(buffer) > 0) {
					curChar = getUnicodeChar(buffer);
					curStr = curChar + curStr;
					if (curChar == '\r') {
						// A carriage return met first is the CR of the CR LF ending this very
						// line, and reading goes on; met later, it ends the line above.
						if (!isFirstChar) {

							lastSpaceChar = currentPos;
							currentPos = currentPos - 2;
							_reader.seek(currentPos);
							break;
						}
						lastSpaceChar = currentPos;
						currentPos = currentPos - 2;
						_reader.seek(currentPos);
						// a leading '\r' keeps the first-char state
						continue;
					} else if (curChar == '\n') {

						// A line feed belongs to the line above, so this line starts after it.
						lastSpaceChar = currentPos;
						currentPos = currentPos - 2;
						_reader.seek(currentPos);
						break;
					} else if (curChar == ' ') {
						// Each space moves the break point lower, so the line starts after the
						// lowest-offset space within the width.
						lastSpaceChar = currentPos;
						currentWidth = currentWidth + getCharWidth(curChar);

						currentPos = currentPos - 2;
						_reader.seek(currentPos);

					} else {

						currentWidth = currentWidth + getCharWidth(curChar);
						currentPos = currentPos - 2;
						_reader.seek(currentPos);

					}

				} else {
					lastSpaceChar = currentPos;
				}

				// Reaching the start of text makes the line begin at offset 2 and sets IsStart.
				if (currentPos < 2) {
					lastSpaceChar = currentPos;
					IsStart = true;

				}

				isFirstChar=false;

			} while (currentWidth < ScreenWidth && currentPos >= 2);
			_lastPos = _firstPos;
			if (lastSpaceChar == 0) {
				lastSpaceChar = currentPos;
			}
			// The line starts two bytes after the break, past the space or line feed itself.
			_firstPos = 2 + lastSpaceChar;
			_reader.seek(_lastPos);
			// readCount covers the whole span, break included; the substring below drops the break
			// when it was skipped.
			int readCount = (int) (_lastPos - _firstPos)/2;
			// curStr was built by prepending characters, so its tail is this line, less the
			// skipped break.
			curStr=curStr.substring(curStr.length()-readCount+skipped,curStr.length());
			if (_readLineCallback != null)
				_readLineCallback.afterLineRead(curStr, false);

			return curStr.replace("\r", "").replace("\n", "");
		}

		else {
			// At the start of text both offsets stay at 2, and null tells the caller there is no
			// line above.
			_lastPos = _firstPos;
			return null;
		}
	}

	/**
	 * Moves the page down the text by one line. After a forward fill it drops the top slot and
	 * reads one line at the bottom. After a backward fill, _lastPos is the start of the second
	 * shown line, so refilling every slot from there moves the page down one line.
	 */
	public String[] shiftNextLine() throws IOException {

		if (this.IsEnd)
			return _arrayOfStrings;

		this.IsStart = false;
		if (_isReadDown) {
			for (int i = 1; i < _arrayOfStrings.length; i++) {
				_arrayOfStrings[i - 1] = _arrayOfStrings[i];
				_lineStarts[i - 1] = _lineStarts[i];
			}

			 _arrayOfStrings[_arrayOfStrings.length - 1] = readNextLine();
			 // _firstPos now holds the start of the line just read.
			 _lineStarts[_arrayOfStrings.length - 1] = _firstPos;
		} else {
			for (int i = 0; i < _arrayOfStrings.length; i++) {
				this._arrayOfStrings[i] = readNextLine();
				_lineStarts[i] = _firstPos;
			}
			_isReadDown = true;
		}
		// The page bounds follow the lines shown, so a page move goes on from them.
		_beginPage = _lineStarts[0];
		_endPage = _lastPos;
		return _arrayOfStrings;
	}

	/**
	 * Moves the page up the text by one line. After a forward fill, _firstPos is the start of the
	 * bottom line, so reading a whole page backward from it moves the page up one line. After a
	 * backward fill the slots move down and one line is read above the top.
	 */
	public String[] shiftPreviousLine() throws IOException {

		if (this.IsStart)
			return _arrayOfStrings;

		this.IsEnd = false;
		if (_isReadDown) {
			// The bottom line leaves the page, so its start becomes the page end.
			_endPage = _firstPos;
			for (int i = _arrayOfStrings.length - 1; i >= 0; i--) {
				_arrayOfStrings[i] = readPreviousLine();
				_lineStarts[i] = _firstPos;
			}

			_isReadDown = false;
		} else {
			// Read before the loop below overwrites the last slot.
			_endPage = _lineStarts[_arrayOfStrings.length - 1];
			for (int i = _arrayOfStrings.length - 1; i > 0; i--) {
				_arrayOfStrings[i] = _arrayOfStrings[i - 1];
				_lineStarts[i] = _lineStarts[i - 1];
			}
			_arrayOfStrings[0] = readPreviousLine();
			_lineStarts[0] = _firstPos;

			 
		}
		// In both branches the last line read is the top one, so _firstPos is the page start.
		_beginPage = _firstPos;
		return _arrayOfStrings;
	}

	/**
	 * Reads a whole page forward from _endPage, so the new page starts where the shown one ended;
	 * does nothing once IsEnd is set.
	 */
	public String[] shiftNextPage() throws IOException {

		if (!this.IsEnd) {
			this.IsStart = false;

			_lastPos = _endPage;
			_beginPage = _lastPos;

			// A page read from offset 2 is the first page, so backward shifts return it unchanged.
			if (_lastPos == 2)
				IsStart = true;

			for (int index = 0; index < _arrayOfStrings.length; index++) {
				_arrayOfStrings[index] = readNextLine();
				_lineStarts[index] = _firstPos;

			}

			_endPage = _lastPos;
			_isReadDown = true;

			return _arrayOfStrings;
		} else {

			return _arrayOfStrings;
		}
	}

	/**
	 * Reads a page backward from _beginPage, filling slots from the bottom up, so the new page
	 * ends where the shown one began.
	 */
	public String[] shiftPreviousPage() throws IOException {

		if (!this.IsStart) {
			this.IsEnd = false;
			_firstPos = _beginPage;
			_endPage = _firstPos;
			for (int i = _arrayOfStrings.length - 1; i >= 0; i--) {
				_arrayOfStrings[i] = readPreviousLine();
				_lineStarts[i] = _firstPos;
			}

			_beginPage = _firstPos;
			_isReadDown = false;
			// With less than a page above, the top slots got no line: the first page is read
			// instead.
			if (_arrayOfStrings[0] == null) {
				// IsEnd was cleared above, so shiftNextPage does read, here from offset 2.
				_endPage = 2;
				return shiftNextPage();
			}
			return _arrayOfStrings;
		} else {
			return _arrayOfStrings;
		}
	}

	/**
	 * The shift methods use the array this clears, so they cannot run after close.
	 */
	public void close() throws IOException {
		_arrayOfStrings = null;
		_reader.close();
	}

	private int getCharWidth(char c) {

		return _messureAgent.getCharWidth(c);
	}

	private int getFontHeight() {
		return _messureAgent.getFontHeight();
	}

	// UTF-16LE byte pairs (low, high), in the same order as vn_charecters
	private final static int[][] vn_bytes = { { 97, 0 }, { 98, 0 }, { 99, 0 }, { 100, 0 },
			{ 101, 0 }, { 102, 0 }, { 103, 0 }, { 104, 0 }, { 105, 0 }, { 106, 0 }, { 107, 0 },
			{ 108, 0 }, { 109, 0 }, { 110, 0 }, { 111, 0 }, { 112, 0 }, { 113, 0 }, { 114, 0 },
			{ 115, 0 }, { 116, 0 }, { 117, 0 }, { 118, 0 }, { 119, 0 }, { 120, 0 }, { 121, 0 },
			{ 122, 0 },

			{ 225, 0 } // á
			, { 224, 0 } // à
			, { 163, 30 } // ả
			, { 227, 0 } // ã
			, { 161, 30 } // ạ
			, { 226, 0 } // â
			, { 165, 30 } // ấ
			, { 167, 30 } // ầ
			, { 169, 30 } // ẩ
			, { 171, 30 } // ẫ
			, { 173, 30 } // ậ
			, { 3, 1 } // ă
			, { 175, 30 } // ắ
			, { 177, 30 } // ằ
			, { 179, 30 } // ẳ
			, { 181, 30 } // ẵ
			, { 183, 30 } // ặ
			, { 233, 0 } // é
			, { 232, 0 } // è
			, { 187, 30 } // ẻ
			, { 189, 30 } // ẽ
			, { 185, 30 } // ẹ
			, { 234, 0 } // ê
			, { 191, 30 } // ế
			, { 193, 30 } // ề
			, { 195, 30 } // ể
			, { 197, 30 } // ễ
			, { 199, 30 } // ệ
			, { 243, 0 } // ó
			, { 242, 0 } // ò
			, { 207, 30 } // ỏ
			, { 245, 0 } // õ
			, { 205, 30 } // ọ
			, { 244, 0 } // ô
			, { 209, 30 } // ố
			, { 211, 30 } // ồ
			, { 213, 30 } // ổ
			, { 215, 30 } // ỗ
			, { 217, 30 } // ộ
			, { 161, 1 } // ơ
			, { 219, 30 } // ớ
			, { 221, 30 } // ờ
			, { 223, 30 } // ở
			, { 225, 30 } // ỡ
			, { 227, 30 } // ợ
			, { 250, 0 } // ú
			, { 249, 0 } // ù
			, { 231, 30 } // ủ
			, { 105, 1 } // ũ
			, { 229, 30 } // ụ
			, { 176, 1 } // ư
			, { 233, 30 } // ứ
			, { 235, 30 } // ừ
			, { 237, 30 } // ử
			, { 239, 30 } // ữ
			, { 241, 30 } // ự
			, { 237, 0 } // í
			, { 236, 0 } // ì
			, { 201, 30 } // ỉ
			, { 41, 1 } // ĩ
			, { 203, 30 } // ị
			, { 253, 0 } // ý
			, { 243, 30 } // ỳ
			, { 247, 30 } // ỷ
			, { 249, 30 } // ỹ
			, { 245, 30 } // ỵ
			, { 17, 1 } // đ
			, { 65, 0 } // A
			, { 66, 0 } // B
			, { 67, 0 } // C
			, { 68, 0 } // D
			, { 69, 0 } // E
			, { 70, 0 } // F
			, { 71, 0 } // G
			, { 72, 0 } // H
			, { 73, 0 } // I
			, { 74, 0 } // J
			, { 75, 0 } // K
			, { 76, 0 } // L
			, { 77, 0 } // M
			, { 78, 0 } // N
			, { 79, 0 } // O
			, { 80, 0 } // P
			, { 81, 0 } // Q
			, { 82, 0 } // R
			, { 83, 0 } // S
			, { 84, 0 } // T
			, { 85, 0 } // U
			, { 86, 0 } // V
			, { 87, 0 } // W
			, { 88, 0 } // X
			, { 89, 0 } // Y
			, { 90, 0 } // Z
			, { 193, 0 } // Á
			, { 192, 0 } // À
			, { 162, 30 } // Ả
			, { 195, 0 } // Ã
			, { 160, 30 } // Ạ
			, { 194, 0 } // Â
			, { 164, 30 } // Ấ
			, { 166, 30 } // Ầ
			, { 168, 30 } // Ẩ
			, { 170, 30 } // Ẫ
			, { 172, 30 } // Ậ
			, { 2, 1 } // Ă
			, { 174, 30 } // Ắ
			, { 176, 30 } // Ằ
			, { 178, 30 } // Ẳ
			, { 180, 30 } // Ẵ
			, { 182, 30 } // Ặ
			, { 201, 0 } // É
			, { 200, 0 } // È
			, { 186, 30 } // Ẻ
			, { 188, 30 } // Ẽ
			, { 184, 30 } // Ẹ
			, { 202, 0 } // Ê
			, { 190, 30 } // Ế
			, { 192, 30 } // Ề
			, { 194, 30 } // Ể
			, { 196, 30 } // Ễ
			, { 198, 30 } // Ệ
			, { 211, 0 } // Ó
			, { 210, 0 } // Ò
			, { 206, 30 } // Ỏ
			, { 213, 0 } // Õ
			, { 204, 30 } // Ọ
			, { 212, 0 } // Ô
			, { 208, 30 } // Ố
			, { 210, 30 } // Ồ
			, { 212, 30 } // Ổ
			, { 214, 30 } // Ỗ
			, { 216, 30 } // Ộ
			, { 160, 1 } // Ơ
			, { 218, 30 } // Ớ
			, { 220, 30 } // Ờ
			, { 222, 30 } // Ở
			, { 224, 30 } // Ỡ
			, { 226, 30 } // Ợ
			, { 218, 0 } // Ú
			, { 217, 0 } // Ù
			, { 230, 30 } // Ủ
			, { 104, 1 } // Ũ
			, { 228, 30 } // Ụ
			, { 175, 1 } // Ư
			, { 232, 30 } // Ứ
			, { 234, 30 } // Ừ
			, { 236, 30 } // Ử
			, { 238, 30 } // Ữ
			, { 240, 30 } // Ự
			, { 205, 0 } // Í
			, { 204, 0 } // Ì
			, { 200, 30 } // Ỉ
			, { 40, 1 } // Ĩ
			, { 202, 30 } // Ị
			, { 221, 0 } // Ý
			, { 242, 30 } // Ỳ
			, { 246, 30 } // Ỷ
			, { 248, 30 } // Ỹ
			, { 244, 30 } // Ỵ
			, { 16, 1 } // Đ

			, { 0x030, 0 } // 0
			, { 0x031, 0 } // 1
			, { 0x032, 0 } // 2
			, { 0x033, 0 } // 3
			, { 0x034, 0 } // 4
			, { 0x035, 0 } // 5
			, { 0x036, 0 } // 6
			, { 0x037, 0 } // 7
			, { 0x038, 0 } // 8
			, { 0x039, 0 } // 9
			, { 0x060, 0 } // `
			, { 0x02D, 0 } // -
			, { 0x03D, 0 } // =
			, { 0x05C, 0 } // backslash
			, { 0x07E, 0 } // ~
			, { 0x021, 0 } // !
			, { 0x040, 0 } // @
			, { 0x023, 0 } // #
			, { 0x024, 0 } // $
			, { 0x025, 0 } // %
			, { 0x05E, 0 } // ^
			, { 0x026, 0 } // &
			, { 0x02A, 0 } // *
			, { 0x028, 0 } // (
			, { 0x029, 0 } // )
			, { 0x05F, 0 } // _
			, { 0x02B, 0 } // +
			, { 0x07C, 0 } // |
			, { 0x05B, 0 } // [
			, { 0x05D, 0 } // ]
			, { 0x07B, 0 } // {
			, { 0x07D, 0 } // }
			, { 0x03B, 0 } // ;
			, { 0x027, 0 } // '
			, { 0x03A, 0 } // :
			, { 0x022, 0 } // "
			, { 0x02C, 0 } // ,
			, { 0x02E, 0 } // .
			, { 0x02F, 0 } // /
			, { 0x03C, 0 } // <
			, { 0x03E, 0 } // >
			, { 0x03F, 0 } // ?
			, { 0x020, 0 } // space
			, { 0x00D, 0 } // CR
			, { 0x00A, 0 } // LF
			, { 0x009, 0 } // tab, read as space
			, { 208, 0 } // read as Đ

	};

	/**
	 * getUnicodeChar returns the entry at the index where the byte pair matched in vn_bytes, so an
	 * entry added to one table needs one at the same index in the other.
	 */
	private final static char[] vn_charecters =

	{

	'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'á'
			, 'à'
			, 'ả'
			, 'ã'
			, 'ạ'
			, 'â'
			, 'ấ'
			, 'ầ'
			, 'ẩ'
			, 'ẫ'
			, 'ậ'
			, 'ă'
			, 'ắ'
			, 'ằ'
			, 'ẳ'
			, 'ẵ'
			, 'ặ'
			, 'é'
			, 'è'
			, 'ẻ'
			, 'ẽ'
			, 'ẹ'
			, 'ê'
			, 'ế'
			, 'ề'
			, 'ể'
			, 'ễ'
			, 'ệ'
			, 'ó'
			, 'ò'
			, 'ỏ'
			, 'õ'
			, 'ọ'
			, 'ô'
			, 'ố'
			, 'ồ'
			, 'ổ'
			, 'ỗ'
			, 'ộ'
			, 'ơ'
			, 'ớ'
			, 'ờ'
			, 'ở'
			, 'ỡ'
			, 'ợ'
			, 'ú'
			, 'ù'
			, 'ủ'
			, 'ũ'
			, 'ụ'
			, 'ư'
			, 'ứ'
			, 'ừ'
			, 'ử'
			, 'ữ'
			, 'ự'
			, 'í'
			, 'ì'
			, 'ỉ'
			, 'ĩ'
			, 'ị'
			, 'ý'
			, 'ỳ'
			, 'ỷ'
			, 'ỹ'
			, 'ỵ'
			, 'đ'

			, 'A'
			, 'B'
			, 'C'
			, 'D'
			, 'E'
			, 'F'
			, 'G'
			, 'H'
			, 'I'
			, 'J'
			, 'K'
			, 'L'
			, 'M'
			, 'N'
			, 'O'
			, 'P'
			, 'Q'
			, 'R'
			, 'S'
			, 'T'
			, 'U'
			, 'V'
			, 'W'
			, 'X'
			, 'Y'
			, 'Z'
			, 'Á'
			, 'À'
			, 'Ả'
			, 'Ã'
			, 'Ạ'
			, 'Â'
			, 'Ấ'
			, 'Ầ'
			, 'Ẩ'
			, 'Ẫ'
			, 'Ậ'
			, 'Ă'
			, 'Ắ'
			, 'Ằ'
			, 'Ẳ'
			, 'Ẵ'
			, 'Ặ'
			, 'É'
			, 'È'
			, 'Ẻ'
			, 'Ẽ'
			, 'Ẹ'
			, 'Ê'
			, 'Ế'
			, 'Ề'
			, 'Ể'
			, 'Ễ'
			, 'Ệ'
			, 'Ó'
			, 'Ò'
			, 'Ỏ'
			, 'Õ'
			, 'Ọ'
			, 'Ô'
			, 'Ố'
			, 'Ồ'
			, 'Ổ'
			, 'Ỗ'
			, 'Ộ'
			, 'Ơ'
			, 'Ớ'
			, 'Ờ'
			, 'Ở'
			, 'Ỡ'
			, 'Ợ'
			, 'Ú'
			, 'Ù'
			, 'Ủ'
			, 'Ũ'
			, 'Ụ'
			, 'Ư'
			, 'Ứ'
			, 'Ừ'
			, 'Ử'
			, 'Ữ'
			, 'Ự'
			, 'Í'
			, 'Ì'
			, 'Ỉ'
			, 'Ĩ'
			, 'Ị'
			, 'Ý'
			, 'Ỳ'
			, 'Ỷ'
			, 'Ỹ'
			, 'Ỵ'
			, 'Đ'

			, '0'
			, '1'
			, '2'
			, '3'
			, '4'
			, '5'
			, '6'
			, '7'
			, '8'
			, '9'
			, '`'
			, '-'
			, '='
			, '\\'
			, '~'
			, '!'
			, '@'
			, '#'
			, '$'
			, '%'
			, '^'
			, '&'
			, '*'
			, '('
			, ')'
			, '_'
			, '+'
			, '|'
			, '['
			, ']'
			, '{'
			, '}'
			, ';'
			, '\''
			, ':'
			, '"'
			, ','
			, '.'
			, '/'
			, '<'
			, '>'
			, '?'
			, ' '
			, '\r'
			, '\n'
			, ' '
			, 'Đ' };

}
