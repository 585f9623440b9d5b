package com.landicorp.android.eptapi.emv.kernel;

import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.emv.process.data.VerifyOfflinePinResult;

import java.util.List;

/**
 * The application's side of an EMV transaction started by {@link EMVKernel#startEMV}. Every
 * method runs on the main thread except {@link #onVerifyOfflinePin}, which runs on the thread that
 * delivers the kernel's event and whose result goes straight back to the kernel.
 */
public interface EMVEventHandler {

    void onWaitCard(int flag);

    void onAppSelection(boolean isReselect, List<CandidateAIDInfo> candList, byte[] selectedAid);

    void onFinalSelect(FinalSelectData finalData);

    void onReadRecord(RecordData recordData);

    void onCardHolderVerify(CVMData cvmData);

    void onOnlineProcess(TransactionData transactionData);

    void onEndProcess(int result, TransactionData transactionData);

    void onSendOut(int ins, byte[] data);

    void onObtain(int ins, byte[] data);

    VerifyOfflinePinResult onVerifyOfflinePin(int flag, byte[] random, CAPKey capKey);
}
