package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;

/**
 * Standalone screen for the customize layout. It extends Activity directly, so none of the
 * BaseActivity lifecycle hooks run here.
 */
public class AccountActivity extends Activity  {
	
      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setTheme(GlobalConfig.CURRENT_THEME);
            // The title feature has to be requested before the content view is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            setContentViewWithGCRetry(R.layout.customize);
      }
      
      /**
       * Sets the content view; if that fails, issues a quick garbage collection
       * and tries again.
       * 
       * @param contentView resource id of the view to layout
       */
      protected void setContentViewWithGCRetry(int contentView) {
    	  // The retry is not guarded, so a second failure goes to the caller.
    	  try {
    		  setContentView(contentView);
		} catch (Throwable t) {
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(contentView);
		}
      }
      
}
