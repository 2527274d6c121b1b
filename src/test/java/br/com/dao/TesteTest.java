/*
 * Runs with the substitute school service up and checks the fixed strings that Teste's two methods
 * return.
 */
package br.com.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import br.com.priravia.TesteComServico;

public class TesteTest extends TesteComServico {

    @Test
    public void sondaRecebeAsRespostasDaValidacao() {
        Teste teste = new Teste();
        assertEquals("Maior de idade", teste.ValidarIdade());
        assertEquals("Sim", teste.RetornaSim());
    }
}
