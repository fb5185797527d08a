/*
 * Reads glucose records from an NFC tag through DataDevice, NFCCommand and NfcHelper, then stores
 * them with BleGlucoseData. readNfcTag drives every step: it fetches and decodes the tag's system
 * information, which also sets the DataDevice flags that pick the read command, reads the memory
 * with retries, takes a serial number from a fixed offset, parses 8-byte records into
 * glucoseMeasurementsList and inserts them. The response arrays, block-count fields and retry
 * counter are instance fields rewritten by each readNfcTag call.
 */
package com.obbetia.connect.healthmanager.nfc;

import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.gl50.BleGlucoseData;
import com.dalnenor.bleapi.GlucoseMeasurements;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NfcGlucoseData {

	private String TAG = NfcGlucoseData.class.getName();
	
	//Variables
	private ArrayList<GlucoseMeasurements> glucoseMeasurementsList = new ArrayList<GlucoseMeasurements>();
	private DataDevice mDataDevice = null;
	private byte[] SystemInfoResponse, ReadMultipleBlockResponse;
	private long cpt;
	private String sBlocLength = "";
	private byte[] first_block_number_to_read, nb_block_to_read;
	private Context mContext = null;
	private BleGlucoseData bleGlucoseData = null;
	/**
	 * Messages go both to android.util.Log under TAG and to the SLF4J logger named "api_log".
	 */
	private final Logger log = LoggerFactory.getLogger("api_log");
	
	private GlucoseMeasurementNFCListener mGlucoseMeasurementNFCListener = null ;
	private GlucoseDataHelper mGlucoseDataHelper = null;
	
	/**
	 * Fired by readNfcTag right after the database insert returns; it is not fired when no record
	 * was parsed or when any step threw.
	 */
	public interface GlucoseMeasurementNFCListener{
		public void onGlucoseMeasurementNFCFinish();
	}
	
	public void setGlucoseMeasurementNFCListener(GlucoseMeasurementNFCListener glucoseMeasurementNFCListener){
		this.mGlucoseMeasurementNFCListener = glucoseMeasurementNFCListener;
	}

	/**
	 * The DataDevice must already hold the current tag, because readNfcTag passes getCurrentTag to
	 * every command it sends.
	 */
	public NfcGlucoseData(Context context, DataDevice dataDevice) {
		SystemInfoResponse        = null;
		ReadMultipleBlockResponse = null;
		cpt                       = 0;
		mContext                  = context;
		mDataDevice               = dataDevice;
		mGlucoseDataHelper = new GlucoseDataHelper(context);
		
		log.info("GL50 : Initializing GL50 device class");
	}
	
	/**
	 * Read nfc tag
	 * 
	 */
	public int readNfcTag() {
		
		// The method returns the count from insertGlucoseMeasurementsFromGL50, or 0 when the
		// system info fails to decode, no record is parsed or any step throws.
		int dataCount = 0;
		log.info("GL50 : Reading Nfc tag started");
		SystemInfoResponse = NFCCommand.SendGetSystemInfoCommandCustom(mDataDevice.getCurrentTag(), mDataDevice);
		// Reading starts at block 0; the block count comes from NfcHelper as a decimal string and
		// is turned into two bytes for the read commands.
		first_block_number_to_read = NfcHelper.ConvertStringToHexBytes("0000");
		sBlocLength = NfcHelper.FormatStringNbBlockInteger("1024", "0000", mDataDevice);
		nb_block_to_read = NfcHelper.ConvertIntTo2bytesHexaFormat(Integer.parseInt(sBlocLength));
		ReadMultipleBlockResponse = null;
		cpt = 0;
		
		log.info("GL50 : Reading device information");
		
		// Decoding sets the multiple-read and two-byte-address flags on the DataDevice, so it must
		// run before the read command is chosen below.
		if (DecodeGetSystemInfoResponse(SystemInfoResponse, mDataDevice)) {
			log.info("GL50 : Device Ok");
			log.info("GL50 : Reading data from device");
			// Counts from 2 to 31 use the command that takes only the low count byte, 32 or more
			// use the variant that takes both bytes, and without multiple-read support or for a
			// single block the blocks are read one command at a time.
			if (mDataDevice.isMultipleReadSupported() &&
					(NfcHelper.Convert2bytesHexaFormatToInt(nb_block_to_read) > 1)) {
				if (NfcHelper.Convert2bytesHexaFormatToInt(nb_block_to_read) < 32) {
					// A null response or one whose first byte is 1 counts as a failed attempt; cpt
					// starts at 0 and is checked against 10, so at most 11 attempts are made.
					while (((ReadMultipleBlockResponse == null) || (ReadMultipleBlockResponse[0] == 1)) && cpt <= 10) {
						ReadMultipleBlockResponse = NFCCommand.SendReadMultipleBlockCommandCustom(mDataDevice.getCurrentTag(),
								first_block_number_to_read, nb_block_to_read[1], mDataDevice);
						cpt++;
					}
				} else {
					while (((ReadMultipleBlockResponse == null) || (ReadMultipleBlockResponse[0] == 1)) && cpt <= 10) {
						ReadMultipleBlockResponse = NFCCommand.SendReadMultipleBlockCommandCustom2(mDataDevice.getCurrentTag(),
								first_block_number_to_read, nb_block_to_read, mDataDevice);
						cpt++;
					}
				}
				cpt = 0;
			} else {
				while  (((ReadMultipleBlockResponse == null) || (ReadMultipleBlockResponse[0] == 1)) && cpt <= 10) {
					ReadMultipleBlockResponse = NFCCommand.Send_several_ReadSingleBlockCommands_NbBlocks(mDataDevice.getCurrentTag(),
							first_block_number_to_read, nb_block_to_read, mDataDevice);
					cpt++;
				}
				
				cpt = 0;
			}
			
			try{
				
				// The serial number sits at fixed index 4085 of the raw response; if every retry
				// left the response null, the length access on the next line throws and the catch
				// reports failure.
				String sSerialNubmer = getSerialNumberFromBytes(ReadMultipleBlockResponse, 4085);
				
				Log.d(TAG, "DataLength : "+ReadMultipleBlockResponse.length+" :: "+" BlockLength : "+
						Integer.parseInt(sBlocLength)+" :: "+ "SerialNumber : "+sSerialNubmer);
				
				log.debug("GL50 : DataLength : "+ReadMultipleBlockResponse.length+" :: "+"BlockLength : "+
						Integer.parseInt(sBlocLength)+" :: "+ "SerialNumber : "+sSerialNubmer);
				
				parseGlucoseData(ReadMultipleBlockResponse, Integer.parseInt(sBlocLength), sSerialNubmer);
				
				log.debug("GL50 : Reading data complete");
				
				if(glucoseMeasurementsList.size() > 0){

					// If records for this serial number are already stored,
					// the device is not delivering its first records
					bleGlucoseData = new BleGlucoseData(mContext);
					// The flag stays true only when no stored record has this serial number, which
					// includes the case where no helper exists and count stays 0.
					boolean isRecordsAvailable = true ;
					int count = 0;
					if(mGlucoseDataHelper != null){
						count = mGlucoseDataHelper.getGlucoseMeasurementCount(sSerialNubmer);
					}
					if(count > 0){
						isRecordsAvailable = false;
						log.debug("GL50evo :: NumberOfRecords :: Status : "+ isRecordsAvailable + " :: "+ " Count : "+count);
					}else{
						isRecordsAvailable = true;
						log.debug("GL50evo :: AllRecords :: Status : "+ isRecordsAvailable + " :: "+ " Count : "+count);
					}

					Log.d(TAG, "isRecordsAvailable : "+ isRecordsAvailable + " :: "+ " Count : "+count);
					
					log.info("Inserting data to database");
					
					dataCount = bleGlucoseData.insertGlucoseMeasurementsFromGL50(glucoseMeasurementsList,sSerialNubmer, isRecordsAvailable);
					
					if(mGlucoseMeasurementNFCListener != null){
						mGlucoseMeasurementNFCListener.onGlucoseMeasurementNFCFinish();
					}

					log.info("GL50 : Inserting data to database complete");
					log.info("GL50 : Reading device data status : Success");
					// These shared static flags are raised only after at least one record was
					// parsed and the insert returned.
					Constants.isGlucoseGraphNeedToUpdate =true;
			    	Constants.isGlucoseRecordAddedOrUpdated =true;
					Constants.UPDATE_GLUCOSE_GUAGE=true;
				}else {
					Log.d(TAG, "No new data found...");
					log.info("GL50 : No new data found");
					log.info("GL50 : Reading device data status : Success");
				}
			}catch (Exception e) {
				e.printStackTrace();
				log.info("GL50 : Error while reading blood pressure data");
				log.error("GL50 : Error : ", e);
				log.info("GL50 : Reading device data status : Failed");
			}

		}
		
		return dataCount;
	}
	
	
	/**
	 * Parse the glucose records read from the NFC tag.
	 * 
	 * @param userData
	 * @param blockLength
	 * @param serialNo
	 */
	private void parseGlucoseData(byte[] userData, int blockLength, String serialNo) {
		// arrayPosition starts at 1 because index 0 holds the byte readNfcTag tests when retrying;
		// sec never changes, so every timestamp gets 0 seconds.
		int arrayPosition=1,blockEmptyBit,min, hr, day,month,year,sec=0;
		String s_sec="";
		
		SimpleDateFormat glucoseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		// Each record takes 8 bytes (a 2-byte value, then year, month, day, hour, minute and a
		// marker), so blockLength/2 passes can read up to 4*blockLength bytes.
		for (int i = 0; i < (blockLength/2); i++) {
			
			// a 0xFF byte marks the end of the stored records
			if(userData[arrayPosition]!=-1){
				blockEmptyBit=0;
				
				// A record whose 8 bytes are all zero is skipped and the loop goes on to the next
				// record.
				for(int j=arrayPosition;j<(arrayPosition + 8);j++){
					if(userData[(j)]!=0){
						blockEmptyBit=1;
					}
				}
				if(blockEmptyBit==0){
					arrayPosition+=8;
					continue;
				}
				GlucoseMeasurements glucoseMeasurement = new GlucoseMeasurements();
				
				// Both bytes hold decimal digits: 0x01 then 0x23 give 1*100+23 = 123 mg/dL, and
				// 123/18 = 6.83 is rounded to one decimal as 6.8 mmol/L.
				double testResultMGDL = (convertByteToInt(userData[arrayPosition])*100) + convertByteToInt(userData[arrayPosition+1]);
				glucoseMeasurement.setSugarLevelMgDL(testResultMGDL);
				
				double testResultMMOL = (glucoseMeasurement.getSugarLevelMgDL()/18.0);
				testResultMMOL = Math.round(testResultMMOL * 10)/10.0;
				arrayPosition+=2;
				glucoseMeasurement.setSugarLevelMMOLL(testResultMMOL);

				// The date string is not zero-padded, so a month byte of 0x03 yields "-3-";
				// SimpleDateFormat still parses it because the number of pattern letters is
				// ignored when parsing numbers.
				year = (convertByteToInt(userData[arrayPosition++])+2000);
				month = convertByteToInt(userData[arrayPosition++]);
				day = convertByteToInt(userData[arrayPosition++]);
				hr = convertByteToInt(userData[arrayPosition++]);
				min = convertByteToInt(userData[arrayPosition++]);
				s_sec = sec+"";

				Date measurementTime = null;
				// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13
				// roll over instead of failing; a ParseException leaves the date null and the
				// record is still added.
				try {
					measurementTime = glucoseDateFormat.parse(year+"-"+month+"-"+day+" "+hr+":"+min+":"+s_sec);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				glucoseMeasurement.setMeasurementDate(measurementTime);
				glucoseMeasurement.setMeasurementTimeWithDate(measurementTime);

				// The marker byte goes through the same digit conversion, so 0x04 becomes 4 before
				// it is mapped.
				int markerType = convertByteToInt(userData[arrayPosition]);
				arrayPosition++;
				markerType = getMarkerType(markerType);
				
				glucoseMeasurement.setMarking(markerType);
				glucoseMeasurement.setUserId(Constants.USER_ID);
				glucoseMeasurement.setSerialNumber(serialNo);
				glucoseMeasurementsList.add(glucoseMeasurement);
			} else {
				break;
			}
		}
		
	}

	/**
	 * Maps 1 to NONE, 2 to PRE, 3 to POST and 4 to GENERAL_MARK; any other value, including 0,
	 * also maps to NONE.
	 */
	private int getMarkerType(int markerType) {
		int marker = -1;
		if(markerType == 1){
			marker = GlucoseMealTiming.NONE.getMealTiming();
		}else if(markerType == 2){
			marker = GlucoseMealTiming.PRE.getMealTiming();
		}else if(markerType == 3){
			marker = GlucoseMealTiming.POST.getMealTiming();
		}else if(markerType == 4){
			marker = GlucoseMealTiming.GENERAL_MARK.getMealTiming();
		}else{
			marker = GlucoseMealTiming.NONE.getMealTiming();
		}
		return marker;
	}

	// reads the byte's hex digits as a decimal number
	private int convertByteToInt(byte b) {
		// String.format shows negative bytes unsigned, so 0x99 gives "99" and then 99; a byte with
		// a hex letter, such as 0x1A or 0xFF, makes parseInt throw NumberFormatException, which
		// ends parsing and lands in readNfcTag's catch.
		return Integer.parseInt((String.format("%X", b)),10
				);
	}
	
	/**
	 * Succeeds only when byte 0 is 0 and at least 15 bytes arrived (16 with two-byte addresses).
	 * The UID is bytes 2 to 9 taken in reverse, so bUid[0] is byte 9.
	 */
	private boolean DecodeGetSystemInfoResponse(byte[] SystemInfoResponse, DataDevice dataDevice) {
		boolean b_result = false;
		
		if (SystemInfoResponse[0] == 0) {
			// This check only guards the UID loop, which reads indexes 2 to 9; the check that
			// depends on address width guards the later fields.
			if (SystemInfoResponse.length >= 12) {
				String uid = "";
				byte[] bUid = new byte[8];
				for (int i = 1; i <= 8; i++) {
					bUid[i-1] = SystemInfoResponse[10-i];
					uid += NfcHelper.ConvertHexByteToString(bUid[i-1]);
				}
				dataDevice.setUid(uid);
				if (bUid[0] == (byte)0xE0) { // ISO 15693
					dataDevice.setTechno("ISO 15693");
				} else if (bUid[0] == (byte)0xD0) { // ISO 14443
					dataDevice.setTechno("ISO 14443");
				} else {
					dataDevice.setTechno("Unknown techno");
				}
				if (bUid[1] == 0x02) { // ST
					dataDevice.setManufacturer ("STMicroelectronics");
				} else if (bUid[1] == 0x04) { // NXP
					dataDevice.setManufacturer ("NXP");
				} else if (bUid[1] == 0x07) { // TI
					dataDevice.setManufacturer ("Texas Instrument");
				} else {
					dataDevice.setManufacturer ("Unknown manufacturer");
				}
				// GL50evo NFC
				if ((bUid[2] >= 0x5C) &&
					(bUid[2] <= 0x5F)) {
					dataDevice.setProductName("GL50evo_NFC");
					dataDevice.setMultipleReadSupported(true);
					dataDevice.setMemoryExceed2048bytesSize(true);
					if (!dataDevice.isBasedOnTwoBytesAddress()) {
						return b_result;
					}
				// detected product
				} else if ((bUid[2] >= (byte)0xF8) &&
						   (bUid[2] <= (byte)0xFB)) {
					dataDevice.setProductName("detected product");
					dataDevice.setBasedOnTwoBytesAddress(true);
					dataDevice.setMultipleReadSupported(true);
					dataDevice.setMemoryExceed2048bytesSize(true);
				// BM-75
				} else if ((bUid[2] >= 0x4C) &&
						   (bUid[2] <= 0x4F)) {
					dataDevice.setProductName("BM-75");
					dataDevice.setMultipleReadSupported(true);
					dataDevice.setMemoryExceed2048bytesSize(true);
					if (!dataDevice.isBasedOnTwoBytesAddress()) {
						return b_result;
					}
				} else {
					// All three flags are reset to false here, so readNfcTag falls back to one
					// single-block command per block.
					dataDevice.setProductName("Unknown product");
					dataDevice.setBasedOnTwoBytesAddress(false);
					dataDevice.setMultipleReadSupported(false);
					dataDevice.setMemoryExceed2048bytesSize(false);
				}
				if (SystemInfoResponse.length < (dataDevice.isBasedOnTwoBytesAddress() ? 16 : 15)) {
					return b_result;
				}
				dataDevice.setDsfid(NfcHelper.ConvertHexByteToString (SystemInfoResponse[10]));
				dataDevice.setAfi(NfcHelper.ConvertHexByteToString(SystemInfoResponse[11]));
				// With two-byte addressing each field after AFI moves up one index: memory size
				// spans 12 and 13 with byte 13's text first, block size is 14 and IC reference 15;
				// otherwise they are 12, 13 and 14.
				if (dataDevice.isBasedOnTwoBytesAddress()) {
					String smemorySize = new String();
					smemorySize += NfcHelper.ConvertHexByteToString(SystemInfoResponse[13]);
					smemorySize += NfcHelper.ConvertHexByteToString(SystemInfoResponse[12]);
					dataDevice.setMemorySize(smemorySize);
				} else {
					dataDevice.setMemorySize(NfcHelper.ConvertHexByteToString(SystemInfoResponse[12]));
				}
				if (dataDevice.isBasedOnTwoBytesAddress()) {
					dataDevice.setBlockSize(NfcHelper.ConvertHexByteToString (SystemInfoResponse[14]));
				} else {
					dataDevice.setBlockSize(NfcHelper.ConvertHexByteToString (SystemInfoResponse[13]));
				}
				if (dataDevice.isBasedOnTwoBytesAddress()) {
					dataDevice.setIcReference(NfcHelper.ConvertHexByteToString(SystemInfoResponse[15]));
				} else {
					dataDevice.setIcReference(NfcHelper.ConvertHexByteToString(SystemInfoResponse[14]));
				}
				b_result = true;
			}
		}
		return b_result;
	}

	
	/**
	 * Copies bytes from arrPoistion until the next byte is 0xFF, decodes them with the platform
	 * default charset and trims the result, so 'A','B','7',0xFF gives "AB7"; a null array or one
	 * no longer than arrPoistion gives an empty string.
	 */
	private String getSerialNumberFromBytes(byte[] ReadMultipleBlockResponse, int arrPoistion) {

		String SerialNumber = "";
		int dataArrayPosition = arrPoistion;

		try {
			if(ReadMultipleBlockResponse != null){
				if(ReadMultipleBlockResponse.length > arrPoistion){
					
					ArrayList<Byte> textBytes = new ArrayList<Byte>();
					
					for(int i=arrPoistion;i<ReadMultipleBlockResponse.length;i++){
						textBytes.add(ReadMultipleBlockResponse[dataArrayPosition++]);
						// This reads the byte after the one just copied, so if the array ends with
						// no 0xFF the index runs past the end, the exception is caught and the
						// result becomes an empty string.
						if(ReadMultipleBlockResponse[dataArrayPosition] == -1){
							break;
						}
					}
					
					if(textBytes.size()>0){
						byte[] newTextBytes = new byte [textBytes.size()];
						for(int i=0; i<textBytes.size();i++){
							newTextBytes[i]=textBytes.get(i);
						}
						SerialNumber=new String(newTextBytes);

						Log.d(TAG, "SerialNumber : "+SerialNumber);
					}
				}
			}
		} catch (Exception e) {
			log.error("error in parse serial number NFC : "+e);
			SerialNumber = "";
		}

		return SerialNumber.trim();
	}
	
	
}
