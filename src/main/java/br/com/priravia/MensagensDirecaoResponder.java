/*
 * Shows one message taken from the session, lists its replies fetched from a SOAP web service, and
 * lets the user post a reply and mark or unmark the message as seen with a checkbox. Every network
 * call runs in an AsyncCallWS task, which picks a web-service method by an operation string. The
 * methods write their outcome into the shared fields respostaLista and respostaWS, and the task
 * reads these back on the UI thread. Loading is chained: onCreate loads the replies, their
 * completion starts the seen check, and posting a reply triggers a reload. After a write, a
 * non-empty respostaWS is treated as an error and shown in a toast.
 */
package br.com.priravia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dao.SessionRepository;
import br.com.daldeto.Mensagem;
import br.com.daldeto.MensagemResposta;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MensagensDirecaoResponder extends Activity {

    Usuario usuario;
    Mensagem mensagem;
    /**
     * Built by onClickTarefaResponder and read by setResponderWebService on the background thread,
     * so it must be set before the setResponder task starts.
     */
    MensagemResposta resposta;
    TextView tv_texto;
    TextView tv_titulo;

    ListView listView;
    EditText etResposta;
    CheckBox cbVisto;

    /**
     * Handed to execute(); each AsyncCallWS keeps its own copy. doInBackground uses it to pick the
     * web service call, and onPostExecute uses it to pick how the result is handled.
     */
    String execucao;
    String TAG = "Response";
    /**
     * Replaced, not edited in place, by getRespostaWebService; MyListAdapter captures whichever
     * list is current when it is constructed.
     */
    List<MensagemResposta> respostaLista = new ArrayList<MensagemResposta>();
    /**
     * Written by the background web-service methods and reset to "" by each task before its call;
     * an empty value after a write is read as success.
     */
    String respostaWS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both usuario and mensagem must be non-null, since mensagem.Texto below and every
        // web-service method dereference them.
        SessionRepository sessao = new SessionRepository();
        usuario = sessao.getUsuario();
        mensagem = sessao.getMensagem();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens_direcao_responder);

        tv_texto = (TextView) findViewById(R.id.tv_mens_dire_responder_texto);
        tv_texto.setText(mensagem.Texto);

        tv_titulo = (TextView) findViewById(R.id.tv_mens_dire_responder_titulo);
        tv_titulo.setText(mensagem.Titulo);

        listView = (ListView) findViewById(R.id.lv_mens_dire_responder_lista);
        etResposta = (EditText) findViewById(R.id.et_mens_dire_responder_texto);

        cbVisto = (CheckBox) findViewById(R.id.cb_mens_dire_resp_visto);

        // Iniciar AsyncTask
        AsyncCallWS task = new AsyncCallWS();
        execucao = "getResposta";
        task.execute(execucao);

    }

    public void onClickTarefaResponder(View v){

        // Limpar a lista (as linhas mostradas ficam no adapter até a recarga)
        respostaLista = new ArrayList<MensagemResposta>();

        // Create Objeto
        resposta = new MensagemResposta();
        // Only IdMensagem and Texto carry data; Id is zero and the other text fields are blank.
        // Texto is sent exactly as typed, even when empty.
        resposta.IdMensagem    = mensagem.Id;
        resposta.Id            = 0;
        resposta.Texto         = etResposta.getText().toString();
        resposta.DataResposta  = "";
        resposta.NomeParticipante = "";
        resposta.PerfilParticipante = "";

        // Executa processo em 2o plano
        AsyncCallWS task = new AsyncCallWS();
        execucao = "setResponder";
        // The setResponder branch of onPostExecute shows the outcome and then starts a getResposta
        // task, so the list reloads after every post, whether it succeeded or not.
        task.execute(execucao);

    }

    /**
     * isChecked already holds the new state when this handler runs, so a tick adds the seen mark
     * and an untick removes it; onPostExecute flips the box back if the call fails.
     */
    public void onCheckBoxVisto(View view) {

        // Inicializa processo background
        AsyncCallWS task = new AsyncCallWS();

        // Acao do Checkbox
        if (cbVisto.isChecked()) {
            execucao = "VistoAdicionar";
        } else {
            execucao = "VistoRemover";
        }

        // Inicia processo em 2o plano
        task.execute(execucao);

    }

    /**
     * A fresh MyListAdapter is built on each load because an adapter holds the list that was
     * current when it was created.
     */
    private void populateListView() {

        //Criar a Lista
        ArrayAdapter<MensagemResposta> adapter =  new MyListAdapter();

        //Configurar a ListView
        ListView list = (ListView) findViewById(R.id.lv_mens_dire_responder_lista);
        list.setAdapter(adapter);

    }

    /**
     * Sends the message Id and the user, then turns each child of the response object into a
     * MensagemResposta by reading its six named properties as strings.
     */
    public void getRespostaWebService() {

        // Inicializar Variaveis
        WebServiceConfig wsConfig = new WebServiceConfig();

        // Criar a requisição
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemRespostaMethod());

        // Declara parametro idMensagem
        PropertyInfo pi = new PropertyInfo();
        pi.setName("pId");
        pi.setValue(mensagem.Id);
        pi.setType(String.class);
        request.addProperty(pi);

        // Declara parametro usuario
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        // Configurando envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 build the request in the form .NET-style SOAP services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The mapping lets ksoap2 serialize the Usuario parameter as a complex type under the
        // service namespace.
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        List<MensagemResposta> lista = new ArrayList<MensagemResposta>();

        try {

            // Chamar Webservice
            transport.call(wsConfig.getMensagemRespostaAction(), envelope);

            // Atribuir rsposta a variavel global
            SoapObject response = (SoapObject) envelope.getResponse();

            // Each child must be a SoapObject or the cast throws. A non-numeric IdMensagem or Id
            // makes Integer.parseInt throw NumberFormatException. Both exceptions are caught below
            // and keep the replies parsed so far.
            for(int i=0, count=response.getPropertyCount(); i<count; i++) {

                SoapObject objSoap = (SoapObject) (response.getProperty(i));
                MensagemResposta resposta = new MensagemResposta(
                        Integer.parseInt(objSoap.getProperty("IdMensagem").toString()),
                        Integer.parseInt(objSoap.getProperty("Id").toString()),
                        objSoap.getProperty("Texto").toString(),
                        objSoap.getProperty("DataResposta").toString(),
                        objSoap.getProperty("NomeParticipante").toString(),
                        objSoap.getProperty("PerfilParticipante").toString()
                );
                // Fills a new list, set to respostaLista at the end, so the list an adapter shows
                // is never changed here.
                lista.add(resposta);
            }

        } catch (Exception e) {
            // Failures are only logged: no message reaches the user, and respostaWS stays "".
            e.printStackTrace();
        }
        // Assigned even after a failure, so the screen then shows an empty or partial list rather
        // than the previous one.
        respostaLista = lista;


    }

    /**
     * Sends the reply built in onClickTarefaResponder with the user; both classes are mapped below
     * so ksoap2 can serialize them as complex types.
     */
    public void setResponderWebService() {

        // Inicializar Variaveis
        WebServiceConfig wsConfig = new WebServiceConfig();

        // Criar a requisição
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemResponderMethod());

        // Declara Parametro Resposta
        PropertyInfo pi = new PropertyInfo();
        pi.setName("pResposta");
        pi.setValue(resposta);
        pi.setType(MensagemResposta.class);
        request.addProperty(pi);

        // Declara Parametro Usuario
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        // Configurando envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        envelope.addMapping(wsConfig.getNamespace(), MensagemResposta.class.getSimpleName(), MensagemResposta.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());

        try {

            // Chamar Webservice
            transport.call(wsConfig.getMensagemResponderAction(), envelope);

            // Atribuir resposta a variavel global
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            // A resposta é vazia quando gravado com sucesso
            respostaWS = response.toString();

        } catch (Exception e) {
            // Any failure, including a null response whose toString throws, leaves non-empty text
            // here, so onPostExecute shows the error toast.
            respostaWS = e.toString();
            e.printStackTrace();
        }

    }

    /**
     * Uses the same request shape as vistoRemoverWebService and vistoChecarWebService: the message
     * Id under idMensagem plus the user. Only the method name and action differ.
     */
    public void vistoAdicionarWebService() {

        // Inicializar Variaveis
        WebServiceConfig wsConfig = new WebServiceConfig();

        // Criar a requisição
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoAdicionarMethod());

        // Declara parametro idMensagem
        PropertyInfo pi = new PropertyInfo();
        pi.setName("idMensagem");
        pi.setValue(mensagem.Id);
        pi.setType(String.class);
        request.addProperty(pi);

        // Declara Parametro Usuario
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        // Configurando envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());

        try {

            // Chamar Webservice
            transport.call(wsConfig.getMensagemVistoAdicionarAction(), envelope);

            // Atribuir resposta a variavel global
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            // A resposta é vazia quando gravado com sucesso
            respostaWS = response.toString();

        } catch (Exception e) {
            // The exception text makes respostaWS non-empty, which makes onPostExecute untick the
            // box.
            respostaWS = e.toString();
            e.printStackTrace();
        }

    }

    public void vistoRemoverWebService() {

        // Inicializar Variaveis
        WebServiceConfig wsConfig = new WebServiceConfig();

        // Criar a requisição
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoRemoverMethod());

        // Declara parametro idMensagem
        PropertyInfo pi = new PropertyInfo();
        pi.setName("idMensagem");
        pi.setValue(mensagem.Id);
        pi.setType(String.class);
        request.addProperty(pi);

        // Declara Parametro Usuario
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        // Configurando envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());

        try {

            // Chamar Webservice
            transport.call(wsConfig.getMensagemVistoRemoverAction(), envelope);

            // Atribuir resposta a variavel global
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            // A resposta é vazia quando gravado com sucesso
            respostaWS = response.toString();

        } catch (Exception e) {
            // A failure leaves respostaWS non-empty, which makes onPostExecute tick the box again.
            respostaWS = e.toString();
            e.printStackTrace();
        }

    }

    /**
     * Reads the current seen state for this message and user instead of writing it.
     */
    public void vistoChecarWebService() {

        // Inicializar Variaveis
        WebServiceConfig wsConfig = new WebServiceConfig();

        // Criar a requisição
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoChecarMethod());

        // Declara parametro idMensagem
        PropertyInfo pi = new PropertyInfo();
        pi.setName("idMensagem");
        pi.setValue(mensagem.Id);
        pi.setType(String.class);
        request.addProperty(pi);

        // Declara Parametro Usuario
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        // Configurando envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(), Usuario.class.getSimpleName(), Usuario.class);
        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());

        try {

            // Chamar Webservice
            transport.call(wsConfig.getMensagemVistoChecarAction(), envelope);

            // Atribuir resposta a variavel global
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            // "S" quando houver visto, "N" quando não houver
            respostaWS = response.toString();

        } catch (Exception e) {
            // respostaWS is not set here, so it keeps the "" from doInBackground. onPostExecute
            // then leaves the checkbox unchanged, since only "S" or "N" move it.
            e.printStackTrace();
        }

    }

    /**
     * A single task class serves all five operations: the string given to execute selects the call
     * in doInBackground and the handling in onPostExecute.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        // Each task keeps its operation and its reply: the screen's fields change when another
        // task starts, and that task may run before this onPostExecute.
        String execucao;
        String respostaWS;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "doInBackground");

            // execute must be given the operation string; calling it with no argument would throw
            // ArrayIndexOutOfBoundsException here.
            execucao = params[0];

            // Inicializar variavel
            MensagensDirecaoResponder.this.respostaWS = "";

            // Executar chamada ou atividade
            if (execucao.equals("getResposta")) getRespostaWebService();
            if (execucao.equals("setResponder")) setResponderWebService();
            if (execucao.equals("VistoAdicionar")) vistoAdicionarWebService();
            if (execucao.equals("VistoRemover")) vistoRemoverWebService();
            if (execucao.equals("VistoChecar")) vistoChecarWebService();
            respostaWS = MensagensDirecaoResponder.this.respostaWS;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute " + execucao);

            // Tratando o resultado
            if (execucao.equals("VistoChecar")){
                if (respostaWS.equals("S")) cbVisto.setChecked(true);
                if (respostaWS.equals("N")) cbVisto.setChecked(false);
            }

            if (execucao.equals("getResposta")){
                Log.i(TAG, "pre Populate list");
                populateListView();
                Log.i(TAG, "post Populate list");

                // Iniciar AsyncTask para checar visto
                AsyncCallWS task2 = new AsyncCallWS();
                // This assigns the task's own execucao. The VistoChecar test above has already run
                // and the tests below do not match this value, so nothing fires twice.
                execucao = "VistoChecar";
                task2.execute(execucao);
            }

            if (execucao.equals("setResponder")) {

                // Exibir mensagem de feedback para usuário
                if (!respostaWS.equals("")) {
                    Toast.makeText(MensagensDirecaoResponder.this, "Erro ao inserir, " + respostaWS, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MensagensDirecaoResponder.this, "Resposta Inserida com sucesso!", Toast.LENGTH_LONG).show();
                }

                // Atualizar conteúdo
                AsyncCallWS task2 = new AsyncCallWS();
                // The getResposta test above has already run, so this value only starts the
                // reload; placing that test after this branch would make it run as well.
                execucao = "getResposta";
                task2.execute(execucao);
            }

            if (execucao.equals("VistoAdicionar")) {

                // Exibir mensagem de feedback para usuário
                if (!respostaWS.equals("")) {
                    Toast.makeText(MensagensDirecaoResponder.this, "Erro ao inserir, " + respostaWS, Toast.LENGTH_LONG).show();
                    // O visto não foi gravado: desfaz a marcação
                    cbVisto.setChecked(false);
                } else {
                    Toast.makeText(MensagensDirecaoResponder.this, "Visto Inserido com Sucesso!", Toast.LENGTH_LONG).show();
                }
            }

            if (execucao.equals("VistoRemover")) {

                // Exibir mensagem de feedback para usuário
                if (!respostaWS.equals("")) {
                    Toast.makeText(MensagensDirecaoResponder.this, "Erro ao remover, " + respostaWS, Toast.LENGTH_LONG).show();
                    // The removal did not go through, so the box is ticked again, mirroring the
                    // VistoAdicionar branch.
                    cbVisto.setChecked(true);
                } else {
                    Toast.makeText(MensagensDirecaoResponder.this, "Visto Removido com Sucesso!", Toast.LENGTH_LONG).show();
                }

            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i(TAG, "onProgressUpdate");
        }
    }

    private class MyListAdapter extends ArrayAdapter<MensagemResposta> {

        public MyListAdapter() {
            // The adapter keeps the list passed here and getView reads it. Once respostaLista is
            // replaced, a new adapter must be created, and populateListView does this on every load.
            super(MensagensDirecaoResponder.this, R.layout.activity_mensagens_direcao_responder_item, respostaLista);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;
            if (itemView==null) {
                // A row is inflated only when the ListView offers no recycled view; reused views
                // have every field overwritten below.
                itemView = getLayoutInflater().inflate(R.layout.activity_mensagens_direcao_responder_item, parent, false);
            }

            // Localizar dados na lista do adapter
            MensagemResposta currentMensagem = getItem(position);

            // Atribuir dados para componentes
            TextView tvData = (TextView)itemView.findViewById(R.id.tv_mens_dire_responder_item_data);
            // The date text is shown exactly as the service sent it, followed by a dash that
            // separates it from the name.
            tvData.setText(currentMensagem.DataResposta + "-");

            TextView tvNome = (TextView)itemView.findViewById(R.id.tv_mens_dire_responder_item_nome);
            tvNome.setText(currentMensagem.NomeParticipante);

            TextView tvPerfil = (TextView)itemView.findViewById(R.id.tv_mens_dire_responder_item_perfil);
            tvPerfil.setText(currentMensagem.PerfilParticipante);

            TextView tvTexto = (TextView)itemView.findViewById(R.id.tv_mens_dire_responder_item_texto);
            tvTexto.setText(currentMensagem.Texto);

            return itemView;
        }

    }



}
