/*
 * Tests the login screen. The launcher Intent must resolve to Inicial, which shows the login,
 * password and message views. entrar types credentials, taps Entrar and waits for the service
 * call, and ConfiguracoesAppTest reuses it. Right credentials start Menu, wrong ones start nothing
 * and show an error, and the Teste button and options menu are also checked.
 */
package br.com.priravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class InicialTest extends TesteComServico {

    static Inicial entrar(String login, String senha) throws Exception {
        Inicial inicial = abrir(Inicial.class);
        ((EditText) inicial.findViewById(R.id.inicio_login)).setText(login);
        ((EditText) inicial.findViewById(R.id.inicio_senha)).setText(senha);
        comTexto(inicial, "Entrar").performClick();
        aguardar();
        return inicial;
    }

    @Test
    public void lancadorAbreInicialComSeusCampos() {
        android.content.Context contexto = RuntimeEnvironment.getApplication();
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(contexto.getPackageName());
        // Resolving through the package manager checks that the manifest declares Inicial for MAIN
        // with LAUNCHER.
        ResolveInfo tela = contexto.getPackageManager().resolveActivity(lancador, 0);
        assertEquals(Inicial.class.getName(), tela.activityInfo.name);

        Inicial inicial = Robolectric.buildActivity(Inicial.class, lancador).setup().get();
        assertNotNull(inicial.findViewById(R.id.inicio_login));
        assertNotNull(inicial.findViewById(R.id.inicio_senha));
        assertNotNull(inicial.findViewById(R.id.inicio_msg));
    }

    @Test
    public void loginCorretoAbreMenu() throws Exception {
        // The substitute service's data accepts ana with 1234.
        assertEquals(Menu.class, proximaTela(entrar("ana", "1234")));
    }

    @Test
    public void senhaErradaMostraErro() throws Exception {
        Inicial inicial = entrar("ana", "errada");
        assertEquals(null, proximaTela(inicial));
        // A refused password shows the generic Erro a conectar message.
        assertEquals("Erro a conectar", texto(inicial.getWindow().getDecorView(), R.id.inicio_msg));
    }

    @Test
    public void botaoTesteAbreMensagensProfessorEMenuDeOpcoesInfla() throws Exception {
        Inicial inicial = Robolectric.buildActivity(Inicial.class).setup().get();
        comTexto(inicial, "Teste").performClick();
        assertEquals(MensagensProfessor.class, proximaTela(inicial));

        RoboMenu menu = new RoboMenu(inicial);
        inicial.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_settings));
        // onOptionsItemSelected must report the settings item as handled.
        assertEquals(true, inicial.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
