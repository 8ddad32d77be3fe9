package com.obrorex.client.real;

import java.io.IOException;

/**
 * Posts a request body to a URL on its own thread and keeps the reply for getResponse. The
 * response stays null until run finishes; an IOException makes it "-2".
 */
final class HttpPostThread extends java.lang.Thread
{
    //Members
    private String requestBody;
    private String url;
    private String response;
    private boolean readResponse;
    
    //Constructor
    HttpPostThread(String body, String pUrl, boolean pReadResponse)
    {
        requestBody = body;
        url = pUrl;
        readResponse = pReadResponse;
    }

    //Run
    public final void run()
    {
        try { 
            // With cipherEnabled false, a fixed reply is stored and no connection is opened.
            if (ConnectionManager.cipherEnabled == false) {
                this.response = "<te>status ok</te><wi>1</wi><w><g>Obrorex AG</g>\n\nVerdiene Geld mit Deinem Spiel!\nInfos unter\n<b>www.obrorex.com</b></w>";
            } else {
                this.response = post(requestBody, url);
            }
            return;
        } catch (IOException ioe)
        {
            // A failed connection counts as a failed request, so the waiting request ends
            markFailed();
        }
    }

    private String post(String pRequestBody, String pUrl) throws IOException
    {
        java.io.DataOutputStream dos = null;
        java.io.DataInputStream dis = null;
        javax.microedition.io.HttpConnection httpConn = null;
        java.lang.StringBuffer b = new java.lang.StringBuffer();

        // A SecurityException from Connector.open returns "-1" instead of throwing.
        try { httpConn = (javax.microedition.io.HttpConnection)javax.microedition.io.Connector.open(pUrl); }
        catch (java.lang.SecurityException se) { return "-1";}

        // Set the request method 
        final String REQUEST_METHOD = javax.microedition.io.HttpConnection.POST;
        httpConn.setRequestMethod(REQUEST_METHOD);

        // timeout if the server does not respond in 30 seconds
        java.util.Timer timer = new java.util.Timer();
        try
        {
            // The task fires after 30000 ms (30 s). The timer is cancelled in finally, so it only
            // runs if the exchange takes longer than that.
            timer.schedule(new RefreshTask(this), 30000);

            //send post data to server
            dos = httpConn.openDataOutputStream();
            // Writes one byte per char and keeps only the low 8 bits, so characters above 255 do
            // not arrive intact.
            for (int i = 0; i < pRequestBody.length(); i ++) dos.writeByte(pRequestBody.charAt(i));
            dos.close();
            
            //read response from servlet
            dis = new java.io.DataInputStream(httpConn.openInputStream());
            // The input stream is opened even when the reply is not wanted. In that case the body
            // is skipped and "" is returned.
            if (readResponse) {
                // Each byte becomes one char in the range 0 to 255. Multi-byte text is not
                // decoded.
                for (int i = 0; (i = dis.read()) != -1;) b.append((char) i);
            }
            dis.close();
        }
        finally
        {
            timer.cancel();
            if (httpConn != null) httpConn.close();
            if (dis != null) dis.close();
            if (dos != null) dos.close();
        }

        return b.toString();
    }
    
    //Accessors
    final String getResponse() { return response; }
    /**
     * "-2" is kept apart from the "-1" that post returns on a SecurityException.
     */
    final void markFailed() { response = "-2"; }
}
