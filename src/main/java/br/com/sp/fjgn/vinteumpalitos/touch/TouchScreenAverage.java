/*
 * Runs a game of 21 sticks in which the user and the app take turns removing one to three sticks,
 * and whoever brings the running total to 21 wins. The constructor reads the screen size from
 * shared preferences, lays the sticks out in three rows of seven, and builds two rows of tally
 * icons, one per player. On the UI thread, dragging over sticks selects them and lifting the
 * finger commits the move. The app's reply runs on a separate thread that pauses, picks a count
 * aiming at totals 13, 17 and 21, and posts redraws, toasts and the result screen back through a
 * Handler. The running total, the selected flags and the turn flag are shared by both threads; the
 * app thread's move and a new game both take the view's lock.
 */
package br.com.sp.fjgn.vinteumpalitos.touch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import br.com.sp.fjgn.vinteumpalitos10.Ajuda;
import br.com.sp.fjgn.vinteumpalitos10.Mensagem;
import br.com.sp.fjgn.vinteumpalitos10.Palito;
import br.com.sp.fjgn.vinteumpalitos10.PalitoEscolhido;
import br.com.sp.fjgn.vinteumpalitos10.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TouchScreenAverage extends View implements Runnable {
	/**
	 * The 21 playable sticks in row order; a selected stick counts as taken and is no longer
	 * drawn.
	 */
	private List<Palito> palitos;
	/**
	 * One tally icon in the top strip per stick the user has taken; the 15 slots fill from the
	 * left, and once all are marked further takes mark nothing.
	 */
	private List<PalitoEscolhido> palitoEscolhidoUsuario;
	private List<PalitoEscolhido> palitoEscolhidoApp;
	/**
	 * Scratch reference reused by several methods; it carries no state between calls.
	 */
	private Drawable drawable;
	private Context context;
	private Handler handler;
	// The app's move in progress; a new game drops it.
	private Thread threadApp;
	/**
	 * True while the user may select sticks; the app thread writes it and the UI thread reads it,
	 * hence volatile.
	 */
	private volatile boolean jogadorUsuario;
	
	private Drawable jogador1;
	private int xJogador1;
	private int yJogador1;
	private Drawable jogador2;
	private Drawable novoJogo;
	private int xNovoJogo;
	private Drawable ajuda;
	private Drawable sair;
	private Drawable palito1;
	private int xPalito1;
	private int yPalito1;
	private Drawable fundo;
	
	private int larguraPadrao;
	private int alturaPadrao;
	private int xInicial;
	private int yInicial;
	/**
	 * These initializers still see xInicial and yInicial at 0; the constructor sets the real left
	 * edge after pegaXYinicial.
	 */
	private int xIni = xInicial;
	private int yIni = yInicial;
	private int xEspaco = 60;
	private int yEspaco = 10;
	private int widthTela;
	private int heightTela;
	/**
	 * Sticks taken in the current game by both players together; 21 ends the game.
	 */
	private int qtdPalitoSelecionadoTotal = 0;
	/**
	 * Sticks picked in the current touch gesture, reset on each ACTION_DOWN and capped at 3.
	 */
	private int qtdPalitoSelecionado = 0;
	private Activity activity;
	private int bannerHeigth = 50;
	/**
	 * Alternates who opens after each New Game press; the first press gives the app the opening
	 * move.
	 */
	private boolean jogar1 = true;
	/**
	 * Three seconds, the thinking pause in run().
	 */
	private int segundos =  3 * 1000;
	private static final String PREFERENCIA = "Palito";
	
	/**
	 * Construtor de TouchScreenAverage
	 * @param context
	 * @param atributos
	 */
	public TouchScreenAverage(Context context, AttributeSet atributos) {
		super(context, atributos);
		this.context = context;
		// Screen size and banner height must be loaded before any layout value is computed.
		tela();
		
		palitos = new ArrayList<Palito>(21);
		palitoEscolhidoUsuario = new ArrayList<PalitoEscolhido>(15);
		palitoEscolhidoApp = new ArrayList<PalitoEscolhido>(15);
		
		handler = new Handler();
		jogadorUsuario = true;
		
		// Read before pegaXYinicial, so the spacing loop leaves room for the player icons.
		xJogador1 = imagemWidth(R.drawable.player11);
		pegaXYinicial();
		xIni = xInicial;
		yIni = yInicial;
		
		jogador1 = context.getResources().getDrawable(R.drawable.player11);		
		yJogador1 = imagemHeigth(R.drawable.player11);
		jogador2 = context.getResources().getDrawable(R.drawable.player22);
		novoJogo = context.getResources().getDrawable(R.drawable.novo_jogo);
		xNovoJogo = imagemWidth(R.drawable.novo_jogo);
		ajuda = context.getResources().getDrawable(R.drawable.ajuda);
		sair = context.getResources().getDrawable(R.drawable.sair);
		
		palito1 = context.getResources().getDrawable(R.drawable.palito1);
		xPalito1 = imagemWidth(R.drawable.palito1);
		yPalito1 = imagemHeigth(R.drawable.palito1);
		fundo = context.getResources().getDrawable(R.drawable.fundo_average);
		
		criarFormas();
		quemJoga(true);
		setFocusable(true);
	}
	
	private void tela(){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCIA, Context.MODE_PRIVATE);
		// Values are stored as strings; the defaults apply when a key is absent, and a value that
		// isn't a decimal integer makes parseInt throw.
		widthTela = Integer.parseInt(pref.getString("widthTela", "100"));
		heightTela = Integer.parseInt(pref.getString("heightTela", "100"));
		bannerHeigth = Integer.parseInt(pref.getString("bannerHeight", "50"));
	}
	
	private void pegaXYinicial(){
		larguraPadrao = 20;
		if (isTablet(context)){
			larguraPadrao = 30;
		}else if (widthTela >= 800){
			larguraPadrao = 30;
		}
		// Shrinks the gap in steps of 5 until 7 sticks and 10 gaps fit the width. For example, at
		// width 480 with sticks of 20 and icons of 48, 140 + 600 + 96 > 480 so the gap drops to 20
		// (140 + 200 + 96 = 436). Nothing stops the gap from going negative on a very narrow screen.
		while (larguraPadrao * 7 + xEspaco * 10 + xJogador1 * 2 > widthTela){
			xEspaco -= 5;
		}
		
		// Splits the height left after two player icons, a 40 pixel margin and the banner into
		// three equal rows; for example, height 800, icons 48 high and banner 50 give (800 - 96 -
		// 40 - 50) / 3 = 204.
		alturaPadrao = (heightTela - (imagemHeigth(R.drawable.player1)*2) - 40 - bannerHeigth)/3;
		// Centres seven sticks and six gaps; with width 480, sticks 20 and gap 20 this gives (480
		// - 140 - 120) / 2 = 110.
		xInicial = (widthTela - larguraPadrao * 7 - xEspaco * 6)/2;
		// Centres the three rows and their two gaps vertically in the space above the banner.
		yInicial = (heightTela - alturaPadrao*3 - yEspaco*2 - bannerHeigth)/2;
	}

	private void criarFormas(){
		// Places sticks left to right, starting a new row at indices 7 and 14 by moving down one
		// row height plus gap and returning x to the saved edge xIni; xInicial and yInicial end up
		// past the last stick.
		for (int i = 0; i < 21; i ++){
			if (i == 7 || i == 14){
				yInicial += alturaPadrao + yEspaco;
				xInicial = xIni;
			}
			
			drawable = context.getResources().getDrawable(R.drawable.palito);
			// Each stick gets its own drawable scaled to the stick size; the bounds onDraw gives
			// it are what palitoSelecionado hit-tests.
			drawable = resize(drawable, larguraPadrao, alturaPadrao);
			Palito palito = new Palito(xInicial, yInicial, larguraPadrao, alturaPadrao, false, drawable);
			palitos.add(palito);
			xInicial += larguraPadrao + xEspaco;
		}
		
		// User tallies run along the top edge, starting right of the New Game and player-one
		// icons, each 5 pixels after the last.
		int xPalitoEscolhido = xNovoJogo + xJogador1 + 10 + 10;
		for (int i = 0; i < 15; i ++){
			drawable = context.getResources().getDrawable(R.drawable.palito1);
			PalitoEscolhido palitoEscolhido = new PalitoEscolhido(xPalitoEscolhido, 1, xPalito1, yPalito1, false, drawable);
			palitoEscolhidoUsuario.add(palitoEscolhido);
			xPalitoEscolhido += xPalito1 + 5;
		}
		
		// App tallies start beside the player-two icon near the bottom; onDraw lifts them by the
		// banner height.
		xPalitoEscolhido = xJogador1 + 10;
		int yPalitoEscolhido = heightTela - xJogador1;
		for (int i = 0; i < 15; i ++){
			drawable = context.getResources().getDrawable(R.drawable.palito1);
			PalitoEscolhido palitoEscolhido = new PalitoEscolhido(xPalitoEscolhido, yPalitoEscolhido, xPalito1, yPalito1, false, drawable);
			palitoEscolhidoApp.add(palitoEscolhido);
			xPalitoEscolhido += xPalito1 + 5;
		}		
	}
	
	/**
	 * Holding the lock means a new game cannot land in the middle of the app thread's move or its
	 * hand-back of the turn.
	 */
	public synchronized void setDesmarcarPalitoSelecionado () {
		// A move the app has in progress does not count in the new game.
		threadApp = null;
		jogadorUsuario = true;
		for (int i = 0; i < palitos.size(); i ++){
			Palito palito = palitos.get(i);
			palito.setSelecionado(false);
		}
		
		qtdPalitoSelecionado = 0;
		qtdPalitoSelecionadoTotal = 0;
		
		setDesmarcarPalitoEscolhido();
		invalidate();
	}
	
	private void setDesmarcarPalitoEscolhido () {
		for (int i = 0; i < palitoEscolhidoUsuario.size(); i ++) {
			PalitoEscolhido palitoEscolhido = palitoEscolhidoUsuario.get(i);
			palitoEscolhido.setSelecionado(false);
		}
		
		for (int i = 0; i < palitoEscolhidoApp.size(); i ++) {
			PalitoEscolhido palitoEscolhido = palitoEscolhidoApp.get(i);
			palitoEscolhido.setSelecionado(false);
		}		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// A default Paint fills black, clearing the view before the background is drawn over it.
		Paint pincel = new Paint();
		canvas.drawRect(0, 0, widthTela, heightTela, pincel);
		
		fundo.setBounds(1, 1, widthTela, heightTela);
		fundo.draw(canvas);
		
		int i = 0;
		for (i = 0; i < palitos.size(); i ++){
			Palito palito = palitos.get(i);
			
			if (palito.isSelecionado() == false) {
				drawable = palito.getPalito();
				// Setting bounds here also gives palitoSelecionado its hit rectangle, so sticks
				// can only be picked after a first draw.
				drawable.setBounds(palito.getX(), palito.getY(), palito.getX() + palito.getLargura(), palito.getY() + palito.getAltura());
				drawable.draw(canvas);
			}else{
				Log.i("onDraw i selecionado: ", i + "");
			}
		}
		
		for (i = 0; i < palitoEscolhidoUsuario.size(); i ++) {
			PalitoEscolhido palitoEscolhido = palitoEscolhidoUsuario.get(i);
			if (palitoEscolhido.isSelecionado() == true) {
				drawable = palitoEscolhido.getPalitoEscolhido();
				drawable.setBounds(palitoEscolhido.getX(), palitoEscolhido.getY(), palitoEscolhido.getX() + palitoEscolhido.getLargura(), palitoEscolhido.getY() + palitoEscolhido.getAltura());
				drawable.draw(canvas);
			}
		}
		
		// App tallies are shifted up by the banner height so they sit above it.
		for (i = 0; i < palitoEscolhidoApp.size(); i ++) {
			PalitoEscolhido palitoEscolhido = palitoEscolhidoApp.get(i);
			if (palitoEscolhido.isSelecionado() == true) {
				drawable = palitoEscolhido.getPalitoEscolhido();
				drawable.setBounds(palitoEscolhido.getX(), palitoEscolhido.getY() - bannerHeigth, palitoEscolhido.getX() + palitoEscolhido.getLargura(), palitoEscolhido.getY() + palitoEscolhido.getAltura() - bannerHeigth);
				drawable.draw(canvas);
			}
		}
		
		// These bounds also serve as the tap area trataMenu tests.
		novoJogo.setBounds(1, 1, xJogador1, yJogador1);
		novoJogo.draw(canvas);
		
		jogador1.setBounds(xNovoJogo + 10, 1, xNovoJogo + xJogador1, yJogador1);
		jogador1.draw(canvas);
		
		// The help icon sits under New Game, using the New Game width as both its top offset and
		// its height.
		ajuda.setBounds(1, xNovoJogo, xJogador1, xNovoJogo + xNovoJogo);
		ajuda.draw(canvas);
		
		jogador2.setBounds(1, heightTela - yJogador1 - bannerHeigth, xJogador1, heightTela - bannerHeigth);
		jogador2.draw(canvas);
		
		//Desenha linhas duplas amarelas separando as areas dos jogadores
		Paint linha = new Paint();
		linha.setColor(Color.YELLOW);
		canvas.drawLine(1, yJogador1, widthTela, yJogador1, linha); //superior
		canvas.drawLine(1, yJogador1 + 1, widthTela, yJogador1 + 1, linha); //superior
		canvas.drawLine(1, heightTela - yJogador1 - bannerHeigth, widthTela, heightTela - yJogador1 - bannerHeigth, linha); //inferior
		canvas.drawLine(1, heightTela - yJogador1 - 1 - bannerHeigth, widthTela, heightTela - yJogador1 - 1 - bannerHeigth, linha); //inferior
	}
	
	/**
	 * Decodes the whole bitmap just to read its size; called only during construction.
	 */
	private int imagemWidth(int imagem){
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), imagem);
		return image.getWidth();
	}
	
	private int imagemHeigth(int imagem){
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), imagem);
		return image.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		// Returning true below keeps the view receiving the MOVE and UP events of the gesture.
		switch (event.getAction()){
		case MotionEvent.ACTION_UP:
			if (jogadorUsuario == true){
				// A lift with no stick picked leaves the turn with the user.
				if (qtdPalitoSelecionado > 0) {
					setMarcarPalitoEscolhidoUsuario(qtdPalitoSelecionado);
					qtdPalitoSelecionadoTotal += qtdPalitoSelecionado;
					invalidate();
					
					// The user wins by taking the last stick; otherwise the app replies on its own
					// thread.
					if (qtdPalitoSelecionadoTotal == 21) {
						mensagemVencedor(true);
					}else {
						vezDaAplicacao();
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			qtdPalitoSelecionado = 0;
			// Menu taps are checked even during the app's turn, so New Game stays reachable.
			trataMenu(x, y);
			if (jogadorUsuario == true){
				palitoSelecionado(x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (jogadorUsuario == true){
				palitoSelecionado(x, y);
			}
			break;
		}
		invalidate();
		return true;
	}
	
	private synchronized void vezDaAplicacao() {
		// Blocks user touches for the app's whole turn, including both sleeps. It is cleared
		// here, before the thread starts, so no touch gets in between.
		jogadorUsuario = false;
		//Abre nova thread
		(threadApp = new Thread(this)).start();
	}

	@Override
	public void run() {
		// Runs off the UI thread, so the toast is posted rather than shown here.
		quemJoga(false);
		try{
			Thread.sleep(segundos);
		}catch (InterruptedException e){
		}
		
		// Changes the game state off the UI thread. Only the redraw is posted to the handler. A
		// thread that a new game has replaced neither plays nor hands the turn back.
		synchronized (this) {
			if (threadApp != Thread.currentThread()) return;
			jogadorApp();
		}
		atualizarTela();

		try{
			// Keeps touches blocked for one more second after the app's move is shown.
			Thread.sleep(1000);
		}catch (InterruptedException e){
		}
		
		synchronized (this) {
			if (threadApp == Thread.currentThread())
				jogadorUsuario = true;
		}
	}
	
	/**
	 * Posts the redraw because this is called from the app thread.
	 */
	private void atualizarTela (){
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}
	
	/**
	 * The result screen is started on the UI thread whichever thread ends the game.
	 */
	private void mensagemVencedor(final boolean vencedor){
		handler.post(new Runnable(){
			@Override
			public void run() {
				vencedor(vencedor);
			}
		});
	}
	
	/**
	 * The parameter shadows the field of the same name; true picks the winning message.
	 */
	private void vencedor (boolean jogadorUsuario) {
		String msg;
		if (jogadorUsuario) {
			msg = context.getString(R.string.parabensVoceVenceu);
		}else{
			msg = context.getString(R.string.desculpeVocePerdeu);
		}
		
		Intent intentMensagem = new Intent (context, Mensagem.class);
		intentMensagem.putExtra("mensagem", msg);
		context.startActivity(intentMensagem);
	}
	
	/**
	 * Shows a long toast naming whose turn it is; posted so the app thread can call it too.
	 */
	private void quemJoga(final boolean jogadorUsuario){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (jogadorUsuario){
					Toast.makeText(context, R.string.usuarioJogando, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context, R.string.aplicacaoJogando, Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}

	private void trataMenu (float x, float y) {
		// New Game resets the board, then alternates the opener: with jogar1 true the app moves at
		// once, otherwise the user is told to play.
		if (novoJogo.copyBounds().contains((int) x, (int) y) == true) {
			setDesmarcarPalitoSelecionado ();
			
			if (jogar1 == true) {
				jogar1 = false;
				vezDaAplicacao();
			}else{
				jogar1 = true;
				quemJoga(true);
			}
			
		} 
		
		if (ajuda.copyBounds().contains((int) x, (int) y) == true) {
			telaAjuda();
		}		
	}
	
	private void telaAjuda(){
		Intent intentAjuda = new Intent (context, Ajuda.class);
		context.startActivity(intentAjuda);
	}
	
	/**
	 * Marca o(s) palitos na classe para ser desenhado na tela
	 * 
	 * @param qtdPalito
	 * 			Total de palitos que serão desenhados para o usuario
	 */
	private void setMarcarPalitoEscolhidoUsuario(int qtdPalito) {
		// Each pass marks the leftmost unmarked tally, so qtdPalito passes mark that many in
		// order.
		for (int i=0; i < qtdPalito; i ++){
			for (int ii = 0; ii < palitoEscolhidoUsuario.size(); ii ++){
				PalitoEscolhido palitoEscolhido = palitoEscolhidoUsuario.get(ii);
				if (palitoEscolhido.isSelecionado() == false){
					palitoEscolhido.setSelecionado(true);
					break;
				}
			}
		}
	}
	
	/**
	 * Marca o(s) palitos na classe para ser desenhado na tela
	 * 
	 * @param qtdPalito
	 * 			Total de palitos que serão desenhados para o android	
	 */
	private void setMarcarPalitoEscolhidoApp(int qtdPalito) {
		for (int i=0; i < qtdPalito; i ++){
			for (int ii = 0; ii < palitoEscolhidoApp.size(); ii ++){
				PalitoEscolhido palitoEscolhido = palitoEscolhidoApp.get(ii);
				if (palitoEscolhido.isSelecionado() == false){
					palitoEscolhido.setSelecionado(true);
					break;
				}
			}
		}		
	}
	
	/**
	 * Android joga
	 * Escolher a quantidade de palitos
	 */
	private void jogadorApp(){
		// Aims the total at 13, 17 or 21, four apart, so after any user move of one to three the
		// app can reach the next target. For example, total 11 gives a difference of 2 and the app
		// takes 2 to reach 13; total 5 gives 8 and a random move.
		if (qtdPalitoSelecionadoTotal < 13) {
			jogadaApp(calcularJogadaApp(13 - qtdPalitoSelecionadoTotal));
		}else if (qtdPalitoSelecionadoTotal < 17){
			jogadaApp(calcularJogadaApp(17 - qtdPalitoSelecionadoTotal));
		}else if (qtdPalitoSelecionadoTotal < 21) {
			jogadaApp(calcularJogadaApp(21 - qtdPalitoSelecionadoTotal));
		}
	}
	
	/**
	 * Takes the exact difference when one move covers it, else a random 1 to 3; it also marks the
	 * app's tallies before jogadaApp removes the sticks.
	 */
	private int calcularJogadaApp (int diferenca){
		int qtd = 0;
		if (diferenca <= 3){
			qtd = diferenca;
		}else {
			Random sorteio = new Random();
			qtd = sorteio.nextInt(3) + 1;
		}
		setMarcarPalitoEscolhidoApp(qtd);
		return qtd;
	}
	
	/**
	 * Android está jogando
	 * 
	 * @param qtdPalito
	 * 			Total de palitos que serão retirados
	 */
	private void jogadaApp(int qtdPalito) {
		// The app removes the first untaken sticks in row order, from the top left onward.
		for (int i = 0; i < qtdPalito; i ++) {
			for (int ii = 0; ii < palitos.size(); ii ++){
				Palito palito = palitos.get(ii);
				if (palito.isSelecionado() == false) {
					palito.setSelecionado(true);
					break;
				}
			}
		}
		
		qtdPalitoSelecionadoTotal += qtdPalito;
		// Reaching 21 on the app's move means the app wins; run() still hands the turn flag back
		// afterwards.
		if (qtdPalitoSelecionadoTotal == 21) {
			mensagemVencedor(false);
		}
	}
	
	/**
	 * Tests the point against each untaken stick while the gesture has fewer than three; a MOVE
	 * across sticks keeps adding them until the cap.
	 */
	private void palitoSelecionado(float x, float y) {
		for (int i = 0; i < palitos.size(); i ++){
			Palito palito = palitos.get(i);
			drawable = palito.getPalito();
			if (palito.isSelecionado() == false && qtdPalitoSelecionado < 3){
				palito.setSelecionado(drawable.copyBounds().contains((int) x, (int) y));
				if (palito.isSelecionado() == true){
					qtdPalitoSelecionado ++;
				}
			}
		}
	}
	
	private Drawable resize(Drawable image, int x, int y) {
		// The drawable must be a BitmapDrawable or the cast throws; scaling uses no filtering.
		Bitmap bitmapOrig = Bitmap.createScaledBitmap(((BitmapDrawable)image).getBitmap(), x, y, false);
		return new BitmapDrawable(bitmapOrig);
	}

	/**
	 * @param context
	 * @return
	 * 		true if device is a Tablet
	 */
	public boolean isTablet(Context context) {
		// Counts the large and xlarge screen-size buckets as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
}
