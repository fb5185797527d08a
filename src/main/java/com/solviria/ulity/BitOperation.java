/*
 * Reads bits of a byte or byte array as "0"/"1" strings, turns such strings back into an int, and
 * sets bits in a byte. The range methods call the single-bit methods from the high position down
 * to the low one. Their strings therefore read most significant bit first and can go straight into
 * BitToInteger.
 */
package com.solviria.ulity;

public class BitOperation {

    public static String CheckBit(byte aByteNumber,int position) {

        String result="";
        byte compareByte;
        // Position 0 is the least significant bit.
        compareByte = (byte) (aByteNumber >> position & 1);
        if(compareByte==1) result="1";
        else result="0";

        return result;
    }

    public static String CheckBit(byte[] aByteData,int position) {

        String result="";
        byte compareByte;
        // Bits are numbered across the whole array, starting with bit 0 of element 0, so position
        // 11 reads bit 3 of element 1.
        int number = position/8;
        int Bit = position%8;
        compareByte = (byte) (aByteData[number] >>Bit & 1);
        if(compareByte==1) result="1";
        else result="0";

        return result;
    }

    public static String CheckBit(byte aByteNumber,int positionStart,int positionEnd) {

        String result="";
        int position = positionStart;

        // For 0x2C (00101100), start 5 and end 2 give "1011"; a start below the end returns an
        // empty string.
        while(position >= positionEnd){
            result += CheckBit(aByteNumber, position);
            position -=1;
        }

        return result;
    }

    public static String CheckBit(byte[] aByteNumber,int positionStart,int positionEnd) {

        String result="";
        int position = positionStart;

        while(position >= positionEnd){
            result += CheckBit(aByteNumber,position);
            position -=1;
        }

        return result;
    }

    /*
    This function will be depending on how many bit in one integer
    Ex: if this function selects 8 bits,it only can deal with one byte.
     */
    public static int BitToInteger(String bit) {
        // Walks the string from right to left with doubling weights, so "1011" gives 1+2+0+8 = 11;
        // any non-digit character throws NumberFormatException.
        int sum = 0;
        int value = 1;
        int bitLength = bit.length();

        for (int i = bitLength-1; i >= 0; i--) {

            int compareByte = Integer.valueOf(bit.substring(i,i + 1));

            sum += value * compareByte;
            value = value * 2;
        }
        return sum;
    }

    // Sets the given bits on top of the existing byte value; bits passed as 0 are left unchanged
    public static byte SetBit(byte byteValue,int bit0,int bit1,int bit2,int bit3,int bit4,int bit5,int bit6,int bit7){

        // Only an argument exactly equal to 1 sets its bit, and no argument ever clears one.
        if(bit0==1) byteValue = (byte) (byteValue | 0x01);
        if(bit1==1) byteValue = (byte) (byteValue | 0x02);
        if(bit2==1) byteValue = (byte) (byteValue | 0x04);
        if(bit3==1) byteValue = (byte) (byteValue | 0x08);
        if(bit4==1) byteValue = (byte) (byteValue | 0x10);
        if(bit5==1) byteValue = (byte) (byteValue | 0x20);
        if(bit6==1) byteValue = (byte) (byteValue | 0x40);
        if(bit7==1) byteValue = (byte) (byteValue | 0x80);

        return byteValue;

    }
}
