package org.cyvirix.aiimage;

/**
 * Carries a public error category plus the raw code it was mapped from. mRefCode is only set for
 * mapped and local errors; otherwise it stays 0.
 */
public class AIImageError {

  public enum AIImageErrorCode {
      AIIMAGE_SUCCESS,
      AIIMAGE_UNSUPPORTED_TYPE,
      AIIMAGE_BUSY,//正在处理
      AIIMAGE_TIMEOUT,
      AIIMAGE_IMAGE_INVALID,
      AIIMAGE_IMAGE_THREAD_FAIL,

      AIIMAGE_NETWORK_ERROR,//returned error code from 0 to 199 represents this error, actual code in mRefCode

      AIIMAGE_HTTP_ERROR,//returned HTTP status code >=200 represents this error, actual code in mRefCode
      AIIMAGE_SERVER_ERROR,//returned server restricted code >=1000 represents this error, actual code in mRefCode

      AIIMAGE_LOCAL_ERROR, //internal error code < 0 represents this error, actual code in mRefCode
      AIIMAGE_UNKNOWN_ERROR
  };

  public AIImageErrorCode mCode;
  public int mRefCode;

  AIImageError(AIImageErrorCode code){
      mCode = code;
  }
}
