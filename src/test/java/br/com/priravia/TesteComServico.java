/*
 * Base for the screen tests. Before each test it starts the substitute school service from the
 * data file, on the port set as http.proxyPort, and it stops the service after the test, so each
 * test starts from the file's data. The static helpers open screens, wait for background work,
 * store the session user, read the next started screen, find views by text and read text.
 */
package br.com.priravia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.daldeto.Usuario;
import br.com.dao.SessionRepository;
import servicoescolar.ServicoEscolar;

/** Inicia o servico escolar substituto, com os dados iniciais, na porta do proxy de cada teste. */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteComServico {

    HttpServer servico;

    @Before
    public void iniciarServico() throws Exception {
        servico = ServicoEscolar.iniciar(Integer.getInteger("http.proxyPort"),
                Paths.get("stubs/webservice/servicoescolar/dados.txt"));
    }

    @After
    public void pararServico() {
        servico.stop(0);
    }

    /**
     * Espera as AsyncTask na fila terminarem e roda seus onPostExecute, tres vezes: as telas de
     * resposta encadeiam ate tres chamadas (enviar, listar, checar o visto).
     */
    public static void aguardar() throws Exception {
        for (int i = 0; i < 3; i++) {
            // The no-op marker can only run after every task queued before it on the serial
            // executor, so waiting on it waits for them. The 20-second limit turns a hang into a
            // TimeoutException.
            FutureTask<Void> marca = new FutureTask<Void>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marca);
            marca.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** O usuario da sessao, como Inicial o guarda. */
    public static void sessao(String login, String senha) {
        new SessionRepository(new Usuario()).setUsuario(new Usuario(login, senha, "sbt"));
    }

    static <T extends Activity> T abrir(Class<T> tela) throws Exception {
        T activity = Robolectric.buildActivity(tela, new Intent()).setup().get();
        aguardar();
        return activity;
    }

    static Class<?> proximaTela(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null when no Intent is queued, which the tests use to assert that no screen was
        // started.
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    static View comTexto(Activity activity, String texto) {
        ArrayList<View> achadas = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(achadas, texto, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the string. If none matches, get(0) throws
        // IndexOutOfBoundsException.
        return achadas.get(0);
    }

    static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
