/*
 * Sends one UTF-8 message over a TCP socket and reads a single reply chunk, all from within the
 * constructor. The constructor stores the address, port and message, then starts the inner
 * Response thread and joins it. The caller therefore blocks until the exchange ends, while the
 * socket I/O runs off the calling thread, since Android rejects network I/O on the main thread by
 * default. On failure the thread overwrites mResponse with the exception text.
 */
package co.briberix.pockets.db;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreateNewDb {
    /**
     * Holds the outgoing message until a failure replaces it with an error string.
     */
    String mResponse = "";
    int mPort;
    String mAddress;
    Context mContext;
    public CreateNewDb(String addr, int port, String message, Context context) {
        mAddress = addr;
        mPort = port;
        mResponse = message;
        mContext = context;

        Response a = new Response();
        try {
            // join makes the constructor wait for run to return; an InterruptedException from it
            // is only printed.
            a.start();
            a.join();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class Response extends Thread {

        @Override
        public void run() {
            Socket s = null;
            try {
                s = new Socket(mAddress, mPort);

                OutputStream out = s.getOutputStream();

                out.write(mResponse.getBytes("UTF-8"));
                out.flush();

                InputStream inFromServer = s.getInputStream();
                byte[] buff = new byte[100];

                // A single read of at most 100 bytes, so a longer reply is cut at that size; a
                // return of -1 at end of stream is clamped to 0 by Math.max, giving an empty
                // string.
                int available = inFromServer.read(buff);
                String packet = new String(buff, 0, Math.max(available, 0), "UTF-8");

                out.close();
                inFromServer.close();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                mResponse = "UnknownHostException: " + e.toString();
            } catch (IOException e) {
                Logger.getLogger(Response.class.getName()).log(
                        Level.SEVERE, null, e);
                mResponse = "IOException: " + e.toString();
            } finally {
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
