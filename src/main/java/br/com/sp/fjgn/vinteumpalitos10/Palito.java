/*
 * Plain holder whose fields are all set by the constructor and read through getters. selecionado
 * is the one field with a setter, so it is the only state that changes after a stick is built.
 */
package br.com.sp.fjgn.vinteumpalitos10;

import android.graphics.drawable.Drawable;

/**
 * Um palito do tabuleiro: posição, tamanho, se já foi retirado e sua imagem.
 */
public class Palito {
	private int x;
	private int y;
	private int largura;
	private int altura;
	/**
	 * True once the stick has been taken; the tests count a list's taken sticks by this flag.
	 */
	private boolean selecionado;
	private Drawable image;
	
	public Palito(int x, int y, int largura, int altura, boolean selecionado, Drawable image) {
		this.x = x;
		this.y = y;
		this.largura = largura;
		this.altura = altura;
		this.selecionado = selecionado;
		this.image = image;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getLargura() {
		return largura;
	}
	
	public int getAltura() {
		return altura;
	}
	
	public boolean isSelecionado() {
		return selecionado;
	}
	
	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}
	
	/**
	 * PalitoEscolhido reuses this getter for getPalitoEscolhido.
	 */
	public Drawable getPalito() {
		return image;
	}
}
