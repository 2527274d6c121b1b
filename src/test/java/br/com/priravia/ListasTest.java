/*
 * Checks each list screen against the substitute service's data. With ana's session stored,
 * opening a screen and waiting loads its messages. conferirLinhas compares the row count, every
 * title, and the first row's text and date. responderPelaLinha taps a row, opens the matching
 * reply screen and posts a reply through it. Tasks and the three message kinds are answered, while
 * absence notices and the mural are only listed. Each screen has its own view ids, so the helpers
 * take them as arguments.
 */
package br.com.priravia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.daldeto.Mensagem;

public class ListasTest extends TesteComServico {

    @Before
    public void entrar() {
        sessao("ana", "1234");
    }

    /** Confere os titulos de todas as linhas e o texto e a data da primeira. */
    static ListView conferirLinhas(Activity tela, int lista, int[] campos, String texto, String data, String... titulos) {
        // campos holds the title, text and date view ids in that order. The count is checked
        // first, so a short list fails before an index goes out of range.
        ListView listView = (ListView) tela.findViewById(lista);
        assertEquals(titulos.length, listView.getAdapter().getCount());
        for (int i = 0; i < titulos.length; i++) {
            // Asks the adapter for a new row view with no convertView, so each row is bound from
            // its own item without being on screen.
            View linha = listView.getAdapter().getView(i, null, listView);
            assertEquals(titulos[i], texto(linha, campos[0]));
            if (i == 0) {
                assertEquals(texto, texto(linha, campos[1]));
                assertEquals(data, texto(linha, campos[2]));
            }
        }
        return listView;
    }

    /** Toca a linha, abre a tela de resposta da mensagem e envia uma resposta por ela. */
    static Activity responderPelaLinha(Activity tela, ListView lista, int linha, Class<? extends Activity> responder,
            int titulo, int campoResposta, int respostas, int textoResposta) throws Exception {
        // performItemClick runs the list's click listener, which starts the reply screen, and the
        // shadow then yields that Intent.
        shadowOf(lista).performItemClick(linha);
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(responder.getName(), intent.getComponent().getClassName());
        Activity telaResposta = Robolectric.buildActivity(responder, intent).setup().get();
        aguardar();
        // The reply screen must show the title of the Mensagem behind the tapped row.
        assertEquals(((Mensagem) lista.getAdapter().getItem(linha)).Titulo,
                texto(telaResposta.getWindow().getDecorView(), titulo));
        ListView listaRespostas = (ListView) telaResposta.findViewById(respostas);
        // The count before posting lets the check afterwards prove that exactly one row was added.
        int antes = listaRespostas.getAdapter().getCount();

        ((EditText) telaResposta.findViewById(campoResposta)).setText("Entendido, obrigado.");
        comTexto(telaResposta, "Responder").performClick();
        aguardar();
        assertEquals("Resposta Inserida com sucesso!", ShadowToast.getTextOfLatestToast());
        // The adapter is read again after the reload, and the new reply must be the last row, at
        // index antes.
        listaRespostas = (ListView) telaResposta.findViewById(respostas);
        assertEquals(antes + 1, listaRespostas.getAdapter().getCount());
        View nova = listaRespostas.getAdapter().getView(antes, null, listaRespostas);
        assertEquals("Entendido, obrigado.", texto(nova, textoResposta));
        return telaResposta;
    }

    @Test
    public void tarefasListamEResponde() throws Exception {
        Tarefa tela = abrir(Tarefa.class);
        ListView lista = conferirLinhas(tela, R.id.lv_tarefa_lista,
                new int[] {R.id.tv_tarefa_item_titulo, R.id.tv_tarefa_item_texto, R.id.tv_tarefa_item_data},
                "Resolver os exercícios 1 a 10 da página 42.", "02/03/2026", "Exercícios de frações", "Redação");
        // Row 1, Redação, is answered, so the reply screen is checked with a row other than the
        // first.
        responderPelaLinha(tela, lista, 1, TarefaResponder.class, R.id.tv_tarefa_responder_titulo,
                R.id.et_tarefa_responder_texto, R.id.lv_tarefa_responder_lista, R.id.tv_tarefa_responder_item_texto);
    }

    @Test
    public void mensagensProfessorListamEMostramRespostas() throws Exception {
        MensagensProfessor tela = abrir(MensagensProfessor.class);
        ListView lista = conferirLinhas(tela, R.id.lv_mens_prof_lista,
                new int[] {R.id.tv_mens_prof_item_titulo, R.id.tv_mens_prof_item_texto, R.id.tv_mens_prof_item_data},
                "A prova será na próxima segunda-feira.", "05/03/2026",
                "Prova de matemática", "Material de ciências", "Leitura");
        // The first professor message already has two replies, so the new reply lands at index 2.
        Activity resposta = responderPelaLinha(tela, lista, 0, MensagensProfessorResponder.class,
                R.id.tv_mens_prof_responder_titulo, R.id.et_mens_prof_responder_texto,
                R.id.lv_mens_prof_responder_lista, R.id.tv_mens_prof_responder_item_texto);

        ListView respostas = (ListView) resposta.findViewById(R.id.lv_mens_prof_responder_lista);
        View primeira = respostas.getAdapter().getView(0, null, respostas);
        // The reply row shows date and time followed by a hyphen.
        assertEquals("05/03/2026 18:20-", texto(primeira, R.id.tv_mens_prof_responder_item_data));
        assertEquals("Ana Souza", texto(primeira, R.id.tv_mens_prof_responder_item_nome));
        assertEquals("Aluno", texto(primeira, R.id.tv_mens_prof_responder_item_perfil));
        assertEquals("Vou estudar no fim de semana.", texto(primeira, R.id.tv_mens_prof_responder_item_texto));
        View nova = respostas.getAdapter().getView(2, null, respostas);
        // The new reply appears under the session user's full name.
        assertEquals("Ana Souza", texto(nova, R.id.tv_mens_prof_responder_item_nome));
    }

    @Test
    public void mensagensCoordenacaoListamEResponde() throws Exception {
        MensagensCoordenacao tela = abrir(MensagensCoordenacao.class);
        ListView lista = conferirLinhas(tela, R.id.lv_mens_coord_lista,
                new int[] {R.id.tv_mens_coord_item_titulo, R.id.tv_mens_coord_item_texto, R.id.tv_mens_coord_item_data},
                "Reunião no dia 20, às 19h.", "08/03/2026", "Reunião de pais", "Horário de reforço");
        responderPelaLinha(tela, lista, 1, MensagensCoordenacaoResponder.class, R.id.tv_mens_coord_responder_titulo,
                R.id.et_mens_coord_responder_texto, R.id.lv_mens_coord_responder_lista,
                R.id.tv_mens_coord_responder_item_texto);
    }

    @Test
    public void mensagensDirecaoListamEResponde() throws Exception {
        MensagensDirecao tela = abrir(MensagensDirecao.class);
        ListView lista = conferirLinhas(tela, R.id.lv_mens_dire_lista,
                new int[] {R.id.tv_mens_dire_item_titulo, R.id.tv_mens_dire_item_texto, R.id.tv_mens_dire_item_data},
                "Não haverá aula no dia 21 de abril.", "10/03/2026", "Feriado");
        // There is only one direction message, so row 0 is both the checked row and the answered
        // one.
        responderPelaLinha(tela, lista, 0, MensagensDirecaoResponder.class, R.id.tv_mens_dire_responder_titulo,
                R.id.et_mens_dire_responder_texto, R.id.lv_mens_dire_responder_lista,
                R.id.tv_mens_dire_responder_item_texto);
    }

    @Test
    public void notificacoesDeFaltaListam() throws Exception {
        // Absence notices are only listed here, never answered.
        conferirLinhas(abrir(NotificacaoFaltas.class), R.id.lv_noti_falta_lista,
                new int[] {R.id.tv_noti_falta_item_titulo, R.id.tv_noti_falta_item_texto, R.id.tv_noti_falta_item_data},
                "Ausência na aula de matemática.", "12/03/2026", "Falta em 10/03");
    }

    @Test
    public void muralListaComADataRecebida() throws Exception {
        // Four mural rows, and the first row's date must be the one the service sends.
        conferirLinhas(abrir(MuralAcademico.class), R.id.lv_mural_lista,
                new int[] {R.id.tv_mural_item_titulo, R.id.tv_mural_item_texto, R.id.tv_mural_item_data},
                "Inscrições abertas até o dia 25.", "12/03/2026",
                "Feira de ciências", "Campeonato de futsal", "Biblioteca", "Vacinação");
    }
}
