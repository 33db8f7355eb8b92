/*
 * Shows the text passed in the "mensagem" string extra and an OK button, both growing into view,
 * then returns to the screen that started it. OK and back both end in sair, which sets result code
 * 1 with a true "OK" boolean extra before finishing; the game screens close themselves when they
 * see that extra.
 */
package br.com.sp.fjgn.vinteumpalitos10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

public class Mensagem extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mensagem);
		
		telaCampos();
	}
	
	private void telaCampos() {
		String mensagem = getIntent().getStringExtra("mensagem");
		
		TextView txtMensagem = (TextView) findViewById(R.id.txtMensagemVencedor);
		txtMensagem.setText(mensagem);
		
		Button btnOK = (Button) findViewById(R.mensagem.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sair();
			}
		});
		
		//Efeito de crescimento
		aumentar(txtMensagem);
		aumentar(btnOK);
	}
	
	public void aumentar(View v) {
	    // Scales from 0 to 1 on both axes around the view's own centre, so it grows outward from
	    // the middle.
	    ScaleAnimation escala = new ScaleAnimation(
	        0f, 1f,
	        0f, 1f,
	        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animar(escala, v);
	}

	//Animando
	public void animar(Animation animacao, View v) {
	    animacao.setDuration(5000); // Duração em milisegundos
	    animacao.setFillAfter(true); // Mantem o valor após a execução
	    v.startAnimation(animacao);
	}
	
	@Override
	public void onBackPressed() {
		sair();
	}
	
    private void sair() {
    	//Devolve o resultado para a tela chamadora
    	Intent intent = new Intent();
    	intent.putExtra("OK", true);
    	setResult(1, intent);
    	
    	finish();
    }
}
