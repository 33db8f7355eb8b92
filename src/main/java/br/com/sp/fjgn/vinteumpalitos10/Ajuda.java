/*
 * Shows the help screen from the ajuda layout in a window without a title bar; pausing it only
 * writes an error-level log entry.
 */
package br.com.sp.fjgn.vinteumpalitos10;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class Ajuda extends Activity {
	private static final String PREFERENCIA = "Palito";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ajuda);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.e("Ajuda", "onPause");
	}
}
