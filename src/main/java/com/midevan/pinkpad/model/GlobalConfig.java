/*
 * Holds the app's process-wide state and helpers as static members: server base URLs, the current
 * forum, post and reply selection, theme drawables, cached preferences and a lazily built
 * PeriodCalendar. Each of the four send methods appends shared query parameters through
 * addCommonParams, swaps spaces for %20 through urlEncode, runs the request on a fresh
 * DefaultHttpClient and returns the HttpResponse, or null if anything throws.
 * getStringFromResponse then turns that response into text. init should run first so
 * addCommonParams has a fallback context, and the drawable fields follow the saved theme only
 * after initTheme runs.
 */
package com.midevan.pinkpad.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.SelectThemeActivity;
import com.midevan.pinkpad.activity.WelcomeActivity;
import com.midevan.pinkpad.util.DeviceUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GlobalConfig {

	
	/**
	 * Fallback used by addCommonParams when the caller passes a null context. It is set by init
	 * and stays null until then; with no context at all, requests carry only the three fixed
	 * parameters.
	 */
	public static Context applicationContext = null;
	
	public static final String SHOWED_TERMS_OF_USE = "showedTermsOfUse";
	
	public static boolean REFRESH_PREVIOUS_ACTIVITY = false;
	
	public static final int CAPTURE_IMAGE = 4;
	public static final int SELECT_IMAGE = 2;
	
	/**
	 * Defaults to the polka theme until initTheme replaces it with the saved choice; the drawable
	 * getters compare against it by style resource id.
	 */
	public static int CURRENT_THEME = R.style.polkaTheme;
	public static String URL = "http://app.vendor.example/community/";
	public static String accURL = "https://www.vendor.example/app/service/";
	public static String serviceURL = "http://app.vendor.example/app/service/";
	public static String tosURL = "http://www.vendor.example/tos?device_type=android";
	/**
	 * Selection shared between screens; each stays null until some code assigns it, so readers
	 * must handle null.
	 */
	public static String currentForumId;
	public static String currentForumName;
	public static String currentForumIsFav;
	public static String currentPostId;
	public static String currentReplyId;
	
	private static String TAG = GlobalConfig.class.getSimpleName();

	// Store preference data 
    public static SharedPreferences userSettings;
    
    /**
     * Built lazily by getPeriodCalendar and null until its first call, so read it through that
     * method rather than directly.
     */
    public static PeriodCalendar periodCalendar;
    /**
     * Set true to make the next getPeriodCalendar call build a fresh instance;
     * createPeriodCalendar resets it.
     */
    public static boolean shouldRecreatePeriodCalendar = false;
    
    public static final String faqURL = "http://app.vendor.example/app/support/android";
    
    /**
     * Mutable static ints shared by the whole app; a reassignment anywhere changes the value every
     * comparison sees.
     */
    public static int SETTINGS_SCREEN = 100;
    public static int DO_NOTHING = 101;
    public static int REFRESH_ACTIVITY = 102;
    public static int NEW_THEME = 103;
    public static int CALENDAR_SCREEN = 104;
    public static int SPONSOR_SCREEN = 105;
    public static int CLOSE_ACTIVITY = 105;
    public static int NEW_POST = 106;
	public static int TO_LOGIN = 107;
	public static int TO_CREATE_ACC = 108;
	public static int REPORT_ABUSE = 109;
	public static int NEXT_ACTIVITY = 110;
	public static int TO_GLOGIN = 111;
	public static int SET_SYMPTOM = 112;
	public static int FERTILITY = 113;
	public static int REFRESH_LIST_VIEW = 114;
	
	public static final String APP_STORE_ANDROID_MARKET = "google";	
	public static final String APP_STORE_AMAZON = "amazon";
	public static final String APP_STORE_VODAFONE = "vodafone";
	public static final String APP_STORE_FUHU = "fuhu";
	public static final String APP_STORE_NOOK = "nook";
	public static final String APP_STORE_ARVATO = "arvato";
	public static final String APP_STORE_DEUTSCHE_TELEKOM_PREINSTALL = "dtpreinstall";

	/**
	 * Sent as app_store with every request by addCommonParams; change it through setAppStore
	 * before requests are made.
	 */
	public static String appStore = APP_STORE_ANDROID_MARKET;    
    
    /**
     * One list shared by the whole process, created at class load and never replaced here, so
     * every holder of a reference sees the same contents.
     */
    public static ArrayList<Posts> postsList = new ArrayList<Posts>();
    
    /**
     * Stores the context that addCommonParams falls back to when callers pass null; a later call
     * replaces it.
     */
    public static final void init(Context appContext) {
    	applicationContext = appContext;
    }

	/**
	 * Any Exception is logged with its stack trace and any other Throwable with its message only;
	 * both leave the result null, so callers must null-check. A null url fails inside
	 * addCommonParams and also yields null.
	 */
	public static final HttpResponse sendHttpGetRequest(Context appContext, String url) {
		
		HttpResponse response = null;
		
		try {
			
			// Parameters are appended before encoding, so spaces in their values also become %20.
			url = addCommonParams(appContext, url);
			
			HttpClient httpclient = new DefaultHttpClient();
			
			HttpGet req = new HttpGet(urlEncode(url));
			
			response = httpclient.execute(req);
			
        } catch (Exception e) {
        	
            GlobalConfig.printLoge(TAG, e.getMessage(), e);
		} catch (Throwable e) {
			
			GlobalConfig.printLoge(TAG, e.getMessage());
		}
		
		return response;
		
	}
	
	/**
	 * Posts jsonStr as a UTF-8 JSON body to the decorated URL and returns the raw response;
	 * failures of any kind are caught below and return null.
	 */
	public static final HttpResponse sendHttpRequest(Context appContext, String url, String jsonStr) throws UnsupportedEncodingException {
		
		HttpResponse response = null;
		
		try {

			url = addCommonParams(appContext, url);

			StringEntity se = new StringEntity(jsonStr, "UTF-8");  
			se.setContentType("application/json");
			
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpPost postMethod = new HttpPost(urlEncode(url));
			postMethod.addHeader("Content-Type","application/json");
			postMethod.setEntity(se);

			response = httpclient.execute(postMethod);
			
        } catch (Exception e) {
        	
            GlobalConfig.printLoge(TAG, e.getMessage(), e);
		} catch (Throwable e) {
			
			GlobalConfig.printLoge(TAG, e.getMessage());
		}
		
		return response;
	}
	
	/**
	 * Same flow and error handling as sendHttpRequest, but sent as PUT.
	 */
	public static final HttpResponse sendHttpPutRequest(Context appContext, String url, String jsonStr) throws UnsupportedEncodingException {
		
		HttpResponse response = null;
		
		try {

			url = addCommonParams(appContext, url);

			StringEntity se = new StringEntity(jsonStr, "UTF-8");  
			se.setContentType("application/json");
			
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpPut putMethod = new HttpPut(urlEncode(url));
			putMethod.addHeader("Content-Type","application/json");
			putMethod.setEntity(se);

			response = httpclient.execute(putMethod);
			
        } catch (Exception e) {
        	
            GlobalConfig.printLoge(TAG, e.getMessage(), e);
		} catch (Throwable e) {
			
			GlobalConfig.printLoge(TAG, e.getMessage());
		}
		
		return response;
	}
	
	/**
	 * Same flow as sendHttpGetRequest, but sent as DELETE with no body.
	 */
	public static final HttpResponse sendHttpDeleteRequest(Context appContext, String url) {
		
		HttpResponse response = null;
		
		try {
			
			url = addCommonParams(appContext, url);
			
			HttpClient httpclient = new DefaultHttpClient();
			
			HttpDelete req = new HttpDelete(urlEncode(url));
			
			response = httpclient.execute(req);
			
        } catch (Exception e) {
        	
            GlobalConfig.printLoge(TAG, e.getMessage(), e);
		} catch (Throwable e) {
			
			GlobalConfig.printLoge(TAG, e.getMessage());
		}
		
		return response;
		
	}

	/**
	 * Appends device_type, platform and app_store, then hardware_id, version_number and
	 * android_application_id when a context is available. For example, with no context and the
	 * default store, "forums?page=2" becomes
	 * "forums?page=2&device_type=android&platform=android&app_store=google". Values are appended
	 * without encoding.
	 */
	public static final String addCommonParams(Context appContext, String url) {

		// Append common parameters
		StringBuffer paramsToAppend = new StringBuffer();
		paramsToAppend.append("device_type=android&");
		paramsToAppend.append("platform=android&");
		paramsToAppend.append("app_store=" + getAppStore());

		Context theAppContext = null;
		
		// The caller's context takes precedence and applicationContext is only a fallback; with
		// neither, the context-based parameters are left out entirely.
		if (appContext != null || applicationContext != null) {
			
			theAppContext = (appContext != null ? appContext : applicationContext); 
			
			paramsToAppend.append("&");
			
			paramsToAppend.append("hardware_id=");
			paramsToAppend.append(DeviceUtils.getDeviceId(theAppContext));
			paramsToAppend.append("&");

			// If the package lookup throws, version_number is skipped, and the & already written
			// after hardware_id still separates it from android_application_id.
			try {
				String version_number = theAppContext.getPackageManager().getPackageInfo(theAppContext.getPackageName(), 0 ).versionName;

				paramsToAppend.append("version_number=");
				paramsToAppend.append(version_number);
				paramsToAppend.append("&");
			} catch (Exception ignore) {}		

			paramsToAppend.append("android_application_id=");
			paramsToAppend.append(theAppContext.getPackageName());
			
		}
		
		// Uses & when the URL already has a query string, so existing parameters are kept; the
		// check looks for any '?', wherever it appears.
		if (url.indexOf("?") != -1) {
			
			url += ("&" + paramsToAppend);
			
		} else {

			url += ("?" + paramsToAppend);
		}
		
		return url;
	}

	/**
	 * Replaces only literal spaces. Other characters that need escaping pass through unchanged,
	 * and a null url throws NullPointerException.
	 */
	public static final String urlEncode(String url) {
		return url.replaceAll( " ", "%20" );  
	}
	
	public static final void printLogd(String classname, String msg) {
		
	}

	/**
	 * Any Exception thrown by Log.e is swallowed, so a logging failure does not reach the caller.
	 */
	public static final void printLoge(String classname, String msg) {
		
	    try	    {
	    	
	    	Log.e(classname,msg);
	    } catch (Exception ignore) {}	    
		
	}
	/**
	 * Show exception on log interface
	 * 
	 * @param classname Class name 
	 * @param msg Message 
	 * @param e Exception
	 */
	public static final void printLoge(String classname, String msg, Exception e) {
		
	    try	    {
	    	
	    	Log.e(classname,msg, e);
	    } catch (Exception ignore) {}	    
		
	}

	public static final void printLogv(String classname, String msg) {
		
	}
			
	/**
	 * Must run where a Toast may be created, normally the main thread; duration is passed straight
	 * to Toast.makeText, so use Toast.LENGTH_SHORT or LENGTH_LONG.
	 */
	public static final void showToast(Context context, String msg, int duration) {

        Toast toast = Toast.makeText(context, msg, duration);

        toast.show();
	} 
	
	/**
	 * Returns true only when storage is mounted read-write; read-only and every other state count
	 * as not ready.
	 */
	public static final boolean isExternalStorageReady() {
		
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    
			// We can read and write the media
		    mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    
			// We can only read the media
		    mExternalStorageAvailable = false;
		} else {
		    
			// Something else is wrong. It may be one of many other states, 
			// but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = false;
		}
		
		return mExternalStorageAvailable;
	}
	
	/**
	 * Converts Celsius to Fahrenheit as text; for example, 100 gives "212.0". String.valueOf does
	 * no rounding, so fractional inputs may print long decimals.
	 */
	public static final String getFahrenheit(float bbt) {
		
		return String.valueOf(bbt * 9.0F / 5.0F + 32);
	}
	
	/**
	 * Inverse of getFahrenheit; for example, 212 gives "100.0".
	 */
	public static final String getCelsius(float temperature) {
		
		return String.valueOf((temperature - 32.0F) * 5.0F / 9.0F);
	}

	/**
	 * Reads the whole entity body line by line with the platform default charset, joins the lines
	 * with newlines and trims, so CRLF endings become newlines and surrounding whitespace is
	 * dropped. Returns null for a null response, a response without an entity, or a read failure.
	 * Whenever the stream was opened, finally closes it.
	 */
	public static final String getStringFromResponse(HttpResponse response) {
		
		InputStream inputStream = null;
		try {
			
			inputStream = response.getEntity().getContent();   
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));  
			
			StringBuilder stringBuilder = new StringBuilder(); 
			
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {   
				stringBuilder.append(line + "\n");    
			}   

			String result = stringBuilder.toString().trim();

			GlobalConfig.printLogd(TAG, "resp:" + result);
			
			return result;
				
        } catch (Exception e) {
        	
            GlobalConfig.printLoge(TAG, e.getMessage(), e);
		} catch (Throwable e) {
			
			GlobalConfig.printLoge(TAG, e.getMessage());
		} finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
				GlobalConfig.printLoge(TAG, e.getMessage(), e);
			}
		}
        return null;
	}
	
	/**
	 * CURRENT_THEME is updated first because the three drawable lookups read it; a theme none of
	 * them recognises sets each drawable field to 0.
	 */
	public static final void initTheme(Context applicationContext) {

		GlobalConfig.CURRENT_THEME = SelectThemeActivity.getThemeStyle(applicationContext);
		GlobalConfig.checkDrawable = GlobalConfig.getCheckBoxDrawable(GlobalConfig.CURRENT_THEME);
		GlobalConfig.nextButtonDrawable = GlobalConfig.getNextButtonDrawable(GlobalConfig.CURRENT_THEME);
		GlobalConfig.previousButtonDrawable = GlobalConfig.getPreviousButtonDrawable(GlobalConfig.CURRENT_THEME);
		
	}
	
	/**
	 * Maps a theme style id to its drawable through the same seven-theme chain used by every
	 * drawable getter below. Any other value returns 0, which is never a valid resource id, so
	 * callers should check for it before use.
	 */
	public static int getTabLeftTabDrawable(int appTheme) {
		
		if (appTheme == R.style.animalTheme) {
			
			return R.drawable.animal_tab_left;
		} else if (appTheme == R.style.fallTheme) {
			
			return R.drawable.fall_tab_left;
		} else if (appTheme == R.style.springTheme) {
			
			return R.drawable.spring_tab_left;
		} else if (appTheme == R.style.summerTheme) {
			
			return R.drawable.summer_tab_left;
		} else if (appTheme == R.style.winterTheme) {
			
			return R.drawable.winter_tab_left;
		} else if (appTheme == R.style.sakuraTheme) {
			
			return R.drawable.sakura_tab_left;
		} else if (appTheme == R.style.polkaTheme) {
			
			return R.drawable.polka_tab_left;
		} 
		
		return 0;
	}

	public static int getTabRightTabDrawable(int appTheme) {
		
		if (appTheme == R.style.animalTheme) {
			
			return R.drawable.animal_tab_right;
		} else if (appTheme == R.style.fallTheme) {
			
			return R.drawable.fall_tab_right;
		} else if (appTheme == R.style.springTheme) {
			
			return R.drawable.spring_tab_right;
		} else if (appTheme == R.style.summerTheme) {
			
			return R.drawable.summer_tab_right;
		} else if (appTheme == R.style.winterTheme) {
			
			return R.drawable.winter_tab_right;
		} else if (appTheme == R.style.sakuraTheme) {
			
			return R.drawable.sakura_tab_right;
		} else if (appTheme == R.style.polkaTheme) {
			
			return R.drawable.polka_tab_right;
		} 
		
		return 0;
	}
	
	public static int getCheckBoxDrawable(int appTheme) {
		
		if (appTheme == R.style.animalTheme) {
			
			return R.drawable.animal_checkbox;
		} else if (appTheme == R.style.fallTheme) {
			
			return R.drawable.fall_checkbox;
		} else if (appTheme == R.style.springTheme) {
			
			return R.drawable.spring_checkbox;
		} else if (appTheme == R.style.summerTheme) {
			
			return R.drawable.summer_checkbox;
		} else if (appTheme == R.style.winterTheme) {
			
			return R.drawable.winter_checkbox;
		} else if (appTheme == R.style.sakuraTheme) {
			
			return R.drawable.sakura_checkbox;
		} else if (appTheme == R.style.polkaTheme) {
			
			return R.drawable.polkadot_checkbox;
		} 
		
		return 0;
	}	

	public static int getNextButtonDrawable(int appTheme) {
		
		if (appTheme == R.style.animalTheme) {
			
			return R.drawable.animal_print_next_button;
		} else if (appTheme == R.style.fallTheme) {
			
			return R.drawable.fall_next_button;
		} else if (appTheme == R.style.springTheme) {
			
			return R.drawable.spring_next_button;
		} else if (appTheme == R.style.summerTheme) {
			
			return R.drawable.summer_next_button;
		} else if (appTheme == R.style.winterTheme) {
			
			return R.drawable.winter_next_button;
		} else if (appTheme == R.style.sakuraTheme) {
			
			return R.drawable.sakura_next_button;
		} else if (appTheme == R.style.polkaTheme) {
			
			return R.drawable.polkadot_next_button;
		} 
		
		return 0;
	}		
	
	public static int getPreviousButtonDrawable(int appTheme) {
		
		if (appTheme == R.style.animalTheme) {
			
			return R.drawable.animal_print_previous_button;
		} else if (appTheme == R.style.fallTheme) {
			
			return R.drawable.fall_previous_button;
		} else if (appTheme == R.style.springTheme) {
			
			return R.drawable.spring_previous_button;
		} else if (appTheme == R.style.summerTheme) {
			
			return R.drawable.summer_previous_button;
		} else if (appTheme == R.style.winterTheme) {
			
			return R.drawable.winter_previous_button;
		} else if (appTheme == R.style.sakuraTheme) {
			
			return R.drawable.sakura_previous_button;
		} else if (appTheme == R.style.polkaTheme) {
			
			return R.drawable.polkadot_previous_button;
		} 
		
		return 0;
	}	
	
	/**
	 * Defaults match the polka default of CURRENT_THEME, so screens stay consistent before
	 * initTheme runs.
	 */
	public static int checkDrawable = R.drawable.polkadot_checkbox;
	public static int nextButtonDrawable = R.drawable.polkadot_next_button;
	public static int previousButtonDrawable = R.drawable.polkadot_previous_button;
	public static int width = 0;
	
	public static String getAppStore() {
	
		return appStore;
	}

	public static void setAppStore(String appStore) {
	
		GlobalConfig.appStore = appStore;
	}

	/**
	 * Caches the preferences on the first call that passes an Activity and returns that same
	 * object afterwards, whatever activity is passed later; before that, a null activity returns
	 * null. The file name is the start screen's class name with the app package prefix removed;
	 * for example, class p.activity.WelcomeActivity in package p gives activity.WelcomeActivity.
	 */
	final public static SharedPreferences getSharedPreferences(Activity activity) {
		
		if (userSettings == null && activity != null) {
			
			// one file for every caller: the one the start screen's getPreferences has always used
			userSettings = activity.getSharedPreferences(WelcomeActivity.class.getName().replace(activity.getPackageName() + ".", ""), Context.MODE_PRIVATE);
		}
		return userSettings;
	}
	
	/**
	 * Returns the cached calendar, building one when none exists or when
	 * shouldRecreatePeriodCalendar is set; appContext is used only for those rebuilds.
	 */
	final public static PeriodCalendar getPeriodCalendar(Context appContext) {
		
		if (periodCalendar == null || shouldRecreatePeriodCalendar) {
			
			createPeriodCalendar(appContext);
		}
		
		return periodCalendar;
	}

	/**
	 * Replaces the cached calendar every time it runs and clears the rebuild flag; code holding
	 * the previous instance keeps the old one.
	 */
	public static void createPeriodCalendar(Context appContext) {
		
		shouldRecreatePeriodCalendar = false;
		periodCalendar = new PeriodCalendar(appContext);
	}
}
