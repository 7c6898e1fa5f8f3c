/*
 * Sends a bitmap to a remote image service through native calls and reports the result to a
 * listener. processImage posts the work to one background HandlerThread. That thread saves the
 * bitmap as a JPEG and hashes it. It then returns a cached result, resumes a saved request, or
 * submits a new job. After that it polls the job's status and fetches the image bytes. Every step
 * is a message to the same handler, so the steps run one at a time. mProcessing, mProcessingUUID
 * and mProcessingMD5 let those steps stop once a job is cancelled or replaced. Results are cached
 * by hash and type in processed/, and job ids are kept for an hour in request/.
 */
package org.cyvirix.aiimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.Date;

import org.cyvirix.aiimage.AIImageError.AIImageErrorCode;
import org.json.JSONException;
import org.json.JSONObject;

public class AIImageProcess {

  private final boolean DEBUG = false;
  private final String TAG = "AI-Library";

  /**
   * Message codes for the handler's switch; each code except the cache ones is posted by a
   * matching private helper.
   */
  private final int PREPROCESS = 0;
  private final int REQUESTPROCESS = 1;
  private final int CHECKSTATUS = 2;
  private final int FETCHRESULT = 3;
  private final int CANCELPROCESS = 4;

  private final int CHECKSTATUSORNEW = 5;
  private final int REMOVEREUQESTCACHE = 6;
  private final int CLEARCACHE = 7;
  private final int CLEARPROCESSED = 8;

  //====================================================================
  private volatile boolean mProcessing;
  /**
   * Start time of the current job in milliseconds; checkStatus measures PROCESSTIMEOUT from here,
   * and it is 0 when idle.
   */
  private long mProcessTime;//Date().getTime
  /**
   * Server job id of the current job; the poll and fetch cases compare their message's id to it
   * and drop messages from an earlier job. It stays empty until a submit succeeds or a saved
   * request is resumed.
   */
  private volatile String mProcessingUUID = "";
  /**
   * Cache key of the form hash_type, for example abc_x, which names both processed/abc_x.jpg and
   * request/abc_x.txt.
   */
  private String mProcessingMD5;
  private String mCachePath;//the image results cached in this folder (PATH + "/processed/")

  //====================================================================
  private int mRetry;
  /**
   * One counter covers both status and fetch retries and is reset only when a job ends or starts;
   * only network-range errors use it.
   */
  private final int MAXRETRY = 3;
  private final long CHECKINTERVAL = 3 * 1000;//milliseconds
  /**
   * With a 3 s poll interval, a job that stays PENDING is polled about a dozen times before
   * checkStatus reports a timeout.
   */
  private final long PROCESSTIMEOUT = 35 * 1000;//milliseconds
  /**
   * Saved request entries older than this are ignored and deleted, both on lookup and by
   * clearInvalidRequestCache.
   */
  private final long RESULTKEEPTIME = 60 * 60 * 1000;//milliseconds

  //====================================================================
  private HandlerThread mHandlerThread;
  private Handler mHandler;
  private Context mContext;
  private AIImageProcessListener mImageProcessListener;

  /**
   * Both callbacks are invoked from the background handler thread, not from the caller's thread.
   */
  public interface AIImageProcessListener{
     void onImageProcessFailed(AIImageError error);
     void onImageProcessed(Bitmap bitmap);
  }

  public AIImageProcess(Context context, AIImageProcessListener listener){
      mContext = context.getApplicationContext();
      //for cache
      mCachePath = getCachePath(context);
      // Creates the two cache subfolders; the result of mkdirs is not checked, so a failure shows
      // up later as a failed write or a missed cache entry.
      File dir = new File(mCachePath + "/request/");
      dir.mkdirs();
      dir = new File(mCachePath + "/processed/");
      dir.mkdirs();

      mImageProcessListener = listener;
      mHandlerThread = new HandlerThread("AI");
      mHandlerThread.start();
      // Every case runs in turn on the HandlerThread's looper. mProcessing can still be changed
      // from the caller's thread by processImage, cancelProcess and releaseAndClean.
      mHandler = new Handler(mHandlerThread.getLooper()){
          @Override
          public void handleMessage(Message msg) {
              switch (msg.what){
                  // Stage one: encode the bitmap to a temp JPEG and hash it. Then choose between a
                  // cached result, resuming a saved request, or a new submission.
                  case PREPROCESS: {
                      String type = msg.getData().getString("type");
                      if (type == null || type.equals("")){
                          notifyFailedAndClear(new AIImageError(AIImageErrorCode.AIIMAGE_UNSUPPORTED_TYPE));
                          return;
                      }
                      try {
                          // The img_ prefix and .jpg suffix are what clearCachedImages matches
                          // when it deletes leftovers from the app cache directory.
                          File file = File.createTempFile("img_", ".jpg");
                          FileOutputStream out = new FileOutputStream(file);
                          ((Bitmap)msg.getData().getParcelable("bitmap")).compress(Bitmap.CompressFormat.JPEG, 75, out);
                          out.close();
                          //check cache, new or current
                          String md5 = getFileMD5(file);
                          if (md5 == null){
                            throw new IOException();
                          }
                          mProcessingMD5 = md5 + "_" + type;
                          Bitmap bitmap = checkCachedResult(mProcessingMD5);
                          if (bitmap != null){
                              notifySuccessAndClear(bitmap);
                              return;
                          }
                          // An unexpired saved request means the same image and type were sent
                          // within the last hour, so the earlier server job is checked before a
                          // new one is submitted.
                          RequestCache requestCache = checkValidRequestCache(mProcessingMD5);
                          if (requestCache != null){
                            //check status (current processing)
                            requestCache.setReqFile(file.getAbsolutePath());
                            // Must be set before posting, or the id guard in CHECKSTATUSORNEW
                            // would drop the message.
                            mProcessingUUID = requestCache.getReqId();
                            checkStatusOrNew(requestCache, 0);
                            return;
                          }

                          requestProcess(type, file.getAbsolutePath());
                      } catch (Exception e){
                          e.printStackTrace();
                          AIImageError err = new AIImageError(AIImageErrorCode.AIIMAGE_LOCAL_ERROR);
                          // FileNotFoundException is a subclass of IOException, so it must be
                          // tested first. Other exceptions leave mRefCode at 0.
                          if (e instanceof FileNotFoundException){
                              err.mRefCode = -101;//can't open image file
                          } else if (e instanceof IOException){
                              err.mRefCode = -103;//can't load image file
                          }
                          notifyFailedAndClear(err);
                          return;
                      }
                      break;
                  }
                  // Stage two: the native submit returns JSON with an integer "result", and an
                  // "id" when the result is 0.
                  case REQUESTPROCESS:
                      //request process
                      try {
                          String type = msg.getData().getString("type");
                          String imgPath = msg.getData().getString("imgPath");
                          String response = request_image_process_jni(mContext, type, imgPath);
                          JSONObject jsonObject = new JSONObject(response);
                          int code = jsonObject.getInt("result");
                          if (code == 0){
                              String uuid = jsonObject.getString("id");
                              mProcessingUUID = uuid;
                              //check status
                              checkStatus(uuid);
                              // Saved under the hash key so a repeat call within RESULTKEEPTIME
                              // can resume this job instead of submitting again.
                              saveRequestCache(uuid, type, imgPath, mProcessingMD5);
                          } else {
                              // A non-zero result is sorted by numeric range into network, HTTP,
                              // server or local errors.
                              AIImageError err = internalError2Public(code);
                              notifyFailedAndClear(err);
                          }
                      } catch (JSONException e) {
                          e.printStackTrace();
                          AIImageError err = new AIImageError(AIImageErrorCode.AIIMAGE_LOCAL_ERROR);
                          // -102 marks a reply that could not be parsed as the expected JSON; the
                          // same value is used in every case that parses JSON.
                          err.mRefCode = -102;
                          notifyFailedAndClear(err);
                      }
                      break;
                  // Stage three: OK fetches at once, STARTED or PENDING polls again after the
                  // interval, and any other status fails as a server error with mRefCode 0.
                  case CHECKSTATUS:
                      // A poll of an earlier, cancelled job ends here, so it cannot act for the current one.
                      if (!mProcessingUUID.equals(msg.obj)) break;
                      //check status
                      try {
                          String response = request_image_status_jni((String)msg.obj);
                          JSONObject jsonObject = new JSONObject(response);
                          int code = jsonObject.getInt("result");
                          if (code == 0){
                              String status = jsonObject.getString("status");
                              if (status.equals("OK")){
                                  //fetch result
                                  fetchResult((String)msg.obj, 0);
                              } else if (status.equals("STARTED") || status.equals("PENDING")){
                                  checkStatus((String)msg.obj);
                              } else {
                                  notifyFailedAndClear(new AIImageError(AIImageErrorCode.AIIMAGE_SERVER_ERROR));
                              }
                          } else {
                              AIImageError err = internalError2Public(code);
                              // Only errors mapped to the network range are retried, each after
                              // the normal poll interval, until the shared counter reaches
                              // MAXRETRY.
                              if (err.mCode == AIImageErrorCode.AIIMAGE_NETWORK_ERROR && mRetry < MAXRETRY){
                                mRetry++;
                                checkStatus((String)msg.obj);
                              } else {
                                notifyFailedAndClear(err);
                              }
                          }
                      } catch (JSONException e) {
                          e.printStackTrace();
                          AIImageError err = new AIImageError(AIImageErrorCode.AIIMAGE_LOCAL_ERROR);
                          err.mRefCode = -102;
                          notifyFailedAndClear(err);
                      }
                      break;
                  // Stage four: the native call returns the image bytes and reports any error
                  // through imageResult.error.
                  case FETCHRESULT:
                      if (!mProcessingUUID.equals(msg.obj)) break;
                      ImageResult imageResult = new ImageResult();
                      byte[] data = request_image_processed_jni((String)msg.obj, imageResult);
                      if (imageResult.error != 0){
                          AIImageError err = internalError2Public(imageResult.error);
                          if (err.mCode == AIImageErrorCode.AIIMAGE_NETWORK_ERROR && mRetry < MAXRETRY){
                              mRetry++;
                              // A fetch retry is delayed by CHECKINTERVAL, while the first fetch
                              // after an OK status runs at once.
                              fetchResult((String)msg.obj, CHECKINTERVAL);
                          } else {
                              notifyFailedAndClear(internalError2Public(imageResult.error));
                          }
                          return;
                      }
                      // The bytes are written to processed/ before decoding, so the next call with
                      // the same image and type is served from disk.
                      cacheResult(data, mProcessingMD5);
                      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                      notifySuccessAndClear(bitmap);
                      break;
                  // Asks the server to stop the job. The reply is parsed and discarded, and no
                  // listener is called because cancelProcess has already cleared mProcessing.
                  case CANCELPROCESS:
                      try {
                          String response = request_image_cancel_jni((String)msg.obj);
                          JSONObject jsonObject = new JSONObject(response);
                          jsonObject.getInt("result");
                      } catch (JSONException e) {
                      }
                      break;
                  // Status check for a resumed job. An unknown status, or an HTTP or server error,
                  // means the saved id is no longer usable, so the job is submitted again with the
                  // saved type and the new file.
                  case CHECKSTATUSORNEW:
                      //check status
                      try {
                          RequestCache requestCache = (RequestCache)msg.obj;
                          if (!mProcessingUUID.equals(requestCache.getReqId())) break;
                          String response = request_image_status_jni(requestCache.getReqId());
                          JSONObject jsonObject = new JSONObject(response);
                          int code = jsonObject.getInt("result");
                          if (code == 0){
                              String status = jsonObject.getString("status");
                              if (status.equals("OK")){
                                //fetch result
                                fetchResult(requestCache.getReqId(), 0);
                              } else if (status.equals("STARTED") || status.equals("PENDING")){
                                checkStatus(requestCache.getReqId());
                              } else {
                                //any other status: request new process
                                requestProcess(requestCache.getReqType(), requestCache.getReqFile());
                              }
                          } else {
                              AIImageError err = internalError2Public(code);
                              if (err.mCode == AIImageErrorCode.AIIMAGE_HTTP_ERROR || err.mCode == AIImageErrorCode.AIIMAGE_SERVER_ERROR){
                                //request new process
                                requestProcess(requestCache.getReqType(), requestCache.getReqFile());
                              } else if (err.mCode == AIImageErrorCode.AIIMAGE_NETWORK_ERROR && mRetry < MAXRETRY){
                                mRetry++;
                                // Network errors retry the same resume check rather than a plain
                                // status poll, so a later HTTP or server error can still fall back
                                // to a new submission.
                                checkStatusOrNew(requestCache, CHECKINTERVAL);
                              } else {
                                notifyFailedAndClear(err);
                              }
                          }
                      } catch (JSONException e) {
                          e.printStackTrace();
                          AIImageError err = new AIImageError(AIImageErrorCode.AIIMAGE_LOCAL_ERROR);
                          err.mRefCode = -102;
                          notifyFailedAndClear(err);
                      }
                      break;
                  // File deletion posted by removeRequestCache, so the cache folder is only
                  // touched from the handler thread.
                  case REMOVEREUQESTCACHE:
                      String md5_t = (String)msg.obj;
                      File reqecache = new File(mCachePath + "/request/", md5_t + ".txt");
                      if (reqecache.exists()){
                          reqecache.delete();
                      }
                      break;
                  // Posted by releaseAndClean just before the looper quits safely, so this cleanup
                  // still runs.
                  case CLEARCACHE:
                      clearCachedImages();
                      clearInvalidRequestCache();
                      break;
                  // Removes every cached result image; if the folder cannot be listed, the handler
                  // returns without deleting anything.
                  case CLEARPROCESSED:
                      File pdir = new File(mCachePath + "/processed/");
                      File[] pfiles = pdir.listFiles();
                      if (pfiles == null) return ;
                      for (File f : pfiles){
                          if (f.isDirectory()) continue;
                          if (f.getName().endsWith(".jpg")){
                              f.delete();
                          }
                      }
                      break;
              }
          }
      };
  }

  /**
   * Maps a raw code by range and keeps it in mRefCode: 1500 is a server error, 404 an HTTP error,
   * 199 a network error, 200 an HTTP error and -5 a local error.
   */
  AIImageError internalError2Public(int code){
      AIImageErrorCode aiCode;
      if (code >= 1000){
          aiCode = AIImageErrorCode.AIIMAGE_SERVER_ERROR;
      } else if (code >= 200){
          aiCode = AIImageErrorCode.AIIMAGE_HTTP_ERROR;
      } else if (code < 0){
          aiCode = AIImageErrorCode.AIIMAGE_LOCAL_ERROR;
      } else {
          aiCode = AIImageErrorCode.AIIMAGE_NETWORK_ERROR;
      }
      AIImageError err = new AIImageError(aiCode);
      err.mRefCode = code;
      return err;
  }

  // external directory (Android/data/packagename/cache)
  private String getCachePath(Context context) {
      String cachePath;
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
          cachePath = context.getExternalCacheDir().getAbsolutePath();
      } else {
          cachePath = context.getCacheDir().getAbsolutePath();
      }
      return cachePath;
  }

  /**
   * Writes the request with Java serialization to request/<key>.txt. Failures are only logged, so
   * the job continues but cannot be resumed later.
   */
  private void saveRequestCache(String uuid, String type, String fileName, String md5){
      File file = new File(mCachePath + "/request/", md5 + ".txt");
      RequestCache cache = new RequestCache(uuid, type, fileName);
      try {
          FileOutputStream o = new FileOutputStream(file.getAbsolutePath());
          ObjectOutputStream os = new ObjectOutputStream(o);
          os.writeObject(cache);
          os.close();
          o.close();
      } catch (IOException e) {
          e.printStackTrace();
      }
  }

  /**
   * Returns a saved request only while its stored date plus RESULTKEEPTIME is still in the future.
   * Saved at T, it expires at exactly T plus 60 minutes because the test uses <=. A file that
   * cannot be read or cast is deleted and treated as absent.
   */
  private RequestCache checkValidRequestCache(String md5){
      File reqecache = new File(mCachePath + "/request/", md5 + ".txt");
      if (reqecache.exists()){
          try {
              RequestCache requestCache = null;
              FileInputStream i = new FileInputStream(reqecache.getAbsolutePath());
              ObjectInputStream is = new ObjectInputStream(i);
              requestCache = (RequestCache)is.readObject();
              is.close();
              if (requestCache != null){
                  long now = new Date().getTime();
                  if ((requestCache.getReqDate().getTime() + RESULTKEEPTIME) <= now){
                      //expired
                      reqecache.delete();
                      return null;
                  } else {
                        return requestCache;
                  }
              }
          } catch (Exception e) {
              reqecache.delete();
              e.printStackTrace();
              return null;
          }
      }
      return null;
  }

  /**
   * Deletion is posted rather than done here, because the finish helpers may run while other steps
   * are queued; an empty key is ignored.
   */
  private void removeRequestCache(String md5){
      if (md5.length() == 0) return;
      Message message = Message.obtain();
      message.what = REMOVEREUQESTCACHE;
      message.obj = md5;
      mHandler.sendMessage(message);
  }

  /**
   * Returns null when no result file exists, which makes PREPROCESS go on to the request lookup.
   */
  private Bitmap checkCachedResult(String md5){
      if (md5.length() == 0) return null;
      File f = new File(mCachePath + "/processed/", md5 + ".jpg");
      if (f.exists()){
          return BitmapFactory.decodeFile(f.getAbsolutePath());
      }
      return null;
  }

  /**
   * A failed write is only logged, so the result is still delivered but not cached.
   */
  private void cacheResult(byte[] data, String md5){
      if (md5.length() == 0) return;
      File f = new File(mCachePath + "/processed/", md5 + ".jpg");
      try {
          FileOutputStream fos = new FileOutputStream(f);
          fos.write(data);
          fos.flush();
          fos.close();
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /**
   * The listener is called only while the job is still marked as processing, so a cancelled job
   * ends silently. Its saved request is removed so that an ended job is never resumed.
   */
  private void notifyFailedAndClear(AIImageError error){
      if (mProcessing && mImageProcessListener != null) {
          mImageProcessListener.onImageProcessFailed(error);
      }
      mProcessing = false;
      mProcessTime = 0;
      mRetry = 0;
      if (mProcessingMD5.length() > 0){
          removeRequestCache(mProcessingMD5);
      }
  }

  /**
   * Same reset as the failure path; the saved request is removed because the result now sits in
   * processed/.
   */
  private void notifySuccessAndClear(Bitmap bmap) {
      if (mProcessing && mImageProcessListener != null) {
          mImageProcessListener.onImageProcessed(bmap);
      }
      mProcessing = false;
      mProcessTime = 0;
      mRetry = 0;
      if (mProcessingMD5.length() > 0){
          removeRequestCache(mProcessingMD5);
      }
  }

  /**
   * Returns at once; the processed image or the error arrives later through the listener. The busy
   * check comes before the bitmap check.
   */
  public AIImageErrorCode processImage(Bitmap bitmap, String type) {
      if (mProcessing) {
          return AIImageErrorCode.AIIMAGE_BUSY;
      }

      if (bitmap == null || bitmap.isRecycled()) {
          return AIImageErrorCode.AIIMAGE_IMAGE_INVALID;
      }

      // Set before posting, because every step helper returns without posting anything when
      // mProcessing is false.
      mProcessing = true;
      mProcessTime = new Date().getTime();
      mRetry = 0;
      // Cleared so the finish helpers skip cache removal if the job fails before the hash is
      // known, and so cancelProcess and the steps of an earlier job do not take its id for this one.
      mProcessingMD5 = "";
      mProcessingUUID = "";

      boolean ret;
      Message message = Message.obtain();
      message.what = PREPROCESS;
      Bundle bundle = new Bundle();
      bundle.putString("type", type);
      bundle.putParcelable("bitmap", bitmap);
      message.setData(bundle);
      // sendMessage returns false once the looper has quit, for example after releaseAndClean.
      ret = mHandler.sendMessage(message);

      if (ret) {
          return AIImageErrorCode.AIIMAGE_SUCCESS;
      }
      else {
          return AIImageErrorCode.AIIMAGE_IMAGE_THREAD_FAIL;
      }
  }

  /**
   * Like each step helper below, this posts nothing once the job is cancelled, which ends the
   * message chain at the next step.
   */
  private void requestProcess(String type, String imagePath) {
      if (!mProcessing) return;
      Message message = Message.obtain();
      message.what = REQUESTPROCESS;
      Bundle bundle = new Bundle();
      bundle.putString("type", type);
      bundle.putString("imgPath", imagePath);
      message.setData(bundle);
      mHandler.sendMessage(message);
  }

  /**
   * The timeout is checked before each poll is scheduled, measured from when processImage started;
   * each poll then waits CHECKINTERVAL.
   */
  private void checkStatus(String uuid) {
      if (!mProcessing) return;

      long now = new Date().getTime();
      long diff = now - mProcessTime;
      if (diff > PROCESSTIMEOUT){
          notifyFailedAndClear(new AIImageError(AIImageErrorCode.AIIMAGE_TIMEOUT));
          return;
      }

      Message message = Message.obtain();
      message.what = CHECKSTATUS;
      message.obj = uuid;
      mHandler.sendMessageDelayed(message, CHECKINTERVAL);
  }

  /**
   * A delay of 0 or less posts at once, which PREPROCESS uses for the first check of a resumed
   * job.
   */
  private void checkStatusOrNew(RequestCache requestCache, long delay){
      if (!mProcessing) return;

      Message message = Message.obtain();
      message.what = CHECKSTATUSORNEW;
      message.obj = requestCache;
      if (delay <= 0){
          mHandler.sendMessage(message);
      } else {
          mHandler.sendMessageDelayed(message, delay);
      }
  }

  /**
   * The first fetch after an OK status uses delay 0; a fetch retry passes CHECKINTERVAL.
   */
  private void fetchResult(String uuid, long delay) {
      if (!mProcessing) return;

      Message message = Message.obtain();
      message.what = FETCHRESULT;
      message.obj = uuid;
      if (delay <= 0){
        mHandler.sendMessage(message);
      } else {
        mHandler.sendMessageDelayed(message, delay);
      }
  }

 /**
  * Hashes the file in 1024-byte chunks. It returns null if the path is not a regular file or
  * reading fails, and PREPROCESS turns that null into an IOException, giving -103.
  */
 private static String getFileMD5 (File file){
    if (!file.isFile()){
        return null;
    }
    MessageDigest digest = null;
    FileInputStream in = null;
    byte buffer[] = new byte[1024];
    int len;
    try {
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(file);
        while ((len = in.read(buffer, 0, 1024)) != -1) {
            digest.update(buffer, 0, len);
        }
        in.close();
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
    return bytesToHexString(digest.digest());
  }

  /**
   * Each byte becomes two lowercase hex digits: 0x0A masks to 10, giving "a" padded to "0a", and
   * -1 masks to 255, giving "ff". A 16-byte MD5 digest yields 32 characters. Null or empty input
   * returns null.
   */
  private static String bytesToHexString(byte[] src){
    StringBuilder stringBuilder = new StringBuilder("");
    if (src == null || src.length <= 0) {
        return null;
    }
    for (int i = 0; i < src.length; i++) {
        int v = src[i] & 0xFF;
        String hv = Integer.toHexString(v);
        if (hv.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hv);
    }
    return stringBuilder.toString();
  }

  /**
   * Calls the native library directly on the caller's thread, not through the handler.
   */
  public void updateBaseUrl(String baseurl){
    update_base_url_jni(baseurl);
  }

  /**
   * Clearing the flag on the caller's thread stops queued steps at their next helper and
   * suppresses listener callbacks. The server cancel is sent only once a job id is known.
   */
  public void cancelProcess(){
    if (mProcessing){
      mProcessing = false;
      if (mProcessingUUID.length() > 0){
        Message message = Message.obtain();
        message.what = CANCELPROCESS;
        message.obj = mProcessingUUID;
        mHandler.sendMessage(message);
      }
    }
  }

  /**
   * Runs asynchronously on the handler thread; it deletes every cached result, not only those from
   * this session.
   */
  public void clearProcessedImages(){
      Message message = Message.obtain();
      message.what = CLEARPROCESSED;
      mHandler.sendMessage(message);
  }

  private void clearCache(){
      Message message = Message.obtain();
      message.what = CLEARCACHE;
      mHandler.sendMessage(message);
  }

  /**
   * Uses the file's modification time rather than the date stored inside it, so the files can be
   * checked without reading them.
   */
  private void clearInvalidRequestCache(){
      long now = new Date().getTime();
      File dir = new File(mCachePath + "/request/");
      File[] files = dir.listFiles();
      if (files == null) return ;
      for (File f : files){
          if (f.isDirectory()) continue;
          if (f.getName().endsWith(".txt")){
              Date date = new Date(f.lastModified());
              if (now - date.getTime() >= RESULTKEEPTIME){
                //more than 1 hours
                f.delete();
              }
          }
      }
  }

  /**
   * Deletes the temp JPEGs that PREPROCESS writes and never removes itself.
   */
  private void clearCachedImages(){
      File dir = mContext.getCacheDir();
      File[] files = dir.listFiles();
      if (files == null) return ;
      for (File f : files){
          if (f.isDirectory()) continue;
          if (f.getName().startsWith("img_") && f.getName().endsWith(".jpg")){
              f.delete();
          }
      }
  }

  /**
   * quitSafely lets messages that are already due, including the CLEARCACHE just posted, finish,
   * and drops delayed polls. Later processImage calls then get AIIMAGE_IMAGE_THREAD_FAIL.
   */
  public void releaseAndClean(){
      clearCache();
      mProcessing = false;
      if (mHandlerThread != null){
          mHandlerThread.quitSafely();
      }
  }

  static { System.loadLibrary("aiimage");}

  private native void update_base_url_jni(String baseurl);
  /**
   * The submit, status and cancel calls return JSON text with an integer "result"; they are called
   * only from the handler thread.
   */
  private native String request_image_process_jni(Context context, String type, String filepath);
  private native String request_image_status_jni(String uuid);
  private native byte[] request_image_processed_jni(String uuid, ImageResult result);
  private native String request_image_cancel_jni(String uuid);
}
