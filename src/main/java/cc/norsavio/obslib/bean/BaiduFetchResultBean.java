package cc.norsavio.obslib.bean;

/**
 * Reply of a Baidu BOS fetch-object request.
 */
public class BaiduFetchResultBean {
    private String code;
    private String message;
    private String requestId;
    private String jobId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
