/*
 * Downloads a URL into a file on a new background thread for each download call, reporting
 * progress, completion or failure to an optional listener. RequestAgent runs the connection and
 * streams the body to the file in 1 KiB chunks. It calls the private report methods, which forward
 * to the listener only when one is set. All listener calls therefore happen on the worker thread,
 * not the caller's.
 */
package bluemoon.framework.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest
{
	private IHttpRequestListener _listener = null;
	
	public void setHttpRequestListener(IHttpRequestListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * Returns at once. The file path is the folder and the file name joined by a slash. Post data
	 * and headers are never set on this path, so the request is a GET.
	 */
	public void download(String url, String saveFolder, String saveFile)
	{
		Thread thread = new Thread(new RequestAgent(url, saveFolder + "/" + saveFile));
		thread.start();
	}
	
	private void updateProgress(String url, int currentSize, int totalSize)
	{
		if (_listener != null)
		{
			_listener.onDownloading(url, currentSize, totalSize);
		}
	}
	
	private void downloadComplete(String url, String saveFile)
	{
		if (_listener != null)
		{
			_listener.onDownloaded(url, saveFile);
		}
	}

	private void downloadError(String url, Exception e)
	{
		if (_listener != null)
		{
			_listener.onDownloadError(url, e);
		}
	}
	
	/**
	 * Callbacks run on the download thread; onDownloading runs after every chunk is written.
	 */
	public static interface IHttpRequestListener
	{
		public void onDownloading(String url, int currentSize, int totalSize);
		public void onDownloaded(String url, String saveFile);
		public void onDownloadError(String url, Exception e);
	}
	
	class RequestAgent implements Runnable
	{
		private String _saveFile = null;
		private String _link = null;
		/**
		 * When left null the request is a GET. Any value switches it to POST and is written as the
		 * body.
		 */
		private String _postData = null;
		private Map<String,String> _requestHeaders = null;
		
		public RequestAgent(String link, String saveFile)
		{
			_saveFile = saveFile;
			_link = link;
			_requestHeaders = new HashMap<String,String>();
		}
		
		public void setRequestHeader(String key, String value)
		{
			_requestHeaders.put(key, value);
		}
		
		public void setPostData(String postData)
		{
			_postData = postData;
		}
		

		@Override
		public void run()
		{
			FileOutputStream fileOutput = null;
			HttpURLConnection urlConnection = null;
			
			try 
			{
				URL url = new URL(_link);
				urlConnection = (HttpURLConnection)url.openConnection();
				// Reads time out after 10 seconds, and connecting times out after 15.
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				
				if (_postData == null)
				{
					urlConnection.setRequestMethod("GET");
				}
				else
				{
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);
					OutputStreamWriter outStream = new OutputStreamWriter(urlConnection.getOutputStream());
					outStream.write(_postData);
					outStream.flush();
					outStream.close();
					
				}
				urlConnection.setDoInput(true);
				
				if (_requestHeaders.size() > 0)
				{
					for (Map.Entry<String, String> entry : _requestHeaders.entrySet())
					{
						urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				
		
				urlConnection.connect();
				
				// An error status throws here, before the file is opened, so an existing file is kept.
		        InputStream inputStream = urlConnection.getInputStream();
				File file = new File(_saveFile);
		        fileOutput = new FileOutputStream(file);
		        // The content length is -1 when the server sends none, so totalSize can be
		        // negative in progress reports.
		        int totalSize = urlConnection.getContentLength();
		        int downloadedSize = 0;
		        byte[] buffer = new byte[1024];
		        int bufferLength = 0;
		        while ((bufferLength = inputStream.read(buffer)) > 0)
		        {
		        	fileOutput.write(buffer, 0, bufferLength);
		        	downloadedSize += bufferLength;
		        	updateProgress(_link, downloadedSize, totalSize);
		        }
		        
		        fileOutput.close();
		        downloadComplete(_link, _saveFile);
			} 
			catch (MalformedURLException e) 
			{
				// Every failure, including a bad URL, is printed and reported once through
				// onDownloadError, and completion is not reported.
				e.printStackTrace();
				downloadError(_link, e);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				downloadError(_link, e);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				downloadError(_link, e);
			}
			finally
			{
				// Closes the file and disconnects on every path, success or failure.
				if (fileOutput != null)
				{
					try
					{
						fileOutput.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
		}
	}
}
