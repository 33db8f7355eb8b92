/*
 * Hosts the hard-level game screen, a full-screen window without a title bar inflated from the
 * vinte_um_palitos layout, after storing the display width, height and a banner height as strings
 * in the "Palito" preferences. It finishes through sair, either on back on very old platforms or
 * when Mensagem answers with a true "OK" extra. A run counter in the same preferences opens
 * Mensagem after three runs and otherwise shows help while "telaInicial" is "S" or absent.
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

public class VinteUmPalitosActivity extends Activity {
	private static final String PREFERENCIA = "Palito";
	private TouchScreen touchScreen;
	
	private List<Palito> palitos;
	
	private static final int MENSAGEM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
 		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                            
 		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        salvarPreferencia();
        
        setContentView(R.layout.vinte_um_palitos);
    }
    
    private void telaAjudaInicial() {
		SharedPreferences pref = getSharedPreferences(PREFERENCIA, Activity.MODE_PRIVATE);
		// A missing key reads as "S", so help opens on every such call until another value is
		// stored under telaInicial.
		String telaInicial = pref.getString("telaInicial", "S");
		if (telaInicial.equals("S")) {
			telaAjuda();
		}
    }
    
    private void telaAjuda() {
    	Intent intentAjuda = new Intent(this, Ajuda.class);
		startActivity(intentAjuda);
    }
	
	private void contador() {
		SharedPreferences pref = getSharedPreferences(PREFERENCIA, Activity.MODE_PRIVATE);
		// The count is kept as a string, so it is parsed here; a stored value that is not a number
		// makes parseInt throw.
		int qtdExecutada = Integer.parseInt(pref.getString("qtdExecutada", "0"));
		
		qtdExecutada++;
		// Calls one to three store the new count and show help; the fourth (stored 3, now 4) opens
		// Mensagem without saving, so the count stays at 3 and every later call opens Mensagem
		// too.
		if (qtdExecutada > 3) {
			//passar mensagem de versão teste
			Intent intentMensagem = new Intent(this, Mensagem.class);
			startActivityForResult(intentMensagem, MENSAGEM);
		}
		else {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("qtdExecutada", ""+qtdExecutada);
			editor.commit();
			
			telaAjudaInicial();
		}
	}
	
	@Override
	protected void onActivityResult(int codigo, int resultado, Intent it) {
		//Mensagem desse Intent respondendo o resultado em finish();
		if (codigo == MENSAGEM) {
			Bundle extras;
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
		// Only the first key-down of a back press is taken; repeats and other keys go to the
		// default handler.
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
		// Masking screenLayout keeps only its size class, so small, normal and undefined sizes
		// make this false.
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
