package br.com.sp.fjgn.vinteumpalitos10;

import android.graphics.drawable.Drawable;

/**
 * Uma marca na contagem de um jogador: um palito pequeno, exibido quando selecionado.
 */
public class PalitoEscolhido extends Palito {
	
	public PalitoEscolhido(int x, int y, int largura, int altura, boolean selecionado, Drawable image) {
		super(x, y, largura, altura, selecionado, image);
	}
	
	/**
	 * Same image as getPalito, since this class adds no state of its own.
	 */
	public Drawable getPalitoEscolhido() {
		return getPalito();
	}
}
