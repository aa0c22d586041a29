// Stand-in (stubs/) for the Alibaba OSS 1.x request signer (kept; local folders need no signature).
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {

    String generateToken(String httpMethod, String md5, String type, String date,
                         String ossHeaders, String resource);
}
