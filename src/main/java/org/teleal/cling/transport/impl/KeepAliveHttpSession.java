/*
 * Serves one accepted socket as a persistent HTTP connection for UPnP control requests, on a
 * daemon thread that the constructor starts. The run loop reads a request line and headers through
 * a UTF-8 reader, reads a body sized by Content-Length, and wraps the result in a
 * StreamRequestMessage. Bodies that mention either of two particular actions are answered from
 * fixed SOAP envelopes built here. Every other request goes through process, which hands it to a
 * ReceivingSync made by the router's protocol factory. The response is written back with a
 * computed Content-Length, and the loop pauses briefly before reading the next request on the same
 * socket; most read, parse or write failures close a stream and end the thread.
 */
package org.teleal.cling.transport.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import uri.TextBuilder;

import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.message.UpnpMessage;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.message.header.ContentTypeHeader;
import org.teleal.cling.model.message.header.EXTHeader;
import org.teleal.cling.model.message.header.ServerHeader;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.protocol.ReceivingSync;
import org.teleal.cling.transport.Router;

public class KeepAliveHttpSession implements Runnable
{
	private static int theBufferSize = 65536;
	/**
	 * Pattern for HTTP-style dates in the US locale, so day and month names stay in English
	 * whatever the default locale is.
	 */
	private static SimpleDateFormat gmtFrmt = new SimpleDateFormat( "E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
	static
	{
		// Pins the shared formatter to GMT; without this, SimpleDateFormat would format in the
		// JVM's default zone while still printing the literal 'GMT'.
		gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	/**
	 * The accepted connection; run returns at once when it is null, and checks isClosed before
	 * each request and again before writing a response.
	 */
	private Socket mySocket = null;
	public ProtocolFactory protocolFactory = null;
	/**
	 * Static, so all sessions share it: each constructor call replaces it, and process in every
	 * instance uses whichever router was stored last.
	 */
	private static Router router = null;
	/**
	 * Holds the ReceivingSync built by the latest call to process, so it can still be read after
	 * that call returns.
	 */
	public ReceivingSync syncProtocol = null;
	/**
	 * Router and socket are stored before the thread starts, so run sees both. The thread is a
	 * daemon so that an idle keep-alive connection does not keep the JVM running.
	 */
	public KeepAliveHttpSession (Router bridgeRouter, Socket socket)
	{
		router = bridgeRouter;
		mySocket = socket;
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}
	/**
	 * Decodes parameters in percent-encoded URI-format
	 * ( e.g. "name=Jack%20Daniels&pass=Single%20Malt" ) and
	 * adds them to given Properties. NOTE: this doesn't support multiple
	 * identical keys due to the simplicity of Properties -- if you need multiples,
	 * you might want to replace the Properties with a Hastable of Vectors or such.
	 */
	private void decodeParms(String parms, Properties p)
	{
		if(parms == null)
			return;
		// Splits on '&' only; consecutive separators produce no empty entries, and an empty string
		// adds nothing to p.
		StringTokenizer st = new StringTokenizer(parms, "&");
		while(st.hasMoreTokens())
		{
			String e = st.nextToken();
			int sep = e.indexOf( '=' );
			// A token without '=' becomes a key with an empty value. Keys are trimmed but values
			// are not, so 'a = b' gives key 'a' and value ' b'.
			if(sep >= 0)
				p.put(decodePercent(e.substring(0, sep)).trim(),
						decodePercent(e.substring(sep + 1)));
			else
				p.put(decodePercent(e).trim(), "");
		}
	}
	/**
	 * Decodes the percent encoding scheme. <br/>
	 * For example: "an+example%20string" -> "an example string"
	 */
	private String decodePercent(String str)
	{
		String decoded = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < str.length(); i++)
			{
				char c = str.charAt( i );
				switch(c)
				{
				case '+':
					sb.append(' ');
					break;
				case '%':
					// Takes exactly the two characters after '%' as one hex value and skips past
					// them, so '%41' appends the single char 'A'. A truncated escape such as a
					// trailing '%4', or non-hex digits, throws, and the empty catch below leaves
					// the result null.
					sb.append((char) Integer.parseInt(str.substring(i + 1, i + 3), 16));
					i += 2;
					break;
				default:
					sb.append(c);
					break;
				}
			}
			decoded = sb.toString();
		}
		catch(Exception e)
		{
		}
		// Null when any escape failed to parse; otherwise the fully decoded text.
		return decoded;
	}
	/**
	 * URL-encodes everything between "/"-characters.
	 * Encodes spaces as '%20' instead of '+'.
	 */
	private String encodeUri(String uri)
	{
		String newUri = "";
		// The third argument returns '/' and ' ' as tokens of their own, so the separators are
		// kept and only the text between them goes through URLEncoder. For example, '/a b/c+d'
		// becomes '/a%20b/c%2Bd'.
		StringTokenizer st = new StringTokenizer(uri, "/ ", true);
		while(st.hasMoreTokens())
		{
			String tok = st.nextToken();
			if(tok.equals("/"))
				newUri = newUri + "/";
			else if(tok.equals(" "))
				newUri = newUri + "%20";
			else
			{
				try
				{ newUri += URLEncoder.encode(tok, "UTF-8"); }
				catch(UnsupportedEncodingException uee)
				{}
			}
		}
		return newUri;
	}
	/**
	 * Returns the offset just past the first CRLF CRLF within the first rlen bytes, where a body
	 * would start, or 0 when there is no blank line; an rlen larger than the buffer is clamped.
	 * For 'GET / HTTP/1.1\r\n\r\n' the sequence starts at 14, so 18 is returned.
	 */
	private int findHeaderEnd(final byte[] buf, int rlen)
	{
		int splitbyte = 0;
		if( buf.length < rlen)
			rlen = buf.length;
		// Stops three bytes short of the limit so the four-byte comparison never reads past rlen.
		while(splitbyte + 3 < rlen)
		{
			if(buf[splitbyte] == '\r' && buf[splitbyte + 1] == '\n' && buf[splitbyte + 2] == '\r' &&
					buf[splitbyte + 3] == '\n')
			{
				return splitbyte + 4;
			}
			splitbyte++;
		}
		return 0;
	}
	/**
	 * Fixed SOAP envelope returned for any request body containing X_SetBookmark; nothing from the
	 * request goes into it.
	 */
	public String SetBookmark()
	{
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SetBookmarkResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"></u:X_SetBookmarkResponse> 1 1</s:Body></s:Envelope>";
	}
	public InputStream getData()
	{ return data; }
	/**
	 * Fixed SOAP response for X_GetFeatureList. The feature list is an XML document escaped with
	 * &lt; and &gt;, so it travels as text inside the FeatureList element, and it names three
	 * containers by id and item class.
	 */
	public String getFeatureList()
	{
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
				"<s:Body><u:X_GetFeatureListResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><FeatureList>" +
				"&lt;?xml version=\"1.0\" encoding=\"utf-8\"?&gt;\r\n" +
				"&lt;Features xmlns=\"urn:schemas-upnp-org:av:avs\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				"xsi:schemaLocation=\"urn:schemas-upnp-org:av:avs http://www.upnp.org/schemas/av/avs.xsd\"" +
				"&gt;" +
				"&lt;Feature name=\"samsung.com_BASICVIEW\" version=\"1\"&gt;" +
				"&lt;container id=\"1\" type=\"object.item.videoItem\"/&gt;" +
				"&lt;container id=\"2\" type=\"object.item.audioItem\"/&gt;" +
				"&lt;container id=\"3\" type=\"object.item.imageItem\"/&gt;" +
				"&lt;/Feature&gt;&lt;/Features&gt;</FeatureList></u:X_GetFeatureListResponse></s:Body></s:Envelope>";
	}
	public String getMimeType()
	{ return mimeType; }
	/**
	 * Returns the field set by setRequestMethod; run keeps the parsed method in a local of the
	 * same name, so this never reports the request being served.
	 */
	public String getRequestMethod()
	{ return method; }
	/**
	 * Synchronized on the session, so only one protocol runs per session at a time and
	 * syncProtocol is not replaced mid-call. Returns null when the factory throws or when the
	 * protocol produced no output, and run treats either case as the end of the connection.
	 */
	public synchronized StreamResponseMessage process(StreamRequestMessage streamRequestMessage)
	{
		try
		{
			syncProtocol = router.getProtocolFactory().createReceivingSync(streamRequestMessage);
		}catch( Exception ex ){return null;}
		// Called directly rather than on a new thread, so this blocks until the protocol has set
		// its output message.
		syncProtocol.run();
		StreamResponseMessage streamResponseMessage = syncProtocol.getOutputMessage();
		if(streamResponseMessage == null)
		{return null;}
		return streamResponseMessage;
	}
	public static final String
			DEFAULT_CONTENT_TYPE = "text/xml",
			DEFAULT_CONTENT_TYPE_UTF8 = "text/xml;charset=\"utf-8\"";
	/**
	 * Each reason phrase includes its numeric code, so it can follow 'HTTP/1.x ' directly.
	 */
	public static final String
			HTTP_OK = "200 OK",
			HTTP_PARTIALCONTENT = "206 Partial Content",
			HTTP_RANGE_NOT_SATISFIABLE = "416 Requested Range Not Satisfiable",
			HTTP_FORBIDDEN = "403 Forbidden",
			HTTP_NOTMODIFIED = "304 Not Modified",
			HTTP_NOTFOUND = "404 Not Found",
			HTTP_BADREQUEST = "400 Bad Request",
			HTTP_INTERNALERROR = "500 Internal Server Error",
			HTTP_NOTIMPLEMENTED = "501 Not Implemented",
			HTTP_REDIRECT = "301 Moved Permanently";
	public static final String
			MIME_PLAINTEXT = "text/plain",
			MIME_HTML = "text/html",
			MIME_XML = "text/xml",
			MIME_DEFAULT_BINARY = "application/octet-stream";
	@Override
	public void run()
	{
		String line = null;
		String xml = null;
		StreamRequestMessage streamRequestMessage = null;
		StreamResponseMessage streamResponseMessage = null;
		// Set when a fixed envelope answered the request, so process is skipped; it is reset at
		// the end of each pass.
		boolean answeredLocally = false;
		UpnpHeaders extraHeaders = new UpnpHeaders();
		UpnpHeaders headersCopy = new UpnpHeaders();
		InputStream is = null;
		BufferedReader in = null;
		OutputStream outputStream = null;
		PrintWriter pw = null;
		// A local that shadows the field of the same name; run never reads or writes that field.
		String method = "";
		String uri = "";
		// True when the request line's version ends in '1'; it decides the HTTP minor version
		// passed on with the request.
		boolean keepalive = false;

		if(mySocket == null)
			return;

		// Each pass handles one request. The input stream, reader and output stream are created on
		// the first pass and reused on later ones, which is what keeps the connection open between
		// requests.
		while(true)
		{
			line = null;
			if(mySocket == null)
				return;
			if(mySocket.isClosed())
				return;
			// getInputStream is called only once; a failure here ends the thread without closing
			// anything.
			if(is == null)
			{
				try
				{
					is = mySocket.getInputStream();
				}
				catch(IOException e)
				{
					return;
				}
				catch( Exception ex ){return; }
				if(is == null)
					return;
			}
			if(in == null)
			{
				try
				{
					in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				}
				catch(Exception ex)
				{
					return;
				}
				// the connection's addresses are only checked once, when the reader is set up
				InetSocketAddress rem = null;
				try
				{
					rem = (InetSocketAddress) mySocket.getRemoteSocketAddress();
					if(rem != null)
					{
						String sAddr = rem.getAddress().getHostAddress();
						int nPort = rem.getPort();
					}
				}
				catch( Exception ex )
				{
					try
					{
						is.close();
					}
					catch(IOException e)
					{
					}
					return;
				}
				// A socket that cannot report a local address ends the session before any request
				// is read.
				InetAddress localAddr = null;
				try
				{
					localAddr = mySocket.getLocalAddress();
				}
				catch(IllegalStateException ise)
				{
					try
					{
						is.close();
					}
					catch(IOException e)
					{
					}
					return;
				}
				catch( Exception ex )
				{
					try
					{
						is.close();
					}
					catch(IOException e)
					{
					}
					return;
				}
				if(localAddr == null)
				{
					try
					{
						is.close();
					}
					catch(IOException ee)
					{
					}
					return;
				}

				String host = localAddr.getHostAddress();
				int localPort = mySocket.getLocalPort();
			}

			if( in != null )
			{
				// Up to five lines are read. A line shorter than ten characters, including a blank
				// line left between requests, is dropped as not a request line. If all five are
				// short, the last one read is parsed anyway, and at end of stream every read gives
				// null.
				int ncount = 0;
				int nMaxCount = 5;
				int nLength = 0;
				// skip short lines until the request line shows up
				while(( nLength < 10 ) && ( ncount < nMaxCount))
				{
					try
					{
						line = in.readLine();
						ncount++;
						nLength = line == null ? 0 : line.length();
					}
					catch(SocketException se)
					{
						// line still holds the previous read here. Null ends the thread, empty
						// closes the stream and ends it, and anything else lets the loop try
						// again.
						if(line == null)
							return;
						if(line.length() == 0 )
						{
							try
							{
								is.close();
							}
							catch(IOException e)
							{
							}
							return;
						}
					}
					catch(IllegalStateException ise)
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
						return;
					}
					catch(IOException ioe)
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
						return;
					}
					catch( Exception ex )
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
						return;
					}
				}

				String headerName = "";
				String headerValue = "";
				UpnpHeaders headers = new UpnpHeaders();
				UpnpHeader<?> headerTag = null;
				// 0 while on the request line; every later line is treated as a header.
				int lcount = 0;
				boolean soapactionFound = false;
				boolean contentTypeFound = false;
				boolean contentLengthFound = false;
				int contentLength = 0;
				String method2 = "";
				String soapactionvalue = "";
				// A missing request line becomes empty, so the header loop is skipped and the uri
				// check below closes the stream.
				if( line == null)
				{
					line = "";
				}
				while( line.length() != 0)
				{
					if( lcount == 0 )
					{
						// Splits on single spaces, so 'POST /ctl HTTP/1.1' gives method, target
						// and version. A line with fewer than two words sets none of them.
						String [] part  = line.split(" ");
						if( part != null )
							if( part.length > 1)
							{
								method2 = part[0];
								method = ( part[0]);
								uri = ( part[ 1 ] );
								String version = null;
								if( part.length > 2)
									version = part[2];
								if( version != null )
								{
									// Only the last character of the version is checked:
									// 'HTTP/1.1' gives true, 'HTTP/1.0' gives false, and a missing
									// version also gives false.
									char ver = version.charAt(version.length()-1);
									keepalive = ver == '1';
								}
								else
									keepalive = false;
							}
					}
					else
					{
						// The first word, with every colon removed, is the name, and the remaining
						// words are rejoined with single spaces as the value. A header written
						// without a space after its colon is a single word and is dropped.
						String[]  linecomponent = line.split(" ");
						if( linecomponent != null)
							if( linecomponent.length > 1 )
							{
								headerName = linecomponent[ 0 ].replace(":","");
								headerValue = linecomponent[ 1 ];
								for( int i = 2; i < linecomponent.length; i++)
								{
									headerValue = TextBuilder.append(headerValue, " ").append(linecomponent[i]).toString();
								}
								// Names are matched case-insensitively; whichever branch runs, the
								// header is still added to headers at the end.
								if( headerName.toUpperCase().equals("CONTENT-TYPE"))
								{
									contentTypeFound = true;
								}
								else if( headerName.toUpperCase().equals("APPLICATION-URL"))
								{
								}
								else if( headerName.toUpperCase().equals( "CONNECTION"))
								{
									if( headerValue.toLowerCase().equals("keep-alive"))
									{
										method2.toUpperCase().equals("POST");
									}
								}
								else if( headerName.toUpperCase().equals("CONTENT-LENGTH"))
								{
									// An unparsable Content-Length counts as 0. That reads no
									// body, yet the header still counts as present, so no default
									// length is added for POST.
									int nResult = 0;
									try
									{
										nResult = Integer.parseInt( headerValue );
									}
									catch( NumberFormatException nfex )
									{
										nResult = 0;
									}
									contentLengthFound = true;
									contentLength = nResult;
								}
								else if( headerName.toUpperCase().equals("SOAPACTION"))
								{
									// This value is echoed back as a SOAPAction response header
									// when it is longer than one character.
									soapactionFound = true;
									soapactionvalue = headerValue;
								}
								else if( headerName.toUpperCase().equals("HOST"))
								{
								}
								else if( headerName.toLowerCase().contains("x-av-client-info"))
								{
								}
								else if( headerName.toLowerCase().contains("x-av-physical-unit-info"))
								{
								}
								headers.add(headerName,headerValue);
							}
					}
					lcount++;
					try
					{
						// The header block ends at the first empty line; end of stream is mapped
						// to an empty line below, so it ends the block too.
						line = in.readLine();
					}
					catch(SocketException se)
					{
						// A socket error ends the header block but still lets the request go on
						// with whatever headers were read.
						break;
					}
					catch(IllegalStateException ise)
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
						return;
					}
					catch(IOException ioe)
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
						return;
					}
					catch( Exception ex )
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
						return;
					}
					if(line == null )
						line = "";
				}
				line = null;
				// the body: read up to its Content-Length, counted in UTF-8 bytes
				int ch = -1;
				int nBodyBytes = 0;
				StringBuilder body = new StringBuilder();
				try
				{
					// Without a positive Content-Length no read happens, ch stays -1 and the body
					// stays empty.
					if( contentLength > 0 )
						ch = in.read();
				}
				catch(SocketException se)
				{
				}
				catch(IllegalStateException ise)
				{
					try
					{
						is.close();
					}
					catch(IOException e)
					{
					}
					return;
				}
				catch(IOException ioe)
				{
				}
				catch( Exception ex )
				{
					try
					{
						is.close();
					}
					catch(IOException e)
					{
					}
					return;
				}
				while(ch >= 0)
				{
					body.append((char) ch);
					// Each char adds its UTF-8 length: 1 below 0x80, 2 below 0x800, and 3
					// otherwise. Each half of a surrogate pair adds 2, so a pair totals its 4
					// bytes. For example, a body 'é{}' with Content-Length 4 counts 2, 3 and 4,
					// then stops.
					nBodyBytes += ch < 0x80 ? 1 : ch < 0x800 || Character.isSurrogate((char) ch) ? 2 : 3;
					if( nBodyBytes < contentLength )
					{
						try
						{
							ch = in.read();
						}
						catch(SocketException se)
						{
							// A read error ends the body with what has arrived so far; the request
							// is still processed.
							ch = -1;
						}
						catch(IllegalStateException ise)
						{
							try
							{
								is.close();
							}
							catch(IOException e)
							{
							}
							return;
						}
						catch(IOException ioe)
						{
							ch = -1;
						}
						catch( Exception ex )
						{
							try
							{
								is.close();
							}
							catch(IOException e)
							{
							}
							return;
						}
					}
					else
						ch = -1;
				}
				xml = body.toString();
				// After a pass with no request line, uri is null, so the else branch closes the
				// stream and ends the thread.
				if((method != null) && (uri != null) && (method != "") && (uri != ""))
				{
					URI newuri = null;
					try
					{
						// Parsed only to validate the target. A malformed target ends the
						// connection here instead of reaching URI.create, which throws an
						// unchecked exception for bad syntax.
						newuri = new URI(uri);
					}
					catch(URISyntaxException urise)
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
						return;
					}
					catch( Exception ex )
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
						return;
					}
					try
					{
						// The body is attached to the new message only when it is non-empty.
						if( xml.length() > 0 )
							streamRequestMessage = new StreamRequestMessage(UpnpRequest.Method.getByHttpName(method), URI.create(uri), xml);
						else
							streamRequestMessage = new StreamRequestMessage(UpnpRequest.Method.getByHttpName(method), URI.create(uri));
					}
					catch( IllegalArgumentException iae )
					{
						String errMsg = iae.getMessage();
					}
					if(streamRequestMessage != null)
					{
						// An UNKNOWN method gets no response: streamResponseMessage stays null,
						// and the check below closes the stream.
						if( streamRequestMessage.getOperation().getMethod().equals( UpnpRequest.Method.UNKNOWN))
						{
						}
						else
						{
							UpnpRequest op = streamRequestMessage.getOperation();
							// Mirrors the client's version: HTTP/1.1 requests are passed on as
							// minor version 1, all others as 0.
							op.setHttpMinorVersion( keepalive? 1 : 0);
							// A POST gets defaults for the headers a control request needs: a
							// Browse SOAPAction, a default Content-Type and the body's UTF-8
							// length. Each default is added only when the client sent none.
							if( ( method.toUpperCase().equals("POST") ) )
							{
								int postContentLength = 0;
								try
								{
									postContentLength = xml.getBytes("UTF-8").length;
								}
								catch(UnsupportedEncodingException uee)
								{
									postContentLength = 0;
								}
								if( soapactionFound == false )
									headers.add( "SoapAction", "urn:schemas-upnp-org:service:ContentDirectory:1#Browse");
								UpnpHeader<?> header = null;
								if( contentTypeFound == false )
								{
									header = new ContentTypeHeader();
									headers.add( UpnpHeader.Type.CONTENT_TYPE,  header );
								}
								if( contentLengthFound == false )
									headers.add( "Content-Length", String.valueOf( postContentLength ));
							}
							streamRequestMessage.setHeaders( headers );
							streamRequestMessage.setBody(UpnpMessage.BodyType.STRING, xml);
							// A plain substring test on the whole body, so any body that mentions
							// X_GetFeatureList anywhere is answered here and never reaches the
							// protocol factory.
							if(xml.contains("X_GetFeatureList"))
							{
								String content = getFeatureList();
								headers = new UpnpHeaders();
								headerTag = new ServerHeader();
								headers.add( UpnpHeader.Type.SERVER , headerTag );
								headerTag = new EXTHeader();
								headers.add( UpnpHeader.Type.EXT, headerTag );
								headerTag = new ContentTypeHeader();
								headers.add( UpnpHeader.Type.CONTENT_TYPE, headerTag);
								// The new headers are written to text and parsed back from their
								// UTF-8 bytes into a fresh UpnpHeaders; that reparsed set is what
								// goes on the response.
								String headerStr = headers.toString();
								byte[] abHeaders = null;
								try
								{
									abHeaders = headerStr.getBytes("UTF-8");
								}
								catch(UnsupportedEncodingException e)
								{
									try
									{
										is.close();
									}
									catch(IOException ee)
									{
									}
									return;
								}
								catch( Exception ex )
								{
									try
									{
										is.close();
									}
									catch(IOException ee)
									{
									}
									return;
								}
								if(abHeaders == null)
								{
									try
									{
										is.close();
									}
									catch(IOException e)
									{
									}
									return;
								}
								ByteArrayInputStream extraHeadersIS = new ByteArrayInputStream(abHeaders);
								UpnpHeaders extraHeaders2 = new UpnpHeaders( extraHeadersIS );
								String extras = extraHeaders2.toString();
								streamResponseMessage = new StreamResponseMessage( content );
								HeaderUtil.add(streamResponseMessage, extraHeaders2);
								// Marks the request as answered, so process is not called for it.
								answeredLocally = true;
							}
							else if(xml.contains("X_SetBookmark"))
							{
								// Same steps as the feature-list branch but without a Server
								// header; one is added later when the response lacks it.
								String content = SetBookmark();
								headers = new UpnpHeaders();
								headerTag = new EXTHeader();
								headers.add( UpnpHeader.Type.EXT, headerTag );
								headerTag = new ContentTypeHeader();
								headers.add( UpnpHeader.Type.CONTENT_TYPE, headerTag);
								String headerStr = headers.toString();
								byte[] abHeaders = null;
								try
								{
									abHeaders = headerStr.getBytes("UTF-8");
								}
								catch(UnsupportedEncodingException e)
								{
									try
									{
										is.close();
									}
									catch(IOException ee)
									{
									}
									return;
								}
								catch( Exception ex )
								{
									try
									{
										is.close();
									}
									catch(IOException ee)
									{
									}
									return;
								}
								if(abHeaders == null)
								{
									try
									{
										is.close();
									}
									catch(IOException e)
									{
									}
									return;
								}
								ByteArrayInputStream extraHeadersIS = new ByteArrayInputStream(abHeaders);
								UpnpHeaders extraHeaders2 = new UpnpHeaders( extraHeadersIS );
								streamResponseMessage = new StreamResponseMessage( content );
								HeaderUtil.add(streamResponseMessage, extraHeaders2);
								answeredLocally = true;
							}
							if( !answeredLocally )
							{
								try
								{
									streamRequestMessage.setHeaders( headers );
									// Runs the request synchronously through process. A
									// RuntimeException closes the stream and ends the thread, and
									// a null result is handled just below.
									streamResponseMessage = process( streamRequestMessage );
								}
								catch(RuntimeException ex)
								{
									try
									{
										is.close();
									}
									catch(IOException e)
									{
									}
									return;
								}
							}
						}
						// With no response, whether from an unknown method, a failed factory call
						// or no protocol output, the connection ends here.
						if(streamResponseMessage == null)
						{
							try
							{
								is.close();
							}
							catch(IOException ee)
							{
							}
							return;
						}
						else
						{
							streamResponseMessage.getBodyType();
							streamResponseMessage.getOperation();
							byte[] abBody = new byte[0];
							String szBody = "";
							int statusCode = streamResponseMessage.getOperation().getStatusCode();
							String statusMsg = streamResponseMessage.getOperation().getStatusMessage();
							// Headers come from the response itself and are written out as they
							// are; a Server header is added when there is none.
							headers = streamResponseMessage.getHeaders();
							if(!headers.containsKey(UpnpHeader.Type.SERVER))
								headers.add(UpnpHeader.Type.SERVER, new ServerHeader());
							UpnpMessage.BodyType bodyType = streamResponseMessage.getBodyType();
							// Only one of szBody and abBody is filled, chosen by the body type.
							// The other stays empty, so both can be written below without checking
							// which one applies.
							if(streamResponseMessage.hasBody())
							{
								if(streamResponseMessage.getBodyType() == UpnpMessage.BodyType.STRING)
								{
									szBody = streamResponseMessage.getBodyString();
									if(szBody == null)
										szBody = "";
								}
								else
								{
									abBody = streamResponseMessage.getBodyBytes();
									if(abBody == null)
										abBody = new byte[0];
								}
							}
							int uda_major = streamResponseMessage.getUdaMajorVersion();
							int udaMinor = streamResponseMessage.getUdaMinorVersion();

							if(mySocket == null)
								return;
							if(mySocket.isClosed())
								return;
							// Like the input stream, the output stream is fetched once and reused
							// for later responses.
							if(outputStream == null)
							{
								try
								{
									outputStream = mySocket.getOutputStream();
								}
								catch(IOException e)
								{
									try
									{
										is.close();
									}
									catch(IOException ee)
									{
									}
									return;
								}
								catch( Exception ex )
								{
									try
									{
										is.close();
									}
									catch(IOException ee)
									{
									}
									return;
								}
							}
							if(outputStream == null)
							{
								try
								{
									is.close();
								}
								catch(IOException ee)
								{
								}
								return;
							}
							try
							{
								// A new writer wraps the same stream for each response. Autoflush
								// applies only to println, so the print calls below stay buffered
								// until an explicit flush.
								pw = new PrintWriter (new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8")), true);
							}
							catch(UnsupportedEncodingException uee)
							{
								try
								{
									outputStream.close();
								}
								catch(IOException ee)
								{
								}
								return;
							}
							catch( Exception ex )
							{
								try
								{
									outputStream.close();
								}
								catch(IOException ee)
								{
								}
								return;
							}
							try
							{
								// The response's UDA minor version becomes the HTTP minor version;
								// code 200 with message OK and minor 0 gives 'HTTP/1.0 200 OK '
								// followed by CRLF.
								pw.print("HTTP/1."+ udaMinor + " " + statusCode + " " + statusMsg + " " +"\r\n");
								// A formatter local to this response, so concurrent sessions never
								// share one SimpleDateFormat, which is not thread-safe.
								SimpleDateFormat dateFormatter = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
								dateFormatter.setTimeZone( TimeZone.getTimeZone("GMT"));
								pw.print( "Date: " + dateFormatter.format(new Date()) +  "\r\n");
								int nContentLength = 0;
								pw.print( headers.toString() );
								// Sent on every response whatever the request's version, matching
								// the loop that keeps reading from the socket.
								pw.print("Connection: keep-alive\r\n");
								// An empty quoted value '""' is two characters long, so it is
								// still echoed; only a zero- or one-character value is left out.
								if(soapactionvalue != null )
									if( soapactionvalue.length() > 1 )
										pw.print("SOAPAction: " +soapactionvalue +"\r\n");
								// the announced length includes the trailing CRLF after the body
								if(szBody.length() > 0 )
								{
									try
										{nContentLength = szBody.getBytes("UTF-8").length;}
									catch(UnsupportedEncodingException e)
										{nContentLength = 0;return;}
									// For example, a 300-byte UTF-8 body is announced as 302.
									pw.print("Content-Length: " + String.valueOf(nContentLength + 2 ) + "\r\n");
								}
								else if(abBody.length > 0 )
								{
									// Raw bytes are counted as they are, plus the same two bytes
									// for the trailing CRLF.
									nContentLength = abBody.length;
									nContentLength += 2;
									if( nContentLength > 0 )
									{
										pw.print("Content-Length: " + String.valueOf( nContentLength  ) + "\r\n");
									}
									else
									{
										pw.print("Content-Length: 0\r\n");
									}
								}
								else
								{
									nContentLength = 0;
									pw.print("Content-Length: 0\r\n");
								}
								String osHeader = "Linux/3.18.91-14843133-QB28034466 UPnP/1.0 DLNADOC/1.50 eXport-it/1.0";
								// A fixed identification string is sent as a user-agent header on
								// every response.
								pw.print( "user-agent: "    + osHeader + "\r\n");
								// This blank line ends the header block.
								pw.print("\r\n");
								if( nContentLength > 0 )
								{
									// Both bodies are written because one of them is always empty.
									// The string goes through the writer, which is flushed before
									// the raw bytes go straight to outputStream so the two cannot
									// arrive out of order, and then the counted CRLF follows.
									pw.print( szBody );
									pw.flush();
									outputStream.write( abBody );
									pw.print("\r\n");
									method2.toUpperCase().equals("POST");
								}
							}
							catch( Exception ex )
							{
								try
								{
									outputStream.close();
								}
								catch(IOException ee)
								{
								}
								return;
							}
							try
							{
								// Sends the headers when there was no body, and the final CRLF
								// otherwise.
								pw.flush();
							}
							catch( Exception ex )
							{
								try
								{
									outputStream.close();
								}
								catch(IOException ee)
								{
								}
								return;
							}
						}
					}
				}
				else
				{
					try
					{
						is.close();
					}
					catch( IOException e )
					{
					}
					return;
				}
			}
			// Clears per-request state before the next pass. With uri null, a pass that reads no
			// request line ends at the method/uri check.
			line = null;
			keepalive = false;
			uri = null;
			xml = null;
			answeredLocally = false;
			streamResponseMessage = null;
			try
			{
				// A short pause before waiting on the same connection for the next request; an
				// interrupt only cuts it short.
				Thread.sleep(100);
			}
			catch(InterruptedException ie)
			{
			}
		}
	}

	/**
	 * These setters fill public fields that run never reads; they serve only callers of the
	 * matching getters.
	 */
	public void setData(InputStream data)
	{ this.data = data; }

	public void setKeepAlive(boolean keepAlive)
	{ this.keepAlive = keepAlive; }

	public void setMimeType(String mimeType)
	{ this.mimeType = mimeType; }

	public void setRequestMethod(String method)
	{ this.method = method; }

	public void setStatus(String status)
	{ this.status = status; }

	/**
	 * Separate from run's local keepalive, which is the flag parsed from each request line.
	 */
	public boolean keepAlive = true;
	public String status = HTTP_OK;
	public String mimeType = DEFAULT_CONTENT_TYPE_UTF8;
	public InputStream data = null;
	public String method = null;
}
