/*
 * Shows one message from the session with the replies posted to it, and lets the user send a reply
 * and set or clear a seen mark, each through a SOAP service. Every service call goes the same way:
 * a UI handler sets an operation name, an AsyncCallWS task runs the matching web service method on
 * a background thread, and its onPostExecute updates the screen. Loading runs getResposta and then
 * VistoChecar, which sets the checkbox. Sending a reply runs setResponder and then getResposta
 * again. The web service methods pass their results back through the respostaLista and respostaWS
 * fields, which the task reads after each call.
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

public class MensagensCoordenacaoResponder extends Activity {

    /**
     * Read from SessionRepository in onCreate and must not be null there, since its Texto and
     * Titulo are shown at once and its Id goes into every request.
     */
    Mensagem mensagem;
    /**
     * Sent as the usuario argument of every request, serialized through the Usuario mapping each
     * envelope adds.
     */
    Usuario usuario;
    String TAG = "Response";
    /**
     * Set by getRespostaWebService to the list it fetched; emptied before each send, while the
     * adapter keeps the rows it shows.
     */
    List<MensagemResposta> respostaLista = new ArrayList<MensagemResposta>();

    TextView tv_texto;
    TextView tv_titulo;
    ListView listView;
    CheckBox cbVisto;
    EditText etResposta;

    /**
     * The reply being sent. It is built on the UI thread by onClickTarefaResponder and read on the
     * background thread by setResponderWebService.
     */
    MensagemResposta resposta;

    /**
     * Names the operation AsyncCallWS runs. It is handed to execute(), and the task keeps its own
     * copy until it ends.
     */
    String execucao;
    /**
     * Text answer of the last scalar call. Empty means success for the send and for the seen
     * changes, while S or N is the answer of VistoChecar.
     */
    String respostaWS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session must already hold the user and the message, because the message is
        // dereferenced below and a null one throws before the screen is built.
        SessionRepository sessao = new SessionRepository();
        usuario = sessao.getUsuario();
        mensagem = sessao.getMensagem();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens_coordenacao_responder);

        tv_texto = (TextView) findViewById(R.id.tv_mens_coord_responder_texto);
        tv_texto.setText(mensagem.Texto);

        tv_titulo = (TextView) findViewById(R.id.tv_mens_coord_responder_titulo);
        tv_titulo.setText(mensagem.Titulo);

        listView = (ListView) findViewById(R.id.lv_mens_coord_responder_lista);

        cbVisto = (CheckBox) findViewById(R.id.cb_mens_coord_resp_visto);

        etResposta = (EditText) findViewById(R.id.et_mens_coord_responder_texto);

        // First load. This task fetches the replies, and its onPostExecute starts a VistoChecar
        // task, so the checkbox state is set only after the list is shown.
        AsyncCallWS task = new AsyncCallWS();
        execucao = "getResposta";
        task.execute(execucao);

    }

    public void onClickTarefaResponder(View v){
        // The shown rows stay in the adapter; the reload after the send sets the list it fetched.
        respostaLista = new ArrayList<MensagemResposta>();
        // A new reply gets Id 0 and an empty date, name and profile, so only IdMensagem and Texto
        // carry content. The text box is not cleared after sending.
        resposta = new MensagemResposta();
        resposta.IdMensagem = mensagem.Id;
        resposta.Id = 0;
        resposta.Texto = etResposta.getText().toString();
        resposta.DataResposta = "";
        resposta.NomeParticipante = "";
        resposta.PerfilParticipante = "";

        AsyncCallWS task = new AsyncCallWS();
        execucao = "setResponder";
        task.execute(execucao);
    }

    /**
     * By the time this runs, the checkbox already shows its new state, so checked means the user
     * has just ticked it.
     */
    public void onCheckBoxVisto(View view){
        AsyncCallWS task = new AsyncCallWS();
        boolean checked = cbVisto.isChecked();
        if(checked){
        execucao = "VistoAdicionar";}
        else { execucao = "VistoRemover";}
        task.execute(execucao);

    }

    /**
     * Builds a new adapter on each call, so it binds whatever list respostaLista holds at that
     * moment; after a fetch, that is the fetched list.
     */
    private void populateListView() {
        ArrayAdapter<MensagemResposta> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.lv_mens_coord_responder_lista);
        list.setAdapter(adapter);
    }

    /**
     * getView reads the adapter's own list, which stays as it was built when respostaLista is
     * replaced.
     */
    private class MyListAdapter extends ArrayAdapter<MensagemResposta> {
        public MyListAdapter() {
            super(MensagensCoordenacaoResponder.this, R.layout.activity_mensagens_coordenacao_responder_item, respostaLista);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Reuses a recycled row when the ListView offers one and inflates a new row only when
            // it does not.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.activity_mensagens_coordenacao_responder_item, parent, false);
            }

            // Busca a mensagem em posição
            MensagemResposta currentMensagem = getItem(position);

            TextView tvData = (TextView)itemView.findViewById(R.id.tv_mens_coord_responder_item_data);
            // The date is shown as the service sent it, with a dash appended to separate it from
            // the name.
            tvData.setText(currentMensagem.DataResposta + "-");

            TextView tvNome = (TextView)itemView.findViewById(R.id.tv_mens_coord_responder_item_nome);
            tvNome.setText(currentMensagem.NomeParticipante);

            TextView tvPerfil = (TextView)itemView.findViewById(R.id.tv_mens_coord_responder_item_perfil);
            tvPerfil.setText(currentMensagem.PerfilParticipante);

            TextView tvTexto = (TextView)itemView.findViewById(R.id.tv_mens_coord_responder_item_texto);
            tvTexto.setText(currentMensagem.Texto);

            return itemView;
        }

    }

    /**
     * Fetches the replies of the current message into a new list, one MensagemResposta per child of
     * the response, and sets respostaLista to it. Runs on the background thread.
     */
    public void getRespostaWebService(){
        WebServiceConfig wsConfig = new WebServiceConfig();
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemRespostaMethod());
        PropertyInfo pi = new PropertyInfo();
        pi.setName("pId");
        // The message Id goes under the parameter name pId here, while the seen calls name it
        // idMensagem.
        pi.setValue(mensagem.Id);
        pi.setType(String.class);
        request.addProperty(pi);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 shape the request the way .NET SOAP services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Maps the service's Usuario type name to the Usuario class so ksoap2 can serialize the
        // user object as a complex parameter.
        envelope.addMapping(wsConfig.getNamespace(),Usuario.class.getSimpleName(),Usuario.class);

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        List<MensagemResposta> lista = new ArrayList<MensagemResposta>();
        try {
            transport.call(wsConfig.getMensagemRespostaAction(), envelope);
            // The result element holds one child per reply, and each child is a complex object
            // read by property name below.
            SoapObject response = (SoapObject)envelope.getResponse();

            SoapObject objSoap;

            // A missing property or a non-numeric Id throws, and the catch below ends the loop
            // with the replies read so far still in lista.
            for(int i = 0; i < response.getPropertyCount(); i++) {
                objSoap = (SoapObject) response.getProperty(i);
                MensagemResposta resposta = new MensagemResposta(
                        Integer.parseInt(objSoap.getProperty("IdMensagem").toString()),
                        Integer.parseInt(objSoap.getProperty("Id").toString()),
                        objSoap.getProperty("Texto").toString(),
                        objSoap.getProperty("DataResposta").toString(),
                        objSoap.getProperty("NomeParticipante").toString() ,
                        objSoap.getProperty("PerfilParticipante").toString() );

                lista.add(resposta);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Runs after a failure too, so the screen gets an empty or partial list instead of the
        // previous one.
        respostaLista = lista;
    }

    /**
     * Sends the reply held in resposta. The service answers with a plain string; empty means it
     * was stored, any text is the error shown to the user, and so is a failed call.
     */
    public void setResponderWebService(){
        WebServiceConfig wsConfig = new WebServiceConfig();
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemResponderMethod());
        PropertyInfo pi = new PropertyInfo();
        pi.setName("pResposta");
        pi.setValue(resposta);
        pi.setType(MensagemResposta.class);
        request.addProperty(pi);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(),Usuario.class.getSimpleName(),Usuario.class);
        // The reply needs its own mapping because it is sent as a complex parameter, unlike the
        // other calls, which send only the user and an Id.
        envelope.addMapping(wsConfig.getNamespace(),MensagemResposta.class.getSimpleName(),MensagemResposta.class);

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getMensagemResponderAction(), envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                respostaWS = response.toString();
        } catch (Exception e)
        {
            // A failed call puts the exception text into respostaWS, so onPostExecute reports it
            // the same way as an error returned by the service.
            respostaWS = e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to record the seen mark for the current message and the session user. The
     * answer follows the send's rule: empty for success, any text for an error.
     */
    public void vistoAdicionarWebService()
    {
        WebServiceConfig wsConfig = new WebServiceConfig();
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoAdicionarMethod());
        PropertyInfo pi = new PropertyInfo();
        pi.setName("idMensagem");
        pi.setValue(mensagem.Id);
        pi.setType(String.class);
        request.addProperty(pi);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(),Usuario.class.getSimpleName(),Usuario.class);

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getMensagemVistoAdicionarAction(), envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            respostaWS = response.toString();
        } catch (Exception e)
        {
            respostaWS = e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Removes the seen mark, with the same parameters as vistoAdicionarWebService and the same
     * rule that an empty answer means success.
     */
    public void vistoRemoverWebService()
    {
        WebServiceConfig wsConfig = new WebServiceConfig();
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoRemoverMethod());
        PropertyInfo pi = new PropertyInfo();
        pi.setName("idMensagem");
        pi.setValue(mensagem.Id);
        pi.setType(String.class);
        request.addProperty(pi);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(),Usuario.class.getSimpleName(),Usuario.class);

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getMensagemVistoRemoverAction(), envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            respostaWS = response.toString();
        } catch (Exception e)
        {
            respostaWS = e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Asks whether the user has marked the message, and onPostExecute expects S or N back.
     */
    public void vistoChecarWebService()
    {
        WebServiceConfig wsConfig = new WebServiceConfig();
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemVistoChecarMethod());
        PropertyInfo pi = new PropertyInfo();
        pi.setName("idMensagem");
        pi.setValue(mensagem.Id);
        pi.setType(String.class);
        request.addProperty(pi);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("usuario");
        pi2.setValue(usuario);
        pi2.setType(usuario.getClass());
        request.addProperty(pi2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(wsConfig.getNamespace(),Usuario.class.getSimpleName(),Usuario.class);

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getMensagemVistoChecarAction(), envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            respostaWS = response.toString();
        } catch (Exception e)
        {
            // Nothing is assigned on failure, so respostaWS keeps the empty value the task set
            // before the call.
            e.printStackTrace();
        }
    }

    /**
     * One class for every call. The operation comes from params and only the matching branch
     * runs. Each task keeps its operation and its reply in its own fields, since the screen's
     * fields change when another task starts, and that task may run before this onPostExecute.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        String execucao;
        String respostaWS;

        @Override
        protected Void doInBackground(String... params) {

            Log.i(TAG, "doInBackground");
            // The operation must be in params[0]; every execute call in this class passes exactly
            // one string.
            execucao = params[0];
            // Clearing first makes a call that never writes respostaWS, such as getResposta, read
            // as empty instead of as a previous call's answer.
            MensagensCoordenacaoResponder.this.respostaWS = "";

            //region métodos
            if(execucao.equals("getResposta")){
                getRespostaWebService();}
            if(execucao.equals("setResponder")){
                setResponderWebService();}
            if(execucao.equals("VistoAdicionar")){
                vistoAdicionarWebService();}
            if(execucao.equals("VistoRemover")){
                vistoRemoverWebService();}
            if(execucao.equals("VistoChecar")){
                vistoChecarWebService();}
            //endregion
            respostaWS = MensagensCoordenacaoResponder.this.respostaWS;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute " + execucao);

            // Any answer other than S or N, including the empty one left by a failure, leaves the
            // checkbox as it was.
            if(execucao.equals("VistoChecar")){
                if(respostaWS.equals("S")){
                    cbVisto.setChecked(true);}
                if(respostaWS.equals("N")){
                    cbVisto.setChecked(false);}
            }

            // The order of the branches matters. This branch changes the task's own execucao to
            // VistoChecar, and since that branch was already checked above, it does not run again
            // for this task.
            if(execucao.equals("getResposta")){
                populateListView();

                AsyncCallWS task2 = new AsyncCallWS();
                execucao = "VistoChecar";
                task2.execute(execucao);
            }

            if(execucao.equals("setResponder")){
                // Empty means the service stored the reply. Any other text, including an exception
                // message, is shown after the error prefix.
                if(!(respostaWS.equals(""))) {
                    Toast toast = Toast.makeText(MensagensCoordenacaoResponder.this, "Erro ao inserir, " + respostaWS, Toast.LENGTH_LONG);
                    toast.show();
                }
                else{
                    Toast toast = Toast.makeText(MensagensCoordenacaoResponder.this, "Resposta Inserida com sucesso!", Toast.LENGTH_LONG);
                    toast.show();
                }
                // The list is reloaded whether the send succeeded or not.
                AsyncCallWS task2 = new AsyncCallWS();
                // Setting execucao to getResposta ends handling for this task, because the
                // getResposta branch was already checked above and none of the later branches
                // match.
                execucao = "getResposta";
                task2.execute(execucao);
            }

            // No reload after the mark changes; only a toast, and on an error the checkbox goes back.
            if(execucao.equals("VistoAdicionar")){
                if(!(respostaWS.equals(""))) {
                    Toast toast = Toast.makeText(MensagensCoordenacaoResponder.this, "Erro ao inserir, " + respostaWS, Toast.LENGTH_LONG);
                    toast.show();
                    // Unticks the box the user just ticked, since the mark was not stored.
                    cbVisto.setChecked(false);}
                else{
                    Toast toast = Toast.makeText(MensagensCoordenacaoResponder.this, "Visto Inserido com Sucesso!", Toast.LENGTH_LONG);
                    toast.show();}
            }

            if(execucao.equals("VistoRemover")){
                if(!(respostaWS.equals(""))) {
                    Toast toast = Toast.makeText(MensagensCoordenacaoResponder.this, "Erro ao remover, " + respostaWS, Toast.LENGTH_LONG);
                    toast.show();
                    // Ticks the box again, since the mark was not removed.
                    cbVisto.setChecked(true);}
                else{
                    Toast toast = Toast.makeText(MensagensCoordenacaoResponder.this, "Visto Removido com Sucesso!", Toast.LENGTH_LONG);
                    toast.show();}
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

}
