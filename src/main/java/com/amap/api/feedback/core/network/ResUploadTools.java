/*
 * Uploads a local file to an object-storage bucket with one signed HTTP PUT. The object key is
 * built from a fixed prefix, the current day and a random UUID, plus the file's extension. Headers
 * are assembled and signed over the bucket and key, and the target URL puts the bucket in front of
 * the endpoint host. The file is then streamed, and the final URL comes back only on HTTP 200.
 */
package com.amap.api.feedback.core.network;

import android.net.Uri;

import com.amap.api.feedback.utils.FeedbackUtils;
import com.amap.sctx.utils.SCTXUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.AppConfig;
import unnamed.ErrorReporter;

/**
 * 通过签名的PUT请求上传文件到OSS
 */

public class ResUploadTools {

    /**
     * 组装HTTP的请求头header
     */
    private static Map<String, String> assembleHeaderMap(String token, String timeString, String contentType) {
        // These values must match the ones set on the connection in uploadFile, because the
        // signature is computed over this map; a header changed in only one place makes the
        // signature not match.
        Map<String, String> headers = new HashMap<>();
        headers.put("Date", timeString);
        headers.put("Content-Type", contentType);
        headers.put("x-oss-security-token", token);
        headers.put("Content-MD5", "");
        return headers;
    }

    /**
     * Any failure while building or signing gives an empty string, and the request is still sent,
     * with an empty Authorization header.
     */
    private static String getAuthentication(String keyId, String keySecret,
                                            String bucketName, Map<String, String> headers, String fileKey, String method) {
        String auth = "";
        try {
            String canonicalRequestString = FeedbackUtils.buildCanonicalString(
                    headers, bucketName, fileKey, method);
            auth = FeedbackUtils.sign(keyId, keySecret, canonicalRequestString);
        } catch (Throwable e) {
        }
        return auth;
    }

    /**
     * Uses virtual-host style: the authority becomes bucket + "." + the endpoint's host. With
     * https enabled in AppConfig, the scheme is forced to https; otherwise the endpoint's own
     * scheme is kept. appendPath encodes the key as one segment, so its slashes come out as %2F
     * until the Uri.decode in uploadFile turns them back. Returns null if parsing or building
     * fails.
     */
    private static Uri getTargetUri(String endPoint, String bucketName, String fileKey) {
        Uri uri = null;
        try {
            uri = Uri.parse(endPoint);
        if (AppConfig.getInstance().isHttps()) {
            uri = uri.buildUpon().scheme("https")
                    .authority(bucketName + "." + uri.getAuthority())
                    .appendPath(fileKey)
                    .build();
        } else {
            uri = uri.buildUpon()
                    .authority(bucketName + "." + uri.getAuthority())
                    .appendPath(fileKey)
                    .build();
        }
        } catch (Throwable e) {
            ErrorReporter.report(e, "ResUploadTools", "getTargetUrl");
            uri = null;
        }
        return uri;
    }

    public static String uploadFile(String uploadFilePath, String bucketName, String endPoint,
                                    String keyId, String keySecret, String token) {
        File file = new File(uploadFilePath);
        String timeString = FeedbackUtils.currentTimeInRFC822Format();
        String contentType = FeedbackUtils.determineContentType(uploadFilePath);
        Map<String, String> headers = assembleHeaderMap(token, timeString, contentType);
        StringBuilder builder = new StringBuilder();
        // The key has the form tsapi/<yyyyMMdd>/<uuid><ext>, so every upload gets a distinct
        // object name.
        builder.append("tsapi");
        builder.append("/");
        builder.append(SCTXUtil.formatTime(System.currentTimeMillis(), "yyyyMMdd"));
        builder.append("/");
        builder.append(UUID.randomUUID().toString());
        if (file.exists()) {
            // The extension is everything from the last dot in the path; for example
            // "/sdcard/a.jpg" gives ".jpg", and a path with no dot gives no extension.
            int dotIndex = uploadFilePath.lastIndexOf(".");
            if (dotIndex >= 0) {
                String fileType = uploadFilePath.substring(dotIndex);
                builder.append(fileType);
            }
        }
        String fileKey = builder.toString();
        // The key is signed before the URL is built; both must use the same fileKey or the server
        // check would not match.
        String auth = getAuthentication(keyId, keySecret, bucketName, headers, fileKey, "PUT");
        Uri targetUri = getTargetUri(endPoint, bucketName, fileKey);
        String url = targetUri == null ? null : Uri.decode(targetUri.toString());
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try{
            URL urlObject = new URL(url);
            connection = (HttpURLConnection) urlObject.openConnection();
            // 5 s to connect and 10 s per read; a timeout lands in the catch below and gives null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("PUT");
            // 设置connection的属性
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Date", timeString);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("x-oss-security-token", token);
            connection.setRequestProperty("Content-MD5", "");
            connection.setRequestProperty("Authorization", auth);
            // 获取DataOutputStream
            try (DataOutputStream ds = new DataOutputStream(
                    connection.getOutputStream());
            // 从文件读取数据至缓冲区
                 FileInputStream fStream = new FileInputStream(file);
                 DataInputStream dis = new DataInputStream(fStream)) {
            byte[] buffer = new byte[1024];
            int length = 0;
            // 将数据分次写入DataOutputStream
            while ((length = dis.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            // 关闭流
            ds.flush();
            dis.close();
            ds.close();
            }
            // Reading the response code completes the request; every status other than 200 falls
            // through to return null.
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                // Returns the decoded URL of the object, the same address that was PUT to.
                return urlObject.toString();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "ResUploadTools", "uploadFile");
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
