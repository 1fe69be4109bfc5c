/*
 * Util is one shared helper object for the app's screens. It shows toasts and progress, alert and
 * list dialogs, and formats dates from a shared Calendar that the no-argument date methods read.
 * It builds SMS, mail and tweet intents and turns a Reflection into plain share text. It also
 * schedules or cancels a daily repeating alarm that starts DGNotificationService. Setting and
 * cancelling the alarm both build their intent through createNotificationIntent, so the cancel
 * call matches the alarm that was set.
 */
package org.evrivex.dgems.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.evrivex.dgems.R;
import org.evrivex.dgems.data.Reflection;
import org.evrivex.dgems.data.WeekDate;
import org.evrivex.dgems.network.NetTag;
import org.evrivex.dgems.parser.XMLParser;
import org.evrivex.dgems.service.DGNotificationService;

public class Util {

	/**
	 * Holds a single progress dialog, reused across calls, so dismissProgressDialog can close
	 * whichever one showProgressDialog last opened.
	 */
	private ProgressDialog mProgressDialog; 
	/**
	 * Number of calendar days that getLastWeekDate steps back.
	 */
	private static final int WEEK=7;
	/**
	 * Created eagerly when the class loads, so getInstance hands every caller this same object.
	 */
	private static Util _instance=new Util();
	Calendar mCal=Calendar.getInstance();
	/**
	 * The shared "selected day" that the no-argument date methods format; setCalendarInstance
	 * stores the caller's Calendar object itself, so later changes the caller makes to it show up
	 * here.
	 */
	Calendar _calendarInstance=Calendar.getInstance();
	/**
	 * Keeps the last toast so the next raiseToast can cancel it before showing a new one.
	 */
	Toast toast;
	HashMap<String, Integer> saintImgNameHashMap=new HashMap<String, Integer>();
	HashMap<String, Integer> vicarImgNameHashMap=new HashMap<String, Integer>();
	
	private Util(){}
	
	public static Util getInstance(){
		if(_instance==null){
			_instance=new Util();
		}
		return _instance;
	}
	
	
	/**
	 * Cancelling first means quick repeated calls replace the visible toast instead of queueing
	 * them one after another.
	 */
	public void raiseToast(Context context, String msg){
		if(toast!=null){
			toast.cancel();
		}

		toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void log(String tag, String msg){
		Log.i(tag, msg);
	}
	
	/**
	 * A dialog that exists but is not showing is cancelled and replaced. If one is already
	 * showing, the call does nothing, so the new msg is not shown; for example, a second call with
	 * "Saving" while "Loading" is up leaves "Loading".
	 */
	public void showProgressDialog(Context context, String msg){
		if((mProgressDialog!=null) && (!mProgressDialog.isShowing())){
			mProgressDialog.cancel();
		}
		
		if((mProgressDialog==null) || (!mProgressDialog.isShowing())){
			mProgressDialog=ProgressDialog.show(context, null, msg);
			mProgressDialog.setTitle(msg);
			mProgressDialog.setCancelable(true);
		}
		
	}
	
	/**
	 * The field is not cleared, so the next showProgressDialog sees a dialog that is not showing
	 * and creates a fresh one.
	 */
	public void dismissProgressDialog(){
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
	}
	
	/**
	 * Resets the shared day to now; the null check rebuilds the Calendar after
	 * setCalendarInstance(null).
	 */
	public void initTodaysDate(){
		if(_calendarInstance==null){
			_calendarInstance=Calendar.getInstance();
		}
		
		_calendarInstance.setTimeInMillis(System.currentTimeMillis());
	}
	
	public Calendar getCalendarInstance(){
		return _calendarInstance;
	}
	
	public void setCalendarInstance(Calendar cal){
		_calendarInstance=cal;
	}
	
	public long getDate(){
		return _calendarInstance.getTime().getTime();
	}
	
	public long getCurrentDate(){
		Calendar _cal=Calendar.getInstance();
		_cal.setTimeInMillis(System.currentTimeMillis());
		
		return _cal.getTimeInMillis();
	}
	
	/**
	 * Calendar.DATE arithmetic crosses month boundaries: in a non-leap year, March 3 minus 7 days
	 * gives February 24.
	 */
	public long getLastWeekDate(){
		Calendar _cal=Calendar.getInstance();
		_cal.setTimeInMillis(System.currentTimeMillis());
		_cal.add(Calendar.DATE, -WEEK);
		return _cal.getTimeInMillis();
	}
	
	public String getReflectionNetworkDate(){
		return getReflectionNetworkDate(_calendarInstance);
	}
	
	/**
	 * Dash-separated four-digit year, two-digit month and day, in the device's default time zone,
	 * the form used as a network date.
	 */
	public String getReflectionNetworkDate(Calendar cal){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Log.i("DG", sdf.format(cal.getTime()));
		return sdf.format(cal.getTime());
	}
	
	public String getReflectionDisplayDate(){
		return getReflectionDisplayDate(_calendarInstance);
	}
	
	/**
	 * Nine E letters make SimpleDateFormat print the full day name, followed by day, short month
	 * and year.
	 */
	public String getReflectionDisplayDate(Calendar cal){
		SimpleDateFormat sdf=new SimpleDateFormat("EEEEEEEEE, dd MMM yyyy");
		Log.i("DG", sdf.format(cal.getTime()));
		return sdf.format(cal.getTime());
	}
	
	
	public String getWeekDisplayDate(){
		return getWeekDisplayDate(_calendarInstance);
	}
	
	public String getWeekDisplayDate(Calendar cal){
		SimpleDateFormat sdf=new SimpleDateFormat("EEE, dd MMM, yyyy");
		Log.i("DG", sdf.format(cal.getTime()));
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Only OK and ERROR statuses are logged; any other status value prints nothing.
	 */
	public void printReflection(Reflection ref){
		if(ref.status==NetTag.STATUS_OK){
			log("DG", "Reflection Date-Time: " + ref.nDate);
			log("DG", "Reflection Date: " + ref.networkDate);
			log("DG", "Reflection Status: " + ref.status);
			log("DG", "Reflection Title: " + ref.title);
			log("DG", "Reflection Message: " + ref.message);
			log("DG", "Reflection Image: " + ref.image);
			log("DG", "Reflection Scripture: " + ref.scripture);
			log("DG", "Reflection Gospel Text: " + ref.gospel_text);
			log("DG", "Reflection Gospel P1: " + ref.gospel_pointer_1);
			log("DG", "Reflection Gospel P2: " + ref.gospel_pointer_2);
			log("DG", "Reflection Gospel P3: " + ref.gospel_pointer_3);
		}else if(ref.status==NetTag.STATUS_ERROR){
			log("DG", "Reflection Error: " + ref.error);
		}
	}
	
	/**
	 * Both buttons share one listener, which tells them apart by the which argument it receives
	 * (positive or negative button).
	 */
	public void showAlertDialog(Context context, 
			DialogInterface.OnClickListener dialogListener){
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(context);
		dialogBuilder.setTitle("Info");
		dialogBuilder.setMessage("<enter the message>");
		dialogBuilder.setPositiveButton("Ok", dialogListener);
		dialogBuilder.setNegativeButton("Cancel", dialogListener);
		AlertDialog alertDialog=dialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * The listener's which argument is the index of the tapped entry in listValues.
	 */
	public void showListAlertDialog(Context context, String title, 
			String[] listValues,
			DialogInterface.OnClickListener dialogListener){
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setItems(listValues, dialogListener);
		AlertDialog alertDialog=dialogBuilder.create();
		alertDialog.show();
	}
	
	public void showListAlertDialog(Context context, String title, 
			ListAdapter listAdapter,
			DialogInterface.OnClickListener dialogListener){
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setAdapter(listAdapter, dialogListener);
		AlertDialog alertDialog=dialogBuilder.create();
		alertDialog.show();
	}
	
    public static boolean hasMultitouch(Context context){
		// distinct multi-point touch support
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
	}
	
	/**
	 * Builds an HTML string from resource format strings, then Html.fromHtml(...).toString() drops
	 * the tags, so the result is plain text with paragraph breaks. message_content must take three
	 * arguments in the order title, body, footer.
	 */
	public String createMessageContent(Context context, Reflection reflection){
		String feastTitle="<p>"+reflection.title + ". " + reflection.displayDate + ".  "+reflection.scripture +"</p>";
		String reflectionContent="<p>"+ String.format(context.getString(R.string.message_reflection_format), 
				context.getString(R.string.dearfriend), reflection.message, 
				context.getString(R.string.signMsgrPhilip))+"</p>";
		String viaDGemsApp=context.getString(R.string.via_dgems_app);
		
		String message=String.format(context.getString(R.string.message_content), 
				feastTitle, reflectionContent, viaDGemsApp);
		
		return Html.fromHtml(message).toString();
	}
	
	/**
	 * The address extra is empty, so the user picks the recipient in the messaging app.
	 */
	public void sendSMS(Context context, String sms_body){
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType(Const.PARAM_SMS_TYPE);
		smsIntent.putExtra(Const.PARAM_ADDRESS,"");
		smsIntent.putExtra(Const.PARAM_SMS_BODY, sms_body);
		context.startActivity(smsIntent);
	}
	
	/**
	 * Each value goes through Uri.encode, so spaces, "&" or "?" in the subject or body cannot
	 * break the mailto query. The chooser lets the user pick the mail app.
	 */
	public void sendMail(Context context, String emailTo, String subject, String body, String chooserText){
		   Intent send = new Intent(Intent.ACTION_SENDTO);
	       String uriText =
	             Const.PARAM_MAIL_TO + Const.PARAM_COLON + Uri.encode(emailTo) +
	             Const.PARAM_QUESTION_MARK + Const.PARAM_SUBJECT +
	             Const.PARAM_EQUAL + Uri.encode(subject) + 
	             Const.PARAM_AMPERSAND + Const.PARAM_BODY +
	             Const.PARAM_EQUAL + Uri.encode(body);
	       
	       Uri uri = Uri.parse(uriText);

	       send.setData(uri);
	       context.startActivity(Intent.createChooser(send, chooserText));
	}
	
	/**
	 * Opens the public tweet intent URL with text and url query parameters; whichever browser or
	 * app handles the link shows the prefilled tweet.
	 */
	public void sentTweet(Context context, String tweetMsg, String reflectionUrl){
		String twitterUrl= "https://twitter.com/intent/tweet?" + Const.PARAM_TEXT + Const.PARAM_EQUAL + Uri.encode(tweetMsg)
				 + Const.PARAM_AMPERSAND + Const.PARAM_URL + Const.PARAM_EQUAL + Uri.encode(reflectionUrl);
		Uri uri=Uri.parse(twitterUrl);
		context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * Logs a Base64 SHA-1 hash of each certificate that signed the app. Any failure, such as the
	 * package not being found, is only printed and not rethrown.
	 */
	public void printSignature(Context context){
		try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(
	                "org.evrivex.dgems", 
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            log("DG", "KeyHash: "+Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (Exception e) {
	    
	    	e.printStackTrace();
	    }
	}
	
	public WeekDate getWeekDate(Reflection reflection){
		return getWeekDate(reflection.nDate, reflection.networkDate, reflection.displayDate, reflection.weekDate);
	}
	
	/**
	 * Copies the four date fields into a new WeekDate; strings are shared by reference.
	 */
	public WeekDate getWeekDate(long nDate, String networkDate, String displayDate, String wkDate){
		WeekDate weekDate=new WeekDate();
		weekDate.networkDate=networkDate;
		weekDate.nDate=nDate;
		weekDate.displayDate=displayDate;
		weekDate.weekDate=wkDate;
		
		return weekDate;
	}
	
	/**
	 * PendingIntent matching compares action, data and component, and request code 0 is the same
	 * one setNotificationAlarm uses, so this finds and cancels that alarm.
	 */
	public void cancelAnySetNotification(Context context){
		
		// cancel any previously set notification
		Intent notificationIntent=new Intent();
		createNotificationIntent(context, notificationIntent);
		PendingIntent notificationPendingIntent=PendingIntent.getService(context, 0, 
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mAlarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(notificationPendingIntent);
	}
	
	/**
	 * Mutates and returns the intent it was given. Tying both the data URI and the action to
	 * NOTIFICATION_ID makes set and cancel build equal intents.
	 */
	private Intent createNotificationIntent(Context context, Intent intent){
		intent.setClass(context, DGNotificationService.class);
		intent.setData(Uri.parse("custom://" + Const.NOTIFICATION_ID));
		intent.setAction(String.valueOf(Const.NOTIFICATION_ID));
		return intent;
	}
	
	public void setNotificationAlarm(Context context, int hour, int minute){
		log("DGNS", "set notification alarm called");
		Intent notificationIntent=new Intent();
		createNotificationIntent(context, notificationIntent);
		// Milliseconds are kept from the current time, so the first trigger can land up to a
		// second past the minute.
		Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        
        // if the time has already passed today, start from tomorrow
        long timeAfterOrEqualCurT;
        // A time equal to or before now is pushed one day ahead: asking for 07:30 at 09:00
        // schedules tomorrow 07:30, while 10:00 stays today.
        if(calendar.getTimeInMillis() <= System.currentTimeMillis()){
        	timeAfterOrEqualCurT = calendar.getTimeInMillis()+(AlarmManager.INTERVAL_DAY);
        }else{
        	timeAfterOrEqualCurT = calendar.getTimeInMillis();
        }
        
        AlarmManager mAlarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	// Because AlarmManager replaces an alarm registered with an equal PendingIntent, calling
    	// this again reschedules it rather than adding a second alarm.
    	PendingIntent pIntent=	 PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeAfterOrEqualCurT, AlarmManager.INTERVAL_DAY,pIntent);
        
	}
	
	/**
	 * Finds the underline spans that XMLParser reports, renders the message with Html.fromHtml,
	 * and then underlines the same text again in the rendered copy.
	 */
	public SpannableString applySpanUnderline(String message){
		Spanned sp = new XMLParser().getSpannedXml(message);
		UnderlineSpan[] underSpans = sp.getSpans(0, sp.length(), UnderlineSpan.class); 
		Spanned sptest = Html.fromHtml(message.toString());
		SpannableString spananbleString = new SpannableString(sptest);
		for(int i=0; i<underSpans.length; i++){  
			int st = sp.getSpanStart(underSpans[i]);  
			int en = sp.getSpanEnd(underSpans[i]);  
			CharSequence c = sp.subSequence(st, en);  
			// Offsets from the parsed span do not fit the rendered text, so each underlined piece
			// is rendered on its own and placed by searching for its first occurrence in the full
			// text.
			int l = Html.fromHtml(String.valueOf(c)).toString().length();  
			int i1 = spananbleString.toString().indexOf(Html.fromHtml(String.valueOf(c)).toString());  
			int i2 = i1 + l;
			// Flags 0 are passed as the span flags.
			spananbleString.setSpan(new UnderlineSpan(), i1, i2, 0);  
		}
		return spananbleString;
	}
}
