package com.dalnenor.bleapi.enums;

/**
 * Wraps the Device enum, which gives each device model a fixed int code that is read through
 * getValue.
 */
public class Enumeration {
    public static enum Device {

        /**
         * Codes are given by hand rather than taken from the ordinal, so reordering constants
         * keeps each value. The list jumps from 9 to 14 and from 59 to 62.
         */
        BM58(1),BM70(2),BM65(3),BF100(4), BG64(5),
        GL40(6),GL32(7),GL50(8),GL44(9),
        BC58(14), AS50(15), BM47Connect(16),BF480(17),BF800(18),BM85(19),BM55(20),BM75(21),BF700(22),AS80(23),
        GL50EVO_MGDL(24),GL50EVO_MMOL(25),GS485(26),BC80(27),BF710(28),AW85(29),AS81(30),BC57(31),
        BM57(32),PO60(33),BC85(34),GL43_MMOL(35),GL43_MGDL(36),BM77(37),AS95(38),
        BF600(39),AS87(40),BF850(41),BF713(42),AS97(43),BF105(44),SRBF1(45),SRBM1(46),
        BF950(47),BM54(48),FT95(49),BF1000(50),BF720(51),DM20(52),BC54(53),AS99(54),
        AS98(55),BM93(56),SRBM788(57),SRBF788(58),BM96(59),BM81(62),GL49_mmol_L(63),
        GL49_mg_dL(64);
        // declaring private variable for getting values
        private int value;

        // getter method
        public int getValue()
        {
            // Returns the code passed to the constructor, for example 38 for AS95 or 55 for AS98.
            return this.value;
        }

        // enum constructor - cannot be public or protected
        private Device(int value)
        {
            this.value = value;
        }


    }
}
