package com.calnero.videocon.d2h;

import net.calnero.paytm.common.entity.IJRDataModel;

/** Results of a FileReadWriteTask: a finished write, or the model a read found (null if none). */
public interface FileAssistantCallback {

    void onFileHeader(String fileHeader);

    void onDataLoaded(IJRDataModel model, String fileHeader);
}
