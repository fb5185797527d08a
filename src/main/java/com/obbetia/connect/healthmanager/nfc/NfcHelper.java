/*
 * Static helpers that turn tag answers into hex text and turn a read request into the values
 * NFCCommand sends. A request is a hex start block and a decimal count, and two-byte values are
 * kept high byte first. FormatStringNbBlockInteger uses the memory size kept in DataDevice to keep
 * a read inside the tag.
 */
package com.obbetia.connect.healthmanager.nfc;

import java.util.Locale;

/**
 * Conversions between bytes, hex text and block counts used when reading an ISO 15693 tag.
 * Two-byte values are kept most significant byte first.
 */
public class NfcHelper {

	/**
	 * One byte as two upper-case hex digits, e.g. (byte) 0xE0 gives "E0".
	 */
	public static String ConvertHexByteToString(byte value) {
		// The mask turns the byte into an int from 0 to 255, so a negative byte prints as its
		// unsigned two digits.
		return String.format(Locale.US, "%02X", value & 0xFF);
	}

	/**
	 * Hex text to bytes, two digits a byte: "01FF" gives {0x01, 0xFF}.
	 */
	public static byte[] ConvertStringToHexBytes(String hex) {
		// An odd length drops the last digit, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * The number of blocks to read (decimal text) from the hex start block, cut so that the read
	 * ends at the tag's last block when the memory size is known. Returned as four decimal digits.
	 */
	public static String FormatStringNbBlockInteger(String nbBlocks, String startAddress, DataDevice dataDevice) {
		int count = Integer.parseInt(nbBlocks);
		int start = Integer.parseInt(startAddress, 16);
		if (dataDevice != null && dataDevice.getMemorySize() != null && dataDevice.getMemorySize().length() > 0) {
			// Example: memory size "3F" gives 64 blocks. Start "3A" (58) with count 10 would pass
			// the end, so it is cut to 6 and returned as "0006". A start at or past the end gives
			// "0000".
			int blocksOnTag = Integer.parseInt(dataDevice.getMemorySize().trim(), 16) + 1;
			if (start + count > blocksOnTag) {
				count = Math.max(blocksOnTag - start, 0);
			}
		}
		return String.format(Locale.US, "%04d", count);
	}

	public static byte[] ConvertIntTo2bytesHexaFormat(int value) {
		// Keeps the low 16 bits, high byte first: 300 gives {0x01, 0x2C}, and larger values wrap.
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	public static int Convert2bytesHexaFormatToInt(byte[] value) {
		// Both bytes are read unsigned, so {0x01, 0x2C} gives 300 and {0xFF, 0xFF} gives 65535.
		return ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
	}

	/**
	 * Splits a read answer (a status byte, then the blocks of 4 bytes) into one text per block:
	 * its bytes as hex separated by two spaces, "0A  1B  2C  3D". Bytes the answer lacks read as
	 * "FF", the value of an empty block.
	 */
	public static String[] buildArrayValueBlocks(byte[] answer, int nbBlocks) {
		String[] blocks = new String[nbBlocks];
		for (int block = 0; block < nbBlocks; block++) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				// Index 0 is the status byte. Byte 3 of block 2 is at 1 + 8 + 3 = 12.
				int index = 1 + block * 4 + i;
				if (i > 0) {
					text.append("  ");
				}
				// Padding keeps the array at nbBlocks entries even for a short answer, so a
				// one-byte error answer gives blocks of all "FF".
				text.append(index < answer.length ? ConvertHexByteToString(answer[index]) : "FF");
			}
			blocks[block] = text.toString();
		}
		return blocks;
	}
}
