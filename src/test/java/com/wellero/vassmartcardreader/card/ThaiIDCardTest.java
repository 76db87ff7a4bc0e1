package com.wellero.vassmartcardreader.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ftsafe.Utility;
import com.wellero.vassmartcardreader.Card;
import com.wellero.vassmartcardreader.apdu.APDU;
import com.wellero.vassmartcardreader.apdu.APDUTransmitterImpl;
import com.wellero.vassmartcardreader.exception.Error;
import com.wellero.vassmartcardreader.exception.VasException;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.card.MadeUpCard;

@RunWith(RobolectricTestRunner.class)
public class ThaiIDCardTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Talks to the made-up card as a reader would: command hex in, raw reply out. */
    static class CardTransmitter extends APDUTransmitterImpl {
        final MadeUpCard card;

        CardTransmitter(MadeUpCard card) {
            this.card = card;
        }

        @Override
        public Observable<byte[]> sendApdu(APDU apdu) {
            return Observable.fromCallable(() -> card.transmit(Utility.hexStrToBytes(apdu.getCommand())));
        }
    }

    /** Writes a card memory of the Thai ID layout, text in TIS-620, padded with spaces. */
    public static File writeCardMemory(File file) throws Exception {
        byte[] memory = new byte[5671];
        Arrays.fill(memory, (byte) ' ');
        Charset tis620 = Charset.forName("TIS620");
        put(memory, 4, "1234567890123", tis620);
        put(memory, 17, "นาย#สมชาย##ใจดี", tis620);
        put(memory, 117, "Mr.#Somchai##Jaidee", tis620);
        put(memory, 217, "25300115", tis620);
        put(memory, 225, "1", tis620);
        put(memory, 246, "กรมการปกครอง", tis620);
        put(memory, 359, "2560010125700114", tis620);
        for (int i = 0; i < 5118; i++) {
            memory[379 + i] = (byte) i;
        }
        put(memory, 5497, "99#5#ตรอก#ซอย#ถนน#ตำบล#อำเภอ#จังหวัด", tis620);
        put(memory, 5657, "REQ-0001-00001", tis620);
        Files.write(file.toPath(), memory);
        return file;
    }

    private static void put(byte[] memory, int offset, String text, Charset charset) {
        byte[] bytes = text.getBytes(charset);
        System.arraycopy(bytes, 0, memory, offset, bytes.length);
    }

    @Test
    public void readsAllFieldsOfTheCard() throws Exception {
        MadeUpCard card = MadeUpCard.fromFile(writeCardMemory(folder.newFile("card.bin")));

        TestObserver<Card> observer = ThaiIDCard.Companion.readAll(RuntimeEnvironment.getApplication())
                .readBy(new CardTransmitter(card), null).test();

        observer.assertComplete().assertValueCount(1);
        assertCardRead(observer.values().get(0));
    }

    /** Checks the fields that writeCardMemory put in the card. */
    public static void assertCardRead(Card card) {
        ThaiIDCard read = (ThaiIDCard) card;
        assertEquals("1234567890123", read.getCitizenID());
        assertEquals(new ThaiIDCard.Name("นาย", "สมชาย", "", "ใจดี"), read.getThaiName());
        assertEquals(new ThaiIDCard.Name("Mr.", "Somchai", "", "Jaidee"), read.getEngName());
        assertEquals("25300115", read.getBirthDay());
        assertEquals(ThaiIDCard.Gender.Male, read.getGender());
        assertEquals("กรมการปกครอง", read.getDepartment());
        assertEquals("25600101", read.getIssueDate());
        assertEquals("25700114", read.getExpireDate());
        assertEquals(new ThaiIDCard.Address("99", "5", "ตรอก", "ซอย", "ถนน", "ตำบล", "อำเภอ", "จังหวัด"),
                read.getAddress());
        assertEquals("REQ-0001-00001", read.getRequestNumber());
        assertEquals(5118, read.getPhoto().length);
        assertEquals((byte) 200, read.getPhoto()[200]);
    }

    @Test
    public void aCardWithoutTheThaiIdApplicationIsTheWrongCardType() {
        MadeUpCard card = new MadeUpCard("A000000003000000", new byte[5671]);

        TestObserver<Card> observer = ThaiIDCard.Companion.readText(RuntimeEnvironment.getApplication())
                .readBy(new CardTransmitter(card), null).test();

        observer.assertNoValues();
        Throwable error = observer.errors().get(0);
        assertTrue(error instanceof VasException);
        assertEquals(Error.WrongCardTypeError.getCode(), ((VasException) error).getCode());
    }
}
