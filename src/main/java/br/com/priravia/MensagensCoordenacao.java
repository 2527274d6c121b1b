/*
 * Shows the coordination messages for the session user. onCreate starts AsyncCallWS, whose
 * background step WebService fetches the list by SOAP and appends each parsed Mensagem to
 * mensagemLista. Then, on the UI thread, onPostExecute binds that list to the ListView through
 * MyListAdapter and registers the click handler. The handler puts the tapped message into the
 * session and opens MensagensCoordenacaoResponder. mensagemLista is the shared state: it is filled
 * in the background, then read by position by both the adapter and the click handler.
 */
package br.com.priravia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dao.SessionRepository;
import br.com.daldeto.Mensagem;
import br.com.daldeto.Usuario;
import br.com.daldeto.WebServiceConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MensagensCoordenacao extends Activity {


    Usuario usuario;
    ListView listView;
    String TAG = "Response";
    /**
     * Filled by WebService; row positions in the ListView match indexes in this list because the
     * adapter wraps it directly.
     */
    List<Mensagem> mensagemLista = new ArrayList<Mensagem>();
    /**
     * dataMensagem holds the raw date text of the item currently being parsed.
     */
    String resposta, dataMensagem;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionRepository sessao = new SessionRepository();
        usuario = sessao.getUsuario();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens_coordenacao);
        listView = (ListView) findViewById(R.id.lv_mens_coord_lista);
        // The fetch starts on every onCreate, and the list is bound only when it finishes.
        AsyncCallWS task = new AsyncCallWS();
        //Call execute
        task.execute();
    }

    /**
     * Builds a String array of titles in list order and binds it with the platform one-line
     * layout, so each row shows only its title; messages titled "A" and "B" give rows "A" then
     * "B".
     */
    public void AtualizarLista(){
        ArrayList<String> titulos = new ArrayList<>();
        for(int i = 0; i< mensagemLista.size();i++){
            Mensagem mensagem = mensagemLista.get(i);
            titulos.add(mensagem.Titulo);
        }

        String[] lista = titulos.toArray(new String[titulos.size()]);
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, lista);
        listView.setAdapter(adapter);
    }

    private void populateListView() {
        // The adapter wraps mensagemLista itself, so rows show whatever the list holds when views
        // are drawn.
        ArrayAdapter<Mensagem> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.lv_mens_coord_lista);
        list.setAdapter(adapter);
    }

    private void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.lv_mens_coord_lista);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                // Position indexes mensagemLista directly because the adapter was built over that
                // same list.
                Mensagem mensagem = mensagemLista.get(position);
                SessionRepository sessao = new SessionRepository();
                // The tapped message reaches the reply screen through the session, not through the
                // Intent.
                sessao.setMensagem(mensagem);
                IrResponder();
            }
        });
    }

    public void IrResponder(){
        Intent it = new Intent(this, MensagensCoordenacaoResponder.class);
        startActivityForResult(it, 1);
    }

    private class MyListAdapter extends ArrayAdapter<Mensagem> {
        public MyListAdapter() {
            super(MensagensCoordenacao.this, R.layout.activity_mensagens_coordenacao_item, mensagemLista);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // make sure we have a satisfactory view
            View itemView = convertView;
            // A recycled row is reused when one is offered; a new one is inflated only when
            // convertView is null.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.activity_mensagens_coordenacao_item, parent, false);
            }

            // Find the mensagem to work with
            Mensagem currentMensagem = mensagemLista.get(position);

            //Populate titulo
            TextView tvTitulo = (TextView) itemView.findViewById(R.id.tv_mens_coord_item_titulo);
            tvTitulo.setText(currentMensagem.Titulo);

            //Populate texto
            TextView tvTexto = (TextView) itemView.findViewById(R.id.tv_mens_coord_item_texto);
            tvTexto.setText(currentMensagem.Texto);

            //Populate data
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            TextView tvData = (TextView) itemView.findViewById(R.id.tv_mens_coord_item_data);
            tvData.setText(df.format(currentMensagem.DataMensagem));

            return itemView;
        }
    }

    public void WebService(){
        WebServiceConfig wsConfig = new WebServiceConfig();
        SoapObject request = new SoapObject(wsConfig.getNamespace(), wsConfig.getMensagemCoordenacaoListaMethod());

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

        HttpTransportSE transport = new HttpTransportSE(wsConfig.getMensagemURL());
        try {
            transport.call(wsConfig.getMensagemCoordenacaoListaAction(), envelope);
            //Cast and set the result response: a list of messages
            SoapObject response = (SoapObject) envelope.getResponse();

            // Each child property of the response is one message object.
            for(int i = 0; i < response.getPropertyCount(); i++) {

                SoapObject objSoap = (SoapObject) response.getProperty(i);
                dataMensagem = objSoap.getProperty("DataMensagem").toString();
                Date data;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Only the first ten characters, the yyyy-MM-dd part, are parsed. Text shorter
                    // than ten throws StringIndexOutOfBoundsException, which skips the inner catch
                    // and ends the loop in the outer one.
                    data = formatter.parse(dataMensagem.substring(0, 10));
                } catch (ParseException e) {
                    // An unparseable date falls back to the current time, so the message is kept.
                    data = new Date();
                }


                // A non-numeric Id or a missing field throws, and the outer catch ends the loop;
                // messages added before it stay in the list.
                Mensagem mens = new Mensagem(Integer.parseInt(objSoap.getProperty("Id").toString()),
                        objSoap.getProperty("Titulo").toString(),
                        objSoap.getProperty("Texto").toString(),
                        data,
                        objSoap.getProperty("NomeAutor").toString(),
                        objSoap.getProperty("PerfilAutor").toString(),
                        objSoap.getProperty("Turma").toString());
                mensagemLista.add(mens);
                resposta = resposta + mens.Titulo;
            }
        } catch (Exception e) {
            // After a failure the list keeps whatever was parsed before it; resposta is not shown
            // on screen.
            resposta = e.getMessage() + "FALHOU";
            e.printStackTrace();
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "doInBackground");
            WebService();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
            // Binding waits for the background fetch and runs on the UI thread, so the adapter
            // sees the list with every item that was added.
            populateListView();
            // The click handler is attached only once the list is filled, so taps always index
            // existing entries.
            registerClickCallback();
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
