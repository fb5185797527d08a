/*
 * Builds the three-byte delete request, header 0x04 followed by a user code and a measurement-type
 * code, and reads the device's four-byte answer as a Confirmation. The two enums supply the
 * request bytes, and Confirmation maps the answer's status byte back to a result.
 */
package com.dalnenor.bleapi.ecg.bm96;

public class DeleteMeasurement {

    private static final String TAG = "DeleteMeasurement";
    private static final byte Header = 0x04;

    enum User {
        Both((byte) 0),
        User1((byte) 1),
        User2((byte) 2);

        byte writeOnDeviceToDeleteUser = (byte) 0;

        User(byte b) {
            this.writeOnDeviceToDeleteUser = b;
        }


        public byte getWriteOnDeviceToDeleteUser() {
            return writeOnDeviceToDeleteUser;
        }

    }


    enum Measurement {
        Both((byte) 0),
        ECG((byte) 1),
        BloodPressure((byte) 2);

        byte writeOnDeviceToDeleteMeasurement = (byte) 0;

        Measurement(byte b) {
            this.writeOnDeviceToDeleteMeasurement = b;
        }


        public byte getWriteOnDeviceToDeleteMeasurement() {
            return writeOnDeviceToDeleteMeasurement;
        }

    }


    /**
     * None carries -1 only as a placeholder; get returns None for every reply it cannot match,
     * including a status byte of -1 (0xFF).
     */
    enum Confirmation {
        None((byte) -1),
        Successful((byte) 0),
        NoMeasurementFound((byte) 1),
        Unsuccessful((byte) 2);

        byte readOnDeviceToDeleteConfirmation = (byte) 0;

        Confirmation(byte b) {
            this.readOnDeviceToDeleteConfirmation = b;
        }


        public byte getReadOnDeviceToDeleteConfirmation() {
            return readOnDeviceToDeleteConfirmation;
        }

    }


    public static byte[] getCommand(User user, DeleteMeasurement.Measurement measurement) {
        return new byte[]{Header, user.getWriteOnDeviceToDeleteUser(), measurement.getWriteOnDeviceToDeleteMeasurement()};
    }

    /**
     * Null input, any length other than four and a first byte other than 0x04 all give None. After
     * that only element 3 decides the result, and elements 1 and 2 are not examined; for example
     * {0x04, x, y, 0x01} gives NoMeasurementFound.
     */
    public DeleteMeasurement.Confirmation get(Byte[] gDeleteMeasurement) {
        if (gDeleteMeasurement != null) {
            if (gDeleteMeasurement.length == 4) {
                if (gDeleteMeasurement[0] == Header) {
                    if (gDeleteMeasurement[3] == Confirmation.Successful.getReadOnDeviceToDeleteConfirmation()) {
                        return Confirmation.Successful;
                    } else if (gDeleteMeasurement[3] == Confirmation.NoMeasurementFound.getReadOnDeviceToDeleteConfirmation()) {
                        return Confirmation.NoMeasurementFound;
                    } else if (gDeleteMeasurement[3] == Confirmation.Unsuccessful.getReadOnDeviceToDeleteConfirmation()) {
                        return Confirmation.Unsuccessful;
                    } else
                        return Confirmation.None;
                } else
                    return Confirmation.None;
            } else
                return Confirmation.None;
        } else
            return Confirmation.None;
    }
}
