/*
 * Lets the signed-in user change their password. onCreate takes the user from SessionRepository
 * and binds the three input fields. onClickConfigAlterarSenha checks the fields locally, then
 * starts an AsyncCallWS that runs setNovaSenha off the UI thread to send a SOAP request.
 * onPostExecute reports the outcome. The threads share fields: novaSenha is read by the background
 * call and then stored into usuario.Password, and respostaWS carries the server text or exception
 * text back, where an empty string means success.
 */
package br.com.priravia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dao.SessionRepository;
import br.com.daldeto.MensagemResposta;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConfiguracoesApp extends Activity {

    EditText etSenha, etNovaSenha, etNovaSenhaConfirma;
    TextView tvMensagem;
    /**
     * respostaWS is written on the background thread and read in onPostExecute on the UI thread.
     */
    String senha, novaSenha, novaSenhaConfirma, respostaWS;
    Usuario usuario;
    String TAG = "Response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionRepository sessao = new SessionRepository();
        // The local password check, the SOAP request and the success branch all use this same
        // object.
        usuario = sessao.getUsuario();
        respostaWS = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes_app);
        etSenha = (EditText) findViewById(R.id.et_config_senha);
        etNovaSenha = (EditText) findViewById(R.id.et_config_nova_senha);
        etNovaSenhaConfirma = (EditText) findViewById(R.id.et_config_nova_senha_confirma);
        tvMensagem = (TextView) findViewById(R.id.tv_config_msg);
    }

    public void onClickConfigAlterarSenha(View v){
        tvMensagem.setText("");
        senha = etSenha.getText().toString();
        novaSenha = etNovaSenha.getText().toString();
        novaSenhaConfirma = etNovaSenhaConfirma.getText().toString();
        // isEmpty and equals("") test the same thing, so one blank field among the three is enough
        // to stop here.
        if((senha.isEmpty() || senha.equals(""))||
                novaSenha.isEmpty() || novaSenha.equals("")||
                novaSenhaConfirma.isEmpty() || novaSenhaConfirma.equals("")){
            tvMensagem.setText("Preencha todos os campos para alterar senha!");
        }else {
            // The current password is checked against the copy held in the session user, not
            // against the server.
            if(!senha.equals(usuario.Password)){
                tvMensagem.setText("Senha não confere!");
            }else {
                if(!novaSenha.equals(novaSenhaConfirma)){
                    tvMensagem.setText("A confirmação da senha não confere!");
                }else {
                    // A new task is created on each click because an AsyncTask instance can be
                    // executed only once.
                    AsyncCallWS task = new AsyncCallWS();
                    //Call execute
                    task.execute();
                }
            }
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "doInBackground");
            // setNovaSenha overwrites this in both its success and its exception path.
            respostaWS = "";
            setNovaSenha();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute " );
            // Any non-empty reply counts as an error, whether server text or exception text; a
            // server answering "OK" would show "Erro: OK".
            if(!respostaWS.equals("")){
                tvMensagem.setText("Erro: " + respostaWS);
            }else {
                // The session user sends the new password from now on.
                usuario.Password = novaSenha;
                tvMensagem.setText("Senha alterada com sucesso");
            }
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i(TAG, "onProgressUpdate");
        }
    }


    public void setNovaSenha(){
        WebServiceConfig wsConfig = new WebServiceConfig();
        // The namespace and the method name both come from WebServiceConfig, and the namespace
        // must match the one used in the addMapping calls below.
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getAlterarSenhaMethod());
        PropertyInfo pi = new PropertyInfo();
        pi.setName("novaSenha");
        pi.setValue(novaSenha);
        pi.setType(MensagemResposta.class);
        request.addProperty(pi);


        //Declare the type of the custom object in the service request
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        // Typing the property by its runtime class lets the serializer find the Usuario mapping
        // registered below.
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 shape the envelope the way a .NET SOAP service expects its
        // parameters.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        //Use this to register the mapping of the custom class to be used in the SOAP call
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        envelope.addMapping(wsConfig.getNamespace(), MensagemResposta.class.getSimpleName(), MensagemResposta.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getLoginURL());
        try {
            transport.call(wsConfig.getAlterarSenhaAction(), envelope);
            //Cast and set the result response
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            // The primitive's text becomes the result; any failure in the call, cast or toString
            // is caught and its toString stored instead.
            respostaWS = response.toString();
        } catch (Exception e) {
            respostaWS = e.toString();
            e.printStackTrace();
        }
    }

}
