/*
 * Fetches an XML document by HTTP GET on a background thread and streams it through a pull parser
 * to a listener. fetchXML opens the connection and builds a parser without namespace processing.
 * parseXMLAndStoreIt then hands every parser event to onTagFound until the end of the document.
 * onParsingCompleted follows with null on success, or with the exception that stopped the fetch or
 * the parse.
 */
package bluemoon.framework.net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpXmlRequest
{	
	private String _url = null;
	private IXmlParserListener _listener = null;
	private XmlPullParserFactory _xmlFactoryObject;
		
	public HttpXmlRequest(String url, IXmlParserListener listener)
	{
		_url = url;
		_listener = listener;
	}
	
	void onCompleted(Exception e)
	{
		if (_listener != null)
		{
			_listener.onParsingCompleted(this, e);
		}
	}
	
	/**
	 * The parser is passed along so the listener can read attributes or text at the current event.
	 * name is null for events without a tag name, such as text. The first event delivered is
	 * START_DOCUMENT.
	 */
	void parseXMLAndStoreIt(XmlPullParser myParser)
	{
	    try
	    {        
	        int event = myParser.getEventType();
	        while (event != XmlPullParser.END_DOCUMENT) 
	        {
	        	String name = myParser.getName();
	        	

	            if (_listener != null)
	            {
	            	         	
	            	_listener.onTagFound(this, myParser, name, event);
	            }
	            
	            event = myParser.next(); 
	            
	        }
	        
	        onCompleted(null);
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	        onCompleted(e);
	        
	    }
	}	
		
	public void fetchXML()
	{

		Thread thread = new Thread(new Runnable()
	    {

	       @Override
	       public void run()
	       {
	            try
	            {

	                URL url = new URL(_url);

	                HttpURLConnection httpcon = (HttpURLConnection)url.openConnection();
	                httpcon.setReadTimeout(10000);
	                httpcon.setConnectTimeout(15000);
	                httpcon.setRequestMethod("GET");
	                httpcon.setDoInput(true);		
	    	
	                httpcon.connect();
	                
	                {
	                	InputStream is = httpcon.getInputStream();
	                    _xmlFactoryObject = XmlPullParserFactory.newInstance();
	                    XmlPullParser myparser = _xmlFactoryObject.newPullParser();
	                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	                    // A null encoding lets the parser detect it from the document.
	                    myparser.setInput(is, null);
	                    
	                    parseXMLAndStoreIt(myparser);

	                    is.close();

	                }
	            }
	            catch (Exception e)
	            {
	            	e.printStackTrace();	
	            	onCompleted(e);
	            }


	          }
		});
		
		thread.start();
	}
	
	
	/**
	 * Both callbacks run on the fetch thread.
	 */
	public interface IXmlParserListener
	{		
		public void onTagFound(HttpXmlRequest request, XmlPullParser parser, String tag, int eventType);
		public void onParsingCompleted(HttpXmlRequest request, Exception e);
	}
	
}
