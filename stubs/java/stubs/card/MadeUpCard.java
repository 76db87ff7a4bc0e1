package stubs.card;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for a physical smart card (no card is attached to this machine): a made-up card with
 * one application whose memory comes from a file that the run or test supplies. It answers the
 * ISO 7816 commands that the library sends: SELECT by AID, the vendor READ BINARY (which answers
 * "61 Le") and GET RESPONSE. The reader stand-ins hand it the raw command bytes.
 */
public class MadeUpCard {

    public static final String THAI_ID_CARD_AID = "A000000054480001";

    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] FILE_NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] NOT_ALLOWED = {0x69, (byte) 0x86};
    private static final byte[] WRONG_PARAMETERS = {0x6B, 0x00};
    private static final byte[] NO_DATA = {0x69, (byte) 0x85};
    private static final byte[] WRONG_LENGTH = {0x67, 0x00};
    private static final byte[] INS_NOT_SUPPORTED = {0x6D, 0x00};

    private final String mAid;
    private final byte[] mMemory;
    private boolean mSelected;
    private byte[] mPending;

    public MadeUpCard(String aid, byte[] memory) {
        mAid = aid;
        mMemory = memory;
    }

    /** A card holding the Thai ID application, its memory read from the file. */
    public static MadeUpCard fromFile(File memoryFile) throws IOException {
        return new MadeUpCard(THAI_ID_CARD_AID, Files.readAllBytes(memoryFile.toPath()));
    }

    /** Power-on: the card forgets its selection and any pending reply. */
    public synchronized byte[] reset() {
        mSelected = false;
        mPending = null;
        return new byte[]{0x3B, 0x00};
    }

    /** Answers one command APDU with the response data, if any, followed by SW1 SW2. */
    public synchronized byte[] transmit(byte[] command) {
        if (command.length < 4) {
            return WRONG_LENGTH;
        }
        int ins = command[1] & 0xFF;
        if (ins == 0xA4) {
            return select(command);
        }
        if (ins == 0xB0) {
            return readBinary(command);
        }
        if (ins == 0xC0) {
            return getResponse(command);
        }
        return INS_NOT_SUPPORTED;
    }

    private byte[] select(byte[] command) {
        if (command.length < 5) {
            return WRONG_LENGTH;
        }
        int lc = command[4] & 0xFF;
        if (command.length < 5 + lc) {
            return WRONG_LENGTH;
        }
        byte[] aid = Arrays.copyOfRange(command, 5, 5 + lc);
        mSelected = hex(aid).equalsIgnoreCase(mAid);
        mPending = null;
        return mSelected ? OK : FILE_NOT_FOUND;
    }

    private byte[] readBinary(byte[] command) {
        if (!mSelected) {
            return NOT_ALLOWED;
        }
        int address = ((command[2] & 0xFF) << 8) | (command[3] & 0xFF);
        int le = command[command.length - 1] & 0xFF;
        if (le == 0) {
            le = 256;
        }
        if (address + le > mMemory.length) {
            return WRONG_PARAMETERS;
        }
        mPending = Arrays.copyOfRange(mMemory, address, address + le);
        return new byte[]{0x61, (byte) le};
    }

    private byte[] getResponse(byte[] command) {
        if (mPending == null) {
            return NO_DATA;
        }
        int le = command.length > 4 ? command[4] & 0xFF : 0;
        if (le == 0) {
            le = 256;
        }
        if (le > mPending.length) {
            return new byte[]{0x6C, (byte) mPending.length};
        }
        byte[] reply = Arrays.copyOf(mPending, le + 2);
        reply[le] = OK[0];
        reply[le + 1] = OK[1];
        mPending = null;
        return reply;
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
