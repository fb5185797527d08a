/*
 * Builds ISO 15693 frames, sends each over a fresh NfcV connection and returns the raw answer.
 * SendGetSystemInfoCommandCustom records in DataDevice whether the tag takes two-byte addresses,
 * and readCommand uses that for every read. Until it has run, reads use one-byte addresses. Reads
 * made of several frames are joined behind a single 0x00 status byte, so callers get the same
 * layout as a one-frame answer.
 */
package com.obbetia.connect.healthmanager.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ISO 15693 commands sent to a tag over NfcV. Every answer starts with the response flags byte:
 * 0x00 for success, 0x01 when the tag reports an error; the data follows. A failed transfer
 * returns null. Block addresses come as two bytes, most significant first, and are sent least
 * significant first; with two-byte addressing (memories above 256 blocks) the protocol extension
 * flag is set and both address bytes are sent.
 */
public class NFCCommand {

	private static final byte FLAGS = 0x02;                   // high data rate
	private static final byte FLAGS_PROTOCOL_EXTENSION = 0x0A; // high data rate + protocol extension
	private static final byte READ_SINGLE_BLOCK = 0x20;
	private static final byte READ_MULTIPLE_BLOCK = 0x23;
	private static final byte GET_SYSTEM_INFO = 0x2B;
	/**
	 * The most blocks asked for in one Read Multiple Block frame by
	 * SendReadMultipleBlockCommandCustom2.
	 */
	private static final int MAX_BLOCKS_PER_READ = 32;

	/**
	 * Get System Info, first with the protocol extension flag; a tag that accepts it addresses its
	 * blocks with two bytes, otherwise the command is repeated without it.
	 */
	public static byte[] SendGetSystemInfoCommandCustom(Tag tag, DataDevice dataDevice) {
		byte[] answer = transceive(tag, new byte[]{FLAGS_PROTOCOL_EXTENSION, GET_SYSTEM_INFO});
		// Only a 0x00 flags byte counts as acceptance; an error answer or null falls through to
		// the plain request.
		if (answer != null && answer.length > 0 && answer[0] == 0) {
			dataDevice.setBasedOnTwoBytesAddress(true);
			return answer;
		}
		// If this also fails, its null or error answer is returned and the address mode is left as
		// it was.
		answer = transceive(tag, new byte[]{FLAGS, GET_SYSTEM_INFO});
		if (answer != null && answer.length > 0 && answer[0] == 0) {
			dataDevice.setBasedOnTwoBytesAddress(false);
		}
		return answer;
	}

	/**
	 * Read Multiple Blocks: nbBlocks blocks (1 to 256, 0 standing for 256) from the start block.
	 */
	public static byte[] SendReadMultipleBlockCommandCustom(Tag tag, byte[] startAddress, byte nbBlocks, DataDevice dataDevice) {
		int start = NfcHelper.Convert2bytesHexaFormatToInt(startAddress);
		// nbBlocks is a signed byte, so 128 blocks arrives as -128, and -129 & 0xFF is 127, the
		// right count field. The same mask turns 0 into 255, which means 256 blocks.
		return transceive(tag, readCommand(READ_MULTIPLE_BLOCK, start, (nbBlocks - 1) & 0xFF, dataDevice));
	}

	/**
	 * Read Multiple Blocks for a two-byte block count: the blocks are read MAX_BLOCKS_PER_READ at a
	 * time and joined behind one status byte. The first failing answer is returned as it is.
	 */
	public static byte[] SendReadMultipleBlockCommandCustom2(Tag tag, byte[] startAddress, byte[] nbBlocks, DataDevice dataDevice) {
		int start = NfcHelper.Convert2bytesHexaFormatToInt(startAddress);
		int remaining = NfcHelper.Convert2bytesHexaFormatToInt(nbBlocks);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The joined answer's leading status byte, so its layout matches a single answer.
		data.write(0);
		while (remaining > 0) {
			// Example: 70 blocks from block 16 are read as 32 from 16, 32 from 48 and 6 from 80.
			int count = Math.min(remaining, MAX_BLOCKS_PER_READ);
			byte[] answer = transceive(tag, readCommand(READ_MULTIPLE_BLOCK, start, count - 1, dataDevice));
			// Blocks read before the failure are dropped; the caller gets only the failing answer.
			if (answer == null || answer.length == 0 || answer[0] != 0) {
				return answer;
			}
			// Each frame's own status byte is skipped and only its block data is appended.
			data.write(answer, 1, answer.length - 1);
			start += count;
			remaining -= count;
		}
		return data.toByteArray();
	}

	/**
	 * The same blocks read one Read Single Block at a time, for tags without multiple reads.
	 */
	public static byte[] Send_several_ReadSingleBlockCommands_NbBlocks(Tag tag, byte[] startAddress, byte[] nbBlocks, DataDevice dataDevice) {
		int start = NfcHelper.Convert2bytesHexaFormatToInt(startAddress);
		int count = NfcHelper.Convert2bytesHexaFormatToInt(nbBlocks);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(0);
		// A count of 0 sends nothing and returns just the status byte; Custom2 does the same for 0
		// blocks.
		for (int block = start; block < start + count; block++) {
			// -1 leaves out the count byte, which Read Single Block does not have.
			byte[] answer = transceive(tag, readCommand(READ_SINGLE_BLOCK, block, -1, dataDevice));
			if (answer == null || answer.length == 0 || answer[0] != 0) {
				return answer;
			}
			data.write(answer, 1, answer.length - 1);
		}
		return data.toByteArray();
	}

	/**
	 * flags, command, block number (one or two bytes, least significant first) and, when count is
	 * not negative, the number-of-blocks byte (blocks - 1).
	 */
	private static byte[] readCommand(byte command, int block, int count, DataDevice dataDevice) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		boolean twoBytes = dataDevice.isBasedOnTwoBytesAddress();
		frame.write(twoBytes ? FLAGS_PROTOCOL_EXTENSION : FLAGS);
		frame.write(command);
		// Example: block 300 (0x012C) with two-byte addressing goes out as 2C 01; with one byte
		// only 2C is sent.
		frame.write(block & 0xFF);
		if (twoBytes) {
			frame.write((block >> 8) & 0xFF);
		}
		if (count >= 0) {
			frame.write(count);
		}
		return frame.toByteArray();
	}

	/**
	 * Connects and closes around each exchange, so no connection stays open between calls.
	 * NfcV.get returns null for a tag without the NfcV technology.
	 */
	private static byte[] transceive(Tag tag, byte[] command) {
		NfcV nfcV = NfcV.get(tag);
		if (nfcV == null) {
			return null;
		}
		try {
			nfcV.connect();
			return nfcV.transceive(command);
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			// A failure to close is ignored, and the answer or null decided above stands.
			try {
				nfcV.close();
			} catch (IOException ignored) {
			}
		}
	}
}
