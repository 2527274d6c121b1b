/*
 * Drives the password change on the settings screen. Each test stores a session user and opens
 * ConfiguracoesApp from the Intent that Menu starts. alterar fills the three password fields, taps
 * Alterar senha, waits for background work and reads the message view. The cases are local
 * validation, refusal by the service, a change that moves login to the new password, and a stopped
 * service.
 */
package br.com.priravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfiguracoesAppTest extends TesteComServico {

    static ConfiguracoesApp abrirPeloMenu() throws Exception {
        Menu menu = abrir(Menu.class);
        comTexto(menu, "Configurações").performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ConfiguracoesApp.class.getName(), intent.getComponent().getClassName());
        // Builds the screen from the Intent that Menu started, as the system would.
        return Robolectric.buildActivity(ConfiguracoesApp.class, intent).setup().get();
    }

    static String alterar(ConfiguracoesApp tela, String senha, String nova, String confirma) throws Exception {
        ((EditText) tela.findViewById(R.id.et_config_senha)).setText(senha);
        ((EditText) tela.findViewById(R.id.et_config_nova_senha)).setText(nova);
        ((EditText) tela.findViewById(R.id.et_config_nova_senha_confirma)).setText(confirma);
        comTexto(tela, "Alterar senha").performClick();
        aguardar();
        return texto(tela.getWindow().getDecorView(), R.id.tv_config_msg);
    }

    @Test
    public void entradaInvalidaMostraSuaMensagem() throws Exception {
        sessao("ana", "1234");
        ConfiguracoesApp tela = abrirPeloMenu();
        assertEquals("Preencha todos os campos para alterar senha!", alterar(tela, "1234", "", "nova"));
        // The current password is compared with the session's, so 4321 fails here without the
        // service; with a matching session password the service decides, as the next test shows.
        assertEquals("Senha não confere!", alterar(tela, "4321", "nova", "nova"));
        assertEquals("A confirmação da senha não confere!", alterar(tela, "1234", "nova", "outra"));
    }

    @Test
    public void servicoRecusaSenhaQueNaoConfereComACadastrada() throws Exception {
        sessao("ana", "antiga");
        ConfiguracoesApp tela = abrirPeloMenu();
        assertEquals("Erro: Usuário ou senha inválidos", alterar(tela, "antiga", "nova", "nova"));
    }

    @Test
    public void senhaAlteradaPassaAEntrar() throws Exception {
        sessao("ana", "1234");
        ConfiguracoesApp tela = abrirPeloMenu();
        assertEquals("Senha alterada com sucesso", alterar(tela, "1234", "nova", "nova"));
        // The second change uses nova as the current password, so the first change must have
        // updated the session.
        assertEquals("Senha alterada com sucesso", alterar(tela, "nova", "outra", "outra"));
        assertEquals(Menu.class, proximaTela(InicialTest.entrar("ana", "outra")));
        // After the change the old password no longer logs in, so no screen is started.
        assertEquals(null, proximaTela(InicialTest.entrar("ana", "1234")));
    }

    @Test
    public void servicoForaDoArNaoContaComoSenhaAlterada() throws Exception {
        sessao("ana", "1234");
        ConfiguracoesApp tela = abrirPeloMenu();
        servico.stop(0);
        // With the server stopped, the message only has to start with Erro: and must not report
        // success.
        assertTrue(alterar(tela, "1234", "nova", "nova").startsWith("Erro: "));
    }
}
