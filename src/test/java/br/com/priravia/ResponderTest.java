/*
 * Tests the seen checkbox and the reply button of the reply screens, including taps made while
 * earlier background work still runs and taps made after the service stops. abrirPrimeiraTarefa
 * opens the first task's reply screen through the task list. contagemTarefas reads the menu's task
 * label, so a seen mark can be checked against the count. tarefasConcorrentesEFalhas runs one
 * script on all four reply screens.
 */
package br.com.priravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.daldeto.Mensagem;
import br.com.dao.SessionRepository;

public class ResponderTest extends TesteComServico {

    static TarefaResponder abrirPrimeiraTarefa() throws Exception {
        Tarefa tarefas = abrir(Tarefa.class);
        // Tapping row 0 starts TarefaResponder, which is built from that Intent, and the wait lets
        // its loads finish.
        shadowOf((ListView) tarefas.findViewById(R.id.lv_tarefa_lista)).performItemClick(0);
        Intent intent = shadowOf(tarefas).getNextStartedActivity();
        TarefaResponder tela = Robolectric.buildActivity(TarefaResponder.class, intent).setup().get();
        aguardar();
        return tela;
    }

    static boolean visto(TarefaResponder tela) {
        return ((CheckBox) tela.findViewById(R.id.cb_tarefa_resp_visto)).isChecked();
    }

    static String contagemTarefas() throws Exception {
        return texto(abrir(Menu.class).getWindow().getDecorView(), R.id.menu_tarefa);
    }

    @Test
    public void respostaVaziaEVistoLigadoEDesligado() throws Exception {
        sessao("ana", "1234");
        TarefaResponder tela = abrirPrimeiraTarefa();
        assertEquals("Resolver os exercícios 1 a 10 da página 42.",
                texto(tela.getWindow().getDecorView(), R.id.tv_tarefa_responder_texto));
        assertEquals(false, visto(tela));

        ((EditText) tela.findViewById(R.id.et_tarefa_responder_texto)).setText("");
        // An empty reply is refused with a toast and adds no row.
        comTexto(tela, "Responder").performClick();
        aguardar();
        assertEquals("Erro ao inserir, O texto da resposta está vazio.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) tela.findViewById(R.id.lv_tarefa_responder_lista)).getAdapter().getCount());

        // The seen mark must persist: a newly opened screen shows it checked and the menu count
        // goes from 1 to 0, and unchecking reverses both.
        tela.findViewById(R.id.cb_tarefa_resp_visto).performClick();
        aguardar();
        assertEquals("Visto Inserido com Sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(true, visto(abrirPrimeiraTarefa()));
        assertEquals("Tarefas e Lembretes 0", contagemTarefas());

        tela.findViewById(R.id.cb_tarefa_resp_visto).performClick();
        aguardar();
        assertEquals("Visto Removido com Sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(false, visto(abrirPrimeiraTarefa()));
        assertEquals("Tarefas e Lembretes 1", contagemTarefas());
    }

    /**
     * Na mensagem 4, que ja tem duas respostas: visto e resposta tocados enquanto a lista carrega,
     * a lista redesenhada antes de recarregar, e resposta e visto com o servico fora.
     */
    void tarefasConcorrentesEFalhas(Class<? extends Activity> classe, int idVisto, int idLista,
            int idResposta) throws Exception {
        sessao("ana", "1234");
        // Stores message 4 in the session, so the reply screen built from an empty Intent works on
        // it.
        new SessionRepository().setMensagem(new Mensagem(4, "Prova de matemática", "", null, "", "", ""));
        CountDownLatch trava = new CountDownLatch(1);
        // A task blocked on the latch holds the serial AsyncTask executor. The screen's load, the
        // seen tap and the reply tap therefore all queue behind it, which makes both taps happen
        // while the list is still loading.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                trava.await();
            } catch (InterruptedException e) {
            }
        });
        Activity tela = Robolectric.buildActivity(classe, new Intent()).setup().get();
        CheckBox visto = (CheckBox) tela.findViewById(idVisto);
        visto.performClick();
        ((EditText) tela.findViewById(idResposta)).setText("Entendido.");
        comTexto(tela, "Responder").performClick();
        // Releasing the latch lets the queued tasks run in order, and aguardar drains them and
        // runs their results.
        trava.countDown();
        aguardar();
        assertTrue(ShadowToast.showedToast("Visto Inserido com Sucesso!"));
        assertEquals("Resposta Inserida com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(true, visto.isChecked());
        ListView lista = (ListView) tela.findViewById(idLista);
        // Two existing replies plus the new one.
        assertEquals(3, lista.getAdapter().getCount());

        comTexto(tela, "Responder").performClick();
        // This row is drawn while the adapter still holds three rows, and the reload must still
        // end with four.
        lista.getAdapter().getView(2, null, lista);
        aguardar();
        assertEquals(4, lista.getAdapter().getCount());

        // With the service stopped, both the reply and the unmark fail with error toasts, and the
        // checkbox has to stay checked.
        servico.stop(0);
        comTexto(tela, "Responder").performClick();
        aguardar();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao inserir, "));
        visto.performClick();
        aguardar();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao remover, "));
        assertEquals(true, visto.isChecked());
    }

    @Test
    public void tarefaConcorrenciaEFalhas() throws Exception {
        // Each test gives the shared script the view ids of one reply screen.
        tarefasConcorrentesEFalhas(TarefaResponder.class, R.id.cb_tarefa_resp_visto, R.id.lv_tarefa_responder_lista,
                R.id.et_tarefa_responder_texto);
    }

    @Test
    public void professorConcorrenciaEFalhas() throws Exception {
        tarefasConcorrentesEFalhas(MensagensProfessorResponder.class, R.id.cb_mens_prof_resp_visto,
                R.id.lv_mens_prof_responder_lista, R.id.et_mens_prof_responder_texto);
    }

    @Test
    public void coordenacaoConcorrenciaEFalhas() throws Exception {
        tarefasConcorrentesEFalhas(MensagensCoordenacaoResponder.class, R.id.cb_mens_coord_resp_visto,
                R.id.lv_mens_coord_responder_lista, R.id.et_mens_coord_responder_texto);
    }

    @Test
    public void direcaoConcorrenciaEFalhas() throws Exception {
        tarefasConcorrentesEFalhas(MensagensDirecaoResponder.class, R.id.cb_mens_dire_resp_visto,
                R.id.lv_mens_dire_responder_lista, R.id.et_mens_dire_responder_texto);
    }
}
