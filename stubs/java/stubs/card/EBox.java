package stubs.card;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the E-box, a card reader on an FTDI serial port (none is attached here). It answers
 * the ElneTor framing: the text commands "/STATUS" and "/POWERON" with a line ending in a carriage
 * return ("/READY", "/EMPTY" or "/OK"), and a frame 02 00 APDU with 02 00 and the card's reply.
 * The card in it is a made-up card that the run or test inserts with insertCard. The serial-port
 * stand-ins (felhr UsbSerialDevice, FTDI FT_Device) hand it the bytes they are given.
 */
public final class EBox {

    private static MadeUpCard sCard;

    private EBox() {
    }

    public static synchronized void insertCard(MadeUpCard card) {
        sCard = card;
    }

    public static synchronized void removeCard() {
        sCard = null;
    }

    public static synchronized byte[] answer(byte[] command) {
        if (command.length >= 2 && command[0] == 0x02 && command[1] == 0x00) {
            if (sCard == null) {
                return line("/EMPTY");
            }
            byte[] reply = sCard.transmit(Arrays.copyOfRange(command, 2, command.length));
            byte[] frame = new byte[reply.length + 2];
            frame[0] = 0x02;
            System.arraycopy(reply, 0, frame, 2, reply.length);
            return frame;
        }
        String text = new String(command, StandardCharsets.US_ASCII);
        if (text.equals("/POWERON") && sCard != null) {
            sCard.reset();
            return line("/OK");
        }
        // "/STATUS", and any command that cannot be done, get the card status.
        return line(sCard != null ? "/READY" : "/EMPTY");
    }

    private static byte[] line(String text) {
        return (text + "\r").getBytes(StandardCharsets.US_ASCII);
    }
}
