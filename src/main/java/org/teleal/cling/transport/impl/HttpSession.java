/*
 * Serves one accepted TCP connection as a small HTTP server on its own daemon thread, started from
 * the constructor. Each pass of run() reads the request head into an 8 KB buffer, parses the
 * request line and headers, reads the body by Content-Length and wraps it all in a
 * StreamRequestMessage. Two SOAP actions get fixed envelopes built here; any other request goes
 * through process() to a ReceivingSync from the router's protocol factory. The response's status
 * line, headers and body are then written back. The router sits in a static field, so every new
 * session replaces the one that all sessions use.
 */
package org.teleal.cling.transport.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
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
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.message.header.ContentTypeHeader;
import org.teleal.cling.model.message.header.EXTHeader;
import org.teleal.cling.model.message.header.ServerHeader;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.protocol.ReceivingSync;
import org.teleal.cling.transport.Router;

public class HttpSession implements Runnable {


	/**
	 * Accepted connection this session reads from and writes to; run() returns at once when it is
	 * null or closed.
	 */
	private Socket mySocket = null;

	public static final String HTTP_OK = "200 OK";
	public static final String HTTP_PARTIALCONTENT = "206 Partial Content";
	public static final String HTTP_RANGE_NOT_SATISFIABLE = "416 Requested Range Not Satisfiable";
	public static final String HTTP_FORBIDDEN = "403 Forbidden";
	public static final String HTTP_NOTFOUND = "404 Not Found";
	public static final String HTTP_BADREQUEST = "400 Bad Request";
	public static final String HTTP_INTERNALERROR = "500 Internal Server Error";
	public static final String HTTP_NOTIMPLEMENTED = "501 Not Implemented";

	public static final String HTTP_REDIRECT = "301 Moved Permanently";
	public static final String HTTP_NOTMODIFIED = "304 Not Modified";
	
	public static final String MIME_PLAINTEXT = "text/plain";
	public static final String MIME_HTML = "text/html";
	public static final String MIME_XML = "text/xml";

	public static final String MIME_DEFAULT_BINARY = "application/octet-stream";
	public static final String DEFAULT_CONTENT_TYPE = MIME_XML;
	public static final String DEFAULT_CONTENT_TYPE_UTF8 = MIME_XML + ";charset=\"utf-8\"";

	public ProtocolFactory protocolFactory = null;
	/**
	 * Last protocol created by process(); replaced on every processed request.
	 */
	public ReceivingSync syncProtocol = null;
	
	public boolean keepAlive = true;
	public String status = HTTP_OK;
	public String mimeType = DEFAULT_CONTENT_TYPE_UTF8;
	public InputStream data = null;
	public String method = null;
	
	private static int theBufferSize = 0x00010000;
	private static SimpleDateFormat gmtFrmt;
	static {
		gmtFrmt = new SimpleDateFormat( "E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US );
		gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	 /**
	  * Static, so it is shared by all sessions: constructing any HttpSession replaces the router
	  * that process() uses for every running session.
	  */
	 private static Router router;
	 
	/**
	 * Starts the worker thread before the constructor returns, so run() may already be reading the
	 * socket when the caller gets the object. As a daemon, the thread does not keep the JVM alive.
	 */
	public HttpSession(Router bridgeRouter, Socket socket ) {
		router = bridgeRouter;
		mySocket = socket;
		Thread t = new Thread( this );
		t.setDaemon( true );
		t.start();
	}

	/**
	 * Splits a query string on '&' and stores each pair with a trimmed, percent-decoded name. For
	 * "a=1&b", a maps to "1" and b maps to "". A repeated name keeps its last value, and a null
	 * string leaves p unchanged.
	 */
	private void decodeParms( String parms, java.util.Properties p ) {
		if ( parms == null )
			return;

		StringTokenizer st = new StringTokenizer( parms, "&" );
		while ( st.hasMoreTokens() ) {
			String e = st.nextToken();
			int sep = e.indexOf( '=' );
			
			if ( sep >= 0 ) {
				p.put( decodePercent( e.substring( 0, sep )).trim(),
					   decodePercent( e.substring( sep+1 )));
			} else {
				p.put( decodePercent(e).trim(), "");
			}
		}
	}

	/**
	 * Turns '+' into a space and each "%XX" into the single char with that hex code. Bytes are not
	 * combined, so "%C3%A9" yields two chars, not one. A truncated or non-hex escape such as "%4"
	 * throws inside the loop, and the method returns null.
	 */
	private String decodePercent( String str ) {
		try {
			StringBuffer sb = new StringBuffer();
			for ( int i=0; i<str.length(); i++ ) {
				char c = str.charAt( i );
				switch ( c ) {
					case '+':
						sb.append( ' ' );
						break;
					case '%':
						sb.append((char)Integer.parseInt( str.substring(i+1,i+3), 16 ));
						i += 2;
						break;
					default:
						sb.append( c );
						break;
				}
			}
			return sb.toString();
		} catch( Exception e ) {
			return null;
		}
	}

	private String encodeUri( String url ) {
		
		String newUri = "";
		StringTokenizer st = new StringTokenizer( url, "/ ", true );
		
		while ( st.hasMoreTokens()) {
			String tok = st.nextToken();
			if ( tok.equals( "/" )) {
				newUri = TextBuilder.append(newUri, "/").toString();
			} else if ( tok.equals( " " )) {
				newUri = TextBuilder.append(newUri, "%20").toString();
			} else {
				try { 
					newUri += URLEncoder.encode( tok, "UTF-8" ); 
				} catch ( UnsupportedEncodingException uee ) {}
			}
		}
		return newUri;
	}

	/**
	 * Returns the index just past the first CRLFCRLF among the first rlen bytes, which is where
	 * the body starts, or 0 if there is none. For "GET / HTTP/1.1\r\n\r\n" the blank-line sequence
	 * starts at 14, so the result is 18. rlen is capped at the array length to keep the scan
	 * inside buf.
	 */
	private int findHeaderEnd( final byte[] buf, int rlen ) {
		int splitbyte = 0;
		if(buf.length < rlen) {
			rlen = buf.length;
		}
		while ( splitbyte + 3 < rlen ) {
			if ( buf[splitbyte] == '\r' && buf[splitbyte+1] == '\n' && buf[splitbyte+2] == '\r' && buf[splitbyte+3] == '\n' ) {
				return splitbyte + 4;
			}
			splitbyte++;
		}
		return 0;
	}

	/**
	 * Fixed SOAP reply that run() returns for any body containing X_SetBookmark, without calling
	 * the protocol layer.
	 */
	public String SetBookmark() {
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SetBookmarkResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"></u:X_SetBookmarkResponse> 1 1</s:Body></s:Envelope>";
	}

	public InputStream getData() {
		return data;
	}
	
	/**
	 * Builds the SOAP reply for X_GetFeatureList. The inner Features XML is sent escaped as text
	 * inside FeatureList, so its angle brackets are written as entities rather than nested
	 * elements.
	 */
	public String getFeatureList() {
		
		String reqstring = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_GetFeatureListResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">" +
		"<FeatureList>" +
		"&lt;?xml version=\"1.0\" encoding=\"utf-8\"?&gt;\r\n";
		
		// Build features
		String features = "&lt;Features xmlns=\"urn:schemas-upnp-org:av:avs\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:schemas-upnp-org:av:avs http://www.upnp.org/schemas/av/avs.xsd\"&gt;";

				features += "&lt;Feature name=\"samsung.com_BASICVIEW\" version=\"1\"&gt;";
				features += "&lt;container id=\"1\" type=\"object.item.videoItem\"/&gt;";
				features += "&lt;container id=\"2\" type=\"object.item.audioItem\"/&gt;";
				features += "&lt;container id=\"3\" type=\"object.item.imageItem\"/&gt;";
			features += "&lt;/Feature&gt;";
		features += "&lt;/Features&gt;";

		reqstring += features + "</FeatureList></u:X_GetFeatureListResponse></s:Body></s:Envelope>";
		
		return reqstring;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getRequestMethod() {
		return method;
	}
	
	/**
	 * Creates a ReceivingSync for the message from the router's factory, runs it on this thread
	 * and returns its output. It returns null when creation throws or when there is no output, and
	 * run() then closes the input without replying.
	 */
	public synchronized StreamResponseMessage process(final StreamRequestMessage requestMessage) {
		
		try {
			syncProtocol = router.getProtocolFactory().createReceivingSync( requestMessage);
		} catch (Exception ex) {
			return null;
		} 

	    syncProtocol.run();
		
		final StreamResponseMessage responseMessage = syncProtocol.getOutputMessage(); 
		if (responseMessage == null) {
			return null;
		}
		
		return responseMessage;
	}
	
	/**
	 * Handles requests on the socket in a loop. The connection is reused only after a POST that
	 * carried "Connection: keep-alive"; in every other case the loop closes the streams and ends.
	 */
	public void run() {
		
		boolean answeredLocally = false;
		
		boolean keepConnection = true;
		StreamRequestMessage requestMessage = null;
		StreamResponseMessage responseMessage = null;
		
		OutputStream output = null;
		
		InputStream in = null;
		
		String body = "";
		String soapaction = "";
	
		while (keepConnection) {
			
			if (mySocket == null)
				return;
			
			if (mySocket.isClosed()) {
				return;
			}
			
			// The input stream is fetched once and reused by later keep-alive passes. Results of
			// the address and port queries below are not kept; they only end the session when the
			// queries throw or when there is no local address.
			if (in == null) {
				try {
					in = mySocket.getInputStream();
				} catch (IOException e) {
					return;
				} catch (Exception e1) {
					return;
				}
	
				try {
	
					InetSocketAddress remote = (InetSocketAddress) mySocket.getRemoteSocketAddress();
					if (remote != null) {
						remote.getAddress().getHostAddress();
						remote.getPort();
					}
				} catch (Exception e) {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ioe) {
							return;
						}
					}
					return;
				}
	
				try {
					InetAddress localaddr = mySocket.getLocalAddress();
	
					if (localaddr == null) {
						if (in != null) {
							try {
								in.close();
							} catch (IOException ioe) {
							}
						}
						return;
					}
					localaddr.getHostAddress();
					mySocket.getLocalPort();
				} catch (IllegalStateException e2) {
	
					if (in != null) {
						try {
							in.close();
						} catch (IOException ioe) {
						}
					}
					return;
	
				} catch (Exception e) {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ioe) {
						}
					}
					return;
				}
			}
			
			if (in == null)
				return;
	
			java.util.Properties pre = new java.util.Properties();
			java.util.Properties parms = new java.util.Properties();
			java.util.Properties headers = new Properties();
			java.util.Properties files = new java.util.Properties();
			
			// Read the first 8192 bytes.
			// The full header should fit in here.
			// Do NOT assume that a single read will get the entire header at once!
			byte[] buf = new byte[8192];
			
			int splitbyte = 0;
			int rlen = 0;
	
			int read = 0;
			// Blocks until the first read yields data or end of stream. A read of -1 leaves the
			// header loop below unentered, so splitbyte stays 0 and the session closes.
			while (read == 0) {
				try {

					read = in.read(buf, 0, 8192);
					rlen = read;

				} catch (SocketException sock) {
					if (rlen == 0) {
						try {
							in.close();
						} catch (IOException e) {
						}
						return;
					}
					break;

				} catch (IOException e) {
					if (rlen == 0) {
						try {
							in.close();
						} catch (IOException ioe) {
						}
						return;
					}
					break;

				} catch (Exception e1) {
					try {
						in.close();
					} catch (IOException ioe) {
					}
					return;
				}
			}

			// rlen restarts at 0 because the loop below adds the first read back in before
			// scanning.
			splitbyte = 0;
			rlen = 0;

			// Collects head bytes until CRLFCRLF appears. With a first read of 100 bytes and no
			// blank line, remain is 8092 and the next read appends at offset 100. A head that
			// fills all 8192 bytes without ending is dropped by closing the stream.
			while (read > 0) {
				
				rlen += read;
				if (rlen > 8192) {
					rlen = 8192;
				}
				
				splitbyte = findHeaderEnd(buf, rlen);
				if (splitbyte > 0) {
					break;
				}
				
				if (rlen >= 8192) {
					try {
						in.close();
					} catch (IOException ioe) {
					}
					return;
				}
				
				int remain = 8192 - rlen;
				try {
					read = in.read(buf, rlen, remain);
				} catch (IOException ioe) {

				} catch (Exception e) {
					try {
						in.close();
					} catch (IOException ioe) {
					}
					return;
				}
			}

			if (splitbyte < 1) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
				return;
			}
	
			BufferedReader hin = null;
			String reqMethod = "";
			String line = "";
			String uri = "";
			String rawUri = "";
			String httpVersion = "";
			
			// Create a BufferedReader for parsing the first line of the request.
			try {
				// Only the bytes read so far, which may include the start of the body, are parsed.
				// The head portion is decoded with the platform default charset.
				hin = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buf, 0, rlen)), 32 * 1024);
				line = hin.readLine();
				if (line == null) {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ioe) {
						}
						return;
					}
				}
	
				StringTokenizer st = new StringTokenizer(line);
				reqMethod = st.nextToken();
	
				pre.put("method", reqMethod);
	
				uri = st.nextToken();
				rawUri = uri;
	
				{
					String decodedUri = null;
					// Decode parameters from the URI
					int qmi = uri.indexOf('?');
					// Query parameters are decoded into parms, while the path before '?' alone is
					// percent-decoded into the uri.
					if (qmi >= 0) {
						decodeParms(uri.substring(qmi + 1), parms);
						decodedUri = decodePercent(uri.substring(0, qmi));
					} else {
						decodedUri = decodePercent(uri);
					}
	
					httpVersion = "";
					// Header lines are only read when the request line carries a version
					if (st.hasMoreTokens()) {
						httpVersion = st.nextToken();

						String headerLine = hin.readLine();
						while (headerLine != null && headerLine.trim().length() > 0) {
		
							int p = headerLine.indexOf(':');
							if (p >= 0) {
								// Names are stored lower-cased and trimmed, so later lookups
								// compare lower-case names. A repeated header keeps only its last
								// value, and lines without ':' are ignored.
								headers.put(headerLine.substring(0, p).trim().toLowerCase(), headerLine.substring(p + 1).trim());
							}
		
							headerLine = hin.readLine();
						}
					}
					uri = decodedUri;
				}
				
				pre.put("uri", uri);
				pre.put("uri2", rawUri);
				pre.put("version", httpVersion);
	
			} catch (SocketException sock) {

				try {
					in.close();
				} catch (IOException ioe) {
				}
				return;

			} catch (IOException ioe) {
				try {
					in.close();
				} catch (IOException ioe2) {
				}
				return;
			} catch (Exception e) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
				return;
			}
	
			if ((reqMethod == null) || (uri == null)
					|| (reqMethod == "") || (uri == "")) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
				return;
			}

			// A raw URI longer than two chars replaces the decoded one, so "/ctl?id=1" keeps its
			// query and escapes, while "/" stays as decoded. Any string that java.net.URI rejects
			// ends the session.
			try {
				if ((rawUri != null) && (rawUri.length() > 2)) {
					uri = rawUri;
				}
				new URI(uri);

			} catch (URISyntaxException use) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
				return;
			} catch (Exception e) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
				return;
			}

			String contentLengthValue = "";
			// Defaults to closing after this reply; only the header loop below can switch it back
			// on.
			keepConnection = false;
			boolean contentLengthFound = false;
			boolean soapactionFound = false;
			boolean contentTypeFound = false;
	
			Enumeration<?> e = headers.keys();
			while (e.hasMoreElements()) {
				String headerName = (String) e.nextElement();
				String headerContent = headers.getProperty(headerName);
				
				// Keep-alive is honoured only when the value is exactly keep-alive (any case) and
				// the method is POST; a GET with the same header still closes.
				if (headerName.toLowerCase().equals("connection")) {
					if ((headerContent.toLowerCase().equals("keep-alive"))
							&& (reqMethod.toUpperCase().equals("POST"))) {
						keepConnection = true;
					}
				} else if (headerName.toLowerCase()
						.equals("content-length")) {
					contentLengthValue = headerContent;
					contentLengthFound = true;
					
				} else if (headerName.toLowerCase().equals("soapaction")) {
					soapaction = headerContent;
					soapactionFound = true;
				} else if (headerName.toLowerCase().equals("content-type")) {
					contentTypeFound = true;
				}
			}

			e = parms.keys();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				String value = parms.getProperty(name);
			}

			// A missing or non-numeric Content-Length counts as 0, so only body bytes already in
			// buf are kept.
			int cLen = 0;
			if (contentLengthFound) {
				try {
					cLen = Integer.parseInt(contentLengthValue);
				} catch (NumberFormatException nfe) {
					cLen = 0;
				}
			}
			
			byte[] bodyBytes = null;
			try {
				ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
				
				// Body bytes that came with the head are copied first and subtracted from the
				// expected length. With rlen 150, splitbyte 100 and Content-Length 80, 50 bytes
				// are copied and 30 are still read from the stream.
				if (splitbyte < rlen) {
					int left = rlen - splitbyte;
					bodyStream.write(buf, splitbyte, left);
				}

				if (splitbyte < rlen) {
					cLen -= (rlen - splitbyte);
				} else if (splitbyte == 0) {
					cLen = 0;
				}

				byte[] inbuffer = new byte[8192];
				// Reads until the declared length is used up or read returns -1. A single read may
				// take more than the remainder, leaving cLen below zero, and those extra bytes are
				// still kept in the body.
				while ((rlen) >= 0 && (cLen > 0)) {
					rlen = in.read(inbuffer, 0, 8192);
					cLen -= rlen;
					if (rlen > 0) {
						bodyStream.write(inbuffer, 0, rlen);
					}
				}
				
				bodyBytes = bodyStream.toByteArray();
				
				if (bodyBytes.length > 0) {
					// The body is decoded as UTF-8 no matter what Content-Type says.
					body = bodyStream.toString(StandardCharsets.UTF_8.name());
				} else {
					body = "";
				}

				
			} catch (IOException e2) {
				bodyBytes = null;
			}
	
			try {
				
				// Get Request Message
				if (body.length() > 0) {
					requestMessage = new StreamRequestMessage(
							UpnpRequest.Method.getByHttpName(reqMethod),
								URI.create(uri), body);
				} else {
					requestMessage = new StreamRequestMessage(
							UpnpRequest.Method.getByHttpName(reqMethod),
								URI.create(uri));
				}
				
			} 
			catch (IllegalArgumentException e2) {
				e2.getMessage();
			}

			if (requestMessage != null) {
				
				UpnpHeaders hdrs = new UpnpHeaders();
				
				// Only methods that map to a known value are answered; an UNKNOWN method gets no
				// reply and falls through to closing.
				if (!requestMessage.getOperation().getMethod().equals(UpnpRequest.Method.UNKNOWN)) {

					requestMessage.getOperation();
					// The request is marked as HTTP minor version 0 whatever version the client
					// sent.
					requestMessage.getOperation().setHttpMinorVersion(0);

					for (String headerName : headers.stringPropertyNames()) {
						hdrs.add(headerName, headers.getProperty(headerName));

						if (headerName.toLowerCase().contains("x-av-client-info") || headerName.toLowerCase().contains("x-av-physical-unit-info")) {
							headers.getProperty(headerName);
						}
					}
					
					// For POST, any missing SOAPAction, Content-Type or Content-Length header is
					// filled in. SOAPAction defaults to the ContentDirectory Browse action, and
					// the added length is the body's UTF-8 byte count, so a body of "é" gives 2.
					if (reqMethod.toUpperCase().equals("POST")) {

						byte[] utf8byte = null;
						try {
							utf8byte = body.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e2) {
							utf8byte = null;
						}
						int utf8Len = utf8byte != null ? utf8byte.length : 0;

						if (!soapactionFound) {
							hdrs.add("SoapAction", "urn:schemas-upnp-org:service:ContentDirectory:1#Browse");
						}

						if (!contentTypeFound) {
							hdrs.add(UpnpHeader.Type.CONTENT_TYPE, new ContentTypeHeader());
						}
						
						if (!contentLengthFound) {
							hdrs.add("Content-Length", String.valueOf(utf8Len));
						}
					}
					requestMessage.setHeaders(hdrs);
					requestMessage.setBody(UpnpMessage.BodyType.STRING, body);

		
					// The two actions below are matched by substring anywhere in the body and
					// checked in this order. A match sets answeredLocally, which keeps the request
					// away from the protocol layer.
					if (body.contains("X_GetFeatureList")) {
						
						// build feature list
						String content = getFeatureList();
						
						UpnpHeaders localHeaders = new UpnpHeaders();
						localHeaders.add(UpnpHeader.Type.SERVER, new ServerHeader());
						localHeaders.add(UpnpHeader.Type.EXT, new EXTHeader());
						localHeaders.add(UpnpHeader.Type.CONTENT_TYPE, new ContentTypeHeader());

						String hdr = localHeaders.toString();
						byte[] hdrb = null;
						
						try {
							hdrb = hdr.getBytes( "UTF-8" );
						} catch (UnsupportedEncodingException uee) {
							hdrb = null;
							try { in.close(); } catch ( IOException ioe ) { }
							return;
						} catch (Exception e1) {
							try { in.close(); } catch ( IOException ioe ) { }
							return;
						}
						if (hdrb == null) {
							try { in.close(); } catch ( IOException ioe ) { }
							return;
						}
						
						// The headers are serialized, encoded as UTF-8 and parsed back through the
						// stream constructor, and the re-parsed set is what goes on the response.
						ByteArrayInputStream hdrStream = new ByteArrayInputStream(hdrb);
		
						UpnpHeaders responsehdrs = new UpnpHeaders(hdrStream);
						
						hdr = responsehdrs.toString();
						
						/* 
						 * Build out message and set header and response-content
						 */
						
						responseMessage = new StreamResponseMessage(content);
						
						HeaderUtil.add(responseMessage, responsehdrs);
						answeredLocally = true;

					} else if (body.contains("X_SetBookmark")) {
						
						// build bookmark response
						String content = SetBookmark();
						
						UpnpHeaders localHeaders = new UpnpHeaders();
						localHeaders.add(UpnpHeader.Type.EXT, new EXTHeader());
						localHeaders.add(UpnpHeader.Type.CONTENT_TYPE, new ContentTypeHeader());

						String hdr = localHeaders.toString();
						byte[] hdrb = null;
						
						try {
							hdrb = hdr.getBytes( "UTF-8" );
						} catch (UnsupportedEncodingException uee) {
							hdrb = null;
							try { in.close(); } catch ( IOException ioe ) { }
							return;
						} catch (Exception e1) {
							try { in.close(); } catch ( IOException ioe ) { }
							return;
						}
						if (hdrb == null) {
							try { in.close(); } catch ( IOException ioe ) { }
							return;
						}
						
						ByteArrayInputStream hdrStream = new ByteArrayInputStream(hdrb);
		
						UpnpHeaders responsehdrs = new UpnpHeaders(hdrStream);					
						
						/* 
						 * Build out message and set header and response-content
						 */
						
						responseMessage = new StreamResponseMessage(content);
						
						HeaderUtil.add(responseMessage, responsehdrs);
						answeredLocally = true;
					}

					// Use Browse mode and returns result
					if (!answeredLocally) {

						try {
							requestMessage.setHeaders(hdrs);
							responseMessage = process(requestMessage);
							
						} catch (RuntimeException e1) {

							try {
								in.close();
							} catch (IOException ioe) {
							}
							return;
						}
					}
					
					if (responseMessage == null) {
						try {
							in.close();
						} catch (IOException ioe) {
						}
						return;
					}

					byte[] responseBytes = new byte[0];

					UpnpResponse response = responseMessage.getOperation();
					int statusCode = response.getStatusCode();
					String statusLine = response.getStatusMessage();
					UpnpHeaders responseHeaders = responseMessage.getHeaders();

					// A Server header is added only when the response does not already have one.
					if ((!responseHeaders.containsKey(UpnpHeader.Type.SERVER))) {
						responseHeaders.add(UpnpHeader.Type.SERVER, new ServerHeader());
					}

					String responseBody;
					// A string body is sent through the writer, and any other body type as raw
					// bytes; exactly one of responseBody and responseBytes is non-empty.
					if (responseMessage.hasBody()) {
						
						if (responseMessage.getBodyType() == UpnpMessage.BodyType.STRING) {
							responseBody = responseMessage.getBodyString();
							if (responseBody == null) {
								responseBody = "";
							}
						} else {
							responseBytes = responseMessage.getBodyBytes();
							if (responseBytes == null) {
								responseBytes = new byte[0];
							}
							responseBody = "";
						}

					} else {
						responseBody = "";
					}
					
					// The UDA minor version becomes the HTTP minor version in the status line, so
					// 0 yields "HTTP/1.0 200 OK".
					int udaMin = responseMessage.getUdaMinorVersion();

					if ((mySocket == null) || (mySocket.isClosed())) {
						return;
					}
					
					if (output == null) {
						try {
							output = mySocket.getOutputStream();
						} catch (IOException ie) {
							try {
								in.close();
							} catch (IOException ioe) {
							}
							return;
						} catch (Exception e1) {
							try {
								in.close();
							} catch (IOException ioe) {
							}
							return;
						}
					}
					
					if (output == null) {
						try {
							in.close();
						} catch (IOException ioe) {
						}
						return;
					}
					
					PrintWriter writer=null;

					try {
						
						// Autoflush on PrintWriter acts only on println, so the print calls below
						// rely on the explicit flush calls.
						OutputStreamWriter outwriter = new OutputStreamWriter(output, "UTF-8");
						BufferedWriter out = new BufferedWriter(outwriter, 32*1024);
						writer = new PrintWriter(out,true); 

					} catch (UnsupportedEncodingException uee) {
						
						try {
							output.close();
						} catch (IOException ioe) {
						}
						return;
						
					} catch (Exception e1) {
						
						try {
							output.close();
						} catch (IOException ioe) {
						}
						return;
					}
					
					try {
						writer.print("HTTP/1." + udaMin + " " + statusCode + " " + statusLine + " " + "\r\n");
					
						// A new formatter per response keeps this thread off the shared static
						// one, since SimpleDateFormat is not thread-safe.
						SimpleDateFormat gmtFrmt = new SimpleDateFormat( "E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
						gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	
						// Date in GMT format
						String date = gmtFrmt.format(new Date());
		
						writer.print("Date: " + date + "\r\n");
						writer.print(responseHeaders.toString());

						// This header reports the decision made while reading the request headers,
						// not anything in the response.
						if (keepConnection) {
							writer.print("Connection: keep-alive\r\n");
						} else {
							writer.print("Connection: close\r\n");
						}
	
						// The request's SOAPAction is echoed back when it is longer than one
						// character.
						if ((soapaction != null) && (soapaction.length() > 1)) {
							writer.print("SOAPAction: " + soapaction + "\r\n");
						}
	
						// Write out content length byes after encoding the
						// string into UTF-8
						int contLen = 0;
						
						// The declared length adds 2 for the CRLF written after the body. A 4-byte
						// UTF-8 body gives "Content-Length: 6". When neither kind of body is
						// present, no Content-Length header is written.
						if ((responseBody != null) && (responseBody.length() > 0)) {
							try {
								byte[] body2out = responseBody.getBytes("UTF-8");
								int len2 = 0;
								if (body2out != null) {
									len2 = body2out.length;
								}
								contLen = len2 + 2;
								String contlenstring = "Content-Length: "
												+ contLen + "\r\n";
								writer.print(contlenstring);
								
							} catch (UnsupportedEncodingException uee) {
								return;
							}

						} else if ((responseBytes != null) && (responseBytes.length > 0)) {
							contLen = responseBytes.length + 2;
							String contlenstring;

							if (contLen > 0) {
								contlenstring = "Content-Length: "
												+ (contLen) + "\r\n";
							} else {
								contlenstring = "Content-Length: 0" + "\r\n";
							}

							writer.print(contlenstring);
						}
	
						writer.print("user-agent: " + "Linux/3.18.91-14843133-QB28034466 UPnP/1.0 DLNADOC/1.50 " + "eXport-it/1.0" + "\r\n");
						writer.print("\r\n");
						
						// The writer is flushed before the raw bytes go straight to output, so the
						// text and byte bodies reach the socket in order. The closing CRLF is
						// flushed further down.
						if (contLen > 0) {
							writer.print(responseBody);
							writer.flush();
							output.write(responseBytes);
							writer.print("\r\n");
						}
	
					} catch (Exception e1) {
						try {
							output.close();
						} catch (IOException ioe) {
						}
						return;
					}
	
					try {
						writer.flush();
					} catch (Exception e1) {
						try {
							output.close();
						} catch (IOException ioe) {
						}
						return;
					}
	
					// Without keep-alive, the thread waits 3000 ms after a POST or 1000 ms
					// otherwise, then closes the writer and the output. Closing a socket's output
					// stream also closes the socket.
					if (!keepConnection) {

						boolean samsung = false;
						try {
							if (reqMethod.toUpperCase().equals("POST"))
								samsung = true;

							try {
								if (samsung)
									Thread.currentThread().sleep(3000);
								else
									Thread.currentThread().sleep(1000);
							} catch (InterruptedException e1) {
							}

							writer.close();
							output.close();

						} catch (Exception e1) {
							keepConnection = false;
							return;
						}
					} 
				}
			}

			// Runs even when no reply was sent. It waits again, closes the input, and then closes
			// the socket if it is still open after a further 2000 or 1000 ms.
			if (!keepConnection) {
				try {
					boolean samsung = false;
					if (reqMethod.toUpperCase().equals("POST")) {
						samsung = true;
					}
					try {
						
						if (samsung) {
							Thread.currentThread().sleep(3000);
						} else {
							Thread.currentThread().sleep(1000);
						}
					} catch (InterruptedException e1) {
					}
	
					in.close();
				} catch (Exception e2) {
					keepConnection = false;
				}
				
				if ((mySocket != null) && (!mySocket.isClosed())) {

					boolean samsung = false;

					if (reqMethod.toUpperCase().equals("POST")) {
						samsung = true;
					}

					try {
						
						if (samsung) {
							Thread.currentThread().sleep(2000);
						} else {
							Thread.currentThread().sleep(1000);
						}
						
					} catch (InterruptedException e1) {
					}

					try {
						mySocket.close();
					} catch (Exception e3) {
						keepConnection = false;
					}
				}
			} else {
				// A kept-alive connection pauses 100 ms before the next pass reuses the same input
				// and output streams.
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException e1) {
				}
			}

			// Per-request state is cleared so a SOAPAction or local answer does not carry into the
			// next request on this connection.
			soapaction = "";
			answeredLocally = false;
		}
		
		// Reached only after the loop ends. A socket that is still open is closed after one more
		// second.
		if ((mySocket == null) || (mySocket.isClosed())) {
			return;
		}

		try {
			Thread.currentThread().sleep(1000);
			mySocket.close();
		} catch (Exception e1) {
		}

	}
	
	/**
	 * Setters below only store their values; run() reads none of these fields.
	 */
	public void setData(InputStream data) {
		this.data = data;
	}
	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public void setRequestMethod(String method) {
		this.method = method;
	}
	public void setStatus(String s) {
		this.status = s;
	}
}
