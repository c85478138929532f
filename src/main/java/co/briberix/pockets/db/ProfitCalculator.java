/*
 * The inner Response thread does the socket work, writing the message as UTF-8, reading one reply
 * chunk of up to 100 bytes and, on failure, replacing mResponse with the exception text. The port
 * arrives as a String and is parsed before the thread starts, which is the only difference in
 * setup from CreateNewDb.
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

/**
 * Sends a message over a TCP socket when constructed, to the given address and port. The
 * constructor blocks until the exchange finishes.
 */
public class ProfitCalculator {
    Context mContext;

    String mResponse = "";
    String mAddress;
    int mPort;
    public ProfitCalculator(String addr, String port, String message, Context context) {
        mAddress = addr;
        // A non-numeric port throws NumberFormatException from the constructor before any thread
        // is started.
        mPort = Integer.parseInt(port);
        mResponse = message;
        mContext = context;

        Response a = new Response();
        try {
            a.start();
            // join blocks the constructor until run returns; if interrupted, the exception is
            // printed and the constructor returns anyway.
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

                int available = inFromServer.read(buff);
                // read returns -1 at end of stream, and that case yields an empty string instead
                // of a negative length.
                String packet = available < 0 ? "" : new String(buff, 0, available, "UTF-8");

                out.close();
                inFromServer.close();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                mResponse = "UnknownHostException: " + e.toString();
            } catch (IOException e) {
                // Logs under CreateNewDb.Response's logger name, so these failures appear under
                // that class's name.
                Logger.getLogger(CreateNewDb.Response.class.getName()).log(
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
