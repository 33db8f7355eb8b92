/*
 * Robolectric tests of the three level activities and their board views, reaching the board's
 * private fields and its jogadorApp method by reflection. Each test opens a level with abrir, then
 * drives play with synthetic touches through gesto, tocar and toque. posicao forces a game state,
 * and jogadaDoApp uses it to measure the app's move from a given count. The app's move arrives
 * later from off the main thread, so tests poll with aguardar while idling the main looper.
 * Drawings are checked by counting drawable names in the shadow canvas description.
 */
package br.com.sp.fjgn.vinteumpalitos10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.sp.fjgn.vinteumpalitos.touch.TouchScreen;
import br.com.sp.fjgn.vinteumpalitos.touch.TouchScreenAverage;
import br.com.sp.fjgn.vinteumpalitos.touch.TouchScreenEasy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The level screens and their boards, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class TabuleiroTest {
	/**
	 * Set by abrir and shared by every helper; each abrir replaces them, so helpers act on the
	 * last level opened.
	 */
	private Activity activity;
	private View tabuleiro;

	private View abrir(Class<? extends Activity> nivel) {
		activity = Robolectric.buildActivity(nivel).setup().get();
		tabuleiro = activity.findViewById(R.id.touch);
		// the hit test uses the bounds that onDraw sets
		desenhar();
		idle();
		return tabuleiro;
	}

	/** Draws the board and returns what it drew, one line a bitmap. */
	private String desenhar() {
		// The bitmap only gives the canvas a size; the shadow canvas records the draw calls as
		// text, which vezes then counts.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		tabuleiro.draw(canvas);
		return shadowOf(canvas).getDescription();
	}

	private static int vezes(String desenho, String recurso) {
		// A limit of -1 keeps trailing empty parts, so parts minus one equals the matches. The \b
		// stops palito from matching palito1: 18 palito lines and 3 palito1 lines give 18.
		return desenho.split("drawable/" + recurso + "\\b", -1).length - 1;
	}

	@Test
	public void levelScreenStoresSizesAndLaysOutTheBoard() {
		// Each row pairs a level activity with the board view class its layout must create.
		Object[][] niveis = {
				{VinteUmPalitosEasyActivity.class, TouchScreenEasy.class},
				{VinteUmPalitosAverageActivity.class, TouchScreenAverage.class},
				{VinteUmPalitosActivity.class, TouchScreen.class}};
		for (Object[] nivel : niveis) {
			abrir((Class<? extends Activity>) nivel[0]);
			assertEquals(nivel[1], tabuleiro.getClass());
			SharedPreferences pref = activity.getSharedPreferences("Palito", 0);
			int largura = activity.getWindowManager().getDefaultDisplay().getWidth();
			int altura = activity.getWindowManager().getDefaultDisplay().getHeight();
			// The preferences hold the display's pixel width and height as strings.
			assertEquals("" + largura, pref.getString("widthTela", null));
			assertEquals("" + altura, pref.getString("heightTela", null));
			// 50 is the banner height on a normal screen; the large-screen test expects 90.
			assertEquals("50", pref.getString("bannerHeight", null));

			// Counts sticks per y coordinate, so three rows of seven means all 21 sit on three
			// lines.
			TreeMap<Integer, Integer> linhas = new TreeMap<Integer, Integer>();
			for (Palito palito : palitos()) {
				linhas.merge(palito.getY(), 1, Integer::sum);
				assertTrue(palito.getX() >= 0 && palito.getX() + palito.getLargura() <= largura);
				// Each stick's bottom edge must stay above the screen height minus the 50 banner
				// and 48 more pixels.
				assertTrue(palito.getY() + palito.getAltura() < altura - 50 - 48);
			}
			assertEquals("[7, 7, 7]", linhas.values().toString());
			assertEquals(15, ((List<?>) campo("palitoEscolhidoUsuario")).size());
			String desenho = desenhar();
			assertEquals(21, vezes(desenho, "palito"));
			assertEquals(1, vezes(desenho, "novo_jogo"));
			assertEquals(1, vezes(desenho, "ajuda"));
			// Opening a level shows the user-to-play toast, so the user moves first.
			assertEquals(activity.getString(R.string.usuarioJogando), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenGetsTallBannerAndWideSticks() {
		abrir(VinteUmPalitosEasyActivity.class);
		assertEquals("90", activity.getSharedPreferences("Palito", 0).getString("bannerHeight", null));
		assertEquals(30, palitos().get(0).getLargura());
	}

	@Test
	public void gestureTakesAtMostThreeSticksAndAnEmptyOneKeepsTheTurn() throws Exception {
		abrir(VinteUmPalitosActivity.class);
		// A tap where no stick lies takes nothing, and the user's toast stays the latest; the
		// sleep and idle let any delayed work run first.
		toque(MotionEvent.ACTION_DOWN, 2, 240);
		toque(MotionEvent.ACTION_UP, 2, 240);
		Thread.sleep(200);
		idle();
		assertEquals(activity.getString(R.string.usuarioJogando), ShadowToast.getTextOfLatestToast());
		assertEquals(0, tirados(palitos()));

		// Sweeping across five sticks takes only the first three.
		gesto(0, 1, 2, 3, 4);
		assertEquals(3, tirados(palitos()));
		for (int i = 0; i < 3; i++)
			assertTrue(palitos().get(i).isSelecionado());
		String desenho = desenhar();
		assertEquals(18, vezes(desenho, "palito"));
		// Taken sticks are drawn as palito1, so the 21 split into 18 whole and 3 taken.
		assertEquals(3, vezes(desenho, "palito1"));
		aguardarJogadaDoApp();
	}

	@Test
	public void appMovesAfterItsPauseByTheLevelRule() throws Exception {
		abrir(VinteUmPalitosActivity.class);
		// After the user takes two, the app takes three to reach 5 taken.
		gesto(0, 1);
		String aplicacaoJogando = activity.getString(R.string.aplicacaoJogando);
		aguardar(() -> aplicacaoJogando.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, tirados(palitos()));
		aguardar(() -> (Boolean) campo("jogadorUsuario"));
		assertEquals(5, tirados(palitos()));
		// The app's own three markers are flagged too, apart from the board sticks.
		assertEquals(3, tirados((List<Palito>) campo("palitoEscolhidoApp")));
		// 21 minus the 5 taken leaves 16 whole sticks.
		assertEquals(16, vezes(desenhar(), "palito"));
		assertEquals(5, campo("qtdPalitoSelecionadoTotal"));
	}

	@Test
	public void eachLevelAimsAtItsTargetsAndPlaysRandomlyWhenFar() throws Exception {
		abrir(VinteUmPalitosEasyActivity.class);
		// Easy level: from 14 it takes 3 to reach 17, and from 19 it takes 2 to reach 21. From 0
		// it takes a random 1 to 3, and its markers match that count.
		assertEquals(3, jogadaDoApp(14));
		assertEquals(2, jogadaDoApp(19));
		int longe = jogadaDoApp(0);
		assertTrue(longe >= 1 && longe <= 3);
		assertEquals(longe, tirados((List<Palito>) campo("palitoEscolhidoApp")));

		abrir(VinteUmPalitosAverageActivity.class);
		// Average level: 10 goes to 13 and 15 goes to 17.
		assertEquals(3, jogadaDoApp(10));
		assertEquals(2, jogadaDoApp(15));

		abrir(VinteUmPalitosActivity.class);
		// Default level: 8 goes to 9 and 14 goes to 17; at 21 nothing is left, so it takes none.
		assertEquals(1, jogadaDoApp(8));
		assertEquals(3, jogadaDoApp(14));
		assertEquals(0, jogadaDoApp(21));
	}

	@Test
	public void userTakingTheLastStickWins() throws Exception {
		abrir(VinteUmPalitosAverageActivity.class);
		// With 18 taken, the user takes the last three, and the win text goes to the Mensagem
		// screen.
		posicao(18);
		gesto(18, 19, 20);
		idle();
		assertMensagem(R.string.parabensVoceVenceu);
	}

	@Test
	public void appTakingTheLastStickWins() throws Exception {
		abrir(VinteUmPalitosEasyActivity.class);
		// The user brings the count to 18, and the easy app takes the last three to reach 21.
		posicao(15);
		gesto(15, 16, 17);
		aguardarJogadaDoApp();
		assertEquals(21, campo("qtdPalitoSelecionadoTotal"));
		assertMensagem(R.string.desculpeVocePerdeu);
	}

	@Test
	public void novoJogoClearsTheBoardAndAlternatesWhoOpens() throws Exception {
		abrir(VinteUmPalitosAverageActivity.class);
		posicao(6);
		// The tap at (10,10) is expected to start a new game: the count resets and the app opens
		// with one to three sticks. A second tap gives the opening back to the user on a clear
		// board.
		tocar(10, 10);
		assertEquals(0, campo("qtdPalitoSelecionadoTotal"));
		aguardarJogadaDoApp();
		int abertura = tirados(palitos());
		assertTrue(abertura >= 1 && abertura <= 3);

		tocar(10, 10);
		Thread.sleep(200);
		idle();
		assertEquals(0, tirados(palitos()));
		assertEquals(0, tirados((List<Palito>) campo("palitoEscolhidoApp")));
		assertEquals(activity.getString(R.string.usuarioJogando), ShadowToast.getTextOfLatestToast());
		assertTrue((Boolean) campo("jogadorUsuario"));
	}

	@Test
	public void novoJogoDuringTheAppsPauseDropsItsMove() throws Exception {
		for (Class<? extends Activity> nivel : List.of(VinteUmPalitosEasyActivity.class,
				VinteUmPalitosAverageActivity.class, VinteUmPalitosActivity.class)) {
			abrir(nivel);
			gesto(0, 1);
			// This gesture comes during the app's turn and takes nothing, leaving 2.
			gesto(2, 3);
			assertEquals(2, tirados(palitos()));
			// Two new-game taps return the opening to the user; the 3.5 s wait gives any pending
			// app move time to land, and the board must still be empty.
			tocar(10, 10);
			tocar(10, 10);
			Thread.sleep(3500);
			idle();
			assertEquals(0, tirados(palitos()));
			assertEquals(0, campo("qtdPalitoSelecionadoTotal"));
			assertTrue((Boolean) campo("jogadorUsuario"));
		}
	}

	@Test
	public void ajudaOpensTheRules() {
		abrir(VinteUmPalitosEasyActivity.class);
		// The tap at (10,70) must open Ajuda, whose screen shows both rule texts.
		tocar(10, 70);
		Intent ajuda = shadowOf(activity).getNextStartedActivity();
		assertEquals(Ajuda.class.getName(), ajuda.getComponent().getClassName());

		Activity tela = Robolectric.buildActivity(Ajuda.class, ajuda).setup().get();
		String texto = textos(tela.getWindow().getDecorView());
		assertTrue(texto.contains(tela.getString(R.string.objetivoTexto)));
		assertTrue(texto.contains(tela.getString(R.string.comoJogarTexto)));
	}

	private void assertMensagem(int texto) {
		Intent mensagem = shadowOf(activity).getNextStartedActivity();
		assertEquals(Mensagem.class.getName(), mensagem.getComponent().getClassName());
		assertEquals(activity.getString(texto), mensagem.getStringExtra("mensagem"));
	}

	/** Sets the game as if n sticks had been taken; returns how many the app's move takes. */
	private int jogadaDoApp(int n) throws Exception {
		posicao(n);
		Method jogadorApp = tabuleiro.getClass().getDeclaredMethod("jogadorApp");
		jogadorApp.setAccessible(true);
		jogadorApp.invoke(tabuleiro);
		// The move is the count after the call minus n; for example, 17 - 14 = 3.
		return (Integer) campo("qtdPalitoSelecionadoTotal") - n;
	}

	private void posicao(int n) throws Exception {
		// Clears every stick first, so earlier state does not leak in. The count is then written
		// directly, because marking the flags alone does not change it.
		tabuleiro.getClass().getMethod("setDesmarcarPalitoSelecionado").invoke(tabuleiro);
		for (int i = 0; i < n; i++)
			palitos().get(i).setSelecionado(true);
		Field total = tabuleiro.getClass().getDeclaredField("qtdPalitoSelecionadoTotal");
		total.setAccessible(true);
		total.setInt(tabuleiro, n);
	}

	private void gesto(int... indices) {
		for (int i = 0; i < indices.length; i++) {
			Palito palito = palitos().get(indices[i]);
			// The first point is a press and the rest are moves through each stick's centre; the
			// release at (0,0) ends the gesture.
			toque(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					palito.getX() + palito.getLargura() / 2, palito.getY() + palito.getAltura() / 2);
		}
		toque(MotionEvent.ACTION_UP, 0, 0);
	}

	private void tocar(int x, int y) {
		toque(MotionEvent.ACTION_DOWN, x, y);
		toque(MotionEvent.ACTION_UP, x, y);
	}

	private void toque(int acao, int x, int y) {
		long agora = SystemClock.uptimeMillis();
		tabuleiro.dispatchTouchEvent(MotionEvent.obtain(agora, agora, acao, x, y, 0));
	}

	/** Waits, with a time limit, for the app's move on its worker thread to hand the turn back. */
	private void aguardarJogadaDoApp() throws InterruptedException {
		String aplicacaoJogando = activity.getString(R.string.aplicacaoJogando);
		// First waits for the app's toast, then checks the user's turn flag is off, then waits for
		// it to turn back on.
		aguardar(() -> aplicacaoJogando.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse((Boolean) campo("jogadorUsuario"));
		aguardar(() -> (Boolean) campo("jogadorUsuario"));
	}

	private static void aguardar(BooleanSupplier condicao) throws InterruptedException {
		// The 10 s limit bounds the wait. Each pass idles the main looper, so work posted from the
		// worker thread gets delivered.
		long limite = System.currentTimeMillis() + 10000;
		idle();
		while (!condicao.getAsBoolean()) {
			if (System.currentTimeMillis() > limite)
				fail("timed out");
			Thread.sleep(20);
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object campo(String nome) {
		try {
			Field field = tabuleiro.getClass().getDeclaredField(nome);
			field.setAccessible(true);
			return field.get(tabuleiro);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private List<Palito> palitos() {
		return (List<Palito>) campo("palitos");
	}

	private static int tirados(List<? extends Palito> lista) {
		int n = 0;
		for (Palito palito : lista)
			if (palito.isSelecionado())
				n++;
		return n;
	}

	/**
	 * Returns the text of every TextView under view, depth first and one per line; other leaf
	 * views add nothing.
	 */
	private static String textos(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder texto = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texto.append(textos(((ViewGroup) view).getChildAt(i)));
		return texto.toString();
	}
}
