package org.cyvirix.aiimage;

import java.io.Serializable;
import java.util.Date;

/**
 * A submitted request, saved under request/ so the same image and type can resume it: the
 * server's job id, the type, the uploaded file and when the request was made.
 */
class RequestCache implements Serializable {
    /**
     * Fixed so that saved caches still read back after the class is rebuilt, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String reqId;
    private final String reqType;
    private String reqFile;
    /**
     * Taken when the object is created, not when it is saved. Serialization keeps the original
     * time.
     */
    private final Date reqDate = new Date();

    RequestCache(String reqId, String reqType, String reqFile) {
        this.reqId = reqId;
        this.reqType = reqType;
        this.reqFile = reqFile;
    }

    String getReqId() { return reqId; }

    String getReqType() { return reqType; }

    String getReqFile() { return reqFile; }

    void setReqFile(String reqFile) { this.reqFile = reqFile; }

    Date getReqDate() { return reqDate; }
}
