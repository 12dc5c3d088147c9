/*
 * Shared constants for the Instagram client: the OAuth sign-in address, the API endpoints, integer
 * codes for the HTTP verb passed to HttpRequestUtil, and integer codes for image crop styles plus
 * the size of composed images. These are compile-time constants, so any class that uses them must
 * be recompiled after a value changes.
 */
package com.lorvolia.data.instagram;

public interface Constants {
    
    public static final String ACCESSTOKEN = "accesstoken";

    public static final String INSGRAM_ACCESSTOKEN = "INSGRAM_accesstoken";

    public static final String REDIRECT_URL = "http://no";
    
    /**
     * Built by concatenation at compile time; response_type=token asks for the access token to
     * come back directly on the redirect instead of as a code to exchange, and the scope asks for
     * comments and likes as well.
     */
    public static final String AUTHORIZATION_URL = "https://instagram.com/oauth/authorize/?client_id="
            + "YOUR_INSTAGRAM_CLIENT_ID"
            + "&redirect_uri="
            + REDIRECT_URL
            + "&response_type=token&scope=comments+likes";

    /**
     * Verb codes passed as the first argument to HttpRequestUtil.getHttpsResponseStr;
     * InstaDataCenter passes only HTTP_METHOD_GET.
     */
    public static final int HTTP_METHOD_GET = 0;

    public static final int HTTP_METHOD_POST = 1;

    public static final int HTTP_METHOD_DELETE = 2;

    public static final int HTTP_GET_FLAG_USERINFO = 0;

    public static final int HTTP_GET_FLAG_MEDIA = 1;

    public static final String SELFFEED_URL = "https://api.instagram.com/v1/users/self";

    /**
     * Derived from SELFFEED_URL, so it is the self endpoint followed by /media/recent.
     */
    public static final String RECENTMEDIA_URL = SELFFEED_URL + "/media/recent";

    /**
     * Ends with a slash so that a media ID can be appended directly.
     */
    public static final String MEDIA_ID_URL = "https://api.instagram.com/v1/media/";

    // 圖片裁切的樣式
    public static final int IMAGE_CUT_NO = 0;

    public static final int IMAGE_CUT_ROUND = 1;

    public static final int IMAGE_CUT_ROUND_CORNER = 2;

    public static final int IMAGE_CUT_HEXAGON = 3;

    public static final int IMAGE_CUT_DIAMOND = 4;

    public static final int IMAGE_ROUND_CORNER_SIZE = 5;

    public static final int IMAGE_CUT_TRIANGLE = 5;

    public static final int IMAGE_CUT_RECTANGLE = 6;

    public static final int IMAGE_CUT_HEXAGON_MIN = 7;

    public static final int IMAGE_CUT_ROUND_CORNER_TOO = 8;
    
    public static final int IMAGE_CUT_FILLET = 9 ;
    
    /* 合成圖檔大小 */
    public static final int SAVA_IMAGE_WIDTH = 1024;

    public static final int SAVA_IMAGE_HEIGHT = 1024;

}
