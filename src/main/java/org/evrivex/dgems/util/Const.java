/*
 * Collects app-wide constants: integer flags, per-density menu paddings, font size bounds, intent
 * and sharing parameter names, menu indices, HTML tag strings, the notification id and links; some
 * fields are not final and can be reassigned at runtime.
 */
package org.evrivex.dgems.util;

public class Const {
    // Normal booleans
    public static final int TRUE = 1;
    /**
     * FALSE and ZERO share the value 0, and UNDEFINED gives integer flags a third state distinct
     * from both.
     */
    public static final int FALSE = 0;
    public static final int UNDEFINED = -1;
    public static final int ZERO = 0;
    /**
     * The paddings are negative and grow with density: LDPI -60, MDPI -90, HDPI and TVDPI -120,
     * XHDPI and XXHDPI -150.
     */
    public static final int LDPI_ARC_MENU_PADDING = -60;
	public static final String UNDERLINE_END_TAG = "</u>";
	public static final int XHDPI_ARC_MENU_PADDING = -150;
	public static final String TWITTER_URL = "https://twitter.com/intent/tweet?";
	public static final String TEST_HTML = "<span style=\"text-decoration: underline;\">Sincerity in Faith</span>";
	public static final String HOMILIES_LINK = "http://www.reflections.example/html/prayer/homilies.html";
	public static final String EVRIVEX_ORG_SG_LINK = "http://www.reflections.example";
	public static final String DGEMS_ICON_URL = "https://assets.example/main/bb/iTunesArtwork.png";
	public static final int XXHDPI_ARC_MENU_PADDING = -150;
	public static final int TVDPI_ARC_MENU_PADDING = -120 ;
	public static final int HDPI_ARC_MENU_PADDING = -120 ;
	public static final int MDPI_ARC_MENU_PADDING = -90 ;
	public static final int SCROLL_DY = 10;
	public static final int SMOOTH_SCROLL_TO_GOSPEL_POINTERS = 1;
	public static final int SMOOTH_SCROLL_TO_SCRIPTURE = 0;
	public static final boolean DEBUG = false;
	/**
	 * This field is not final, and openDataBase appends DB_NAME straight onto it, so it must hold
	 * a directory path ending in a separator before that call.
	 */
	public static String DB_PATH = "";
    
    //Font size
    public static int DEFAULT_FONT_SIZE = 16;
    /**
     * These bound the font size to the range 8 to 40; DEFAULT_FONT_SIZE above is not final and can
     * be changed at runtime.
     */
    public static final int MAX_FONT_SIZE = 40;
    public static final int MIN_FONT_SIZE = 8;
    
    //Email extras
    public static String PARAM_ADDRESS = "address";
    public static String PARAM_SUBJECT = "subject";
    /**
     * PARAM_TO holds the same string as PARAM_ADDRESS.
     */
    public static String PARAM_TO = "address";
    public static String PARAM_SMS_BODY = "sms_body";
    public static String PARAM_SMS_TYPE = "vnd.android-dir/mms-sms";
    public static String PARAM_MAIL_TO = "mailto";
    public static String PARAM_BODY = "body";
    
    //Share extra
    public static String PARAM_TEXT = "text";
	public static final String ANDROID_FEEDBACK_EMAIL = "feedback@reflections.example";
    
    /**
     * The menu indices are consecutive, from 0 to 5.
     */
    public static final int MENU_REFLECTION = 0;
    public static final int MENU_ABOUT = 1;
    public static final int MENU_SETTINGS = 2;
    public static final int MENU_SPREAD_THE_APP = 3;
    public static final int MENU_HOMILIES = 4;
	public static final int MENU_FEEDBACK = 5;
    
	
	//Intent
	public static String PARAM_URL ="url";
	public static String PARAM_HTML ="html";
	
	public static final int MILLI_300 = 300;
	
	//Parsing
	public static String PARAM_COLON = ":";
	public static String PARAM_EQUAL = "=";
	public static String PARAM_AMPERSAND = "&";
	public static String PARAM_QUESTION_MARK = "?";
	public static String PARAM_PERIOD = ".";
	
	//Notification Service
    public static final int NOTIFICATION_ID = 99;
	
	public static String PARAM_NAME = "name";	
	public static String PARAM_MESSAGE = "message";
	public static String PARAM_CAPTION = "caption";
	public static String PARAM_DESCRIPTION = "description";
	public static String PARAM_LINK = "link";
	public static String PARAM_PICTURE = "picture";
	
	/**
	 * UNDERLINE_START_TAG pairs with UNDERLINE_END_TAG, and STRONG_START_TAG pairs with
	 * STRONG_END_TAG.
	 */
	public static final String UNDERLINE_START_TAG = "<u>";
	public static final String STRONG_START_TAG = "<strong>";
    public static final String STRONG_END_TAG = "</strong>";
	
	// Sharing links
	public static final String REFLECTION_SHARE_URL ="http://www.reflections.example/email/";
	
}
