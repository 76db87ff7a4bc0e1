/*
 * Reads the card through one chain of card commands. A companion factory fixes the read mode,
 * readBy selects the card application, and then one read step per field is appended to a single
 * Observable. Each step reads a fixed byte range in chunks through ReaderData, decodes it with the
 * TIS620 charset and stores the result in this card's properties. Steps run in the order they were
 * appended, each only after the previous one emits the card. Any failed response ends the chain
 * with a VasException error, and nothing is read until the returned Observable is subscribed.
 */
package com.wellero.vassmartcardreader.card

import android.content.Context
import com.wellero.vassmartcardreader.Card
import com.wellero.vassmartcardreader.CardImpl
import com.wellero.vassmartcardreader.apdu.APDU
import com.wellero.vassmartcardreader.apdu.APDUBuilder
import com.wellero.vassmartcardreader.apdu.APDUTransmitter
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onNext2
import io.reactivex.Observable
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset


val THAI_ID_CARD_AID = "A000000054480001"

val REQUEST_NUMBER_LENGTH = 14

val CID_ADDRESS = 0x04 //4
val CID_LENGTH = 13
val THAI_NAME_LENGTH = 100
val ENG_NAME_LENGTH = 100
val DOB_LENGTH = 8
val GENDER_LENGTH = 1
val UNKNOWN_1_LENGTH = 20
val DEPARTMENT_LENGTH = 100
val UNKNOWN_2_LENGTH = 13
val ISSUE_EXPIRE_LENGTH = 16
val ADDRESS_LENGTH = 160
val PHOTO_LENGTH = 5118

val PHOTO_ADDRESS = 0x17B // 379

// Each field starts right after the previous one in the card data
val THAI_NAME_ADDRESS = CID_ADDRESS + CID_LENGTH //17
val ENG_NAME_ADDRESS = THAI_NAME_ADDRESS + THAI_NAME_LENGTH //117
val DOB_ADDRESS = ENG_NAME_ADDRESS + ENG_NAME_LENGTH //217
/**
 * This works out to 225, so the offsets that follow are 226, 246 and 346.
 */
val GENDER_ADDRESS = DOB_ADDRESS + DOB_LENGTH
val UNKNOWN_1_ADDRESS = GENDER_ADDRESS + GENDER_LENGTH
val DEPARTMENT_ADDRESS = UNKNOWN_1_ADDRESS + UNKNOWN_1_LENGTH
val UNKNOWN_2_ADDRESS = DEPARTMENT_ADDRESS + DEPARTMENT_LENGTH
/**
 * This works out to 359, so this 16-byte field ends at 375, before the photo at 379.
 */
val ISSUE_EXPIRE_ADDRESS = UNKNOWN_2_ADDRESS + UNKNOWN_2_LENGTH
/**
 * The address text follows the photo block, not the issue and expire field.
 */
val ADDRESS_ADDRESS = PHOTO_ADDRESS + PHOTO_LENGTH //5497
/**
 * 5497 + 160 = 5657.
 */
val REQUEST_NUMBER_ADDRESS = ADDRESS_ADDRESS + ADDRESS_LENGTH

/**
 * The private constructor means a card is made only through readAll, readText or readPhoto, which
 * fix mReadMode.
 */
class ThaiIDCard private constructor(pContext: Context, private val mReadMode: Int) : CardImpl(pContext) {

  internal val mCharSet = Charset.forName("TIS620")

  /**
   * These properties stay null until the matching read step succeeds. A step whose data does not
   * split or measure as expected leaves its property unchanged.
   */
  var citizenID: String? = null

  var thaiName: Name? = null

  var engName: Name? = null

  var address: Address? = null

  var gender: Gender? = null

  var birthDay: String? = null

  var department: String? = null

  var issueDate: String? = null

  var expireDate: String? = null

  var requestNumber: String? = null

  var photo: ByteArray? = null

  /**
   * READ_TEXT and READ_PHOTO each run one part. Any other mode, READ_ALL included, reads the text
   * fields and then the photo after a single application select.
   */
  override fun readBy(pAPDUTransmitter: APDUTransmitter, pSecretKey: String?): Observable<Card> {
    return if (mReadMode == READ_TEXT) {
      selectThaiIDCard(pAPDUTransmitter, pSecretKey).readText().subscribe()
    } else if (mReadMode == READ_PHOTO) {
      selectThaiIDCard(pAPDUTransmitter, pSecretKey).readPhoto().subscribe()
    } else {
      selectThaiIDCard(pAPDUTransmitter, pSecretKey).readText().readPhoto().subscribe()
    }
  }

  /**
   * Starts the chain with an Observable that emits this card once, then sends the select command
   * for THAI_ID_CARD_AID. A non-success status becomes WrongCardTypeError and stops every later
   * read.
   */
  private fun selectThaiIDCard(pAPDUTransmitter: APDUTransmitter, pSecretKey: String?): ReadThaiCard {
    val observable: Observable<Card> = Observable.create<Card> {
      it.onNext2(this)
      it.onComplete2()
    }.flatMap {
      sendCommand(pAPDUTransmitter, APDUBuilder.selectApplication(THAI_ID_CARD_AID))
        .map { apdu ->
          if (!apdu.isSuccess()) {
            throwVasException(Error.WrongCardTypeError)
          }
          this@ThaiIDCard
        }
    }
    return ReadThaiCard(this, pAPDUTransmitter, observable)
  }

  protected class ReadThaiCard(
    pThaiIDCard: ThaiIDCard, pAPDUTransmitter: APDUTransmitter,
    pObservable: Observable<Card>
  ) : ReadCard<ThaiIDCard>(pThaiIDCard, pAPDUTransmitter, pObservable) {
    /**
     * Fields are read in card order, and each read waits for the previous one to emit.
     */
    internal fun readText(): ReadThaiCard {
      return readCitizenID()
        .readThaiName()
        .readEngName()
        .readDateOfBirth()
        .readGender()
        .readDepartment()
        .readIssueExpire()
        .readAddress()
        .readRequestNumber()
    }

    internal fun readCitizenID() = read(CID_ADDRESS, CID_LENGTH) { thaiIDCard, pApdu ->
      thaiIDCard.citizenID = pApdu.getDataAsString(thaiIDCard.mCharSet)?.trim()
    }

    internal fun readThaiName() = read(THAI_NAME_ADDRESS, THAI_NAME_LENGTH) { thaiIDCard, pApdu ->
      thaiIDCard.thaiName = pApdu.splitData(thaiIDCard.mCharSet).toName()
    }

    internal fun readEngName() = read(ENG_NAME_ADDRESS, ENG_NAME_LENGTH) { thaiIDCard, pApdu ->
      thaiIDCard.engName = pApdu.splitData(thaiIDCard.mCharSet).toName()
    }

    internal fun readDateOfBirth() = read(DOB_ADDRESS, DOB_LENGTH) { thaiIDCard, pApdu ->
      thaiIDCard.birthDay = pApdu.getDataAsString(thaiIDCard.mCharSet)?.trim()
    }

    internal fun readGender() = read(GENDER_ADDRESS, GENDER_LENGTH) { thaiIDCard, pApdu ->
      val gender = pApdu.getDataAsString(thaiIDCard.mCharSet)?.trim()
      thaiIDCard.gender = Gender.toGender(gender)
    }

    internal fun readDepartment() = read(DEPARTMENT_ADDRESS, DEPARTMENT_LENGTH) { thaiIDCard, pApdu ->
      thaiIDCard.department = pApdu.getDataAsString(thaiIDCard.mCharSet)?.trim()
    }

    // Issue and expire dates are stored together as two 8-character dates
    internal fun readIssueExpire() = read(ISSUE_EXPIRE_ADDRESS, ISSUE_EXPIRE_LENGTH) { thaiIDCard, pApdu ->
      val data = pApdu.getDataAsString(thaiIDCard.mCharSet)?.trim()
      // Only a trimmed value of exactly 16 characters is split into two 8-character halves.
      // Otherwise both dates keep their earlier values.
      if (data != null && data.length == 16) {
        thaiIDCard.issueDate = data.substring(0, 8)
        thaiIDCard.expireDate = data.substring(8, 16)
      }
    }

    internal fun readAddress() = read(ADDRESS_ADDRESS, ADDRESS_LENGTH) { thaiIDCard, pApdu ->
      val arr = pApdu.splitData(thaiIDCard.mCharSet)
      // The address must split into exactly eight parts, in the order of Address's parameters. Any
      // other count leaves address unchanged.
      if (arr.size == 8) {
        thaiIDCard.address = Address(
          arr[0]?.trim(), arr[1]?.trim(), arr[2]?.trim(), arr[3]?.trim(),
          arr[4]?.trim(), arr[5]?.trim(), arr[6]?.trim(), arr[7]?.trim()
        )
      }
    }

    /**
     * Unlike the other text fields, this value is not trimmed.
     */
    internal fun readRequestNumber() = read(REQUEST_NUMBER_ADDRESS, REQUEST_NUMBER_LENGTH) { thaiIDCard, pApdu ->
      thaiIDCard.requestNumber = pApdu.getDataAsString(thaiIDCard.mCharSet)
    }

    /**
     * Stores the raw 5118 bytes without any charset decoding.
     */
    internal fun readPhoto() = read(PHOTO_ADDRESS, PHOTO_LENGTH) { thaiIDCard, pApdu ->
      thaiIDCard.photo = pApdu.data
    }

    /**
     * Adds one step that reads pLength bytes from pAddress and passes the full response to pFunc
     * to update the card. It then emits the card again, so the next step receives it.
     */
    private fun read(
      pAddress: Int, pLength: Int,
      pFunc: (ThaiIDCard, APDU) -> Unit
    ): ReadThaiCard {
      mObservable = mObservable.flatMap {
        return@flatMap ReaderData(this, pAddress, pLength).read()
          .doOnNext { pFunc(mCard, it) }
          .map { mCard }
      }
      return this
    }

    /**
     * Turns the split name field into title, first, middle and last name. A list of any other size
     * gives null.
     */
    private fun List<String?>.toName(): Name? {
      return if (size == 4) {
        Name(
          get(0)?.trim(), get(1)?.trim(), get(2)?.trim(),
          get(3)?.trim()
        )
      } else {
        null
      }
    }
  }

  data class Name(
    val title: String?,
    val firstName: String?,
    val middleName: String?,
    val lastName: String?
  )

  data class Address(
    val houseNumber: String?,
    val moo: String?,
    val trok: String?,
    val soi: String?,
    val road: String?,
    val subdistrict: String?,
    val district: String?,
    val province: String?
  )

  enum class Gender(val gender: String) {
    Unknown("-1"),
    Male("1"),
    Female("2");

    companion object {
      /**
       * Matches the decoded string exactly: "1" gives Male, "2" gives Female, and null or any
       * other value gives Unknown.
       */
      fun toGender(pGender: String?): Gender {
        return when (pGender) {
          Male.gender -> Male
          Female.gender -> Female
          else -> Unknown
        }
      }
    }
  }

  /**
   * Reads one field of mLength bytes from mAddress, using the transmitter and error helpers of the
   * owning ReadThaiCard.
   */
  protected class ReaderData(
    private val mReadThaiCard: ReadThaiCard,
    private val mAddress: Int,
    private val mLength: Int
  ) {
    /**
     * address and remainLength are shared between the command loop and the response handler below,
     * and outputStream collects every chunk in order.
     */
    fun read(): Observable<APDU> {
      var address = mAddress
      var remainLength = mLength
      val outputStream = ByteArrayOutputStream()
      // Reads the data in chunks of at most 255 bytes
      return Observable.create<String> {
        // The loop stops only after the response handler has subtracted the received byte counts,
        // so each chunk must be handled before the next check and the next readBinary offset. For
        // the 5118-byte photo with full replies this is 20 reads of 255 bytes and one of 18.
        while (remainLength > 0) {
          val maxLength = Math.min(remainLength, 255)
          val readApdu = APDUBuilder.readBinary(address, maxLength)
          it.onNext2(readApdu)
        }
        it.onComplete2()
      }
        .flatMap {
          mReadThaiCard.sendCommand(it)
        }
        .map {
          // A non-success status or an empty reply raises Error.Fail, which ends the whole chain
          // as an error.
          if (!it.isSuccess()) {
            mReadThaiCard.throwVasException(Error.Fail)
          }
          val data = it.data
          if (data == null || data.isEmpty()) {
            mReadThaiCard.throwVasException(Error.Fail)
          } else {
            // Advances by the bytes actually returned, which may be fewer than were requested.
            outputStream.write(data)
            val length = data.size
            address += length
            remainLength -= length
          }
          // The filter after this step passes only the response that completes the field. That
          // response's data is then replaced by the whole buffer, so a read step receives one APDU
          // that holds all mLength bytes.
          it
        }
        .filter { outputStream.size() == mLength }
        .doOnNext { it.setData(outputStream.toByteArray()) }
    }
  }

  /**
   * The read modes are 0, 1 and 2.
   */
  companion object {
    val READ_ALL = 0
    val READ_TEXT = READ_ALL + 1
    val READ_PHOTO = READ_TEXT + 1

    fun readAll(pContext: Context) = ThaiIDCard(pContext, READ_ALL)

    fun readText(pContext: Context) = ThaiIDCard(pContext, READ_TEXT)

    fun readPhoto(pContext: Context) = ThaiIDCard(pContext, READ_PHOTO)
  }
}
