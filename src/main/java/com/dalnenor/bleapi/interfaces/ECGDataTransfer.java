/*
 * Declares void callbacks for an ECG download. They report an insert position, per-header
 * progress, a real-time flag, and requests to end the download or close the dialog.
 */
package com.dalnenor.bleapi.interfaces;

import com.dalnenor.bleapi.ecg.ECGHeaderStructure;

public interface ECGDataTransfer {

    void insertECGDataPosition(int position);

    void downloadECGProgress(ECGHeaderStructure headerStructures);

    void realTimeMeasurement(boolean isRealTime);

    void terminateDownloadProcessECGDialog();

    void closeECGDialog();
}
