package com.dalnenor.bleapi.WaterModel;

import java.util.ArrayList;

public class MeasurementDataInfo {
    private int indexOfDay = 0;
    private int countOfBlock = 0;
    private ArrayList<Byte> datas;
    private ArrayList<Byte> originalBytes;

    /**
     * create and init variables:indexOfDay,countOfBlock,datas,originalBytes
     * @param b first byte of the response; low nibble is the index, high nibble the block count
     */
    public MeasurementDataInfo(byte b){
        // Both nibbles range from 0 to 15. The mask also removes sign extension, so 0x23 gives
        // index 3 and 2 blocks, and 0xF3 gives index 3 and 15 blocks.
        setIndex(b&0xf);
        setNoOfBlock((b>>4)&0xf);
        datas =  new ArrayList<Byte>();
        originalBytes =  new ArrayList<Byte>();
    }

    /**
     * store all response bytes in originalBytes and all but the first two bytes in datas
     * @param values response data
     */
    public void addDownloadOriginalBytes(byte... values){
        // Each call skips its own first two bytes for datas. A call with fewer than three bytes
        // adds nothing to datas but still fills originalBytes.
        for (int i = 0; i < values.length; i++) {
            originalBytes.add(values[i]);
            if(i>1)
                datas.add(values[i]);
        }
    }

    public ArrayList<Byte> getDatas() {
        return datas;
    }
    public int getIndex() {
        return indexOfDay;
    }
    public int getNoOfBlock() {
        return countOfBlock;
    }
    public ArrayList<Byte> getOriginalBytes() {
        return originalBytes;
    }
    public void setDatas(ArrayList<Byte> datas) {
        this.datas = datas;
    }
    public void setIndex(int indexOfDay) {
        this.indexOfDay = indexOfDay;
    }
    public void setNoOfBlock(int countOfBlock) {
        this.countOfBlock = countOfBlock;
    }
}
