/*
 * Hosts the easy-level game screen, a full-screen window without a title bar inflated from the
 * vinte_um_palitos_easy layout. Before inflating, onCreate saves the display width, height and a
 * banner height as strings under shared keys in the "Palito" preferences, overwriting what another
 * level stored. It closes through sair, either on back before SDK 5 or when a MENSAGEM result
 * carries "OK" set to true.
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

public class VinteUmPalitosEasyActivity extends Activity {
	private static final String PREFERENCIA = "Palito";
	private TouchScreen touchScreen;
	
	private List<Palito> palitos;
	
	private static final int MENSAGEM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; window features cannot be requested after the content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
 		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                            
 		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        salvarPreferencia();
        
        setContentView(R.layout.vinte_um_palitos_easy);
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
	    	// A null intent or null extras keep the screen open; a true "OK" extra closes it
	    	// whatever the result code.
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
    	// Sizes are in pixels for the display's current rotation; for example, a 480x800 portrait
    	// phone stores "480" and "800".
    	int width = getWindowManager().getDefaultDisplay().getWidth();
    	int height = getWindowManager().getDefaultDisplay().getHeight();
    	
    	int bannerHeigth;
    	//Verificar se o dispositivo é um tablet
    	//Muda a altuda do banner AdMob
		if (isTablet(this)) {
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
		// Only the first key-down event of back is consumed; a held key's repeats and all other
		// keys go to super.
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
