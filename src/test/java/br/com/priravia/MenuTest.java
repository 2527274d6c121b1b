/*
 * Checks the main menu. After loading, each button label ends with a count from the service for
 * ana, and each button starts its own screen. An unknown user leaves the labels without counts.
 * MenuLer's last property must be its Mural value.
 */
package br.com.priravia;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import br.com.daldeto.MenuLer;

public class MenuTest extends TesteComServico {

    @Test
    public void menuMostraContagensEAbreCadaTela() throws Exception {
        sessao("ana", "1234");
        Menu menu = abrir(Menu.class);
        View tela = menu.getWindow().getDecorView();
        assertEquals("Tarefas e Lembretes 1", texto(tela, R.id.menu_tarefa));
        assertEquals("Mensagens do Professor 3", texto(tela, R.id.menu_prof));
        assertEquals("Mensagens da Coordenação 2", texto(tela, R.id.menu_coordenacao));
        assertEquals("Notificação de Faltas 0", texto(tela, R.id.menu_faltas));
        // The counts come from the service's data, and ResponderTest checks that the task count
        // drops to 0 once the task is marked seen.
        assertEquals("Mural Acadêmico 4", texto(tela, R.id.menu_mural));

        Object[][] botoes = {
                {"Tarefas", Tarefa.class},
                {"Professor", MensagensProfessor.class},
                {"Coordenação", MensagensCoordenacao.class},
                {"Direção", MensagensDirecao.class},
                {"Faltas", NotificacaoFaltas.class},
                {"Mural", MuralAcademico.class},
                {"Configurações", ConfiguracoesApp.class}};
        // Each click queues a started Intent and proximaTela removes it, so each button is checked
        // against its own Intent.
        for (Object[] botao : botoes) {
            comTexto(menu, (String) botao[0]).performClick();
            assertEquals(botao[1], proximaTela(menu));
        }
    }

    @Test
    public void falhaDoServicoDeixaOsBotoesSemContagem() throws Exception {
        sessao("desconhecido", "x");
        Menu menu = abrir(Menu.class);
        assertEquals("Tarefas e Lembretes ", texto(menu.getWindow().getDecorView(), R.id.menu_tarefa));
    }

    @Test
    public void menuLerSerializaOMural() {
        MenuLer menuLer = new MenuLer();
        menuLer.Mural = "4";
        assertEquals("4", menuLer.getProperty(menuLer.getPropertyCount() - 1));
    }
}
