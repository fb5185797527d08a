/*
 * Checks and downloads device firmware over FTP for a given model. Each public method opens its
 * own FTPClient session with 5-second timeouts and saves a per-model ini file to a temp file. It
 * then parses that file's first line: the version after "tenx:" up to the first '#', the version
 * after "quintic:" up to the first '$', and an 8-character CRC starting two characters after each
 * marker. checkFirmwareVersion compares these versions with the device's versions through
 * VersionComparator and returns a status code. The two download methods build a binary name from
 * the version with its dots removed, save the binary to the temp directory, and return it only if
 * its CRC32 matches. FW_CRC is static state shared by both download methods, set just before each
 * comparison.
 */
package com.solviria.ftp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpFirmware {
	//CRC32
	private static String FW_CRC; //get CRC checksum from ftp website 

	/**
	 * Returns the verified tenx binary, or null when the download fails, the CRC differs or an
	 * exception occurs.
	 */
	public File Tenx_FileDownload(String Model){

		//create client object and set connect settings
		FTPClient client = new FTPClient();
		try{
			client.connect("firmware-server.example");
			client.setConnectTimeout(5 * 1000);
			client.setDataTimeout(5 * 1000);
			client.setDefaultTimeout(5*1000);
			client.login("user", "FTP_PASSWORD");
			// Binary type keeps FTP from translating line endings, which would change the .bin
			// bytes and break the CRC check.
			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

			File fw_version = File.createTempFile("Firmware", ".txt");
			FileOutputStream fos = new FileOutputStream(fw_version);
			// The boolean result is ignored; if the ini file holds no line, readLine returns null
			// and the substring below throws a NullPointerException, which is handled by the
			// RuntimeException catch.
			client.retrieveFile("/AnaDigit/"+Model+"/firmware_android2.ini" , fos);

			FileInputStream fstream = new FileInputStream(fw_version);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine = br.readLine();
			br.close();
			//get tenx value
			String Web_TenxVersion = strLine.substring(strLine.indexOf("tenx:")+5,strLine.indexOf("#"));
			// Removes the first dot, e.g. version "2.13" becomes "213" and the remote file is
			// "t213.bin". A version with no dot makes substring(0,-1) throw.
			String FW_file = Web_TenxVersion.substring(0,Web_TenxVersion.indexOf("."))+Web_TenxVersion.substring(Web_TenxVersion.indexOf(".")+1,Web_TenxVersion.length());
			//get CRC checksum
			FW_CRC = strLine.substring(strLine.indexOf("#")+2,strLine.indexOf("#")+10);
			// Long.toHexString drops leading zeros, so they are stripped here to match, e.g.
			// "00A1B2C3" becomes "A1B2C3". Because the computed value is upper-cased, lowercase
			// hex in the ini would not match.
			while(FW_CRC.startsWith("0")){
				Log.d("DebugMessage","Check in");
				FW_CRC = FW_CRC.substring(1);
			}
			// Check if the downloaded file is complete
			File firmware = new File(System.getProperty("java.io.tmpdir") + "/tenx.bin");
			if (firmware.exists()) firmware.delete();
			// The file was deleted just above, so although it is opened in append mode, it starts
			// empty.
			FileOutputStream fos_DL = new FileOutputStream(firmware, true);
			if(!client.retrieveFile("/AnaDigit/"+Model+"/t"+FW_file+".bin" , fos_DL)){//the old FW version will be overwrited
				Log.d("DebugMessage", "Download File Error");
			}
			else{
				try {
					CheckedInputStream cis = new CheckedInputStream(
							new FileInputStream(firmware), new CRC32());
					byte[] buf = new byte[128];
					// Reading to the end feeds every byte into the CRC32; the buffer contents
					// themselves are not used.
					while (cis.read(buf) >= 0) {}
					String ImageB_CheckSum=Long.toHexString(cis.getChecksum().getValue()).toUpperCase(); //It depends on each file

					Log.d("DebugMessage", "Check CRC: "+ImageB_CheckSum+"  "+FW_CRC);

					cis.close();
					if ( ImageB_CheckSum.equals(FW_CRC) ) {
						Log.d("Dev_Debug", "CRC Success!");
						return firmware;
					}
					else Log.d("Dev_Debug", "CRC Fail!");
				} catch (Exception e) {
					// Read errors during the check are logged only, and execution falls through to
					// return null.
					Log.d("Dev_Debug", "Image B File Check Error");

				}
			}
		}catch(SocketException ex){
			// SocketException extends IOException, so this handler has to come before the
			// IOException one.
			Log.d("Dev_Debug", "Connection fail");
			ex.printStackTrace();
		}catch(IOException e){
			Log.d("Dev_Debug", "Other Error");
			e.printStackTrace();
		}catch(RuntimeException e){
			// Catches parse failures in the version line, such as a missing marker or a null line.
			Log.d("Dev_Debug", "Version file error");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as Tenx_FileDownload, but for the "quintic:" section, which ends at '$', with the
	 * file prefix "q"; unlike that method, this one is static.
	 */
	public static File Quntic_FileDownload(String Model){//This mode is specific for downloading "Quntic" firmware ONLY
		FTPClient client = new FTPClient();
		try{
			client.connect("firmware-server.example");
			client.setConnectTimeout(5 * 1000);
			client.setDataTimeout(5 * 1000);
			client.setDefaultTimeout(5*1000);
			client.login("user", "FTP_PASSWORD");
			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

			File fw_version = File.createTempFile("Firmware", ".txt");
			FileOutputStream fos = new FileOutputStream(fw_version);
			client.retrieveFile("/AnaDigit/"+Model+"/firmware_android2.ini" , fos);

			FileInputStream fstream = new FileInputStream(fw_version);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine = br.readLine();
			br.close();
			//get Quntic value
			String Web_QunticVersion = strLine.substring(strLine.indexOf("quintic:")+8,strLine.indexOf("$"));
			// Removes both dots of a three-part version, e.g. "1.2.3" becomes "123" and the file
			// is "q123.bin". With one dot, substring(2,1) throws for "1.2", and with none,
			// substring(0,-1) throws; both end in the RuntimeException handler.
			String FW_file = Web_QunticVersion.substring(0,Web_QunticVersion.indexOf("."))+Web_QunticVersion.substring(Web_QunticVersion.indexOf(".")+1,Web_QunticVersion.lastIndexOf("."))+Web_QunticVersion.substring(Web_QunticVersion.lastIndexOf(".")+1,Web_QunticVersion.length());
			//get CRC checksum
			FW_CRC = strLine.substring(strLine.indexOf("$")+2,strLine.indexOf("$")+10);
			while(FW_CRC.startsWith("0")){
				Log.d("DebugMessage","Check in");
				FW_CRC = FW_CRC.substring(1);
			}
			// Check if the downloaded file is complete
			File firmware = new File(System.getProperty("java.io.tmpdir") + "/quntic.bin");
			if (firmware.exists()) firmware.delete();
			FileOutputStream fos_DL = new FileOutputStream(firmware, true);
			if(!client.retrieveFile("/AnaDigit/"+Model+"/q"+FW_file+".bin" , fos_DL)){//the old FW version will be overwrited
				Log.d("DebugMessage", "Download File Error");
			}
			else{
				try {
					CheckedInputStream cis = new CheckedInputStream(
							new FileInputStream(firmware), new CRC32());
					byte[] buf = new byte[128];
					while (cis.read(buf) >= 0) {}
					String ImageB_CheckSum=Long.toHexString(cis.getChecksum().getValue()).toUpperCase(); //It depends on each file

					Log.d("DebugMessage", "Check CRC: "+ImageB_CheckSum+"  "+FW_CRC);

					cis.close();
					if ( ImageB_CheckSum.equals(FW_CRC) ) {
						Log.d("Dev_Debug", "CRC Success!");
						return firmware;
					}
					else Log.d("Dev_Debug", "CRC Fail!");
				} catch (Exception e) {
					Log.d("Dev_Debug", "Image B File Check Error");

				}
			}
		}catch(SocketException ex){
			Log.d("Dev_Debug", "Connection fail");
			ex.printStackTrace();
		}catch(IOException e){
			Log.d("Dev_Debug", "Other Error");
			e.printStackTrace();
		}catch(RuntimeException e){
			Log.d("Dev_Debug", "Version file error");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only compares versions and downloads no binary. A NumberFormatException from
	 * VersionComparator or a malformed ini line returns 2.
	 */
	public int checkFirmwareVersion(String Model, String QunticVersion, String TenxVersion){/* return 6: Both firmware need to be updated
	return 5: Only Tenxfirmware need to be updated
	return 4: Only Quntic firmware need to be updated
	return 3: Both firmware will not be updated
	return 2: Other error
	return 1: Connection fail*/
		FTPClient client = new FTPClient();
		try{
			client.connect("firmware-server.example");
			client.setConnectTimeout(5 * 1000);
			client.setDataTimeout(5 * 1000);
			client.setDefaultTimeout(5*1000);
			client.login("user", "FTP_PASSWORD");
			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

			File fw_version = File.createTempFile("Firmware", ".txt");
			FileOutputStream fos = new FileOutputStream(fw_version);
			client.retrieveFile("/AnaDigit/"+Model+"/firmware_android2.ini" , fos);

			FileInputStream fstream = new FileInputStream(fw_version);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine = br.readLine();
			Log.d("DebugMessage","Check : "+strLine);
			br.close();
			//get tenx value and Quntic value
			String Web_TenxVersion = strLine.substring(strLine.indexOf("tenx:")+5,strLine.indexOf("#"));
			String Web_QunticVersion = strLine.substring(strLine.indexOf("quintic:")+8,strLine.indexOf("$"));
			Log.d("DebugMessage","Check 4 version :"+TenxVersion+"   "+Web_TenxVersion+"   "+QunticVersion+"   "+Web_QunticVersion);
			// The tenx version is compared as two parts and the quintic version as three parts.
			boolean Tenx_update = VersionComparator(TenxVersion , Web_TenxVersion, false);
			boolean Quntic_update = VersionComparator(QunticVersion, Web_QunticVersion, true);
			if(Tenx_update && Quntic_update)return 6;
			else if(Tenx_update && !Quntic_update)return 5;
			else if(!Tenx_update && Quntic_update)return 4;
			else return 3;

		}catch(SocketException ex){
			// A failure to connect returns 1; all other I/O and parsing failures return 2.
			Log.d("DebugMessage", "Connection fail");
			ex.printStackTrace();
			return 1;
		}catch(IOException | RuntimeException e){
			Log.d("DebugMessage", "Other Error");
			e.printStackTrace();
			return 2;
		}
	}

	//Version comparator
	public static boolean VersionComparator(String Old_version , String Web_version, boolean three_digit){ //default: 2 digit,Ex:Major.minor
		// Each earlier part of the web version must be greater than or equal to the old one, and
		// the last part must be strictly greater. E.g. old "1.2.3" and web "1.2.4" gives 1>=1,
		// 2>=2, 4>3, so true; equal versions give false.
		if(three_digit){
			if(Integer.valueOf(Web_version.substring(0,Web_version.indexOf(".")))>=Integer.valueOf(Old_version.substring(0,Old_version.indexOf("."))) 
					&& Integer.valueOf(Web_version.substring(Web_version.indexOf(".")+1,Web_version.lastIndexOf(".")))>= Integer.valueOf(Old_version.substring(Old_version.indexOf(".")+1,Old_version.lastIndexOf("."))) 
					&& Integer.valueOf(Web_version.substring(Web_version.lastIndexOf(".")+1,Web_version.length()))> Integer.valueOf(Old_version.substring(Old_version.lastIndexOf(".")+1,Old_version.length())))return true;
			else return false;
		}
		else{
			// The minor part is everything after the first dot, read as one integer, so "1.10"
			// beats "1.9" (10 > 9). A non-numeric part makes Integer.valueOf throw a
			// NumberFormatException.
			if(Integer.valueOf(Web_version.substring(0,Web_version.indexOf(".")))>=Integer.valueOf(Old_version.substring(0,Old_version.indexOf(".")))
					&& Integer.valueOf(Web_version.substring(Web_version.indexOf(".")+1,Web_version.length())) > Integer.valueOf(Old_version.substring(Old_version.indexOf(".")+1,Old_version.length())))return true;
			else return false;
		}
	}

}
