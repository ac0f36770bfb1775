/*
 * Holds the S3 bucket name and the S3 endpoint URL; getPictureBucket returns the bucket.
 */
package com.tordabex.amazon;

public class Constants {

	public static final String PICTURE_BUCKET = "www.bucket.example";
	public static final String ENDPOING = "https://s3.amazonaws.com";

    public static String getPictureBucket() {
    	return PICTURE_BUCKET;
    }
}
