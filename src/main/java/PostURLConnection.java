/*
 * Sends a byte message over an HTTP-style URL connection and reads the whole reply back as bytes.
 * A caller opens the connection with XML content headers and output enabled, writes the body with
 * sendMessage, reads the reply with receiveMessage, and then closes the input with
 * closeConnection. Most failures are printed and swallowed. Only receiveMessage rethrows its
 * IOException.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PostURLConnection
{
	public PostURLConnection()
	{
	}

	public URLConnection openConnection(URL targetURL)
			throws IOException
	{
		URLConnection conn = null;
 		try
		{
			if (targetURL != null)
			{
				// conn stays null when targetURL is null or opening throws, so every later method
				// checks for null.
				conn = targetURL.openConnection();
		 		if (conn != null)
				{
                	conn.setRequestProperty("Accept-Language", "*");
                	conn.setRequestProperty("Content-Type","text/xml; charset=utf-8");
               		conn.setRequestProperty("User-Agent",	"SpiderControl/1.0 (Example Automation AG)");

					// Output must be enabled before the connection is made, or getOutputStream in
					// sendMessage fails.
					conn.setDoOutput(true);
					conn.setUseCaches(false);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println ("! Exception in SpiderPOSTURLConnection.openConnection("+
							targetURL+")"+ e.getMessage());
		}
		return conn;
	}


	public void closeConnection(URLConnection conn)
			throws IOException
	{
 		try
		{
			if (conn != null)
			{
				InputStream ips = conn.getInputStream();
				if (ips != null)
				{
					ips.close();
				}
			}
		}
		catch (Exception e)
		{
			System.out.println ("! Exception in SpiderPOSTURLConnection.closeConnection("+
								conn+")"+ e.getMessage());
		}
	}

    public void sendMessage(byte[] message, URLConnection conn) throws IOException {
        OutputStream ops = null;
        try {
            if (conn != null) {
                ops = conn.getOutputStream();
                if (ops != null) {
                    ops.write(message);

                    ops.flush();
                    ops.close();
                    // Setting ops to null after a normal close stops the finally block from
                    // closing it a second time. That block only closes the stream when write or
                    // flush threw.
                    ops = null;
                }
            }
        } catch (Exception e) {
            System.out.println("! Exception in SpiderPOSTURLConnection.sendMessage(" + message.toString() + ")" + e.getMessage());
        } finally {
           if (ops != null) {
               try {
                  ops.close();
                  ops = null;
               }  catch (Exception e) {
                  System.out.println("! Exception while closing outputstream in SpiderPOSTURLConnection.sendMessage(" + message.toString() + ")" + e.getMessage());
               }
           }
        }
    }

	public byte[] receiveMessage(URLConnection conn)
			throws IOException
	{
		ByteArrayOutputStream arrayOut = null;
		int byteRead;
		int nrBuffered;
		int nread = 0;

 		try
		{
			if (conn != null)
			{
				InputStream ips = conn.getInputStream();
				if (ips != null)
				{
					BufferedInputStream bis = new BufferedInputStream (ips);
					if (bis != null)
					{
						nrBuffered = bis.available();
 						// The buffer starts at no less than 2048 bytes: 500 available gives 2048,
 						// and 5000 available gives 5000.
 						arrayOut = new ByteArrayOutputStream (Math.max(nrBuffered, 2048));
						// Reads single bytes until read returns -1 at end of stream. The buffered
						// stream keeps this from turning into one stream read per byte.
						while ((byteRead = bis.read())>=0)
						{
							arrayOut.write(byteRead);
  							nread++;
						}
					}
				}
			}
 		}
		catch (IOException ioe)
		{
			if (AppRuntime.debug) {
				System.out.println ("SpiderPOSTURLConnection.receiveMessage() Failed!, nread = " + nread + ", "+ioe.toString());

            	if (arrayOut != null) {
              		String response = new String (arrayOut.toByteArray());
					System.out.println(" -> " + response);
            	}
			}
			throw ioe;

		}

		// When the connection or its input stream is null, an empty array is returned rather than
		// null.
		return (arrayOut != null) ? arrayOut.toByteArray() : new byte[0];
	}



 
}
