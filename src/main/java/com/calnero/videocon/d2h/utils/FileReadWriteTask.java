package com.calnero.videocon.d2h.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.calnero.videocon.d2h.FileAssistantCallback;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.IJRDataModel;

/**
 * Reads (111) or writes (112) one model in the file cache under fileHeader off the main thread.
 * A read reports the model through onDataLoaded, a write reports completion through onFileHeader.
 */
public class FileReadWriteTask extends AsyncTask<Void, Void, IJRDataModel> {

    private static final int WRITE = 112;

    private final Context context;
    private final FileAssistantCallback callback;
    private final int mode;
    private final IJRDataModel model;
    private final String fileHeader;

    public FileReadWriteTask(Context context, FileAssistantCallback callback, int mode,
                             IJRDataModel model, String fileHeader) {
        this.context = context == null ? null : context.getApplicationContext();
        this.callback = callback;
        this.mode = mode;
        this.model = model;
        this.fileHeader = fileHeader;
    }

    @Override
    protected IJRDataModel doInBackground(Void... params) {
        if (mode == WRITE) {
            FileCache.saveModel(context, model, fileHeader);
            return model;
        }
        return FileCache.loadModel(context, fileHeader);
    }

    @Override
    protected void onPostExecute(IJRDataModel result) {
        if (callback == null) {
            return;
        }
        if (mode == WRITE) {
            callback.onFileHeader(fileHeader);
        } else {
            callback.onDataLoaded(result, fileHeader);
        }
    }
}
