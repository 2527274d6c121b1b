package br.com.priravia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResponderTest extends TesteComServico {

    static TarefaResponder abrirPrimeiraTarefa() throws Exception {
        Tarefa tarefas = abrir(Tarefa.class);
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
        comTexto(tela, "Responder").performClick();
        aguardar();
        assertEquals("Erro ao inserir, O texto da resposta está vazio.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) tela.findViewById(R.id.lv_tarefa_responder_lista)).getAdapter().getCount());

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
}
