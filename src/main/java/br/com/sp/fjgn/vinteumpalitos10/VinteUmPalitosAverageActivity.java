/*
 * Hosts the medium-level game screen, a full-screen window without a title bar inflated from the
 * vinte_um_palitos_average layout. onCreate first writes the display width, height and banner
 * height as strings to the "Palito" preferences, the same keys every level screen writes, so the
 * last level opened sets them. It finishes through sair, on back before SDK 5 or when the Mensagem
 * result has a true "OK" extra.
 */
package br.com.sp.fjgn.vinteumpalitos10;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import br.com.sp.fjgn.vinteumpalitos.touch.TouchScreen;

import java.util.List;

public class VinteUmPalitosAverageActivity extends Activity {
	private static final String PREFERENCIA = "Palito";
	private TouchScreen touchScreen;
	
	private List<Palito> palitos;
	
	private static final int MENSAGEM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
 		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                            
 		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        salvarPreferencia();
        
        setContentView(R.layout.vinte_um_palitos_average);
    }
    
    private void telaAjuda() {
    	Intent intentAjuda = new Intent(this, Ajuda.class);
		startActivity(intentAjuda);
    }
	
	@Override
	protected void onActivityResult(int codigo, int resultado, Intent it) {
		//Mensagem desse Intent respondendo o resultado em finish();
		if (codigo == MENSAGEM) {
			Bundle extras;
	    	// A null intent, or one without extras, leaves the screen open; the result code is not
	    	// read, only the "OK" boolean.
	    	if (it != null) {
	    		extras = it.getExtras();
	    	}
	    	else {
	    		extras = null;
	    	}
	    	
	    	if (extras != null) {
	    		boolean ok = extras.getBoolean("OK");
	    		if (ok) {
		        	sair();
	    		}
	    	}
		}
	}
    
    private void salvarPreferencia() {
    	// Display.getWidth and getHeight return pixels for the current rotation, so the stored
    	// sizes depend on the orientation at launch.
    	int width = getWindowManager().getDefaultDisplay().getWidth();
    	int height = getWindowManager().getDefaultDisplay().getHeight();
    	
    	int bannerHeigth;
    	//Verificar se o dispositivo é um tablet
    	//Muda a altuda do banner AdMob
		if (isTablet(this)) {
			// Tablet here means a large or extra-large screen layout.
			bannerHeigth = 90;
		}
		else {
			bannerHeigth = 50;
		}
		
		SharedPreferences pref = getSharedPreferences(PREFERENCIA, Activity.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = pref.edit();
		editor.putString("bannerHeight", ""+bannerHeigth);
		
		editor.putString("widthTela", ""+width);
		editor.putString("heightTela", ""+height);
		editor.commit();
    }
    
    private void novoJogo() {
    	touchScreen.setDesmarcarPalitoSelecionado();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes on the first key-down of back only; repeats and other keys fall through to the
		// default handling.
		if ((Build.VERSION.SDK_INT < 5)
	        && (keyCode == KeyEvent.KEYCODE_BACK)
	        && (event.getRepeatCount() == 0)) {
			// onBackPressed doesn't exist on these earlier versions of
			// the platform, so the screen is closed here and back is consumed.
			sair();
			return true;
	    }

	    return super.onKeyDown(keyCode, event);
    }
    
    public boolean isTablet(Context context) {
		// The mask isolates the size class; exact equality means small, normal and undefined sizes
		// return false.
		boolean xlarge = (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean large = (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		return xlarge || large;
    }
    
    private void sair() {
    	finish();
    }
}
