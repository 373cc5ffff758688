/*
 * Static helpers for signing object-storage upload requests. buildCanonicalString turns a verb,
 * headers, bucket and key into the string to sign, and sign applies HmacSHA1Signature to it and
 * formats the authorization value. Other helpers produce an RFC 822 date, a MIME type and Base64
 * text, and forward log messages to ErrorReporter. No shared state is kept; each date call builds
 * its own formatter.
 */
package com.amap.api.feedback.utils;

import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.amap.sctx.utils.SCTXUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import unnamed.ErrorReporter;

public class FeedbackUtils {
    public static final String CONTENT_MD5 = "Content-MD5";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String DATE = "Date";
    public static final String OSS_PREFIX = "x-oss-";
    private static final String RFC822_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
    private final static String NEW_LINE = "\n";

    public static String buildCanonicalString(
            Map<String, String> headers, String bucket, String key, String verb) {
        StringBuilder builder = new StringBuilder();

        builder.append(verb + NEW_LINE);
        // A TreeMap keyed by lowercased names gives a sorted, case-insensitive order: content-md5
        // comes before content-type, then date, then the x-oss- headers.
        TreeMap<String, String> caseInsensitiveMap = new TreeMap<String, String>();
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> header = iterator.next();
                if (header.getKey() == null) {
                    continue;
                }
                String headKey = header.getKey().toLowerCase();
                // Only Content-Type, Content-MD5, Date and x-oss- headers take part; any other
                // header is left out of the signed string.
                if (headKey.equals(CONTENT_TYPE.toLowerCase())
                        || headKey.equals(CONTENT_MD5.toLowerCase())
                        || headKey.equals(DATE.toLowerCase())
                        || headKey.startsWith(OSS_PREFIX)) {
                    caseInsensitiveMap.put(headKey, header.getValue().trim());
                }
            }
        }
        //放进去的Key都是小写的，如果Key不存在，直接将其设置为一个空的字符串
        if (!caseInsensitiveMap.containsKey(CONTENT_TYPE.toLowerCase())) {
            caseInsensitiveMap.put(CONTENT_TYPE.toLowerCase(), "");
        }
        if (!caseInsensitiveMap.containsKey(CONTENT_MD5.toLowerCase())) {
            caseInsensitiveMap.put(CONTENT_MD5.toLowerCase(), "");
        }
        Iterator<Map.Entry<String, String>> iterator = caseInsensitiveMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> header = iterator.next();
            String headerKey = header.getKey();
            String headerValue = header.getValue();
            // x-oss- headers are written as name:value and the standard ones as value only. For
            // example, PUT with Content-Type image/png, Date D and no MD5 gives PUT, an empty
            // line, image/png, D, then /bucket/key.
            if (headerKey.startsWith(OSS_PREFIX)) {
                builder.append(headerKey);
                builder.append(':');
                builder.append(headerValue);
            } else {
                builder.append(headerValue);
            }
            builder.append(NEW_LINE);
        }
        //拼接用户请求的Bucket以及ObjectKey
        builder.append(buildCanonicalizedResource(bucket, key));
        //得到Canonicalized 签名字符串
        return builder.toString();
    }

    /**
     * Null bucket and null key give /, a null key alone gives /bucket/ with a trailing slash, and
     * otherwise the result is /bucket/key.
     */
    public static String buildCanonicalizedResource(String bucketName, String key) {
        StringBuilder builder = new StringBuilder();
        if (bucketName == null && key == null) {
            builder.append('/');
        } else if (key == null) {
            builder.append('/').append(bucketName).append('/');
        } else {
            builder.append('/').append(bucketName).append('/').append(key);
        }

        return builder.toString();
    }

    public static synchronized String currentTimeInRFC822Format() {
        return formatRfc822Date(new Date(System.currentTimeMillis()));
    }

    public static String determineContentType(String key) {
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        if (key != null) {
            // With no dot, lastIndexOf returns -1 and substring(0) takes the whole key as the
            // extension; a.png yields png.
            int dotPosition = key.lastIndexOf('.');
            String extension = key.substring(dotPosition + 1);
            String mimeType = mtm.getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }
        // Null keys and unknown extensions fall back to application/octet-stream.
        return FeedbackConstant.DEFAULT_MIME_TYPE;
    }

    public static String formatRfc822Date(Date date) {
        DateFormat df = getRfc822DateFormat();
        return df.format(date);
    }


    private static DateFormat getRfc822DateFormat() {
        // The US locale keeps day and month names in English, and the zero-offset GMT zone makes
        // the time UTC, matching the literal GMT suffix in the pattern.
        SimpleDateFormat rfc822DateFormat = new SimpleDateFormat(RFC822_DATE_FORMAT,
                Locale.US);
        rfc822DateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return rfc822DateFormat;
    }

    public static void reportLog(String msg, String errorMsg) {
        // Any Throwable from reporting is swallowed, so logging never breaks the caller.
        try {
            ErrorReporter.report(SCTXUtil.getSdkConfig(), errorMsg, msg);
        } catch (Throwable e) {
            // do nothing
        }
    }

    public static String sign(String accessId, String accesskey, String canonicalizedString) {
        String signature = null;
        try {
            // Signature
            HmacSHA1Signature signer = new HmacSHA1Signature();
            // The access key is the signing key. Failures are rethrown as IllegalStateException,
            // and the result reads OSS accessId:signature.
            signature = signer.computeSignature(accesskey, canonicalizedString).trim();
        } catch (final Exception e) {
            throw new IllegalStateException("Compute signature failed!", e);
        }
        return "OSS " + accessId + ":" + signature;
    }

    /**
     * Converts a byte array into a Base64 String
     */
    public static String toBase64String(byte[] in) {
        // Base64.DEFAULT ends the output with a newline, which trim removes.
        return new String(Base64.encode(in, Base64.DEFAULT)).trim();
    }

}
