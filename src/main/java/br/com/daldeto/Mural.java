/*
 * Data holder with public mutable fields. Its date, DataPublicacao, is a String rather than a
 * Date, and the six-argument constructor copies each argument into its field.
 */
package br.com.daldeto;

public class Mural {

	public int Id;
	public String Titulo;
	public String Texto;
	public String DataPublicacao;
	public String NomeAutor;
	public String PerfilAutor;

	public Mural() {

	}
	
	public Mural(int Id, String titulo, String texto, String DataPublicacao, String NomeAutor, String PerfilAutor) {
		this.Id = Id;
		this.Titulo = titulo;
		this.Texto = texto;
		this.DataPublicacao = DataPublicacao;
		this.NomeAutor = NomeAutor;
		this.PerfilAutor = PerfilAutor;
	}

}
