package com.tordabex.amazon;

public class Constants {

	public static final String PICTURE_BUCKET = "www.bucket.example";
	public static final String ENDPOING = "https://s3.amazonaws.com";

    /**
     * Returns the same value as PICTURE_BUCKET, so the two must change together.
     */
    public static String getPictureBucket() {
    	return "www.bucket.example";
    }
}
