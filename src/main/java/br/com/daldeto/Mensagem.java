/*
 * Data holder whose public fields can be changed. The full constructor copies its seven arguments
 * into the same-named fields, and the empty constructor leaves Java defaults.
 */
package br.com.daldeto;

import java.util.Date;

public class Mensagem {

	public int Id;
	public String Titulo;
	public String Texto;
	public Date DataMensagem;
	public String NomeAutor;
	public String PerfilAutor;
	public String Turma;
	
	public Mensagem() {

	}
	
	public Mensagem(int Id, String titulo, String texto, Date DataMensagem, String NomeAutor, String PerfilAutor, String Turma) {
		this.Id = Id;
		this.Titulo = titulo;
		this.Texto = texto;
		this.DataMensagem = DataMensagem;
		this.NomeAutor = NomeAutor;
		this.PerfilAutor = PerfilAutor;
		this.Turma = Turma;
	}

}
