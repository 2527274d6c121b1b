/*
 * SQLite helper that creates the local database file with two tables, USUARIO and
 * CONFIGURACOES_APP. Android calls onCreate when the file does not exist yet and onUpgrade when
 * VERSAO rises above the stored version. onUpgrade drops both tables and rebuilds them through
 * onCreate, so all stored rows are lost on any upgrade.
 */
package br.com.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BancoDao extends SQLiteOpenHelper {

	static final String NOME_BANCO = "feedback_escolar.db";
	static final int VERSAO = 1;

	public BancoDao(Context context) {
		super(context, NOME_BANCO, null, VERSAO);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE USUARIO (  "
				+ "_id"
				+ " integer primary key autoincrement,  "
				+ "nome" + "          text not null unique,  "
				+ "login" + "         text not null unique,  "
				+ "senha" + "         text not null)";
		db.execSQL(sql);

		sql = "CREATE TABLE CONFIGURACOES_APP (  "
				+ "_id"
				+ " integer  primary key autoincrement,  "
				+ "salvar_senha" + "   text not null) ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS USUARIO ");
		db.execSQL("DROP TABLE IF EXISTS CONFIGURACOES_APP ");

		onCreate(db);
	}

}
