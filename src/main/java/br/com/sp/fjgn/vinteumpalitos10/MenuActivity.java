/*
 * Main menu with three level buttons from the main layout; each click starts one game screen and
 * leaves the menu underneath it, so closing a game returns here. Easy starts
 * VinteUmPalitosEasyActivity, medium starts VinteUmPalitosAverageActivity and hard starts
 * VinteUmPalitosActivity.
 */
package br.com.sp.fjgn.vinteumpalitos10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MenuActivity extends Activity {
	private static final String PREFERENCIA = "VinteUmPalitom";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        camposTela();
    }
    
    /**
     * Must run after setContentView in onCreate, since the buttons are looked up in the inflated
     * main layout and would be null before it.
     */
    private void camposTela() {
    	//Fácil
    	Button btnNivel1 = (Button)findViewById(R.id.btnNivel1);
    	btnNivel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nivel1();
			}
		});
    	
    	//Mediano
    	Button btnNivel2 = (Button)findViewById(R.id.btnNivel2);
    	btnNivel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nivel2();				
			}
    	});
    	
    	//Difícil
    	Button btnNivel3 = (Button)findViewById(R.id.btnNivel3);
    	btnNivel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nivel3();				
			}
    	});
    }
    
    private void nivel1() {
		Intent intentEasy = new Intent(this, VinteUmPalitosEasyActivity.class);
		startActivity(intentEasy);
    }
    
    private void nivel2() {
    	Intent intentAverage = new Intent(this, VinteUmPalitosAverageActivity.class);
		startActivity(intentAverage);
    }
    
    private void nivel3() {
    	// The hard level is the only one using the class without a level suffix.
    	Intent intentDifficult = new Intent(this, VinteUmPalitosActivity.class);
		startActivity(intentDifficult);
    }
}
