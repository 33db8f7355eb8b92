/*
 * Robolectric test of the Mensagem screen. It starts the activity with a "mensagem" extra and
 * checks that the text view shows that text with an animation attached. It then checks that the OK
 * button and the back key each finish the activity with a result intent whose OK extra is true.
 */
package br.com.sp.fjgn.vinteumpalitos10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MensagemTest {

	/**
	 * Builds a fresh activity on each call, because the first one has already finished when the
	 * back-key case runs.
	 */
	private Mensagem abrir() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mensagem.class)
				.putExtra("mensagem", "Parabéns");
		return Robolectric.buildActivity(Mensagem.class, intent).setup().get();
	}

	@Test
	public void showsTheTextAndOkOrBackCloseWithOk() {
		Mensagem ok = abrir();
		TextView texto = (TextView) ok.findViewById(R.id.txtMensagemVencedor);
		assertEquals("Parabéns", texto.getText().toString());
		assertTrue(texto.getAnimation() != null);
		ok.findViewById(R.mensagem.btnOK).performClick();
		assertFechouComOk(ok);

		Mensagem voltar = abrir();
		voltar.onBackPressed();
		assertFechouComOk(voltar);
	}

	private static void assertFechouComOk(Mensagem mensagem) {
		ShadowActivity sombra = shadowOf(mensagem);
		assertTrue(mensagem.isFinishing());
		// The false default makes a missing OK extra fail the check.
		assertTrue(sombra.getResultIntent().getBooleanExtra("OK", false));
	}
}
