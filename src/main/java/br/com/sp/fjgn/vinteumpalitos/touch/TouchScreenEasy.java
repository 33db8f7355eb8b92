/*
 * Draws and runs a game of 21 sticks in three rows of seven, where the user and the app take turns
 * removing one to three sticks and whoever brings the total to 21 wins. The constructor reads
 * screen sizes from shared preferences, computes stick size and spacing, and builds the stick list
 * and the two tally lists. onDraw then paints only untaken sticks plus each side's tally marks.
 * Touches pick sticks on the UI thread; after the user's move, the app's move runs on a background
 * thread that posts toasts, redraws and the result screen back through a Handler. The sticks, the
 * running total and the turn flag are shared with that thread under the view's monitor, and
 * threadApp marks which move thread is still current.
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

/**
 * Implements Runnable so the view itself is the body of the app's move thread.
 */
public class TouchScreenEasy extends View implements Runnable {
	private static final String PREFERENCIA = "Palito";
	private Drawable drawable;
	private Context context;
	private int xInicial;
	private int yInicial;
	/**
	 * xIni and yIni are copied from xInicial and yInicial while those are still zero; the
	 * constructor sets them again after pegaXYinicial. xIni is the x each row restarts from;
	 * xEspaco and yEspaco are the pixel gaps between sticks and between rows.
	 */
	private int xIni = xInicial, yIni = yInicial, xEspaco = 60, yEspaco = 10;
	private List<Palito> palitos;
	private List<PalitoEscolhido> palitoEscolhidoUsuario; // 15 palitos do usuario
	private List<PalitoEscolhido> palitoEscolhidoApp; // 15 palitos do App
	/**
	 * The total counts sticks taken by both sides in this game, so 21 ends it; the other counts
	 * sticks picked during the current touch gesture and is capped at 3.
	 */
	private int qtdPalitoSelecionadoTotal = 0, qtdPalitoSelecionado = 0;
	private Drawable jogador1;
	private Drawable jogador2;
	private int xJogador1;
	private int yJogador1;
	private int xNovoJogo;
	private Drawable novoJogo;
	private Drawable ajuda;
	private Drawable sair;
	private Drawable palito1;
	private int xPalito1;
	private int yPalito1;
	private Drawable fundo;
	private int widthTela;
	private int heightTela;
	private int bannerHeigth = 50;
	private Handler handler;
	/**
	 * jogar1 decides who opens when New Game is pressed and flips on each press; jogadorUsuario is
	 * true only while touches may pick sticks, and the move thread writes it while the UI thread
	 * reads it.
	 */
	private volatile boolean jogar1 = true, jogadorUsuario;
	// The app's move in progress; a new game drops it.
	private Thread threadApp;
	/**
	 * Delay in milliseconds before the app makes its move.
	 */
	private int segundos = 3 * 1000;
	private Activity activity;
	private int qtdJogarApp;
	/**
	 * Width and height in pixels that each stick is scaled to; set by pegaXYinicial.
	 */
	private int larguraPadrao;
	private int alturaPadrao;

	public TouchScreenEasy(Context context, AttributeSet as) {
		super(context, as);

		this.context = context;

		// Screen sizes must be loaded first, since every position computed below depends on them.
		tela();

		palitos = new ArrayList<Palito>(21);
		palitoEscolhidoUsuario = new ArrayList<PalitoEscolhido>(15);
		palitoEscolhidoApp = new ArrayList<PalitoEscolhido>(15);

		handler = new Handler();
		jogadorUsuario = true;

		// Read before pegaXYinicial, so the spacing loop leaves room for the player images.
		xJogador1 = this.imagemWidth(R.drawable.player11);
		pegaXYinicial();
		xIni = xInicial;
		yIni = yInicial;

		jogador1 = context.getResources().getDrawable(R.drawable.player11);
		yJogador1 = this.imagemHeigth(R.drawable.player11);
		jogador2 = context.getResources().getDrawable(R.drawable.player22);

		novoJogo = context.getResources().getDrawable(R.drawable.novo_jogo);
		xNovoJogo = this.imagemWidth(R.drawable.novo_jogo);
		ajuda = context.getResources().getDrawable(R.drawable.ajuda);
		sair = context.getResources().getDrawable(R.drawable.sair);
		palito1 = context.getResources().getDrawable(R.drawable.palito1);
		xPalito1 = this.imagemWidth(R.drawable.palito1);
		yPalito1 = this.imagemHeigth(R.drawable.palito1);

		fundo = context.getResources().getDrawable(R.drawable.fundo_easy);

		criarFormas();
		// Announces that the user moves first in the opening game.
		quemJoga(true);

		setFocusable(true);
	}

	private void tela() {

		// Sizes are stored as strings and parsed, so a non-numeric value throws
		// NumberFormatException here; a missing key falls back to the given default.
		SharedPreferences pref = this.context.getSharedPreferences(PREFERENCIA,
				Context.MODE_PRIVATE);
		// Capturar a largura
		widthTela = Integer.parseInt(pref.getString("widthTela", "100"));
		// Capturar a altura
		heightTela = Integer.parseInt(pref.getString("heightTela", "100"));

		bannerHeigth = Integer.parseInt(pref.getString("bannerHeight", "50"));

	}

	private void pegaXYinicial() {
		// Sticks are 20 px wide, or 30 px on a large or extra-large screen layout or when the
		// stored width is at least 800.
		larguraPadrao = 20;
		if (isTablet(context))
			larguraPadrao = 30;
		else {
			if (widthTela >= 800)
				larguraPadrao = 30;
		}

		// Diminui o espaco entre os palitos ate caberem na largura da tela
		// The gap shrinks in steps of 5 until 7 sticks, 10 gaps and two player images fit. For
		// example, with width 480, stick 20 and player 50: 140 + 600 + 100 = 840, which is too
		// wide, so the gap falls to 20, giving 140 + 200 + 100 = 440.
		while ((larguraPadrao * 7) + (xEspaco * 10) + (xJogador1 * 2) > widthTela)
			xEspaco -= 5;

		// The three rows share the height left after two player images, a 40 px margin and the
		// banner; for example height 800, image 60 and banner 50 give (800 - 120 - 40 - 50) / 3 =
		// 196. xInicial centres 7 sticks with their 6 gaps, and yInicial centres 3 rows with their
		// 2 gaps above the banner.
		alturaPadrao = (heightTela - imagemHeigth(R.drawable.player1) * 2 - 40 - bannerHeigth) / 3;
		xInicial = (widthTela - (larguraPadrao * 7) - (xEspaco * 6)) / 2;
		yInicial = (heightTela - (alturaPadrao * 3) - (yEspaco * 2) - bannerHeigth) / 2;

	}

	private void criarFormas() {
		int i;

		// Each stick gets its own scaled drawable, so the bounds onDraw sets on one, later used
		// for hit testing, never move another. At index 7 and 14 the position drops one row height
		// plus yEspaco and returns to xIni.
		for (i = 0; i < 21; i++) {
			if (i == 7 || i == 14) {
				yInicial += alturaPadrao + yEspaco;
				xInicial = xIni;
			}

			drawable = context.getResources().getDrawable(R.drawable.palito);
			drawable = resize(drawable, larguraPadrao, alturaPadrao);

			Palito palito = new Palito(xInicial, yInicial, larguraPadrao,
					alturaPadrao, false, drawable);
			palitos.add(palito);

			xInicial += larguraPadrao + xEspaco;
		}

		// The user's 15 tally marks run along the top edge, right of the New Game and player
		// images, each xPalito1 + 5 px after the previous one.
		int xPalitoEscolhido = xNovoJogo + xJogador1 + 10 + 10, yPalitoEscolhido = 1;
		for (i = 0; i < 15; i++) {
			drawable = context.getResources().getDrawable(R.drawable.palito1);

			PalitoEscolhido palitoEscolhido = new PalitoEscolhido(
					xPalitoEscolhido, yPalitoEscolhido, xPalito1, yPalito1,
					false, drawable);
			palitoEscolhidoUsuario.add(palitoEscolhido);

			xPalitoEscolhido += xPalito1 + 5;

		}
		// The app's tally row starts after the player image near the bottom; onDraw raises it
		// further by bannerHeigth.
		xPalitoEscolhido = xJogador1 + 10;
		yPalitoEscolhido = heightTela - xJogador1;
		for (i = 0; i < 15; i++) {
			drawable = context.getResources().getDrawable(R.drawable.palito1);
			PalitoEscolhido palitoEscolhido = new PalitoEscolhido(
					xPalitoEscolhido, yPalitoEscolhido, xPalito1, yPalito1,
					false, drawable);
			palitoEscolhidoApp.add(palitoEscolhido);

			xPalitoEscolhido += xPalito1 + 5;
		}
	}

	/**
	 * Starts a fresh game by showing all sticks, clearing both tallies and counts, and giving
	 * touches back to the user. Being synchronized, it cannot interleave with the move thread's
	 * locked section.
	 */
	public synchronized void setDesmarcarPalitoSelecionado() {
		int i;
		// A move the app has in progress does not count in the new game.
		threadApp = null;
		jogadorUsuario = true;
		for (i = 0; i < palitos.size(); i++) {
			Palito palito = palitos.get(i);
			palito.setSelecionado(false);
		}

		qtdPalitoSelecionado = qtdPalitoSelecionadoTotal = 0;
		setDesmarcarPalitoEscolhido();

		invalidate();
	}

	private void setDesmarcarPalitoEscolhido() {
		int i;

		for (i = 0; i < palitoEscolhidoUsuario.size(); i++) {
			PalitoEscolhido palitoEscolhido = palitoEscolhidoUsuario.get(i);
			palitoEscolhido.setSelecionado(false);
		}

		for (i = 0; i < palitoEscolhidoApp.size(); i++) {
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

		Paint p = new Paint(); // caneta
		// A default Paint is black, so this blanks the area before the background is drawn.
		canvas.drawRect(0, 0, widthTela, heightTela, p);

		fundo.setBounds(1, 1, widthTela, heightTela);
		fundo.draw(canvas);

		// Palitos INICIO
		for (int i = 0; i < palitos.size(); i++) {
			Palito palito = palitos.get(i);

			// Taken sticks are simply skipped, so the selected flag doubles as removed.
			if (!palito.isSelecionado()) {
				drawable = palito.getPalito();
				drawable.setBounds(palito.getX(), palito.getY(), palito.getX()
						+ palito.getLargura(),
						palito.getY() + palito.getAltura());
				drawable.draw(canvas);
			} else {
				Log.i("onDraw i selecionado: ", "" + i);
			}
		}
		// Palitos FIM

		// Palitos Escolhidos Usuario
		for (int i = 0; i < palitoEscolhidoUsuario.size(); i++) {
			PalitoEscolhido palitoEscolhido = palitoEscolhidoUsuario.get(i);

			if (palitoEscolhido.isSelecionado()) {
				drawable = palitoEscolhido.getPalitoEscolhido();
				drawable.setBounds(palitoEscolhido.getX(),
						palitoEscolhido.getY(), palitoEscolhido.getX()
								+ palitoEscolhido.getLargura(),
						palitoEscolhido.getY() + palitoEscolhido.getAltura());
				drawable.draw(canvas);
			}
		}

		// Palitos Escolhidos Aplicacao
		for (int i = 0; i < palitoEscolhidoApp.size(); i++) {
			PalitoEscolhido palitoEscolhido = palitoEscolhidoApp.get(i);

			if (palitoEscolhido.isSelecionado()) {
				drawable = palitoEscolhido.getPalitoEscolhido();
				// Raised by bannerHeigth so the row sits above the banner area.
				drawable.setBounds(palitoEscolhido.getX(), palitoEscolhido
						.getY() - bannerHeigth, palitoEscolhido.getX()
						+ palitoEscolhido.getLargura(), palitoEscolhido.getY()
						+ palitoEscolhido.getAltura() - bannerHeigth);
				drawable.draw(canvas);
			}
		}

		// Novo Jogo
		novoJogo.setBounds(1, 1, xJogador1, yJogador1);
		novoJogo.draw(canvas);

		// Jogador 1
		jogador1.setBounds(xNovoJogo + 10, 1, xNovoJogo + xJogador1, yJogador1);
		jogador1.draw(canvas);

		// Ajuda
		ajuda.setBounds(1, xNovoJogo, xJogador1, xNovoJogo + xNovoJogo);
		ajuda.draw(canvas);

		// Jogador 2
		jogador2.setBounds(1, heightTela - yJogador1 - bannerHeigth, xJogador1,
				heightTela - bannerHeigth);
		jogador2.draw(canvas);

		// Criar um linhas horizontal em volta do menu
		Paint pincel = new Paint(); // caneta
		pincel.setColor(Color.YELLOW);
		// Linha horizontal superior
		canvas.drawLine(1, yJogador1, widthTela, yJogador1, pincel);
		canvas.drawLine(1, yJogador1 + 1, widthTela, yJogador1 + 1, pincel);
		// Linha horizontal inferior
		canvas.drawLine(1, (heightTela - yJogador1 - bannerHeigth), widthTela,
				(heightTela - yJogador1 - bannerHeigth), pincel);
		canvas.drawLine(1, (heightTela - yJogador1 - 1 - bannerHeigth),
				widthTela, (heightTela - yJogador1 - 1 - bannerHeigth), pincel);

	}

	private int imagemWidth(int imagem) {
		// Decodes the whole resource only to read its size, in the pixels decodeResource yields
		// after density scaling.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),
				imagem);
		return image.getWidth();
	}

	private int imagemHeigth(int imagem) {
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),
				imagem);
		return image.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Each press starts a new gesture, so the cap of 3 sticks per move restarts here.
			qtdPalitoSelecionado = 0;
			trataMenu(x, y);
			if (jogadorUsuario)
				palitoSelecionado(x, y);

			break;

		case MotionEvent.ACTION_UP:
			if (jogadorUsuario) {
				// A lift with no stick picked, such as a menu tap, does not end the user's turn.
				// Reaching 21 means the user took the last stick and wins; otherwise the app
				// moves.
				if (qtdPalitoSelecionado > 0) {
					setMarcarPalitoEscolhidoUsuario(qtdPalitoSelecionado);
					qtdPalitoSelecionadoTotal += qtdPalitoSelecionado;

					invalidate();

					if (qtdPalitoSelecionadoTotal == 21)
						mensagemVencedor(true);
					else
						vezDaAplicacao();
				}
			}
			break;
		// Dragging across sticks keeps picking them until the gesture holds 3.
		case MotionEvent.ACTION_MOVE:
			if (jogadorUsuario) {
				palitoSelecionado(x, y);
			}
			break;
		}

		invalidate();
		return true;
	}

	private synchronized void vezDaAplicacao() {
		// Cleared here, before the thread starts, so that touches cannot pick sticks while the app
		// is playing. It is only set back after the move is shown, plus one second.
		jogadorUsuario = false;
		Thread thread = new Thread(this);
		threadApp = thread;
		thread.start();
	}

	/**
	 * Jogada da aplicacao, executada fora da thread de UI. As alteracoes de
	 * tela sao enviadas para a thread de UI pelo handler.
	 */
	@Override
	public void run() {
		// Runs on the move thread, so this toast, like other UI work, is posted through the
		// handler.
		quemJoga(false);

		try {
			// The wait is about as long as the long "app playing" toast.
			Thread.sleep(segundos);
		} catch (InterruptedException e) {
		}

		// A thread that a new game has replaced neither plays nor hands the turn back.
		synchronized (this) {
			if (threadApp != Thread.currentThread())
				return;
			// Called under the view's lock so a concurrent New Game cannot reset the board partway
			// through the move.
			jogadorApp();
		}

		// invalidate must run on the UI thread, so the redraw is posted.
		atualizarTela();

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		synchronized (this) {
			if (threadApp == Thread.currentThread())
				jogadorUsuario = true;
		}
	}

	private void atualizarTela() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	/**
	 * Called from both the touch handler and the move thread; the post runs vencedor on the
	 * handler's thread either way.
	 */
	private void mensagemVencedor(final boolean jogadorUsuario) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				vencedor(jogadorUsuario);
			}
		});
	}

	private void vencedor(boolean jogadorUsuario) {
		String msg = null;

		if (jogadorUsuario)
			msg = context.getString(R.string.parabensVoceVenceu);
		else
			msg = context.getString(R.string.desculpeVocePerdeu);

		// The outcome text reaches the Mensagem screen in the "mensagem" extra.
		Intent intentMensagem = new Intent(context, Mensagem.class);
		intentMensagem.putExtra("mensagem", msg);
		context.startActivity(intentMensagem);
	}

	private void quemJoga(final boolean jogadorUsuario) {
		/**
		 * Posts to the thread that created the view hierarchy, the only one
		 * that can touch its views.
		 */
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (jogadorUsuario)
					Toast.makeText(context, R.string.usuarioJogando, Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(context, R.string.aplicacaoJogando,
							Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * New Game first resets the board, then alternates who opens. Since jogar1 starts true, the
	 * first press lets the app move first and the next press lets the user start.
	 */
	private void trataMenu(float x, float y) {

		if (novoJogo.copyBounds().contains((int) x, (int) y)) {
			setDesmarcarPalitoSelecionado();
			if (jogar1) {
				jogar1 = false;
				vezDaAplicacao();
			} else {
				jogar1 = true;
				quemJoga(true);
			}
		}

		if (ajuda.copyBounds().contains((int) x, (int) y)) {
			telaAjuda();
		}

	}

	private void telaAjuda() {
		Intent intentAjuda = new Intent(context, Ajuda.class);
		context.startActivity(intentAjuda);
	}

	/**
	 * Marks the first qtd unmarked tally marks in order; once all 15 are marked, further calls
	 * change nothing.
	 */
	private void setMarcarPalitoEscolhidoUsuario(int qtd) {
		for (int i = 0; i < qtd; i++) {
			for (int ii = 0; ii < palitoEscolhidoUsuario.size(); ii++) {
				PalitoEscolhido palitoEscolhido = palitoEscolhidoUsuario.get(ii);
				if (!palitoEscolhido.isSelecionado()) {
					palitoEscolhido.setSelecionado(true);
					break;
				}
			}
		}
	}

	private void setMarcarPalitoEscolhidoApp(int qtd) {
		for (int i = 0; i < qtd; i++) {
			for (int ii = 0; ii < palitoEscolhidoApp.size(); ii++) {
				PalitoEscolhido palitoEscolhido = palitoEscolhidoApp.get(ii);
				if (!palitoEscolhido.isSelecionado()) {
					palitoEscolhido.setSelecionado(true);
					break;
				}
			}
		}
	}

	/**
	 * Calcular jogada da aplicacao
	 */
	private void jogadorApp() {

		// The app steers the total to 17, then to 21, taking exactly the difference when it is 3
		// or less. For example at 14 it takes 3 to reach 17; the user can then bring it only to
		// 18, 19 or 20, and the app takes the rest, say 2 from 19, to reach 21 and win. At 21 or
		// more nothing is taken.
		if (qtdPalitoSelecionadoTotal < 17) {
			jogadaApp(calcularJogadaApp(17 - qtdPalitoSelecionadoTotal));
		} else if (qtdPalitoSelecionadoTotal < 21) {
			jogadaApp(calcularJogadaApp(21 - qtdPalitoSelecionadoTotal));
		}
	}

	private int calcularJogadaApp(int diferenca) {
		int qtd;

		if (diferenca <= 3) {
			qtd = diferenca;
		} else {
			Random random = new Random();
			// nextInt(3) gives 0 to 2, so qtd is 1 to 3.
			qtd = random.nextInt(3) + 1;
		}

		// The app's tally is marked here, before jogadaApp removes the sticks.
		setMarcarPalitoEscolhidoApp(qtd);
		return qtd;
	}

	private void jogadaApp(int jogada) {
		// The app removes the first untaken sticks in list order, row by row from the left.
		// Reaching 21 means the app took the last stick and wins.
		for (int i = 0; i < jogada; i++) {
			for (int ii = 0; ii < palitos.size(); ii++) {
				Palito palito = palitos.get(ii);
				if (!palito.isSelecionado()) {
					palito.setSelecionado(true);
					break;
				}
			}
		}
		qtdPalitoSelecionadoTotal += jogada;

		if (qtdPalitoSelecionadoTotal == 21)
			mensagemVencedor(false);
	}

	/**
	 * Pegar palito selecionado
	 * 
	 * @param x
	 * @param y
	 */
	private void palitoSelecionado(float x, float y) {

		// Hit-tests against the bounds each stick drawable got in its last draw. Only untaken
		// sticks are tested, and none once the gesture holds 3, so this only ever turns a stick
		// on.
		for (int i = 0; i < palitos.size(); i++) {

			Palito palito = palitos.get(i);
			drawable = palito.getPalito();

			if (!palito.isSelecionado()) {
				if (qtdPalitoSelecionado < 3) {// maximo de 3 palitos por jogada
					palito.setSelecionado(drawable.copyBounds().contains(
							(int) x, (int) y));

					if (palito.isSelecionado())
						qtdPalitoSelecionado++;
				}

			}

		}

	}

	private Drawable resize(Drawable image, int x, int y) {
		// The drawable must be a BitmapDrawable or the cast throws; scaling is unfiltered.
		Bitmap bitmapOrig = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), x, y, false);
		return new BitmapDrawable(bitmapOrig);
	}

	public boolean isTablet(Context context) {
		// Masks the size bits of screenLayout; a large or extra-large layout counts as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

}
