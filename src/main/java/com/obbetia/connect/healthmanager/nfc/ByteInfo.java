/*
 * Holds eight string values, Byte1 to Byte8, each with a plain getter and setter and no checks.
 * Every value starts as an empty string rather than null, so a getter called before its setter
 * never returns null, though a setter can still store null.
 */
package com.obbetia.connect.healthmanager.nfc;

public class ByteInfo {

	
		/**
		 * The fields start with a capital letter, so each setter's lower-case parameter does not
		 * shadow its field and the assignment needs no this prefix.
		 */
		private String Byte1="";
		private String Byte2="";
		private String Byte3="";
		private String Byte4="";
		private String Byte5="";
		private String Byte6="";
		private String Byte7="";
		private String Byte8="";
		
		public String getByte1() {
			return Byte1;
		}
		public void setByte1(String byte1) {
			Byte1 = byte1;
		}
		public String getByte2() {
			return Byte2;
		}
		public void setByte2(String byte2) {
			Byte2 = byte2;
		}
		public String getByte3() {
			return Byte3;
		}
		public void setByte3(String byte3) {
			Byte3 = byte3;
		}
		public String getByte4() {
			return Byte4;
		}
		public void setByte4(String byte4) {
			Byte4 = byte4;
		}
		public String getByte5() {
			return Byte5;
		}
		public void setByte5(String byte5) {
			Byte5 = byte5;
		}
		public String getByte6() {
			return Byte6;
		}
		public void setByte6(String byte6) {
			Byte6 = byte6;
		}
		public String getByte7() {
			return Byte7;
		}
		public void setByte7(String byte7) {
			Byte7 = byte7;
		}
		public String getByte8() {
			return Byte8;
		}
		public void setByte8(String byte8) {
			Byte8 = byte8;
		}
		
}
