/*
 * Login screen. onCreate seeds the session with a blank user. onClickEntrar stores the typed
 * credentials and the fixed company code in the session, then starts AsyncCallWS2, which calls
 * logarWebService in the background. That call leaves the SOAP reply in resposta. onPostExecute
 * opens Menu only when the reply is exactly "1" and otherwise shows a connection error.
 * onClickTeste opens MensagensProfessor without a login.
 */
package br.com.priravia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dao.SessionRepository;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Inicial extends Activity {

    EditText etLogin, etSenha;
    TextView tvMensagem;
    SessionRepository session;
    String login, senha;
    String TAG = "Response";
    /**
     * resposta is shared between the background call and onPostExecute; "1" means the login was
     * accepted.
     */
    String resposta;
    /**
     * This company code goes both into the session user and into every login request.
     */
    String CodigoEmpresa = "sbt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Usuario usuario = new Usuario();
        usuario.Username = "";
        usuario.Password = "";
        resposta = "";

        // Seeds the session with an empty user before any login attempt.
        session = new SessionRepository(usuario);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicial);
        etLogin = (EditText) findViewById(R.id.inicio_login);
        etSenha = (EditText) findViewById(R.id.inicio_senha);
        tvMensagem = (TextView) findViewById(R.id.inicio_msg);
    }

    public void onClickTeste(View v) {
        Intent it = new Intent(this, MensagensProfessor.class);
        startActivityForResult(it, 1);
    }

    public void onClickEntrar(View v) {
        login = etLogin.getText().toString();
        senha = etSenha.getText().toString();
        // The session user is replaced before the server answers, so it holds these credentials
        // even when the login fails.
        session.setUsuario(new Usuario(login, senha, CodigoEmpresa));

        AsyncCallWS2 task = new AsyncCallWS2();
        //Call execute
        task.execute();
    }

    public void goMenu(){
        Intent it = new Intent(this, Menu.class);
        startActivityForResult(it, 1);
    }

    public void logarWebService() {
        WebServiceConfig wsConfig = new WebServiceConfig();
        // The request is built from its own Usuario, filled from the same login, senha and company
        // code fields as the session user.
        Usuario usuario = new Usuario();
        usuario.Username = login;
        usuario.Password = senha;
        usuario.Empresa = CodigoEmpresa;
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getLoginMethod());

        //Declare the type of the custom object in the service request
        PropertyInfo pi = new PropertyInfo();
        pi.setName("usuario");
        pi.setValue(usuario);
        pi.setType(usuario.getClass());
        request.addProperty(pi);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        //Use this to register the mapping of the custom class to be used in the SOAP call
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getLoginURL());
        try {
            transport.call(wsConfig.getLoginAction(), envelope);
            //Cast and set the result response
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            // On an exception resposta keeps its prior value, which is "" or "Erro a conectar";
            // neither equals "1", so the attempt is reported as a failure.
            resposta = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_inicial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AsyncCallWS2 extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "doInBackground");
            logarWebService();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
            // Only the exact text "1" opens Menu. Success clears resposta, so the label is
            // blanked; any other reply sets it to "Erro a conectar".
            if(resposta.equals("1")){
                resposta = "";
                goMenu();
            }else {
                resposta = "Erro a conectar";
            }
            tvMensagem.setText(resposta);
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
            // This text stays until onPostExecute replaces it.
            tvMensagem.setText("Validando...");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i(TAG, "onProgressUpdate");
        }
    }

}
