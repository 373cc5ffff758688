/*
 * A mutable holder for upload credentials. Each field stays null until its setter runs, and
 * nothing is validated or converted, so expiration keeps exactly the text it was given.
 */
package com.amap.api.feedback.core.network.response;

/**
 * 对象存储上传凭证：访问密钥、临时令牌、过期时间（秒）、存储桶与访问域名
 */
public class OSSPolicyResponse {
    private String accessKeyID;
    private String accessKeySecret;
    private String securityToken;
    /**
     * A string as received; callers that need a time value must parse it themselves.
     */
    private String expiration;
    private String bucket;
    private String endPoint;

    /**
     * Each getter returns the value last set, including null.
     */
    public String getAccessKeyID() {
        return accessKeyID;
    }

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
