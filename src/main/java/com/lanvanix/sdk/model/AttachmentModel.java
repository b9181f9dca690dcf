/*
 * Moves message attachments between the image storage directory and the server on background
 * threads. Uploads are keyed by multimedia id: uploadAttachment records the id in
 * attachProcessingList and starts a thread that posts the file as multipart form data. On success
 * that thread renames the file, updates the conversation record and sends the message over XMPP,
 * and it then releases the id. Downloads post a request through getHttpClient, decode the Base64
 * file data from the JSON reply and write it as a PNG. They report through the given Handler or,
 * without one, through notifyEventToUi.
 */
package com.lanvanix.sdk.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import com.google.gson.Gson;
import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.internal.Events;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTContact;
import com.lanvanix.sdk.internal.PTMessageMultimedia;
import com.lanvanix.sdk.model.http.request.PlusHTTPAttachmentDownloadRequest;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponseAttachment;
import com.lanvanix.sdk.util.Utils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.apache.http.HttpResponse;

public class AttachmentModel {
	
	private final String TAG = getClass().getSimpleName();
	private ApplicationModel mAppModel;
	/**
	 * Shared by all instances and incremented on each compressAndCopyImage call, so copies are
	 * named NU_1_..., NU_2_... within one process run.
	 */
	private static int uniqueFileCounter = 1;
	/**
	 * Holds the multimedia ids whose upload is under way. An id stays here from uploadAttachment
	 * until its upload thread finishes, so a second request for the same id is dropped.
	 */
	private Vector<String> attachProcessingList = new Vector<String>();
	
	public AttachmentModel(ApplicationModel applicationModel) {
		this.mAppModel = applicationModel;
	}

	public void close() {
		
	}
	
	public void downloadAttachment(PTMessage ptMessage, Handler handler) {
		new AttachmentDownloadThread(ptMessage, handler).start();
	}
	
	/**
	 * synchronized makes the contains check and the add one step, so two callers with the same id
	 * cannot both start a thread; the Vector alone would lock each call separately.
	 */
	public synchronized void uploadAttachment(PTMessage ptMessage) {
		String multimediaId = ptMessage.getPTMessageMultimedia().getMultimediaId();
		if (!attachProcessingList.contains(multimediaId)) {
			attachProcessingList.add(multimediaId);
			new AttachmentUploadThread(ptMessage).start();
		}
	}
	
	/**
	 * The directory part keeps its trailing separator (lastIndexOf plus one), which resolveInDir
	 * needs because it joins directory and name by plain concatenation. A rejected name is logged
	 * and the file keeps its old name.
	 */
	private void renameFile(String oldFilePath, String newFileName){
		String dirPath = oldFilePath.substring(0, oldFilePath.lastIndexOf(File.separator) + 1);
		File f = new File(oldFilePath);
		File newf;
		try {
			newf = new File(resolveInDir(dirPath, newFileName));
		} catch (IOException e) {
			Log.e(TAG, "File not renamed: ", e);
			return;
		}
		f.renameTo(newf);
		Log.i(TAG, "File renamed to: " + newf.getAbsolutePath());
    }

	/**
	 * Both paths are canonicalized, which resolves dot segments and links, and the file must lie
	 * under the directory plus a separator. Example: dirPath /data/img/ with name ../x.png
	 * canonicalizes to /data/x.png, which lacks the /data/img/ prefix, so an IOException is
	 * thrown. On success the plain joined string is returned, not the canonical one.
	 */
	private static String resolveInDir(String dirPath, String fileName) throws IOException {
		String dirCanon = new File(dirPath).getCanonicalPath();
		String fileCanon = new File(dirPath + fileName).getCanonicalPath();
		if (!fileCanon.startsWith(dirCanon.endsWith(File.separator) ? dirCanon : dirCanon + File.separator)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return dirPath + fileName;
	}
	
	private class AttachmentDownloadThread extends Thread {
		Handler mHandler;
		private PTMessage mPTMessage;

		public AttachmentDownloadThread(PTMessage ptMessage, Handler handler){
			mPTMessage = ptMessage;
			mHandler = handler;
		}
		
		@Override
		public void run() {
			Log.i(TAG, "***STARTING DOWNLOAD***");
			// The failure event, which a nonzero server status and the catch block report (a save can
			// throw after status 0).
			int event = Events.EVT_ATTACHMENT_DOWNLOAD_FAILURE;
			
			String sessionid = mAppModel.getSessionModel().getSessionID();
			// With no session the thread logs and returns, and no failure event is sent to the
			// handler or to notifyEventToUi.
			if(null==sessionid || "".equals(sessionid)) {
				Log.e(TAG, "download failure, No valid session id: ");
				return;
			}

			try {
				PlusHTTPAttachmentDownloadRequest httpDownloadReq = new PlusHTTPAttachmentDownloadRequest(
						"https://chat.example/attachment/download/");
				httpDownloadReq.setSessionId(mAppModel.getSessionModel().getSessionID());
				httpDownloadReq.setAttachmentId(mPTMessage.getPTMessageMultimedia().getMultimediaId());
				httpDownloadReq.setMessageId(mPTMessage.getMessageId());
				// Progress steps 10, 30, 55 and 90 are reported through notifyEventToUi only when
				// no Handler was given; a Handler hears only the final success or failure.
				if (null == mHandler) {
					sendDownloadProgressNotification(10);
				}
				HttpResponse httpResponse = mAppModel.getHttpClient().execute(httpDownloadReq.getPostRequest());
				Log.d(TAG, "httpResponse code: "+httpResponse.getStatusLine().getStatusCode());
				Gson jsonParser = new Gson();
				PlusHTTPResponseAttachment httpDownloadResponse = jsonParser.fromJson(Utils.getInputStreamFromHTTP(httpResponse), PlusHTTPResponseAttachment.class);
				if (null == mHandler) {
					sendDownloadProgressNotification(30);
				}
				// Status 0 in the JSON body means success; the HTTP status code is only logged and
				// does not decide the branch.
				if(httpDownloadResponse.getStatus() == 0 ) {
					Log.d(TAG, "SUCCESS - Download is complete");
						
					if (null == mHandler) {
						sendDownloadProgressNotification(55);
					}
					// Save it on the local disk
					String extention = "png";
					// The file is named <message identifier>-<multimedia id>.png in the image
					// storage directory. resolveInDir throws if those ids would place it outside
					// that directory, and that exception lands in the catch block as a failure.
					String filename = resolveInDir(Utils.getImageStorageDir(mAppModel
							.getApplicationContext()),
							mPTMessage.getIdentifier() 
							+ "-"
							+ mPTMessage.getPTMessageMultimedia()
									.getMultimediaId() + "." + extention);
					saveToFile(filename, httpDownloadResponse.getData().getFileData());
					httpDownloadResponse.getData().setFileData(null);
					if (null == mHandler) {
						sendDownloadProgressNotification(90);
						mAppModel.notifyEventToUi(Events.EVT_ATTACHMENT_DOWNLOAD_SUCCESS, mPTMessage);
					} else { 
						mHandler.sendEmptyMessage(Events.EVT_ATTACHMENT_DOWNLOAD_SUCCESS);
					}
				}else {
					String msg = httpDownloadResponse.getMessage();
					// The server's message is stored on the message with setMuc and sent as the
					// Message obj to a Handler, so either path carries the reason.
					mPTMessage.setMuc(msg);
					Log.e(TAG, "FAILURE - Download failure-"
							+ msg);
					if (null == mHandler) {
						mAppModel.notifyEventToUi(event, mPTMessage);
					} else {
						mHandler.obtainMessage(event, msg).sendToTarget();
					}
				} 
			} catch (Exception wex) {
				// Any exception, such as a network error, a body that does not parse, a rejected
				// file name or bad Base64, is reported with the same failure event and the
				// exception message.
				Log.e(TAG, "DeleteMessage exception: ", wex);
				String msg = wex.getMessage();
				mPTMessage.setMuc(msg);
				if (null == mHandler) {
					mAppModel.notifyEventToUi(event, mPTMessage);
				} else {
					mHandler.obtainMessage(event, msg).sendToTarget();
				}
			}
		}
		
    	private void sendDownloadProgressNotification(int progress) {
    		mPTMessage.setDownloadUploadInProgress(progress);
			mAppModel.notifyEventToUi(Events.EVT_ATTACHMENT_DOWNLOAD_IN_PROGRESS, mPTMessage);
    	}

	}
	
	private class AttachmentUploadThread extends Thread {
		private PTMessage mPTMessage;
		
		public AttachmentUploadThread(PTMessage ptMessage){
			mPTMessage = ptMessage;
		}
		
		@Override
		public void run() {
			// Declared outside the try so the final removal can use it; it is set only after the
			// session check.
			String multimediaId = null;
			try {
				String sessionId = mAppModel.getSessionModel().getSessionID();
				if(null==sessionId || "".equals(sessionId)) {
					Log.d(TAG, "upload failure, No valid session id: ");
					// This early return skips the removal at the end, so the id is removed here
					// instead.
					attachProcessingList.remove(mPTMessage.getPTMessageMultimedia().getMultimediaId());
					return;
				}

				Log.i(TAG, "***START UPLOADING***");
				multimediaId = mPTMessage
						.getPTMessageMultimedia().getMultimediaId();
				// The local file is looked up as the storage directory plus the message's current
				// multimedia id, which is the id before the server assigns a new one.
				String filePath = Utils.getImageStorageDir(mAppModel.getApplicationContext()) + multimediaId;
				Log.d(TAG, "filePath to upload: " + filePath);
				// do upload
				String httpResponse = doFileUpload(sessionId, mPTMessage.getMessageId(), filePath);
				Log.d(TAG, "upload response: " + httpResponse);
				Gson jsonParser = new Gson();
				PlusHTTPResponseAttachment httpUploadResponse = jsonParser.fromJson(httpResponse,
						PlusHTTPResponseAttachment.class);
				if (httpUploadResponse.getStatus() == 0) {
					PTMessageMultimedia ptMgsMultimedia = httpUploadResponse.getData();
					// The contact is read when the upload finishes, so the new name uses whichever
					// contact is selected at that moment.
					PTContact contact = mAppModel.getPTContactsModel().getSelectedContact();
					// After upload, the file is renamed to "<selected contact's lanvanix
					// id>-<server multimedia id>.png".
					renameFile(filePath, contact.getLanvanixId()+"-"+ptMgsMultimedia.getMultimediaId() + ".png");
					Log.d(TAG, "mPTMsgMultimedia: " + ptMgsMultimedia);
					// The server's multimedia data replaces the local one. The old id is passed to
					// updateMultimediaInfo so the stored record can be found, and only then is the
					// message sent over XMPP.
					mPTMessage.setPTMessageMultimedia(ptMgsMultimedia);
					// Update database
					mAppModel.getConversationModel().updateMultimediaInfo(mPTMessage, multimediaId);
					mAppModel.getXmppModel().sendMessage(mPTMessage);
				} else {
					mAppModel.notifyEventToUi(Events.EVT_ATTACHMENT_UPLOAD_FAILURE, mPTMessage);
				}
			} catch (Exception e) {
				Log.e(TAG, "Attachment upload exception: ", e);
				mAppModel.notifyEventToUi(Events.EVT_ATTACHMENT_UPLOAD_FAILURE, mPTMessage);
			}
			// Reached after success, a nonzero status or an exception, so the same id can be
			// uploaded again later.
			attachProcessingList.remove(multimediaId);
		}
	}

	/**
	 * Returns the path of a PNG copy named NU_<counter>_<original name> in the image storage
	 * directory, or null when the image cannot be decoded.
	 */
	public String compressAndCopyImage(String imgPath) throws Exception {
		Bitmap bitmap = getCompressedBitmap(imgPath);
		String tempFileName = null;
		if (null != bitmap) {
			String imgFilename = imgPath.substring(imgPath.lastIndexOf(File.separator) + 1);
			String imgStoragePath = Utils.getImageStorageDir(mAppModel.getApplicationContext())
					+ "NU_" + (uniqueFileCounter++) + "_" + imgFilename;

			// write the bytes in file
			FileOutputStream fos = new FileOutputStream(imgStoragePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			tempFileName = imgStoragePath;
			Log.i(TAG, "Saved compressed file to path: " + tempFileName);
		}
		return tempFileName;
	}

	/**
	 * Targets about MAX_KB*1024 = 307200 pixels, comparing that figure against width times height.
	 * Any IOException, such as a missing file, yields null.
	 */
	private Bitmap getCompressedBitmap(String imagePath) {
		Bitmap bitmap = null;
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			// only.
			File imgFile = new File(imagePath);
			InputStream imgInputStream = new FileInputStream(imgFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(imgInputStream, null, options);
			imgInputStream.close();
	
			final int MAX_KB = 300;
			final int X_SCALE = 1;
			int scale = X_SCALE;
	
			// Finds the smallest scale with width*height/scale² at or below 307200. Example:
			// 2000x1500 is 3,000,000 pixels; scale 3 gives 333,333, which is still too many, and
			// scale 4 gives 187,500, so the loop stops at 4. If the bounds decode failed, width
			// and height are -1, the product is 1 and scale stays 1.
			while((options.outWidth * options.outHeight * (1 / Math.pow(scale, 2))) 
					> MAX_KB*1024)
    			scale++;
			Log.d(TAG, "scale = " + scale + ", orig-width: " + options.outWidth + ",orig-height: " + options.outHeight);
			// The bounds decode consumed the stream, so it is opened again for the real decode.
			imgInputStream = new FileInputStream(imgFile);
			if (scale > 1) {
				// Stepping back one scale keeps the sampled image larger than the target, so the
				// exact resize below shrinks it rather than enlarging it.
				scale -= 1;
				// scale to max possible inSampleSize that still yields an image
				// larger than target
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				bitmap = BitmapFactory.decodeStream(imgInputStream, null, options);
				// decodeStream gives null for data it cannot decode.
				if (null == bitmap) {
					imgInputStream.close();
					return null;
				}
	
				// resize to desired dimensions
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				Log.d(TAG, "1th scale operation dimenions - width: " + width
					+ ", height: " + height);
	
				// y and x keep the aspect ratio while x*y equals 307200. Example: a decoded
				// 1000x750 bitmap has ratio 1.333, so y = sqrt(307200/1.333) = 480 and x =
				// 480/750*1000 = 640, giving 640x480.
				double y = Math.sqrt(MAX_KB*1024 / (((double) width) / height));
				double x = (y / height) * width;
	
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
				bitmap.recycle();
				bitmap = scaledBitmap;
	
				System.gc();
			} else {
				// Images already within the bound are decoded at full size; undecodable data gives
				// null here and is caught by the check below.
				bitmap = BitmapFactory.decodeStream(imgInputStream);
			}
			imgInputStream.close();
			if (null == bitmap) {
				return null;
			}
			Log.d(TAG, "bitmap size - width: " + bitmap.getWidth() + ", height: " +
				bitmap.getHeight());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);	
			bitmap = null;
		}
		return bitmap;
	}

	
    /**
     * Sends a multipart/form-data POST with three parts: session_id, mid, and the file as
     * multimedia whose filename is the full local path. It then returns the whole response body
     * with line breaks removed.
     */
    private String doFileUpload(String aSessionID, String aExternalMsgId, String filePath) throws IOException{
        Log.d(TAG, "msgID: "+ aExternalMsgId + " ,filePath: "+filePath);
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "265001916";
		int maxBufferSize = 1 * 1024 * 1024;
        String urlString = "https://chat.example/attachment/upload/";
        
        FileInputStream fileInputStream = new FileInputStream(new File( filePath) );
        URL url = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      // Allow Inputs & Outputs
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);

      // Enable POST method
      conn.setRequestMethod("POST");

      conn.setRequestProperty("Connection", "Keep-Alive");
      conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

      DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
      dos.writeBytes(twoHyphens + boundary + lineEnd);
      dos.writeBytes("Content-Disposition: form-data; name=\"session_id\";" + lineEnd);
      dos.writeBytes(lineEnd);
      dos.writeBytes(aSessionID + lineEnd);

      dos.writeBytes(twoHyphens + boundary + lineEnd);
      dos.writeBytes("Content-Disposition: form-data; name=\"mid\";" + lineEnd);
      dos.writeBytes(lineEnd);
      dos.writeBytes(aExternalMsgId + lineEnd);

      dos.writeBytes(twoHyphens + boundary + lineEnd);
      dos.writeBytes("Content-Disposition: form-data; name=\"multimedia\";"+"filename=\"" + filePath +"\"" + lineEnd);
      dos.writeBytes(lineEnd);

      // Read file
      int bytesAvailable = fileInputStream.available();

      int bufferSize = Math.min(bytesAvailable, maxBufferSize);
      byte[] buffer = new byte[bufferSize];

      int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

      while (bytesRead > 0) {
        dos.write(buffer, 0, bufferSize);
        bytesAvailable = fileInputStream.available();
        bufferSize = Math.min(bytesAvailable, maxBufferSize);
        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
      }

      dos.writeBytes(lineEnd);
      dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

      fileInputStream.close();
      dos.flush();
      dos.close();
      Log.d(TAG, "upload request complete...");

      //------------------ read the SERVER RESPONSE
      DataInputStream inStream = new DataInputStream ( conn.getInputStream() );
      String str;
      StringBuffer strBuff = new StringBuffer();

      while (( str = inStream.readLine()) != null) {
        strBuff.append(str);
      }
      Log.d(TAG, "File is uploaded, Thank u God!");
	  return strBuff.toString();
    }
    
	/**
	 * An existing file is overwritten because FileOutputStream truncates it. Base64.decode throws
	 * IllegalArgumentException on bad input, which the download thread catches.
	 */
	private void saveToFile(String fileName, String base64String) throws IOException {
		File file = new File(fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		byte[] b = Base64.decode(base64String, Base64.DEFAULT);
		FileOutputStream fout = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fout);
		bos.write(b);
		bos.flush();
		fout.flush();
		fout.close();
		Log.i(TAG, "Successfully downloaded to the file: " + fileName);
	}
}
