/*
 * Checks under Robolectric that opening BancoDao's writable database creates both the USUARIO and
 * CONFIGURACOES_APP tables.
 */
package br.com.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BancoDaoTest {

    @Test
    public void bancoCriaAsTabelasUsuarioEConfiguracoes() {
        SQLiteDatabase banco = new BancoDao(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Sorting by name puts CONFIGURACOES_APP first and USUARIO second, and a missing table
        // fails the count before either row is read.
        Cursor tabelas = banco.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name IN (?, ?) ORDER BY name",
                new String[] {"table", "USUARIO", "CONFIGURACOES_APP"});
        assertEquals(2, tabelas.getCount());
        tabelas.moveToFirst();
        assertEquals("CONFIGURACOES_APP", tabelas.getString(0));
        tabelas.moveToNext();
        assertEquals("USUARIO", tabelas.getString(0));
        tabelas.close();
    }
}
