/*
 * Creates and keeps a BancoDao for the given Context and defines no other members.
 */
package br.com.dao;

import android.content.Context;

public class UsuarioDao {

	private BancoDao banco;

	public UsuarioDao(Context context) {
		banco = new BancoDao(context);
	}

}
