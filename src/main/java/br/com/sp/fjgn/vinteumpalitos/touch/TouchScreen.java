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
 * Game view for the 21-stick game. Touches pick up to 3 sticks per turn, and the app answers on a
 * worker thread. Whoever brings the total taken to exactly 21 wins.
 */
public class TouchScreen extends View implements Runnable {
	private static final String PREFERENCIA = "Palito";
	private Context context;
	private volatile boolean jogadorUsuario;
	private boolean jogar1 = true;
	private List<Palito> palitos;
	private List<PalitoEscolhido> palitoEscolhidoUsuario;
	private List<PalitoEscolhido> palitoEscolhidoApp;
	private Handler handler;
	private Thread threadApp;   //jogada da aplicação em curso; um novo jogo a descarta
	private int segundos = 3000;
	
	//medidas para criar as formas
	private int xInicial;
	private int yInicial;
	private int xIni = this.xInicial;
	private int yIni = this.yInicial;
	private int xEspaco = 60;
	private int yEspaco = 10;
	private int qtdPalitoSelecionadoTotal = 0;
	private int qtdPalitoSelecionado = 0;
	private int widthTela;
	private int heightTela;
	private int bannerHeigth = 50;
	
	//tamanho da peça
	private int larguraPadrao;
	private int alturaPadrao;
	
	private Activity activity;
	private int qtdJogarApp;
	
	//Imagens
	private Drawable fundo;
	private Drawable palito1;
	private Drawable drawable;
	private Drawable jogador1;
	private Drawable jogador2;
	private Drawable novoJogo;
	private Drawable ajuda;
	private Drawable sair;
	private int xJogador1;
	private int yJogador1;
	private int xNovoJogo;
	private int yPalito1;
	private int xPalito1;
	
	public TouchScreen(Context context , AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		tela();
		//cria as listas p/ os palitos
		palitos    = new ArrayList<Palito>(21);  //cria lista vazia
		palitoEscolhidoUsuario = new ArrayList<PalitoEscolhido>(15); //cria lista vazia
		palitoEscolhidoApp = new ArrayList<PalitoEscolhido>(15); //cria lista vazia
		handler = new Handler();
		jogadorUsuario = true;
		xJogador1 = imagemWidth(R.drawable.player11) ;
	    pegaXYinicial();
	    xIni = xInicial;
		yIni = yInicial;
		
		//Imagens
		jogador1 = context.getResources().getDrawable(R.drawable.player11);  //imagens menu - Jogador1 - Player
		yJogador1 = imagemHeigth(R.drawable.player11) ; 
		jogador2 = context.getResources().getDrawable(R.drawable.player22); //imagens menu - Jogador2 - Android
		novoJogo = context.getResources().getDrawable(R.drawable.novo_jogo);  //imagem menu
		xNovoJogo = imagemWidth(R.drawable.novo_jogo) ;
		ajuda = context.getResources().getDrawable(R.drawable.ajuda);   //imagem menu
		sair = context.getResources().getDrawable(R.drawable.sair);   //imagem menu
		palito1 = context.getResources().getDrawable(R.drawable.palito1);   //imagem palito pequeno - usado da esquerda para direita
		xPalito1=imagemWidth(R.drawable.palito1) ;
		yPalito1=imagemHeigth(R.drawable.palito1) ;
		fundo = context.getResources().getDrawable(R.drawable.fundo_difficult); //fundo
		
		criarFormas();
		quemJoga(true);
		setFocusable(true);
	}
	
	/**
	 * Screen and banner sizes come from preferences stored as strings. A missing key falls back to
	 * 100x100 and a 50 banner. A non-numeric value makes parseInt throw from the constructor.
	 */
	private void tela(){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCIA, 0);
		widthTela = Integer.parseInt(pref.getString("widthTela", "100"));
		heightTela = Integer.parseInt(pref.getString("heightTela", "100"));
		bannerHeigth = Integer.parseInt(pref.getString("bannerHeight", "50"));
	}
	
	/**
	 * Layout is 7 sticks per row in 3 rows. This must run before criarFormas, which reads
	 * larguraPadrao, alturaPadrao, xEspaco and the start point.
	 */
	private void pegaXYinicial(){
			
		larguraPadrao = 20;
		
		if(isTablet(context)){
			larguraPadrao = 30;
		}else{
			if(widthTela >= 800){
				larguraPadrao = 30;
			}
		}
		
		//diminui o espaço entre os palitos até caberem na largura da tela
		while((larguraPadrao * 7) + (xEspaco * 10) + (xJogador1*2)  > widthTela){
			xEspaco = xEspaco - 5;
		}
		
		alturaPadrao =  ((heightTela - (imagemHeigth(R.drawable.player1) * 2)  - 40 - bannerHeigth)/3);
		// Centers one row of 7 sticks and 6 gaps. For example, with width 800, width 30 and gap
		// 50: (800 - 210 - 300) / 2 = 145.
		xInicial = (widthTela - larguraPadrao * 7 - xEspaco * 6)/2;
		yInicial = (heightTela - (alturaPadrao * 3) - (yEspaco * 2) - bannerHeigth) / 2;
	}
	
	/**
	 * Mutates xInicial and yInicial as a cursor. xIni must already hold the row start, because
	 * each new row resets x to it.
	 */
	private void criarFormas(){
		for(int i = 0; i < 21; i++){
			// Indices 7 and 14 start the second and third rows, giving 7 sticks per row.
			if(i == 7 || i == 14){  //se for o palito 8 ou 15 pula a linha
				yInicial += alturaPadrao + yEspaco;
				xInicial = xIni; //volta  a posição inicial
			}
			//carrega a imagem do palito
			drawable = context.getResources().getDrawable(R.drawable.palito);
					
			//redimensionar o palito
			drawable = resize(drawable, larguraPadrao, alturaPadrao);
			Palito palito = new Palito(xInicial, yInicial, larguraPadrao, alturaPadrao, false, drawable);
			//adiciona o palito na lista
			palitos.add(palito);
			xInicial = xInicial + larguraPadrao + xEspaco;
		}
		//palitos escolhido - para o usuário
		int xPalitoEscolhido =  xNovoJogo + xJogador1 + 10 + 10;
		for(int i = 0; i < 15; i++){
			drawable = context.getResources().getDrawable(R.drawable.palito1);
			PalitoEscolhido palitoEscolhido = new PalitoEscolhido(xPalitoEscolhido, 1, xPalito1, yPalito1, false, drawable);
			//adiciona o palito na lista
			palitoEscolhidoUsuario.add(palitoEscolhido);
			xPalitoEscolhido = xPalitoEscolhido + xPalito1 + 5;
			
		}
		//palitos escolhido - para o App
		xPalitoEscolhido = (xJogador1 + 10);
		// The app's markers sit near the bottom. onDraw lifts them by bannerHeigth.
		int yPalitoEscolhido = (heightTela - xJogador1);
		for(int i = 0; i < 15; i++){
			drawable = context.getResources().getDrawable(R.drawable.palito1);
			PalitoEscolhido palitoEscolhido = new PalitoEscolhido(xPalitoEscolhido, yPalitoEscolhido, xPalito1, yPalito1, false, drawable);
			//adiciona o palito na lista
			palitoEscolhidoApp.add(palitoEscolhido);
			xPalitoEscolhido = xPalitoEscolhido + xPalito1 + 5;
			
		}
	}
	
	//desmarcar os palitos já selecionado
	public synchronized void setDesmarcarPalitoSelecionado(){
		threadApp = null;   //a jogada da aplicação em curso não vale para o novo jogo
		jogadorUsuario = true;
		for(int i = 0; i < palitos.size(); i++){
			Palito palito = palitos.get(i);
			palito.setSelecionado(false);
		}
		this.qtdPalitoSelecionado = 0;
		this.qtdPalitoSelecionadoTotal = 0;
		setDesmarcarPalitoEscolhido();
		invalidate();
	}
	
	//desmarcar os palitos escolhido
	private void setDesmarcarPalitoEscolhido(){
		//desmarcar os palitos escolhido do usuário
		for(int i = 0; i < palitoEscolhidoUsuario.size(); i++){
			PalitoEscolhido palitoEscolhido = palitoEscolhidoUsuario.get(i);
			palitoEscolhido.setSelecionado(false);
		}
		//desmarcar os palitos escolhido da aplicação
		for(int i = 0; i < palitoEscolhidoApp.size(); i++){
			PalitoEscolhido palitoEscolhido = palitoEscolhidoApp.get(i);
			palitoEscolhido.setSelecionado(false);
		}
	}
	
	@Override
	protected void onSizeChanged(int x, int y, int oldx, int oldy) {
		super.onSizeChanged(x, y, oldx, oldy);
	
	}
	
	@Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		// The rectangle is painted first so the background drawable, drawn from (1,1), covers an
		// opaque base.
		Paint pincel = new Paint();
	    canvas.drawRect(0, 0, widthTela, heightTela, pincel);
	    //desenha o fundo
		fundo.setBounds(1, 1, widthTela, heightTela);
		fundo.draw(canvas);
	    
		//insere o palito para ser selecionado
		for(int i = 0; i < palitos.size(); i++){
			Palito palito = palitos.get(i);
			if(!palito.isSelecionado()){
				drawable = palito.getPalito();
				drawable.setBounds(palito.getX(), palito.getY(), palito.getX() + palito.getLargura(), palito.getY() + palito.getAltura());
				drawable.draw(canvas);
			}else{
				// Sticks already taken are skipped, so they disappear from the board.
				Log.i("onDraw i selecionado: ", "" + i);
			}
		}
		//insere o palito escolhido para o usuário - (imagem)
		for(int i = 0; i < palitoEscolhidoUsuario.size(); i++){
			PalitoEscolhido palitoEscolhido  = palitoEscolhidoUsuario.get(i);
			if(palitoEscolhido.isSelecionado()){
				drawable = palitoEscolhido.getPalitoEscolhido();
				drawable.setBounds(palitoEscolhido.getX(), palitoEscolhido.getY(), palitoEscolhido.getX() + palitoEscolhido.getLargura(), palitoEscolhido.getY() + palitoEscolhido.getAltura());
				drawable.draw(canvas);
			}
		}
		//insere o palito escolhido  para o Aplicação - (iten)
		for(int i = 0; i < palitoEscolhidoApp.size(); i++){
			PalitoEscolhido palitoEscolhido  = palitoEscolhidoApp.get(i);
			if(palitoEscolhido.isSelecionado()){
				drawable = palitoEscolhido.getPalitoEscolhido();
				drawable.setBounds(palitoEscolhido.getX(), palitoEscolhido.getY() - bannerHeigth , palitoEscolhido.getX() + palitoEscolhido.getLargura(), palitoEscolhido.getY() + palitoEscolhido.getAltura() - bannerHeigth);
				drawable.draw(canvas);
			}
		}
		
		
		//Novo Jogo
		novoJogo.setBounds(1, 1, xJogador1, yJogador1);
		novoJogo.draw(canvas);
		//Jogador1
		jogador1.setBounds(xNovoJogo + 10 , 1,  xNovoJogo + xJogador1, yJogador1);
		jogador1.draw(canvas);
		//Ajuda
		ajuda.setBounds(1, xNovoJogo,  xJogador1 ,xNovoJogo + xNovoJogo);
		ajuda.draw(canvas);
		//Jogador 2
		jogador2.setBounds(1, heightTela - yJogador1 - bannerHeigth,  xJogador1, heightTela - bannerHeigth);
		jogador2.draw(canvas);
		
		//cria a linha da tela (amarela)
		Paint linha = new Paint();
		linha.setColor(Color.YELLOW);
		canvas.drawLine(1,  yJogador1, widthTela, yJogador1, linha);
		canvas.drawLine(1,  yJogador1 + 1, widthTela, yJogador1 + 1, linha);
		//cria a linha da tela (amarela) - inferior
		canvas.drawLine(1,  heightTela-yJogador1-bannerHeigth, widthTela, heightTela - yJogador1 - bannerHeigth, linha);
		canvas.drawLine(1,  heightTela-yJogador1-1-bannerHeigth, widthTela, heightTela - yJogador1 - 1 - bannerHeigth, linha);
     }
	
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
	     switch(event.getAction()) {
	          case MotionEvent.ACTION_DOWN:{
	        	 this.qtdPalitoSelecionado = 0;
			 	 trataMenu(x, y);
			 	 if(jogadorUsuario)
			 		palitoSelecionado(x, y);
	             break;
			}
		     case MotionEvent.ACTION_UP:{
		    	if(jogadorUsuario){
	        	 //método que marca os palitos escolhido para o usuário
	        	 if (qtdPalitoSelecionado > 0){
		        	 setMarcarPalitoEscolhidoUsuario(qtdPalitoSelecionado);
		        	 this.qtdPalitoSelecionadoTotal = this.qtdPalitoSelecionadoTotal + qtdPalitoSelecionado; 
		        	 invalidate();
		        	 // Reaching exactly 21 on the user's move is a win. Otherwise the app plays.
		        	 if(qtdPalitoSelecionadoTotal == 21){
		        		 mensagemVencedor(true);
		        	 }else{
			        	 vezDaAplicacao();
		        	 }
	        	 }
		    	}
	        	break;
		      }
	          case MotionEvent.ACTION_MOVE: {
	  	    	if(jogadorUsuario)
	  	    		palitoSelecionado(x, y);
	              break;
	          }
	     }
	      invalidate();
	      return true;
	 }
	/**
	 * The app move runs off the UI thread so its sleeps do not block drawing. The user's turn is
	 * blocked here, before the thread starts, so no touch gets in between.
	 */
	private synchronized void vezDaAplicacao(){
    	jogadorUsuario = false;   //não é mais a vez do usuario
		Thread thread = new Thread(this);
		threadApp = thread;
		thread.start();
	}
    /**
     * Order matters: the app plays after the pause, and control returns one second after the
     * redraw. A thread that a new game has replaced neither plays nor hands the turn back.
     */
    @Override
	public void run() {
    	quemJoga(false);   //mensagem que é a vez da aplicação
    	try {Thread.sleep(segundos);} catch (InterruptedException e) {}  //aguarda "x" segundos executa
    	synchronized (this) {
    		if (threadApp != Thread.currentThread()) return;
    		jogadorApp();    //joga a aplicação
    	}
    	atualizarTela();     //atualiza a tela
    	try {Thread.sleep(1000);} catch (InterruptedException e) {}
    	synchronized (this) {
    		if (threadApp == Thread.currentThread())
    			jogadorUsuario = true;   //volta a vez para o jogador
    	}
	}
    
    private void atualizarTela(){
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				invalidate();
			}
		});
    }
    
    /**
     * Posted through handler because it may be called from the worker thread, and starting an
     * Activity belongs on the UI thread.
     */
    private void mensagemVencedor(final boolean vencedor){
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				vencedor(vencedor);
			}
		});
    }
    
    /**
     * The parameter shadows the field of the same name. Only the argument decides the message.
     */
    private void vencedor(boolean jogadorUsuario){
    	String msg;
    	if(jogadorUsuario)
    		msg = context.getString(R.string.parabensVoceVenceu);
    	else
    		msg = context.getString(R.string.desculpeVocePerdeu);
    	Intent intentMensagem = new Intent(this.context, Mensagem.class);
		intentMensagem.putExtra("mensagem", msg);
		context.startActivity(intentMensagem);
	}
    
    
    /**
     * Also called from the worker thread, so the Toast is shown via handler.
     */
    private void quemJoga(final boolean jogadorUsuario){
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(jogadorUsuario)
					Toast.makeText(context, R.string.usuarioJogando, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(context, R.string.aplicacaoJogando, Toast.LENGTH_LONG).show();
			}
		});
    }
    
    /**
     * "Novo Jogo" clears the board and alternates who starts: the first tap gives the app the
     * opening move, and the next returns it to the user.
     */
    private void trataMenu(float x, float y){
    	if(novoJogo.copyBounds().contains((int)x, (int)y)){
    		setDesmarcarPalitoSelecionado();  //desmarcar todos os palitos
    		if(jogar1){
        		jogar1 = false;
        		vezDaAplicacao();
    		}else{
    			jogar1 = true;
    			quemJoga(true);
    		}
    	}
    	if(ajuda.copyBounds().contains((int)x, (int)y)){
        	telaAjuda();
    	}
    }
    
    private void telaAjuda(){
    	Intent intentAjuda = new Intent(this.context, Ajuda.class);
		context.startActivity(intentAjuda);	
    }
	
	
    /**
     * Marks the first qtd unmarked user markers in list order. Once all 15 are marked, further
     * requests change nothing.
     */
    private void setMarcarPalitoEscolhidoUsuario(int qtd){
    	for(int i = 0; i < qtd; i++){
    		for(int j = 0; j < palitoEscolhidoUsuario.size(); j++){
    			PalitoEscolhido palitoEscolhido = palitoEscolhidoUsuario.get(j);
    			if(!palitoEscolhido.isSelecionado()){
    				palitoEscolhido.setSelecionado(true);
    				break;
    			}
    		}
    	}
    }
    
    private void setMarcarPalitoEscolhidoApp(int qtd){
    	for(int i = 0; i < qtd; i++){
    		for(int j = 0; j < palitoEscolhidoApp.size(); j++){
    			PalitoEscolhido palitoEscolhido = palitoEscolhidoApp.get(j);
    			if(!palitoEscolhido.isSelecionado()){
    				palitoEscolhido.setSelecionado(true);
    				break;
    			}
    		}
    	}
    }
	
	/**
	 * The app aims to leave the total at 5, 9, 13, 17 or 21. For example, at a total of 2 it takes
	 * 3 to reach 5. When already on a target, such as 9, the difference is 4 and the move is
	 * random.
	 */
	private void jogadorApp(){
		if(qtdPalitoSelecionadoTotal < 5){
			jogadaApp(calcularJogadaApp(5  - this.qtdPalitoSelecionadoTotal));
		}else{
			if(qtdPalitoSelecionadoTotal < 9){
				jogadaApp(calcularJogadaApp(9  - this.qtdPalitoSelecionadoTotal));
			}else{
				if(qtdPalitoSelecionadoTotal < 13){
					jogadaApp(calcularJogadaApp(13  - this.qtdPalitoSelecionadoTotal));
				}else{
					if(qtdPalitoSelecionadoTotal < 17){
						jogadaApp(calcularJogadaApp(17  - this.qtdPalitoSelecionadoTotal));
					}else{
						// At a total of 21 or more nothing is taken.
						if(qtdPalitoSelecionadoTotal < 21){
							jogadaApp(calcularJogadaApp(21  - this.qtdPalitoSelecionadoTotal));
						}
					}
				}
			}
		}
	}
	
	/**
	 * A difference of 1 to 3 is taken exactly. A larger one gives a random 1 to 3. The app markers
	 * are set here, before the sticks are taken.
	 */
	private int calcularJogadaApp(int diferenca){
		int qtd;
		if(diferenca <= 3){
			qtd = diferenca;
		}else{
			Random random = new Random();
			qtd = random.nextInt(3) + 1;
		}
		//escolhendo o palito da app para mostrar em qual palito de baixo foi escolhido
		setMarcarPalitoEscolhidoApp(qtd);
		return qtd;
	}
	
	/**
	 * Takes sticks from the front of the list, skipping those already taken. The winner is checked
	 * against exactly 21.
	 */
	private void jogadaApp(int qtd){
		for(int i = 0; i < qtd; i++){
			for(int j = 0; j < palitos.size(); j++){
				Palito palito = palitos.get(j);
				if(!palito.isSelecionado()){
					palito.setSelecionado(true);
					break;
				}
			}
		}
		qtdPalitoSelecionadoTotal = qtdPalitoSelecionadoTotal + qtd;
		//verifica se A app ganhou o jogo
		if(qtdPalitoSelecionadoTotal == 21){
			mensagemVencedor(false);
		}
	}
	
	
	/**
	 * Limits the user to 3 sticks per gesture. The count is reset on each ACTION_DOWN, so only
	 * touches while under 3 can select more.
	 */
	private void palitoSelecionado(float x, float y){
    	//verifica entre todos os palitos ainda não selecionados, até no máximo 3 por jogada
    	for(int i = 0; i < palitos.size(); i++){
    		Palito palito = palitos.get(i);
    		drawable = palito.getPalito();
    		if(!palito.isSelecionado()){
    			if(this.qtdPalitoSelecionado < 3){
    				// Hit test uses the stick's current bounds, set in onDraw, so a stick is only
    				// touchable after it has been drawn.
    				palito.setSelecionado(drawable.copyBounds().contains((int)x, (int)y));
    				if(palito.isSelecionado())
    					this.qtdPalitoSelecionado++;
       		    }
    		}
    	}
    }
	
	/**
	 * Assumes the drawable is a BitmapDrawable. Any other type fails the cast.
	 */
	private Drawable resize(Drawable image, int x, int y) {
		Bitmap bitmapOrig = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), x, y, false);
		return new BitmapDrawable(bitmapOrig);
	}
	
	public boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)  ==  Configuration.SCREENLAYOUT_SIZE_XLARGE); 
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);  
		return (xlarge || large);
	}
}
