/*
 * Runs the app's main screen. ReflectionTask loads a Reflection for the current or a chosen week
 * from DBManager, then fills the feast, reflection, scripture and gospel pointer views, or error
 * text when the load failed. The side menus, arc menu and spread-the-app rows never act directly:
 * they post message codes to mHandler, and handleMessage switches pages or starts mail, SMS, tweet
 * or Facebook sharing from currReflection. Font size lives in DBManager; the buttons and pinch
 * gestures store it, and updateTextSize reapplies it to every view. The reminder switch and time
 * picker persist a DGNotification and set or cancel the alarm through Util.
 */
package org.evrivex.dgems;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.capricorn.ArcMenu;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.evrivex.dgems.data.DGNotification;
import org.evrivex.dgems.data.Reflection;
import org.evrivex.dgems.data.WeekDate;
import org.evrivex.dgems.database.DBManager;
import org.evrivex.dgems.network.NetTag;
import org.evrivex.dgems.util.Const;
import org.evrivex.dgems.util.TimePickerCustomized;
import org.evrivex.dgems.util.Util;
import org.jraf.android.backport.switchwidget.Switch;

/**
 * Acts as its own handler callback and as the click, switch, touch and time listener, so each of
 * those callbacks dispatches on a view id or a message code.
 */
public class DGemsActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, TimePicker.OnTimeChangedListener{
		
	/**
	 * Codes 0 to 3 share the current reflection and must stay the lowest values, because
	 * handleMessage blocks every code up to MSG_SEND_SHARE_TWITTER while no reflection has loaded.
	 * Codes 4 to 8 need no reflection, and 9 carries a page index in arg1.
	 */
	private final static int MSG_SEND_SHARE_EMAIL = 0;
	private final static int MSG_SEND_SHARE_SMS = 1;
	private final static int MSG_SEND_SHARE_FB = 2;
	private final static int MSG_SEND_SHARE_TWITTER = 3;
	private final static int MSG_SEND_FEEDBACK_EMAIL = 4;
	private final static int MSG_SPREAD_VIA_EMAIL = 5;
	private final static int MSG_SPREAD_VIA_SMS = 6;
	private final static int MSG_SPREAD_VIA_FB = 7;
	private final static int MSG_SPREAD_VIA_TWITTER = 8;
	private final static int MSG_SWITCH_PAGE = 9;
	
	/**
	 * Each drawable id is also set as the view id of its arc menu item, so onClick tells the items
	 * apart by their R.drawable values.
	 */
	private final static int[] ITEM_DRAWABLES = { R.drawable.sms, R.drawable.mail, R.drawable.facebook, R.drawable.twitter };

	//ui related components
	ScrollView mScrollView;
	PullToRefreshScrollView mPullRefreshScrollView;
	DateRightListFragment mDDateRightListFragment;
	SlidingMenuLeftListFragment mSlidingMenuLeftListFragment;
	SlidingMenu slidingMenu;
	LinearLayout llReflection;
	View vReflection;
	View vAbout;
	View vSpreadTheApp;
	View vSettings;
	ArcMenu arcMenu;
	TextView tvDailyReminder;
	TextView tvSettingsActivate;
	TextView tvDecreaseFontSize;
	TextView tvIncreaseFontSize;
	TextView tvFontSize;
	TextView tvHeadingSettings;
	TextView tvHeadingVersion;
	TextView tvHeadingAboutTheApp;
	TextView tvAboutTheApp;
	TextView tvHeadigAboutMsgrPhilip;
	TextView tvAboutMsgrPhilip;
	TextView tvHeadingAboutTheDeveloper;
	TextView tvAboutTheDeveloper;
	TextView tvHeadingSpreadTheApp;
	TextView tvContent1SpreadTheApp;
	TextView tvContent2SpreadTheApp;
	TextView tvReflectionHeading;
	
	//feast
	TextView tvFeastTitle;
	ProgressBar progressBarFeast;
	
	//reflection
	TextView tvReflection;
	ProgressBar progressBarReflection;
	
	//scripture
	TextView tvScripture;
	TextView tvGospelText;
	ImageView ivScriptureArrow;
	ProgressBar progressBarGospelContent;
	LinearLayout llScriputre;
	
	//gospel pointers
	TextView tvGospelPointerHeading;
	TextView tvGospelPointers;
	ImageView ivGospelPointersArrow;
	ProgressBar progressBarGospelPointers;
	LinearLayout llGospelPointers;
	
	//spread the App
	LinearLayout llShareToFB;
	LinearLayout llShareToTwitter;
	LinearLayout llShareToEmail;
	LinearLayout llShareToSMS;
	TextView tvShareToFacebook;
	TextView tvShareToTwitter;
	TextView tvShareByMessage;
	TextView tvShareByEmail;
	
	// zoom factor
	TextView tvZoomText;
	
	//notification
	Switch swNotification;
	TimePickerCustomized tpNotification;
	
	//Facebook
	UiLifecycleHelper uiHelper;
	
	//handler
	Handler mHandler;
	
	//message
	Message currMsg;
	
	//util
	Util mUtil;
	
	//db
	DBManager mDbManager;
	
	//zoom factor
	ScaleGestureDetector mScaleDetector;
	/**
	 * Font size divided by 20, kept so pinch gestures can scale it: a size of 20 gives 1.0, and
	 * applyScaleFactor turns it back into a size by multiplying by 20.
	 */
	double mScaleFactor;
	
	/**
	 * True while a multi-finger gesture is in progress. onTouch returns it, so such touches are
	 * consumed instead of reaching the views below.
	 */
	boolean pinched;
	
	//data
	DGNotification dgNotification;
	/**
	 * Last result of ReflectionTask, null until the first load ends. The share paths read it, and
	 * onResume reloads when it is missing or its status is not STATUS_OK.
	 */
	Reflection currReflection;
	
	/**
	 * Cached copy of the stored font size, reread from DBManager in onResume and updateTextSize;
	 * the font buttons step it by one.
	 */
	int mFontSize;
	
	/**
	 * Gets the DBManager and Util singletons before onCreate and starts currMsg as an empty
	 * Message, so publishFeedDialog can read its what field even before any message has been
	 * handled.
	 */
	public DGemsActivity(){
		mDbManager = DBManager.getInstance();
		mUtil = Util.getInstance();
		currMsg = new Message();
		pinched = false;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dgems);
        // initViews has to run before setListeners, which registers listeners on the views it
        // looks up. initFacebook creates the UiLifecycleHelper with the session callback.
        initViews();
        initFacebook(savedInstanceState);
        setListeners();
        setHyperLink();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Reloads only when nothing has loaded yet or the last load failed, so coming back to the
		// screen keeps the reflection already shown. An execute with no argument loads the current
		// week.
		if(currReflection == null || currReflection.status != NetTag.STATUS_OK){
			new ReflectionTask().execute();	
		}
		// Only the cached value changes here; the views are resized when updateTextSize runs after
		// a load.
		mFontSize = mDbManager.getFontSize();
		// Removes a reminder notification that is already showing once the screen is opened.
		cancelAllNotification();
		// Resets the pinch flag, so a gesture cut short when the screen was left does not keep
		// touches consumed.
		pinched = false;
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Persists the font size and reminder settings held by DBManager when the screen leaves
    	// the foreground.
    	mDbManager.saveFontSize(DGemsActivity.this);
    	mDbManager.saveDGNotification(DGemsActivity.this);
    }
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of the login activity opened by Session.openActiveSession to the
		// Facebook session, which then reports its new state to callback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}
    
    /**
     * initialize components used by this activity
     */
    private void initViews(){
    	initDefaultViews();
    	initArcMenus();
    	initSlidingMenu();
    	initPullToRefreshScrollView();
    }
    
    /**
     * Initialized default views with null UI data
     */
    private void initDefaultViews(){
        vReflection = findViewById(R.id.reflection_layout);
        vAbout = findViewById(R.id.llAbout);
        vSpreadTheApp = findViewById(R.id.spreadtheapp_layout);
        vSettings = findViewById(R.id.settings_layout);
    	llReflection = (LinearLayout) findViewById(R.id.llReflection);
        // Created on the main thread with this activity as its callback, so every posted code is
        // handled by handleMessage on that thread.
        mHandler = new Handler(this);
        //reflection
        tvFeastTitle = (TextView) findViewById(R.id.tvFeastTitle);
        tvReflectionHeading = (TextView) findViewById(R.id.tvReflectionHeading);
        tvReflection = (TextView) findViewById(R.id.tvReflection);
        tvScripture = (TextView) findViewById(R.id.tvScripture);
        tvGospelText = (TextView) findViewById(R.id.tvGospelText);
        tvGospelPointerHeading = (TextView) findViewById(R.id.tvGospelPointerHeading);
        tvGospelPointers  = (TextView) findViewById(R.id.tvGospelPointers);
        //about
        tvAboutTheApp = (TextView) findViewById(R.id.tvAboutTheApp);
        tvAboutMsgrPhilip = (TextView) findViewById(R.id.tvAoutMsgrPhilip);
        tvAboutTheDeveloper = (TextView) findViewById(R.id.tvAboutTheDeveloper);
        tvHeadingAboutTheApp = (TextView) findViewById(R.id.tvHeadingAboutTheApp);
        tvHeadingVersion = (TextView) findViewById(R.id.tvHeadingVersion);
        tvHeadigAboutMsgrPhilip = (TextView) findViewById(R.id.tvHeadingAboutMsgrPhilip);
        tvHeadingAboutTheDeveloper = (TextView) findViewById(R.id.tvHeadingAboutTheDeveloper);
        //settings
        tvHeadingSettings = (TextView) findViewById(R.id.tvHeadingSettings);
        tvFontSize = (TextView) findViewById(R.id.tvFontSize);
        tvDailyReminder = (TextView) findViewById(R.id.tvDailyReminder);
        tvSettingsActivate = (TextView) findViewById(R.id.tvSettingActivate);
        tvDailyReminder = (TextView) findViewById(R.id.tvDailyReminder);
        //spread the app
        tvHeadingSpreadTheApp = (TextView) findViewById(R.id.tvHeadingSpreadTheApp);
        tvContent1SpreadTheApp = (TextView) findViewById(R.id.tvContent1SpreadTheApp);
        tvContent2SpreadTheApp = (TextView) findViewById(R.id.tvContent2SpreadTheApp);
        tvShareToFacebook = (TextView) findViewById(R.id.tvShareToFacebook);
        tvShareToTwitter = (TextView) findViewById(R.id.tvShareToTwitter);
        tvShareByEmail = (TextView) findViewById(R.id.tvSharebyEmail);
        tvShareByMessage = (TextView) findViewById(R.id.tvSharebyMessage);
        
        llScriputre = (LinearLayout) findViewById(R.id.llScripture);
        llGospelPointers = (LinearLayout) findViewById(R.id.llGospelPointer);
        progressBarFeast = (ProgressBar) findViewById(R.id.progressBarFeastTitle);
        progressBarReflection = (ProgressBar) findViewById(R.id.progressBarReflectionContent);
        progressBarGospelContent = (ProgressBar) findViewById(R.id.progressBarGospelContent);
        progressBarGospelPointers = (ProgressBar) findViewById(R.id.progressBarGospelPointer);
        
        ivScriptureArrow = (ImageView) findViewById(R.id.ivScriptureArrow);
        ivGospelPointersArrow = (ImageView) findViewById(R.id.ivGospelPointerArrow);
        
        llShareToFB = (LinearLayout) findViewById(R.id.spreadtheapp_facebook);
        llShareToTwitter = (LinearLayout) findViewById(R.id.spreadtheapp_twitter);
        llShareToEmail = (LinearLayout) findViewById(R.id.spreadtheapp_email);
        llShareToSMS = (LinearLayout) findViewById(R.id.spreadtheapp_message);
        
        tvZoomText = (TextView) findViewById(R.id.tvZoomText);
        tvIncreaseFontSize = (TextView) findViewById( R.id.increase_fontsize);
        tvDecreaseFontSize = (TextView) findViewById(R.id.decrease_fontsize);
        
        swNotification = (Switch) findViewById(R.id.swNotification);
        
        tpNotification = (TimePickerCustomized) findViewById(R.id.tpNotification);
        tpNotification.setOnTimeChangedListener(this);
        
        // ScaleListener receives the pinch steps that onTouch feeds to this detector.
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        mScaleFactor = mDbManager.getFontSize() * 0.05;
    }
    
    /**
     * initializes the icons menu.
     */
    private void initArcMenus(){
    	arcMenu = (ArcMenu) findViewById(R.id.arc_menu);

		int itemCount = ITEM_DRAWABLES.length;
		// Adds one ImageView per drawable, in ITEM_DRAWABLES order, with this activity as each
		// item's click listener.
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);

			item.setImageResource(ITEM_DRAWABLES[i]);
			item.setId(ITEM_DRAWABLES[i]);

			arcMenu.addItem(item, this);
		}
		
		setArcMenuPadding();
    }
    
    /**
     * Chooses the arc menu's right and bottom padding from the screen density bucket; densities
     * that are not listed take the XXHDPI padding.
     */
    private void setArcMenuPadding(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_LOW:
				arcMenu.setPadding(0, 0, Const.LDPI_ARC_MENU_PADDING, Const.LDPI_ARC_MENU_PADDING);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				arcMenu.setPadding(0, 0, Const.MDPI_ARC_MENU_PADDING, Const.MDPI_ARC_MENU_PADDING);
			break;
			case DisplayMetrics.DENSITY_TV:
				arcMenu.setPadding(0, 0, Const.TVDPI_ARC_MENU_PADDING, Const.TVDPI_ARC_MENU_PADDING);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				arcMenu.setPadding(0, 0, Const.HDPI_ARC_MENU_PADDING, Const.HDPI_ARC_MENU_PADDING);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				arcMenu.setPadding(0, 0, Const.XHDPI_ARC_MENU_PADDING, Const.XHDPI_ARC_MENU_PADDING);
			case DisplayMetrics.DENSITY_XXHIGH:
				arcMenu.setPadding(0, 0, Const.XXHDPI_ARC_MENU_PADDING, Const.XXHDPI_ARC_MENU_PADDING);
				break;
			default:
				//unspecified density
				arcMenu.setPadding(0, 0, Const.XXHDPI_ARC_MENU_PADDING, Const.XXHDPI_ARC_MENU_PADDING);
				break;
		}
    }
    
    /**
     * Initializes the sliding menu
     */
    private void initSlidingMenu(){
        // configure the Sliding Menu
        slidingMenu = new SlidingMenu(this);
        // LEFT_RIGHT enables both menus at start, which matches the reflection page;
        // swtichPageViewTo narrows it to the left menu for the other pages.
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.activity_sliding_left);
        slidingMenu.setSecondaryMenu(R.layout.activity_sliding_right);
        slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        //right fragment
        mDDateRightListFragment = new DateRightListFragment();
        // The right menu holds the date list fragment and the left one holds the page list; each
        // is added by replacing whatever sits in its frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_right, mDDateRightListFragment).commit();
        //left fragment
        mSlidingMenuLeftListFragment = new SlidingMenuLeftListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_left, mSlidingMenuLeftListFragment).commit();
    }
    
    /**
     * Initializes the pull to refresh scroll view
     */
    private void initPullToRefreshScrollView(){
    	mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
    	mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					//refresh the date; before the first load ends there is none, and today is loaded
					WeekDate weekDate = currReflection == null ? null : mUtil.getWeekDate(currReflection);
					//execute the reflection's task
					new ReflectionTask().execute(weekDate);
			}
		});
        // This inner ScrollView is the one that scrollTo moves.
        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }
    
    private void initFacebook(Bundle savedInstanceState) {
    	// The helper is tied to callback, so Facebook session changes go to onSessionStateChange.
    	uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
    }
    
    private void setListeners() {
		//expand or collapse
		llScriputre.setOnClickListener(this);
		llGospelPointers.setOnClickListener(this);
		//spread the app
		llShareToFB.setOnClickListener(this);
		llShareToTwitter.setOnClickListener(this);
		llShareToEmail.setOnClickListener(this);
		llShareToSMS.setOnClickListener(this);
		//font size
		tvIncreaseFontSize.setOnClickListener(this);
		tvDecreaseFontSize.setOnClickListener(this);
		//notification
		swNotification.setOnCheckedChangeListener(this);
		tpNotification.setOnTimeChangedListener(this);
		//pinch to zoom
		llReflection.setOnTouchListener(this);
		vAbout.setOnTouchListener(this);
		vSpreadTheApp.setOnTouchListener(this);
		tvAboutTheApp.setOnTouchListener(this);
		tvAboutMsgrPhilip.setOnTouchListener(this);
		tvAboutTheDeveloper.setOnTouchListener(this);
		tvReflection.setOnTouchListener(this);
		tvReflectionHeading.setOnTouchListener(this);
		tvFeastTitle.setOnTouchListener(this);
		tvScripture.setOnTouchListener(this);
		tvGospelText.setOnTouchListener(this);
		tvGospelPointerHeading.setOnTouchListener(this);
		tvGospelPointers.setOnTouchListener(this);
	}
    
    /**
     * Fills the about texts from HTML string resources and lets the links in them be followed.
     */
    private void setHyperLink(){
        //about the app
        tvAboutTheApp.setText(Html.fromHtml(getString(R.string.content_aboutthisapp)));
        tvAboutMsgrPhilip.setText(Html.fromHtml(getString(R.string.content_aboutmsgrphilip)));
        tvAboutTheDeveloper.setText(Html.fromHtml(getString(R.string.content_aboutthedeveloper)));
        tvAboutTheApp.setMovementMethod(LinkMovementMethod.getInstance());
        tvAboutMsgrPhilip.setMovementMethod(LinkMovementMethod.getInstance());
        tvAboutTheDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
        // setClickable(false) comes after setMovementMethod, which turns the view's clickable flag
        // on.
        tvAboutTheApp.setClickable(false);
        tvAboutMsgrPhilip.setClickable(false);
        tvAboutTheDeveloper.setClickable(false);
    }
    
    /**
     * Picks the content layout or the error layout by the status the loader set.
     */
    private void updateReflectionUI(Reflection reflection){
    	if(reflection.status == NetTag.STATUS_OK){
    		updateSuccessReflectionUI(reflection);
    	}else{
    		updateErrorReflectionUI(reflection);
    	}
    }
    
    /**
     * The message is wrapped in the salutation and signature strings through the reflection_format
     * resource.
     */
    private void updateSuccessReflectionUI(Reflection reflection){
    	updateFeastTitle(reflection.title, reflection.displayDate);
		updateReflectionContent(getString(R.string.dearfriend), reflection.message, getString(R.string.signMsgrPhilip));
		updateScripture(reflection.scripture, reflection.gospel_text);
		updateGospelPointersContent(reflection.gospel_pointer_1, reflection.gospel_pointer_2, reflection.gospel_pointer_3);
    }
    
    private void updateErrorReflectionUI(Reflection reflection){
    	String reflectionErrorMsg = "";
    	String scriptureErrorMsg = "";
    	String gospelPointerErrorMsg = "";
    	// A non-blank error from the loader is shown in all three sections; otherwise each section
    	// gets its own try-again text. The feast title is blanked, but the date is still shown.
    	if(reflection.error != null && reflection.error.trim().length() > 0){
    		reflectionErrorMsg = reflection.error;
    		scriptureErrorMsg = reflection.error;
    		gospelPointerErrorMsg = reflection.error;
    	}else{
    		reflectionErrorMsg = getString(R.string.error_ref_try_again_later);
    		scriptureErrorMsg = getString(R.string.error_scp_try_again_later);
    		gospelPointerErrorMsg = getString(R.string.error_gpointer_try_again_later);
    	}
    	updateFeastTitle("", reflection.displayDate);
		updateReflectionContent(reflectionErrorMsg, "", "");
		// The scripture heading falls back to the plain resource label, and the error text is
		// wrapped in a paragraph tag before it goes through applySpanUnderline.
		updateScripture(getString(R.string.scripture), "<p>" + scriptureErrorMsg + "</p>");
		updateGospelPointersContent(gospelPointerErrorMsg, "", "");
    }
    
    private void updateTextSize(){
    	// Rereads the stored size, so after setFontSize every view follows the value DBManager
    	// actually kept, even when a requested size was refused.
    	mFontSize = mDbManager.getFontSize();
    	updateReflectionTextSize();
    	updateAboutTextSize();
    	updateSettingsTextSize();
    	tvZoomText.setTextSize(mFontSize);
    	updateSpreadTheApp();
    }
    
    private void updateReflectionTextSize(){
    	tvFeastTitle.setTextSize(mFontSize);
    	tvReflectionHeading.setTextSize(mFontSize);
    	tvReflection.setTextSize(mFontSize);
    	tvScripture.setTextSize(mFontSize);
    	tvGospelText.setTextSize(mFontSize);
    	tvGospelPointerHeading.setTextSize(mFontSize);
    	tvGospelPointers.setTextSize(mFontSize);
    }
    
    private void updateAboutTextSize(){
    	tvAboutTheApp.setTextSize(mFontSize);
    	tvAboutMsgrPhilip.setTextSize(mFontSize);
    	tvAboutTheDeveloper.setTextSize(mFontSize);
    	tvHeadingAboutTheApp.setTextSize(mFontSize);
    	tvHeadingVersion.setTextSize(mFontSize);
    	tvHeadigAboutMsgrPhilip.setTextSize(mFontSize);
    	tvHeadingAboutTheDeveloper.setTextSize(mFontSize);
    }
    
    private void updateSettingsTextSize(){
    	// Headings use DBManager's large and medium sizes instead of the user's chosen size.
    	tvHeadingSettings.setTextSize(mDbManager.getLargeFontSize());
    	tvFontSize.setTextSize(mDbManager.getMediumFontSize());
    	tvDecreaseFontSize.setTextSize(mFontSize);
    	tvIncreaseFontSize.setTextSize(mFontSize);
    	tvDailyReminder.setTextSize(mDbManager.getMediumFontSize());
    	tvSettingsActivate.setTextSize(mFontSize);
    	tvDailyReminder.setTextSize(mFontSize);
    }
    
    private void updateSpreadTheApp(){
    	// The spread-the-app heading also keeps the large size.
    	tvHeadingSpreadTheApp.setTextSize(mDbManager.getLargeFontSize());
    	tvContent1SpreadTheApp.setTextSize(mFontSize);
    	tvContent2SpreadTheApp.setTextSize(mFontSize);
    }
    
    private void updateNotificationUI(){
    	updateNotificationSwitch();
    	updateNotificationTimePicker();
    }
    
    private void updateNotificationSwitch(){
    	//we need to set the listener null here to remove the
    	//auto callback to onCheckedChanged
    	swNotification.setOnCheckedChangeListener(null);
    	// Values other than Const.TRUE and Const.FALSE leave the switch as it is.
    	switch(dgNotification.set){
    		case Const.FALSE:
	    		swNotification.setChecked(false);
	    		break;
    		case Const.TRUE:
	    		swNotification.setChecked(true);
	    		break;
    	}
    	swNotification.setOnCheckedChangeListener(this);
    }
    
    private void updateNotificationTimePicker(){
    	// Only a reminder that is set moves the picker; otherwise the picker keeps the time it
    	// shows. The no-op listener stops the restore from reaching onTimeChanged, which would
    	// store the reminder again and reset the alarm.
    	if(Const.TRUE == dgNotification.set){
    		//disable onTimeChange and assign the value
    		//then reenable
    		tpNotification.setOnTimeChangedListener(new DummyOnTimeChangeListener());
    		tpNotification.setCurrentHour(dgNotification.hour);
    		tpNotification.setCurrentMinute(dgNotification.minute);
    		tpNotification.setOnTimeChangedListener(this);
    	}
    }
    
    /**
     * Clears the texts before a load and shows the feast and reflection spinners; the update
     * methods hide the spinners again when the result arrives.
     */
    private void loadingReflectionUI(){
		//feast
    	tvFeastTitle.setText("");
		progressBarFeast.setVisibility(View.VISIBLE);
		//reflection
		tvReflection.setText("");
		progressBarReflection.setVisibility(View.VISIBLE);
		//gospel
		tvScripture.setText(getString(R.string.scripture));
		tvGospelText.setText("");
		//gospel pointers
		tvGospelPointers.setText("");
    }
    
    private void updateFeastTitle(String feastTitle, String displayDate){
    	// Joins title and date with a period only when there is a title: "Feast" and "D" give
    	// "Feast. D", while the error path's empty title gives just "D".
    	String s = feastTitle + (feastTitle.length() > 0 ? ". ": "") + displayDate; 
    	SpannableString spannableFeastTitle = mUtil.applySpanUnderline(s);
    	mUtil.log("DG", "title: " + spannableFeastTitle);
		tvFeastTitle.setText(spannableFeastTitle);
		tvFeastTitle.setVisibility(View.VISIBLE);
		progressBarFeast.setVisibility(View.GONE);
    }
    
    private void updateReflectionContent(String salutation, String message, String sign){
    	// reflection_format takes three string arguments in order: salutation, message and
    	// signature. The error path passes the error as the salutation and empty strings for the
    	// other two.
    	String s = String.format(getString(R.string.reflection_format), salutation, message,sign);
    	SpannableString spanableString = mUtil.applySpanUnderline(s);
    	mUtil.log("DG", "message: " + spanableString);
    	tvReflection.setText(spanableString);
    	tvReflection.setVisibility(View.VISIBLE);
    	progressBarReflection.setVisibility(View.GONE);
    }
    
    private void updateScripture(String scripture, String gospelText){
    	SpannableString spannableScripture = mUtil.applySpanUnderline(scripture);
    	mUtil.log("DG", "scripture: " + spannableScripture);
    	SpannableString spannableGospelText = mUtil.applySpanUnderline(gospelText);
    	mUtil.log("DG", "gospelText: " + spannableGospelText);
    	tvScripture.setText(spannableScripture);
    	tvGospelText.setText(spannableGospelText);
    	// Only the gospel spinner is hidden here; whether the gospel text is visible is left to
    	// toggleScripture.
    	progressBarGospelContent.setVisibility(View.GONE);
    }
    
    private void updateGospelPointersContent(String gospelPointer1, String gospelPointer2, String gospelPointer3){
    	// gospel_pointer_format takes the three pointers in order. On error the first holds the
    	// error text and the other two are empty.
    	String gospelPointers = String.format(getString(R.string.gospel_pointer_format), gospelPointer1, gospelPointer2, gospelPointer3);
    	SpannableString spannableGospelPointers = mUtil.applySpanUnderline(gospelPointers);
    	mUtil.log("DG", "gospelPointers: " + spannableGospelPointers);
    	tvGospelPointers.setText(spannableGospelPointers);
    	progressBarGospelPointers.setVisibility(View.GONE);
    }
    
    private void toggleScripture(){
    	// isShown also checks the parents, so a hidden parent sends this to the show branch. Only
    	// expanding scrolls, which brings the section near the top.
    	if(tvGospelText.isShown()){
    		tvGospelText.setVisibility(View.GONE);
    		ivScriptureArrow.setImageResource(R.drawable.arrow_collapse);
    	}else{
    		tvGospelText.setVisibility(View.VISIBLE);
    		ivScriptureArrow.setImageResource(R.drawable.arrow_expand);
    		scrollTo(Const.SMOOTH_SCROLL_TO_SCRIPTURE);
    	}
    }
    
    private void toggleGospelPointers(){
    	// Works like toggleScripture, but for the gospel pointers section.
    	if(tvGospelPointers.isShown()){
    		tvGospelPointers.setVisibility(View.GONE);
    		ivGospelPointersArrow.setImageResource(R.drawable.arrow_collapse);
    	}else{
    		tvGospelPointers.setVisibility(View.VISIBLE);
    		ivGospelPointersArrow.setImageResource(R.drawable.arrow_expand);
    		scrollTo(Const.SMOOTH_SCROLL_TO_GOSPEL_POINTERS);
    	}
    }
    
    private void scrollTo(final int id){
    	// Posting runs the scroll after the current event, once the pending layout pass has placed
    	// the newly shown text, so getTop gives the section's position; the target sits
    	// Const.SCROLL_DY above the section.
    	mScrollView.post(new Runnable() {
    	    @Override
    	    public void run() {
    	    	switch(id){
    	    		case Const.SMOOTH_SCROLL_TO_SCRIPTURE:
    	    			mScrollView.smoothScrollTo(0, llScriputre.getTop()-Const.SCROLL_DY);
    	    			break;
    	    		case Const.SMOOTH_SCROLL_TO_GOSPEL_POINTERS:
    	    			mScrollView.smoothScrollTo(0, llGospelPointers.getTop()-Const.SCROLL_DY);
        	    		break;
    	    	}
    	    }
    	});
    }
    
    /**
     * Public entry for loading a chosen week: it shows the loading state, toggles the sliding
     * menu, then starts ReflectionTask. A null weekDate loads the current week.
     */
    public void runReflectionTask(WeekDate weekDate){
    	loadingReflectionUI();
        slidingMenu.toggle();
        new ReflectionTask().execute(weekDate);
    }

    public void onClick(View v){
    	// Dispatches on the view id; the arc menu items carry their drawable ids as ids, which
    	// initArcMenus sets.
    	switch(v.getId()){
    		case R.id.llScripture:
    			toggleScripture();
    			break;
    		case R.id.llGospelPointer:
    			toggleGospelPointers();
    			break;
    		case R.id.decrease_fontsize:
    			// The size changes only within 8 to 40; a step past a bound shows the toast instead.
	    		if(!mDbManager.setFontSize(DGemsActivity.this, mFontSize - 1)){
	    			mUtil.raiseToast(DGemsActivity.this, getString(R.string.min_font_size_msg));
	    		}else{
	    			updateTextSize();
	    			// Keeps the pinch scale in step with the new size, so a later pinch starts
	    			// from it; a size of 21 gives 1.05.
	    			mScaleFactor = mFontSize * 0.05;
	    		}
	    		break;
    		case R.id.increase_fontsize:
	    		if(!mDbManager.setFontSize(DGemsActivity.this, mFontSize + 1)){
	    			mUtil.raiseToast(DGemsActivity.this, getString(R.string.max_font_size_msg));
	    		}else{
	    			updateTextSize();
	    			// Same resync as in the decrease branch.
	    			mScaleFactor = mFontSize * 0.05;
	    		}
	    		break;
    		case R.id.spreadtheapp_facebook:
			    // The spread-the-app rows post their codes at once, while the arc menu items post
			    // theirs after Const.MILLI_300 milliseconds.
			    mHandler.sendEmptyMessage(MSG_SPREAD_VIA_FB);
			    break;
    		case R.id.spreadtheapp_twitter:
			    mHandler.sendEmptyMessage(MSG_SPREAD_VIA_TWITTER);
			    break;
    		case R.id.spreadtheapp_email:
			    mHandler.sendEmptyMessage(MSG_SPREAD_VIA_EMAIL);
			    break;
    		case R.id.spreadtheapp_message:
			    mHandler.sendEmptyMessage(MSG_SPREAD_VIA_SMS);
			    break;
    		case R.drawable.sms:
    			mHandler.sendEmptyMessageDelayed(MSG_SEND_SHARE_SMS, Const.MILLI_300);
    			break;
    		case R.drawable.mail:
    			mHandler.sendEmptyMessageDelayed(MSG_SEND_SHARE_EMAIL, Const.MILLI_300);
    			break;
    		case R.drawable.facebook:
		        mHandler.sendEmptyMessageDelayed(MSG_SEND_SHARE_FB, Const.MILLI_300);
    			break;
    		case R.drawable.twitter:
    			mHandler.sendEmptyMessageDelayed(MSG_SEND_SHARE_TWITTER, Const.MILLI_300);
			    break;
       	}
    }
    
    private void updateDGNotification(int set){
    	// The reflection task may not have loaded the reminder yet; DBManager holds the same one.
    	dgNotification = mDbManager.getDGNotification(this);
    	// With the switch on, the picker's hour and minute are stored; with it off, both become
    	// Const.UNDEFINED. setDGNotification then stores the result.
    	dgNotification.set = set;
		if(set == Const.TRUE){
			dgNotification.hour = tpNotification.getCurrentHour();
			dgNotification.minute = tpNotification.getCurrentMinute();
		}else{
			dgNotification.hour = Const.UNDEFINED;
			dgNotification.minute = Const.UNDEFINED;
		}
		mDbManager.setDGNotification(this, dgNotification);
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the switch itself rather than isChecked; the two match because this listener is
		// set only on swNotification. Turning it on stores the reminder and sets the alarm at the
		// picker's time; turning it off stores it as unset and cancels any alarm.
		if(swNotification.isChecked()){
			updateDGNotification(Const.TRUE);
			mUtil.setNotificationAlarm(this, tpNotification.getCurrentHour(), tpNotification.getCurrentMinute());
			mUtil.raiseToast(this, getString(R.string.notification_set));
		}else{
			updateDGNotification(Const.FALSE);
			mUtil.cancelAnySetNotification(this);
			mUtil.raiseToast(this, getString(R.string.notification_unset));
		}
	}
	
	/**
	 * Routes a page change through mHandler, so it runs later on the main thread in handleMessage,
	 * with the page index in arg1.
	 */
	public void switchPageMessage(int index){
		Message msg = new Message();
		msg.what = MSG_SWITCH_PAGE;
		msg.arg1 = index;
		mHandler.sendMessage(msg);
	}
    
    /**
     * shows the required page to the user
     * 
     * @param index
     */
    private void swtichPageViewTo(int index){
    	// For the four in-app pages exactly one page view stays visible, and the menu is toggled
    	// with the new mode. Homilies and feedback leave the app's views and menu as they are. An
    	// unknown index changes no view but still sets the mode to LEFT and toggles.
    	boolean toggle = true;
    	// Pages other than reflection get the left menu only, so the right date menu is offered
    	// only on the reflection page.
    	int mode = SlidingMenu.LEFT;
    	switch(index){
    		case Const.MENU_REFLECTION: 
    			vReflection.setVisibility(View.VISIBLE);
        		vAbout.setVisibility(View.GONE);
        		vSpreadTheApp.setVisibility(View.GONE);
        		vSettings.setVisibility(View.GONE);
        		mode = SlidingMenu.LEFT_RIGHT;
        		break;
    		case Const.MENU_ABOUT: 
    			vReflection.setVisibility(View.GONE);
        		vAbout.setVisibility(View.VISIBLE);
        		vSpreadTheApp.setVisibility(View.GONE);
        		vSettings.setVisibility(View.GONE);
        		break;
    		case Const.MENU_SETTINGS: 
    			vReflection.setVisibility(View.GONE);
        		vAbout.setVisibility(View.GONE);
        		vSpreadTheApp.setVisibility(View.GONE);
        		vSettings.setVisibility(View.VISIBLE);
        		break;
    		case Const.MENU_SPREAD_THE_APP: 
    			vReflection.setVisibility(View.GONE);
        		vAbout.setVisibility(View.GONE);
        		vSpreadTheApp.setVisibility(View.VISIBLE);
        		vSettings.setVisibility(View.GONE);
        		break;
    		case Const.MENU_HOMILIES:
    			// Opens the homilies page in whatever app handles web links.
    			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dailyreflections.example/html/prayer/homilies.html"));
    			startActivity(browserIntent);    
    			toggle = false;
    			break;	
    		case Const.MENU_FEEDBACK:
    			// Feedback goes through the handler like the other mail actions.
    			mHandler.sendEmptyMessage(MSG_SEND_FEEDBACK_EMAIL);
    			toggle = false;
    			break;	
    	}
    	if(toggle){
    		slidingMenu.setMode(mode);
            slidingMenu.toggle();
    	}
    }
	@Override
	public boolean handleMessage(Message msg) {
		// The copy outlives the handled message, so publishFeedDialog, which is reached later
		// through the session callback, can tell a spread from a share by its what.
		currMsg.copyFrom(msg);
		// The arc menu's shares (messages 0 to 3) share the reflection on the page: none while the
		// first one loads or after a failed load.
		if(msg.what <= MSG_SEND_SHARE_TWITTER && (currReflection == null || currReflection.status != NetTag.STATUS_OK)){
			return false;
		}
		switch(msg.what){
			case MSG_SEND_SHARE_EMAIL: 
				mUtil.sendMail(this, "", "", mUtil.createMessageContent(this, currReflection), getString(R.string.send_email));
				break;
			case MSG_SEND_SHARE_SMS:
				mUtil.sendSMS(this, mUtil.createMessageContent(this, currReflection));
				break;
			case MSG_SEND_SHARE_FB:
				// Both Facebook codes only open the session. The dialog is shown from
				// onSessionStateChange once the session reports OPENED, and currMsg tells which of
				// the two was asked for.
				Session.openActiveSession(this, true, callback);
				break;
			case MSG_SEND_SHARE_TWITTER:
				// The tweet link is built from networkDate with its dashes removed, followed by
				// the period and html parameters.
				mUtil.sentTweet(this, currReflection.title + ". " + currReflection.displayDate + ". " + currReflection.scripture + ". " + getString(R.string.via_dgems_twitter)
					, "http://www.dailyreflections.example/email/" + currReflection.networkDate.replaceAll("-", "") + Const.PARAM_PERIOD + Const.PARAM_HTML);
				break;
			case MSG_SEND_FEEDBACK_EMAIL:
				mUtil.sendMail(this, "feedback@dailyreflections.example", getString(R.string.dgems_apps_feedback), getString(R.string.pls_enter_your_feedback), getString(R.string.send_feedback));
				break;
			case MSG_SPREAD_VIA_EMAIL:
				mUtil.sendMail(this, "", getString(R.string.dgmes_app), Html.fromHtml(getString(R.string.i_find_dgems_usefull)).toString(), getString(R.string.spread_the_app));
				break;
			case MSG_SPREAD_VIA_SMS:
				mUtil.sendSMS(this, Html.fromHtml(getString(R.string.i_find_dgems_usefull)).toString());
				break;
			case MSG_SPREAD_VIA_FB:
				Session.openActiveSession(this, true, callback);
				break;
			case MSG_SPREAD_VIA_TWITTER:
				mUtil.sentTweet(this, Html.fromHtml(getString(R.string.i_find_dgems_usefull)).toString()
						, "http://www.dailyreflections.example");
					break;
			case MSG_SWITCH_PAGE:
				swtichPageViewTo(msg.arg1);
				break;
		}
		// Returning false lets Handler run its own handleMessage as well, which does nothing for a
		// plain Handler.
		return false;
	}
	
	
//	FACEBOOK
//	---------------
	private void publishFeedDialog() { 
		// Spreading the app posts a fixed caption and link. Any other code left in currMsg, such
		// as MSG_SEND_SHARE_FB, shares the loaded reflection.
		boolean spreadViaFB = false;
		if(currMsg != null && currMsg.what == DGemsActivity.MSG_SPREAD_VIA_FB){
			spreadViaFB = true;
		}
		String caption;
		String description;
		String link;
		if(spreadViaFB){
			caption = getString(R.string.fb_i_find_dgems_usefull);
			description = getString(R.string.short_daily_reflection);
			link = "http://www.dailyreflections.example";
		}else{
			// Sharing the reflection needs a loaded currReflection; spreading the app needs none.
			caption = currReflection.title + ". " + currReflection.displayDate + ". " + currReflection.scripture + ". ";
			// The message field is HTML, so it is turned into plain text for the description.
			description = Html.fromHtml(currReflection.message).toString();
			link = "http://www.dailyreflections.example/email/" + currReflection.networkDate.replaceAll("-", "") + Const.PARAM_PERIOD + Const.PARAM_HTML;
		}
	    Bundle params = new Bundle(); 
	    // The same description fills both the message field and the description field.
	    params.putString(Const.PARAM_NAME, this.getString(R.string.dgems_app_for_android));
	    params.putString(Const.PARAM_MESSAGE, description);
	    params.putString(Const.PARAM_CAPTION, caption);
	    params.putString(Const.PARAM_DESCRIPTION, description);
	    params.putString(Const.PARAM_LINK, link);
	    params.putString(Const.PARAM_PICTURE, "https://media.example/main/bb/iTunesArtwork.png");
	    
	    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
	                // The toast shows the outcome: a post id means the story was posted, no id or
	                // a cancel exception means it was cancelled, and any other error is reported
	                // as a failure.
	                if (error == null) {
	                    // When the story is posted, show the success
	                    final String postId = values.getString("post_id");
	                    if (postId != null) {
	                    	mUtil.raiseToast(DGemsActivity.this, DGemsActivity.this.getString(R.string.fb_post_success));
	                    } else {
	                        // User clicked the Cancel button
	                    	mUtil.raiseToast(DGemsActivity.this, DGemsActivity.this.getString(R.string.fb_post_cancelled));
	                    }
	                } else if (error instanceof FacebookOperationCanceledException) {
	                	mUtil.raiseToast(DGemsActivity.this, DGemsActivity.this.getString(R.string.fb_post_cancelled));
	                } else {
	                	mUtil.raiseToast(DGemsActivity.this, DGemsActivity.this.getString(R.string.fb_post_error));
	                }
				}
	        })
	        .build();
	    feedDialog.show();
	}
	
	/**
	 * Given to UiLifecycleHelper and to each openActiveSession call, so every session change
	 * reaches onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // Only an opened session leads to the feed dialog. A failed login also clears the saved
	    // token, a closed session is closed, and all other states are ignored.
	    switch (state) {
	        case OPENED:
	            //User successfully logged in
	        	publishFeedDialog();
	            break;
	        case CLOSED_LOGIN_FAILED:
	            //Unsuccessful login
	            session.closeAndClearTokenInformation();
	            break;
	        case CLOSED:
	            session.close();
	            break;
	       
	        default:
	    }
	}
	
	
//	TOUCH EVENTS
//	--------------
	
	public boolean onTouch(View v, MotionEvent event) {
        try{
        	// Two or more fingers count as a pinch, so the sliding menu and the pull-to-refresh
        	// overscroll are turned off while the text is scaled; a single finger turns them back
        	// on.
        	int count = event.getPointerCount();
        	if(count > 1){
        		pinched = true;
        		//disable floating menus
        		slidingMenu.setSlidingEnabled(false);
        		mPullRefreshScrollView.setPullToRefreshOverScrollEnabled(false);
        	}else{
        		slidingMenu.setSlidingEnabled(true);
        		mPullRefreshScrollView.setPullToRefreshOverScrollEnabled(true);
        		pinched = false;
        	}
        	// Every event goes to the detector, including the single-finger ones that start and
        	// end a gesture.
        	mScaleDetector.onTouchEvent(event);
        }catch(Exception e){
        	e.printStackTrace();
        }
		return pinched;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If the framework's handling throws, the error is printed and the event is reported as
		// not handled.
		boolean val = false;
		try{
			val = super.onTouchEvent(event);
        }catch(Exception e){
        	e.printStackTrace();
        }
		return val;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Same guard for dispatch: a failure reports the event as not consumed.
		boolean val = false;
		try{
			val = super.dispatchTouchEvent(ev);
		}catch(Exception e){
			e.printStackTrace();
		}
		return val;
	}
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    @Override
		public boolean onScale(ScaleGestureDetector detector) {
	    	try{
	    		// Reads the stored size at each step. At or above Const.MAX_FONT_SIZE only a
	    		// shrinking pinch is applied, and a growing one shows the max toast; at or below
	    		// Const.MIN_FONT_SIZE it is the other way round.
	    		int fontSize = mDbManager.getFontSize();
		    	// A pinch grows when the fingers are farther apart than at the previous event.
		    	boolean increas =  detector.getCurrentSpan() > detector.getPreviousSpan() ? true : false;
		    	if(fontSize >= Const.MAX_FONT_SIZE){
		    		if(increas){
		    			mUtil.raiseToast(DGemsActivity.this, getString(R.string.max_font_size_msg));
		    		}else{
		    			applyScaleFactor(detector);
		    		}
		    	}else if(fontSize <= Const.MIN_FONT_SIZE){
		    		if(increas){
		    			applyScaleFactor(detector);
		    		}else{
		    			mUtil.raiseToast(DGemsActivity.this, getString(R.string.min_font_size_msg));
		    		}
		    	}else{
		    		applyScaleFactor(detector);
		    	}
		    	Util.getInstance().log("DG", "increas: " + increas);
		    	pinched = true;
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	// Returning true makes the detector measure each next scale factor from this event, so
	    	// applyScaleFactor multiplies in small steps.
	    	return true;
	    }
	}
	private void applyScaleFactor(ScaleGestureDetector detector ){
		// Multiplies in this step's factor, clamps it to 0.1 through 5.0, and stores the factor
		// times 20, truncated. Starting from a size of 20 (1.0), a step of 1.1 gives 22, and a
		// step of 0.99 gives 19.8, stored as 19.
		mScaleFactor *= detector.getScaleFactor();
    	// Don't let the object get too small or too large.
		mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0));
		// updateTextSize rereads the size DBManager kept, so the views follow the stored value.
		mDbManager.setFontSize(this, (int) (mScaleFactor * 20));
		updateTextSize();
	}
	
	/**
	 * A listener that ignores changes, swapped in while the saved reminder time is written to the
	 * picker.
	 */
	public class DummyOnTimeChangeListener implements TimePicker.OnTimeChangedListener{
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			
		}
	}
	
	/**
	 * Loads one Reflection off the main thread and applies it on the main thread.
	 */
	private class ReflectionTask extends AsyncTask<WeekDate, Void, Reflection>{
		@Override
		protected Reflection doInBackground(WeekDate... params) {
			WeekDate weekDate = null;
			Reflection reflection;
			// No argument, or a null one, loads the current week; otherwise the given week is
			// loaded.
			if(params.length > 0){
				weekDate = params[0];
			}
			if(weekDate != null){
				//older week
				reflection = mDbManager.getReflection(DGemsActivity.this, weekDate);
			}else{
				//current week
				reflection = mDbManager.getReflection(DGemsActivity.this);
			}
			// The reminder is read here too, so onPostExecute can restore the switch and picker
			// along with the reflection.
			dgNotification = mDbManager.getDGNotification(DGemsActivity.this);
			return reflection;
		}
		
		@Override
		protected void onPostExecute(Reflection result) {
			// Set here, on the main thread that shares it, once it is shown.
			currReflection = result;
			// The views, text size, reminder controls and refresh indicator are updated only for a
			// non-null result.
			if(result != null){
				mUtil.printReflection(result);
				updateReflectionUI(result);
				updateTextSize();
				if(dgNotification != null){
					mUtil.log("DG", "onPostExecute DGNotif: " + dgNotification.toString());	
					updateNotificationUI();
				}
				//finally update hide progress
				mPullRefreshScrollView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * cancel any notification set on the notifications drawer
	 * of the status bar
	 */
	private void cancelAllNotification(){
		// cancelAll removes every notification this app has posted.
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourofday, int minute) {
		mUtil.log("DG", "time Changed: " + minute);
		// Only changes on the reminder picker while the switch is on are stored and reschedule the
		// alarm. With the switch off, the time stays in the picker until the switch is turned on,
		// when onCheckedChanged reads it.
		if(view == tpNotification && swNotification.isChecked()){
			updateDGNotification(Const.TRUE);
			mUtil.setNotificationAlarm(this, tpNotification.getCurrentHour(), tpNotification.getCurrentMinute());
		}
	}
}
