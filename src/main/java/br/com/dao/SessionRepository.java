/*
 * Session holder whose usuario and mensagem fields are static, so every instance shares the same
 * two values. The Usuario-taking constructor must run before setUsuario, because setUsuario copies
 * fields into the existing object.
 */
package br.com.dao;

import br.com.daldeto.Mensagem;
import br.com.daldeto.Usuario;

public final class SessionRepository {

	static Usuario usuario;
	static Mensagem mensagem;
	
	public SessionRepository()
	{
		
	}

	public SessionRepository(Usuario usuarioAtual) {
		usuario = usuarioAtual;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usu) {
		usuario.Username = usu.Username;
		usuario.Password = usu.Password;
		usuario.Empresa = usu.Empresa;
	}
	
	
	public void setMensagem(Mensagem mens) {
		mensagem = mens;
	}

	public Mensagem getMensagem() {
		return mensagem;
	}
	
	

}
