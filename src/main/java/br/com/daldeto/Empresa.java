/*
 * Plain data holder with public mutable fields: an int Id, a Participante reference, a set of
 * String fields and a Date. It has only a no-argument constructor and no logic.
 */
package br.com.daldeto;

import java.util.Date;

public class Empresa {

	public int Id;
	/**
	 * Participante is an empty class, so this reference holds no data of its own.
	 */
	public Participante UsuarioRegistro;
	public String Login;
	public String RazaoSocial;
	public String NomeFantasia;
	public String Cnpj;
	public String InscicaoMunicipal;
	public String LogradouroNumero;
	public String LogradouroComplemento;
	public String LogradouroCidade;
	public String LogradouroBairro;
	public String LogradouroUF;
	public String Logradouro;
	public String Telefone1;
	public String Telefone2;
	public String Cep;
	public String InscEstadual;
	public String InscEstadualSubstTribut;
	public String Site;
	public String Email;
	public Date DataRegistro;

	public Empresa() {

	}

}
