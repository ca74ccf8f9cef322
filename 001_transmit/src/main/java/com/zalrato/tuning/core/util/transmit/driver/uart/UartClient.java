/*
 * Sends NUL-terminated text queries over a serial port and collects each reply as a string,
 * logging both directions. A request opens the port on first use through connect at 115200 baud, 8
 * data bits, 1 stop bit and no parity, then writes with send and reads with receive. The callback
 * form runs the Complete handler only when a reply was obtained. Open and I/O failures are printed
 * and reported as a null reply, and close releases the port so the next request opens it again.
 */
package com.zalrato.tuning.core.util.transmit.driver.uart;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class UartClient {

    /**
     * Used only in log lines, where it is joined with ":" and the port name.
     */
    static final String PROTOCOL_PREFIX = "uart://";
    /**
     * Null until connect opens a serial port, and again after close; request checks for null to
     * decide whether to open the port.
     */
    SerialPort serialPort;
    String portControl;
    Logger logger = Logger.getLogger(UartClient.class.getName());
    public interface Complete {
        void run(String response);
    }
    public UartClient(String portControl) {
        this.portControl = portControl;
    }

    /**
     * If the port is already owned, this only logs and leaves serialPort as it was, so the calling
     * request returns null; a port that is not serial is likewise not kept.
     */
    public void connect(String com, int timeout, int baudRate) throws Exception {
        CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(com);

        if (portIdentifier.isCurrentlyOwned()) {
            logger.info("Error: Port is currently in use");
        } else {
            CommPort commPort = portIdentifier.open(
                    getClass().getName(),
                    timeout);

            if (commPort instanceof SerialPort) {
                serialPort = (SerialPort) commPort;
                serialPort.setSerialPortParams(
                        baudRate,
                        SerialPort.DATABITS_8,
                        SerialPort.STOPBITS_1,
                        SerialPort.PARITY_NONE);
            }
        }
    }

    /**
     * Reads in chunks until the stream reports no more bytes available; each read takes at most
     * 1024 bytes, so the last slot of the 1025-byte array stays unused.
     */
    String receive(DataInputStream in) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        int nb = 0;
        byte[] inputData = new byte[1025];
        do {
            nb = in.read(inputData, 0, inputData.length - 1);
            if (nb > 0) {

                // drop the trailing NUL terminator
                if (inputData[nb - 1] == 0) {
                    --nb;
                }
                try{
                    // The pause lets the device send more bytes before available() is checked;
                    // without it, a reply split across chunks could end the loop early.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Bytes are decoded with the platform default charset.
                stringBuilder.append(new String(inputData, 0, nb));
            }
        } while (in.available() > 0);
        String response = stringBuilder.toString();
        logger.info(() -> PROTOCOL_PREFIX + ":" + portControl + " << " + response);

        return response;
    }
    public void request(String query, Complete complete) {
        String response = request(query);
        if (response != null && complete != null) {
            complete.run(response);
        }
    }

    public String request(String query, int timeout) {
        if (serialPort == null) {
            try {
                connect(portControl, timeout, 115200);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (serialPort == null) {
                return null;
            }
        }

        // Both streams are closed when the request finishes.
        try (DataInputStream in = new DataInputStream(serialPort.getInputStream())) {
            try (DataOutputStream out = new DataOutputStream(serialPort.getOutputStream())) {
                send(out, query);
                return receive(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String request(String query) {
        // The default open wait is 2 * 60 * 1000 = 120000 ms, two minutes.
        return request(query, 2 * 60 * 1000);
    }

    /**
     * Releases the port, so others can open it. The next request opens it again.
     */
    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }

    void send(DataOutputStream out, String query) throws IOException {
        // writeBytes keeps only the low byte of each character.
        out.writeBytes(query);
        // NUL-terminate the query
        out.writeByte(0);
        out.flush();

        logger.info(() -> PROTOCOL_PREFIX + ":" + portControl + " >> " + query);
    }

}
