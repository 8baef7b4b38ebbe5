/*
 * Reads a file in sequence, or from a seek position, through one 128 KiB window held in memory.
 * read copies byte by byte from the window. When the position leaves the window, readBuffer
 * reloads the window that holds it, reopening the file and skipping from the start if the stream
 * is not already there. seek only moves the position, so the reload happens on the next read.
 * copyFile is a separate whole-file copy.
 */
package bluemoon.framework.io;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileStream
{	
	private static final int MAX_BUFFER = 128 * 1024;	
	
	private FileInputStream _fconn;
	private DataInputStream _stream;	
	private long _fileSize;
	private byte[] _streamBuffer = null;
	private String _fileName;
	private long _curPos;
	private long _bufferPos;
	private int _bufferLength;
	private boolean _isEndOfFile;
	
	byte[] _test = new byte[1396];
	
	/**
	 * Copies in 5 KiB chunks and overwrites any existing target file.
	 */
	public static void copyFile(String orgFile, String newFile) throws Exception 
	{
		// Both streams close also when the copy fails.
		try (FileInputStream  fis = new FileInputStream(new File(orgFile));
			OutputStream  output = new FileOutputStream(newFile, false))
		{
			byte[] aData = new byte[5 * 1024];
			
			while (true)
			{
				int iLength = fis.read(aData);
				if (iLength <= 0)
				{
					break;                              
				}
				output.write(aData, 0, iLength);
			}
			
			output.flush();
		}
	}	
	
	public FileStream(String fileName) throws IOException
	{
		_fileName = fileName;
	
		_fconn = new FileInputStream(_fileName);
		File file = new File(_fileName);
		_stream = new DataInputStream(_fconn);
		_fileSize = file.length();
		
		_curPos = 0;
		_bufferPos = 0;
		_isEndOfFile = false;
		
		_streamBuffer = new byte[MAX_BUFFER];
		// The first window is loaded at once, so reads near the start need no reload.
		_bufferLength = _stream.read(_streamBuffer);
	}
	
	public long getSize()
	{
		return _fileSize;
	}
	
	private void reset(long fpos)
	throws IOException
	{
		_fconn.close();
		_stream.close();
		
		System.gc();
		
		_fconn = new FileInputStream(_fileName);
		_stream = new DataInputStream(_fconn);
		
		skip(fpos);
	}
	
	private void skip(long fpos)
	throws IOException
	{
		// A target at or past the end is clamped to the last byte and marks end of file.
		if (fpos >= _fileSize)
		{
			fpos = _fileSize - 1;
			_isEndOfFile = true;
		}
		else
		{
			_isEndOfFile = false;
		}
		
		byte[] buffer = new byte[MAX_BUFFER];
		
		// Skips whole windows, then the remainder. For 300000 that means two reads of 131072 bytes
		// and one of 37856.
		long count = fpos / MAX_BUFFER;
		int i;
		for (i = 0; i < count; ++i)
		{
			_stream.readFully(buffer);
		}
		
		count = fpos % MAX_BUFFER;
		_stream.readFully(buffer, 0, (int)count);
	}
	
	private void readBuffer(boolean forward)
	throws IOException
	{
		if (forward)
		{
			if (_isEndOfFile)
			{
				return;
			}
		}
		
		// The window start is rounded down to a MAX_BUFFER boundary; the stream is reopened
		// whenever it does not already stand there, at the end of the window loaded before.
		long streamPos = _bufferPos + _bufferLength;
		_bufferPos = (_curPos / MAX_BUFFER) * MAX_BUFFER;		
		if (_bufferPos != streamPos)
		{
			reset(_bufferPos);
		}
		
		_bufferLength = _stream.read(_streamBuffer);
		// A window shorter than MAX_BUFFER means the stream reached the file's end, so a later
		// forward reload is skipped.
		_isEndOfFile = _bufferLength < MAX_BUFFER;
	}
	
	public int read(byte[] buffer)
	throws IOException
	{
		int i;
		int count;
		int bufferPos;
		
		count = 0;
		for (i = 0; i < buffer.length; i++)
		{			
			// Stops at the file size, so the returned count is below buffer.length at the end and
			// 0 past it.
			if (_curPos >= _fileSize)
			{
				break;
			}
			
			if (_curPos < _bufferPos)
			{
				readBuffer(false);
			}
			else if (_curPos >= _bufferPos + MAX_BUFFER)
			{
				readBuffer(true);
			}
			
			bufferPos = (int)_curPos - (int)_bufferPos; 
			
			if (bufferPos < _bufferLength)
			{
				buffer[i] = _streamBuffer[bufferPos];
				
				count++;
				_curPos++;
			}			
		}
		
		return count;
	}
	
	public void close() throws IOException
	{
		_fconn.close();
		_stream.close();
	}
	
	public void seek(long pos) throws IOException
	{
		_curPos = pos;
	}
}
